/*
 * Shows a web page whose URL and title come from intent extras, inside a WebView under a title bar
 * with a back button. A progress indicator is shown before the page loads and dismissed in
 * onPageFinished. The hardware back key first steps back through the WebView's history and closes
 * the activity only when there is no earlier page.
 */
package com.quatatec.enter.ativity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quatatec.enter.loading.EasyProgressHelper;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.StatusBarUtils;

public class XNOrderListH5Activity extends Activity {

    /**
     * These are the intent extra keys a caller uses to pass the page URL and the title-bar text.
     */
    public static final String EXTRA_WEB_URL = "webUrl";
    public static final String EXTRA_WEB_TITLE = "web_title";

    private String url;
    private String title;
    private WebView webView;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        url = getIntent().getStringExtra(EXTRA_WEB_URL);
        title = getIntent().getStringExtra(EXTRA_WEB_TITLE);
        int layoutId = ResUtil.getLayoutId(this, "order_list_activity");
        setContentView(layoutId);
        int bgRes = ResUtil.getDrawableId(this, "shape_gradient_rect_5fa2fb_7d77f7");
        // Paints the status bar with a gradient drawable looked up by name.
        StatusBarUtils.setBackground(this, getResources().getDrawable(bgRes));
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so page inputs stay visible.
        // STATE_HIDDEN keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        webView = ResUtil.findView(this, "webView");
        ImageButton backBtn = ResUtil.findView(this, "ibt_back");
        TextView titleTv = ResUtil.findView(this, "tv_title");
        titleTv.setText(title);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This cache mode is replaced further down by LOAD_NO_CACHE before loadUrl, so the page is
        // not served from the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setBlockNetworkImage(false);
        // From KitKat on, images load with the page. On older versions image loading starts off
        // and is switched on in onPageFinished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        webView.setWebChromeClient(new OrderWebChromeClient());

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The progress indicator stays up until onPageFinished dismisses it.
        EasyProgressHelper.show(XNOrderListH5Activity.this, "");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every link itself, instead of passing it
                // to another app.
                return false;
            }

            public void onPageFinished(WebView view, String url) {
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                EasyProgressHelper.dismiss();
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Confirms every JavaScript alert at once and returns true, so the page continues without a
     * dialog being shown.
     */
    final class OrderWebChromeClient extends WebChromeClient {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here. What it does depends on the WebView's history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Goes one page back when the WebView has history, and closes the activity otherwise.
     */
    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
