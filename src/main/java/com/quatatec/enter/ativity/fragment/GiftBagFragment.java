/*
 * Shows a gift web page that is refreshed on every resume. A gift-info request runs first; on
 * success a signed URL is built from stored user and app values and loaded, and on failure a
 * load-failed view is shown. The layout and WebView are created once per fragment instance and
 * reused afterwards.
 */
package com.quatatec.enter.ativity.fragment;

import app.network.ApiCallback;
import app.network.ApiClient;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatatec.enter.Utils.MD5Utils;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.XNSDK;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;
import java.util.TreeMap;

/**
 * 礼包的类
 */
public class GiftBagFragment extends BaseFragment {

    private View contentView;    //承载的view
    private WebView webView;    //webView
    private View progressView;    //进度view
    private View loadFailView;    //加载失败的view

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = ResUtil.getLayoutId(getActivity(), "fragment_gift");

        // Inflating and setting up the WebView only on the first call keeps one WebView across
        // repeated onCreateView calls.
        if (contentView == null) {
            contentView = inflater.inflate(layoutId, container, false);
            initWebView();
        }

        return contentView;
    }

    /**
     * 初始化webView的数据
     */
    private void initWebView() {
        this.webView = getViewById(contentView, "webView");
        progressView = getViewById(contentView, "ll_progress");
        loadFailView = getViewById(contentView, "load_fail");

        // This cache mode is replaced by the later LOAD_NO_CACHE call, so pages are fetched from
        // the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //优先使用缓存
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  //设置访问的内容自适应屏幕宽度
        webView.getSettings().setSupportZoom(true);  //支持缩放
        webView.getSettings().setBuiltInZoomControls(true);  //显示缩放按钮
        webView.getSettings().setJavaScriptEnabled(true);  //支持 JS交互
        webView.getSettings().setDomStorageEnabled(true);  //开启DOM存储
        webView.getSettings().setBlockNetworkImage(false);  //不阻止加载网络图像
        // Below KitKat, image loading starts off and is switched on in onPageFinished, so images
        // load after the page itself; from KitKat on it is on from the start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        webView.setWebChromeClient(new GiftWebChromeClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progressView.setVisibility(android.view.View.VISIBLE);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only takes effect where loading started off, which is below KitKat.
                if (webView.getSettings().getLoadsImagesAutomatically() == false) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                progressView.setVisibility(android.view.View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Called on each resume, so returning to this fragment requests gift info again and
        // reloads the page.
        fetchGiftUrl();
    }

    /**
     * 加载礼包的链接地址
     */
    private void loadGiftUrl() {
        // A TreeMap keeps keys sorted, so sign always sees them in the order appId, appKey,
        // appName, sessionId, timeStamp, userId. appKey goes into the signature but not the URL,
        // while version goes into the URL but not the signature.
        TreeMap<String, String> map = new TreeMap<>();
        String userId = UserPrefs.getUserId(getActivity());
        String appId = XNConstant.sAppId;
        String sessionId = UserPrefs.getSessionId(getActivity());
        String appName = XNConstant.sAppName;
        // Current time in milliseconds since the epoch, as text; the same value is signed and
        // sent.
        String timeStamp = new Date().getTime() + "";
        String appKey = XNConstant.sAppKey;
        map.put("userId", userId);
        map.put("appId", appId);
        map.put("sessionId", sessionId);
        map.put("appName", appName);
        map.put("timeStamp", timeStamp);
        map.put("appKey", appKey);

        String sign = MD5Utils.sign(map);
        String sdkVersion = XNSDK.getInstance().getSDKVersion();

        String url = "https://h5sdk.game-sdk.example/#/home?userId=" + userId + "&appId=" + appId + "&sessionId=" + sessionId + "&appName=" + appName + "&timeStamp=" + timeStamp + "&version=" + sdkVersion + "&sign=" + sign;

        webView.loadUrl(url);
    }

    /**
     * 请求成功后加载礼包页面
     */
    private void fetchGiftUrl() {
        ApiClient.requestGiftInfo(mActivity, new ApiCallback<String>() {
            @Override
            public void onSuccess(Context context, String response) {
                super.onSuccess(context, response);
                // The response body is not read; success only decides that the page should load.
                loadFailView.setVisibility(View.GONE);
                loadGiftUrl();
            }

            @Override
            public void onFailure(Context context, String errorCode, String errorMessage) {
                super.onFailure(context, errorCode, errorMessage);
                // Progress is hidden here as well because no page load starts that would hide it
                // in onPageFinished.
                loadFailView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Accepts script alerts without showing a dialog; progress changes only go to the base class.
     */
    final class GiftWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();

            return true;
        }
    }
}
