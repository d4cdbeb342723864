/*
 * Shows the "more" web page whose address comes from the config item with key "A0003". It is
 * loaded once, when the view is first created. The layout and WebView are kept across onCreateView
 * calls and set up with the same settings as the gift page.
 */
package com.quatatec.enter.ativity.fragment;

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

import com.quatatec.enter.Utils.ConfigManager;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.http.response.ConfigResItem;

/**
 * 更多页面的Fragment
 */
public class TabMoreFragment extends BaseFragment {

    private WebView webView;
    private View contentView;
    private View progressView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layoutId = ResUtil.getLayoutId(getActivity(), "fragment_more");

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

        // Overridden by the later LOAD_NO_CACHE call, so this mode does not apply.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //优先使用缓存
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  //设置访问的内容自适应屏幕宽度
        webView.getSettings().setSupportZoom(true);  //支持缩放
        webView.getSettings().setBuiltInZoomControls(true);  //显示缩放按钮
        webView.getSettings().setJavaScriptEnabled(true);  //支持 JS交互
        webView.getSettings().setDomStorageEnabled(true);  //开启DOM存储
        webView.getSettings().setBlockNetworkImage(false);  //不阻止加载网络图像
        // Below KitKat, images start disabled and are enabled in onPageFinished after the first
        // page finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        webView.setWebChromeClient(new MoreWebChromeClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow links itself; unlike the gift page, the
                // progress view is not shown again.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (webView.getSettings().getLoadsImagesAutomatically() == false) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                progressView.setVisibility(android.view.View.GONE);
            }
        });

        // If the config has no such item, no URL is loaded and the progress view keeps whatever
        // visibility the layout gave it.
        ConfigResItem item = ConfigManager.getInstance().getConfigItem("A0003");
        if (item != null) {
            webView.loadUrl(item.url);
        }
    }

    /**
     * Confirms script alerts without a native dialog and passes progress changes to the base class
     * only.
     */
    final class MoreWebChromeClient extends WebChromeClient {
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
