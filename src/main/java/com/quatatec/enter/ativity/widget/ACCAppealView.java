/*
 * Shows a dialog that embeds an account appeal web page and lets that page call back into the app
 * through a JavaScript bridge. The constructor builds the whole dialog through initViews, which
 * wires the back and login buttons and then loads the page in initWebView. Callers normally go
 * through showDialog. Both buttons dismiss this dialog before opening the next one, so only one
 * account dialog is on screen at a time.
 */
package com.quatatec.enter.ativity.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.base.BaseDialog;
import com.quatatec.enter.viewmodel.DebouncedClickListener;
import com.quatatec.enter.ativity.dialog.AccountLoginRegisterDialog;

public class ACCAppealView extends BaseDialog {
    private WebView webView;

    public static void showDialog(Context context, String account) {
        new ACCAppealView(context, account).show();
    }

    public ACCAppealView(Context context, String account) {
        super(context);
        initViews(context, account);
    }

    public void initViews(final Context context, final String account) {
        setView(ResUtil.getLayoutId(context, "dialog_account_appeal"));
        setIsShowCloseIv(false, null);
        getViewById("dialog_back_im").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // An empty account sends the user back to the login dialog. A non-empty one
                // reopens password recovery for that account.
                if (TextUtils.isEmpty(account)) {
                    AccountLoginRegisterDialog.showDialog(context, AccountLoginRegisterDialog.TYPE_LOGIN, "", false);
                } else {
                    FindPasswodStepOne.showDialog(context, account);
                }
            }
        });

        getViewById("login_by_pwd").setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                dismiss();
                AccountLoginRegisterDialog.showDialog(context, AccountLoginRegisterDialog.TYPE_LOGIN, "", false);
            }
        });

        initWebView();
    }

    private void initWebView() {
        webView = getViewById("webview");
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is registered under the name user, so page scripts call user.clickTurn().
        // JavaScript is enabled on the line above, before the bridge is added.
        webView.addJavascriptInterface(new QqServiceBridge(), "user");
        // 设置Web视图
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts are acknowledged at once and nothing is shown, so a page script that
                // calls alert never waits on the user.
                result.confirm();
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every navigation the page starts, so the web view stays
                // on the page loaded below.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        webView.loadUrl("https://www.service.example/kefu_h5/findpwdkf.html");
    }

    public class QqServiceBridge {

        /**
         * Page script calls this on a background thread, not the UI thread. It only fires an
         * ACTION_VIEW intent, leaving the link to whichever app handles it.
         */
        @JavascriptInterface
        public void clickTurn() {

            Intent intent = new Intent();
            Uri data = Uri.parse("http://q.url.cn/cdpir3?_type=wpa&qidian=true");
            intent.setData(data);
            intent.setAction(Intent.ACTION_VIEW);
            getContext().startActivity(intent);
        }


    }
}
