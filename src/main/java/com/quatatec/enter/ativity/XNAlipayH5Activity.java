/*
 * Hosts a WebView that either shows the registration agreement or runs an Alipay H5 payment for
 * the URL passed in the h5_pay extra. onCreate configures the WebView and installs a chrome client
 * that confirms JavaScript alerts, then branches on whether the URL contains
 * registerAgreementPath: agreement URLs load directly, anything else goes to handlePayUrl.
 * handlePayUrl offers the URL to the Alipay PayTask interceptor and loads any return URL the SDK
 * reports back into the WebView on the UI thread; if the SDK does not take the URL, the string is
 * rendered as HTML instead. The WebViewClient is installed after the first load call and keeps all
 * navigation inside this WebView.
 */
package com.quatatec.enter.ativity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.StatusBarUtils;

public class XNAlipayH5Activity extends Activity {
    public static final String H5_PAY_EXTRA = "h5_pay";
    private WebView webView;
    public String registerAgreementPath = "agreement/register_server_xieyi";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this,"alipay_h5_activity"));
        int bgRes = ResUtil.getDrawableId(this, "shape_gradient_rect_5fa2fb_7d77f7");
        StatusBarUtils.setBackground(this, getResources().getDrawable(bgRes));
        // Resize the window so the soft keyboard does not cover page inputs, and keep it hidden on
        // entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        webView = ResUtil.findView(this,"webView");
        ImageButton backBtn = ResUtil.findView(this,"ibt_back");
        TextView titleTv = ResUtil.findView(this,"tv_title");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The extra must be present: contains is called on it below without a null check.
        String url = this.getIntent().getStringExtra(H5_PAY_EXTRA);
        // This cache mode is replaced by LOAD_NO_CACHE further down before anything loads.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);

        // From KitKat on images load at once; older versions start with image loading off and
        // switch it on in onPageFinished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        webView.setWebChromeClient(new CustomChromeClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Plain substring test: any URL containing the agreement path takes the agreement branch
        // with its title, and every other string is treated as a payment.
        if (url.contains(registerAgreementPath)) {
            webView.loadUrl(url);
            titleTv.setText("注册协议");
        } else {
            titleTv.setText("支付");
            handlePayUrl(webView, url);
        }

        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         return false;
                                     }

                                     @Override
                                     public void onPageFinished(WebView view, String url) {
                                         // Images are held back on older devices until the page has loaded
                                         if (!webView.getSettings().getLoadsImagesAutomatically()) {
                                             webView.getSettings().setLoadsImagesAutomatically(true);
                                         }
                                     }
                                 }
        );
    }

    /**
     * The return value is true whether or not the SDK intercepted the URL.
     */
    public boolean handlePayUrl(final WebView webView, String url) {
        boolean isIntercepted = false;
        isIntercepted = new PayTask(this)
                .payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        // The callback's result is posted to the UI thread before touching the
                        // WebView; an empty value from result.a() loads nothing.
                        final String returnUrl = result.a();
                        if (!MyUtil.isEmpty(returnUrl)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(returnUrl);
                                }
                            });
                        }
                    }
                });
        // Not taken over by Alipay: render the content in the WebView itself
        if (!isIntercepted) {
            // The url string itself is passed as page content with no base URL, so it is shown as
            // HTML markup rather than fetched.
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    final class CustomChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Alerts are confirmed immediately without showing a dialog, so a page waiting on
            // alert() continues at once.
            result.confirm();
            return true;
        }

    }
}
