/*
 * Hosts a customer-service web page in a WebView and passes the user's name into it after each
 * page finishes loading. It also exposes a JavaScript bridge whose method opens an external link.
 * The view is inflated and the WebView set up only once per fragment instance.
 */
package com.quatatec.enter.ativity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.UserPrefs;

/**
 * 客服的fragment
 */
public class CustomServiceFragment extends BaseFragment {

    private View mContentView;    //fragment的内容view
    private WebView webView;    //客服的webView
    private View mLlProgress;    //进度条

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layoutId = ResUtil.getLayoutId(getActivity(), "fragment_custom_service");

        // onCreateView can run again for the same fragment; reusing the saved view keeps the
        // WebView and its loaded page instead of building them again.
        if (mContentView == null) {
            mContentView = inflater.inflate(layoutId, container, false);
            initWebView();
        }

        return mContentView;
    }

    /**
     * 初始化webView
     */
    private void initWebView() {
        webView = getViewById(mContentView, "webview");
        mLlProgress = getViewById(mContentView, "ll_progress");

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        // Page scripts reach QqServiceBridge under the name "user"; only its methods marked
        // JavascriptInterface are callable.
        webView.addJavascriptInterface(new QqServiceBridge(), "user");
        webView.setWebChromeClient(new WebChromeClient() {
            // Confirming and returning true completes the script's alert without showing a native
            // dialog.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself, with the progress view
                // shown until onPageFinished hides it.
                mLlProgress.setVisibility(android.view.View.VISIBLE);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //转义用户名，避免破坏脚本
                String userName = String.valueOf(UserPrefs.getUserName(getActivity()))
                        .replace("\\", "\\\\").replace("'", "\\'");
                // Runs for every finished page, so the page's setName receives the current stored
                // name each time; String.valueOf turns a null name into the text "null".
                view.loadUrl("javascript:setName('" + userName + "')");
                mLlProgress.setVisibility(android.view.View.GONE);
            }
        });

        webView.loadUrl("https://www.game-sdk.example/kefu_h5/kefu.html");
    }

    /**
     * qq服务的类
     */
    public class QqServiceBridge {

        /**
         * Called from page script; opens the fixed address with a VIEW intent started through this
         * fragment.
         */
        @JavascriptInterface
        public void clickTurn() {
            Intent intent = new Intent();
            Uri uri = Uri.parse("http://wpa.game-sdk.example/contact?_type=wpa&qidian=true");
            intent.setData(uri);
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
        }

    }
}
