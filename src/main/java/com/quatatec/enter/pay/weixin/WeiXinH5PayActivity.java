package com.quatatec.enter.pay.weixin;

import app.network.ApiClient;
import app.network.ApiCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import toast.ToastUtil;

import com.quatatec.enter.loading.EasyProgressHelper;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.StatusBarUtils;
import com.quatatec.enter.XNSDK;
import com.quatatec.enter.bean.PayResult;
import com.quatatec.enter.http.response.OrderStateResponse;
import com.quatatec.enter.provider.AppLogProvider;

import java.util.HashMap;
import java.util.Map;

public class WeiXinH5PayActivity extends Activity {


    private static final String PAY_SUCCESS_TEXT = "订单支付成功";
    private static final String PAY_VERIFY_TIP = "系统正在校验订单支付信息，如果是扣了款，请稍等10-20秒内再查看是否到账，如遇到任何问题请联系在线客服";

    private static final String EMPTY = "";
    private boolean waitingForExternalPay;

    private static final String REFERER_HEADER = "Referer";
    private static final String EXTRA_PAY_URL = "extra_pay_url";
    private static final String EXTRA_ORDER_ID = "orderId";

    private static final String refererUrl = XNSDK.getInstance().isRelease() ? "" : "";

    /**
     * With a 1500 ms step and an 18000 ms limit the runnable queries 13 times: after the twelfth
     * query the counter reads 18000 and it still reposts, and after the thirteenth it reads 19500
     * and stops.
     */
    private static final int POLL_INTERVAL_MS = 1500;
    private static final int POLL_TIMEOUT_MS = 18000;
    private int pollElapsedMs;

    /**
     * prodNum and payFee travel as the payType and payExtra extras and are later passed on to
     * order reporting.
     */
    public static void start(Context context, String payUrl,
                             String orderId,
                             int prodNum,
                             String payFee) {
        Intent intent = new Intent(context, WeiXinH5PayActivity.class);
        intent.putExtra("payType",prodNum);
        intent.putExtra("payExtra",payFee);
        intent.putExtra(EXTRA_PAY_URL, payUrl);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        context.startActivity(intent);
    }

    private String orderId;
    private int prodNum;
    private String payFee;
    private Handler handler = new Handler();
    /**
     * Each run sends one asynchronous state query, then advances the counter and either
     * reschedules itself or stops; an exception ends the chain because nothing is reposted.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                queryOrderState();
                pollElapsedMs += POLL_INTERVAL_MS;
                if (pollElapsedMs <= POLL_TIMEOUT_MS) {
                    handler.postDelayed(this, POLL_INTERVAL_MS);
                } else {
                    // Answers to queries already sent can still arrive after this point, and they
                    // are judged against the final counter value.
                    handler.removeCallbacks(this);
                    showResultText(EMPTY);
                    finishAfterDelay();
                }
            } catch (Exception e) {

            }
        }
    };
    private TextView resultView;

    @Override
    protected void onResume() {
        super.onResume();
        if (waitingForExternalPay) {
            resultView.setVisibility(View.VISIBLE);
            // post runs the first query only after onResume returns, so the counter reset on the
            // next line still happens before it.
            handler.post(pollRunnable);
            pollElapsedMs = 0;
            waitingForExternalPay = false;
        }
    }

    /**
     * The close is posted on resultView's queue, not on handler, so cancelPolling does not remove
     * it.
     */
    private void finishAfterDelay() {
        resultView.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    /**
     * Any other state, and TRADE_PROCESS before the timeout, changes nothing, so polling carries
     * on.
     */
    private void queryOrderState() {
        ApiClient.getOrderState(this, orderId, new ApiCallback<OrderStateResponse>() {
            @Override
            public void onSuccess(Context context, OrderStateResponse data) {
                super.onSuccess(context, data);
                String orderState = data.orderState;
                if (!TextUtils.isEmpty(orderState)) {
                    if (orderState.equals("TRADE_SUCCESS")) {
                        // Clearing first means showResultText reads an empty current text, so the
                        // success text is always written.
                        resultView.setText(EMPTY);
                        showResultText(PAY_SUCCESS_TEXT);
                        cancelPolling();
                        finishAfterDelay();
                        // Reported as paid; every other branch reports false.
                        AppLogProvider.getInstance().reportOrder(data,prodNum,payFee,true);
                        if (XNSDK.getInstance().getIXNSDKPayListener() != null) {
                            XNSDK.getInstance().getIXNSDKPayListener().onPaySuccess(
                                    new PayResult(orderId, data.prodCode, data.prodName));
                        }
                    } else if (orderState.equals("TRADE_PROCESS") && pollElapsedMs > POLL_TIMEOUT_MS) {
                        // still processing after the last poll: one failure for the order
                        onFailure(context, "777777777", EMPTY);
                        AppLogProvider.getInstance().reportOrder(data,prodNum,payFee,false);
                    } else if (orderState.equals("TRADE_FAIL")) {
                        // a failed order is final, as a paid one is: polling stops
                        cancelPolling();
                        finishAfterDelay();
                        onFailure(context, "888888888", EMPTY);
                        AppLogProvider.getInstance().reportOrder(data,prodNum,payFee,false);
                    }
                } else {
                    // An empty state goes through this callback's own onFailure, so the user sees
                    // the verification tip and the fail listener gets an empty message.
                    onFailure(context, "999999999", EMPTY);
                    AppLogProvider.getInstance().reportOrder(data,prodNum,payFee,false);
                }
            }

            @Override
            public void onFailure(Context context, String errorCode, String errorMessage) {
                // Every failure path, from the request or from the state checks above, shows the
                // verification tip; polling is not cancelled here.
                super.onFailure(context, errorCode, errorMessage);
                showResultText(PAY_VERIFY_TIP);
                if (XNSDK.getInstance().getIXNSDKPayListener() != null) {
                    XNSDK.getInstance().getIXNSDKPayListener().onPayFail(orderId, errorMessage);
                }
            }
        });
    }

    /**
     * Visibility changes on the calling thread, while the compare-and-set runs on the UI thread,
     * which skips setText when the trimmed current text already equals the new one.
     */
    private void showResultText(final String text) {
        resultView.setVisibility(View.VISIBLE);
        final String currentText = resultView.getText().toString().trim();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.equals(text, currentText)) {
                    resultView.setText(text);
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The zero animation here is matched in finish, so the page opens and closes without a
        // transition.
        overridePendingTransition(0, 0);
        setContentView(ResUtil.getLayoutId(this, "activity_wx_h5_pay"));
        // 设置状态栏颜色
        int resId = ResUtil.getDrawableId(this, "shape_gradient_rect_5fa2fb_7d77f7");
        StatusBarUtils.setBackground(this, this.getResources().getDrawable(resId));

        WebView webView = findViewById(ResUtil.getViewId(this, "web_view"));
        ImageButton backBtn = findViewById(ResUtil.getViewId(this, "ibt_back"));
        resultView = findViewById(ResUtil.getViewId(this, "result_txt"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Shown with an empty message, so the dialog's text view is hidden. It is dismissed when
        // the first navigation is intercepted or when loading reports an error.
        EasyProgressHelper.show(this, "");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The flag is set before startActivity, so polling starts on the next resume even
                // when no app takes the URL and the toast is shown.
                if (url.startsWith("weixin://wap/pay?") || url.startsWith("weixin://")) {
                    try {
                        waitingForExternalPay = true;
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtil.show("");
                    }
                    EasyProgressHelper.dismiss();
                    return true;
                } else if (!"4.4.4".contains(Build.VERSION.RELEASE)) {
                    Map map = new HashMap();
                    map.put(REFERER_HEADER, refererUrl);
                    view.loadUrl(url, map);
                    EasyProgressHelper.dismiss();
                    return true;
                }

                EasyProgressHelper.dismiss();
                // let the WebView load the URL itself
                return false;

            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                EasyProgressHelper.dismiss();
                // Any reported load error closes the activity.
                finish();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load; the activity stays open with the dialog
                // dismissed.
                handler.cancel();
                EasyProgressHelper.dismiss();
            }
        });
        String url = getIntent().getStringExtra(EXTRA_PAY_URL);
        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        prodNum = getIntent().getIntExtra("payType", 0);
        payFee = getIntent().getStringExtra("payExtra");
        // On these two releases the URL is opened through an inline script redirect loaded with
        // refererUrl as the base URL, instead of loadUrl with a header.
        if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
            String jump = "<script>window.location.href=\"" + url + "\";</script>";
            webView.loadDataWithBaseURL(refererUrl, jump, "text/html", "utf-8", null);
        } else {
            Map map = new HashMap();
            map.put(REFERER_HEADER, refererUrl);
            webView.loadUrl(url, map);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void cancelPolling(){
        try {
            handler.removeCallbacks(pollRunnable);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending poll run so that no query starts after the activity is destroyed.
        cancelPolling();
    }


}
