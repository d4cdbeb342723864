/*
 * Entry point of password recovery: showDialog asks the server for the phone bound to an account
 * and, by the answer, opens the appeal page, this reset dialog, or the login tab again. The dialog
 * holds a ResetPassword view given that phone. Of its callbacks only a finished reset acts,
 * closing the dialog and reopening the login tab, as the back arrow also does. Every way out of
 * this dialog leads back to the login tab of AccountLoginRegisterDialog.
 */
package com.quatatec.enter.ativity.widget;

import android.content.Context;
import android.view.View;

import app.network.ApiCallback;
import app.network.ApiClient;
import toast.ToastUtil;

import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.ativity.dialog.AccountLoginRegisterDialog;
import com.quatatec.enter.base.BaseDialog;
import com.quatatec.enter.im.ICallBackUserDone;
import com.quatatec.enter.loading.EasyProgressHelper;
import com.quatatec.enter.viewmodel.DebouncedClickListener;

/**
 * 找回密码: the reset form for an account with a bound phone.
 */
public class FindPasswodStepOne extends BaseDialog {

    /**
     * Looks up the phone bound to account: with one, the reset form; with none, the appeal page.
     * A refused lookup goes back to the login tab.
     */
    public static void showDialog(final Context context, final String account) {
        // The progress is hidden in onFinish.
        EasyProgressHelper.show(context, "");
        ApiClient.getBindPhoneInfo(context, account, new ApiCallback<String>() {
            @Override
            public void onSuccess(Context ctx, String phone) {
                super.onSuccess(ctx, phone);
                if (MyUtil.isEmpty(phone)) {
                    // back from the appeal page then leads to the login tab
                    ACCAppealView.showDialog(context, "");
                } else {
                    // the reset form sends the code for, and resets, the form's account
                    UserPrefs.saveUserName(context, account);
                    new FindPasswodStepOne(context, phone).show();
                }
            }

            // A failed lookup shows the server's message and returns the user to the login tab
            // rather than leaving no dialog open.
            @Override
            public void onFailure(Context ctx, String code, String msg) {
                super.onFailure(ctx, code, msg);
                ToastUtil.show(msg);
                AccountLoginRegisterDialog.showDialog(context, AccountLoginRegisterDialog.TYPE_LOGIN, "", false);
            }

            @Override
            public void onFinish(Context ctx) {
                super.onFinish(ctx);
                EasyProgressHelper.dismiss();
            }
        });
    }

    public FindPasswodStepOne(final Context context, String phone) {
        super(context);
        setView(ResUtil.getLayoutId(context, "dialog_find_password"));
        // The close icon is hidden, leaving the back arrow, which returns to the login tab.
        setIsShowCloseIv(false, null);
        setBackIvClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                dismiss();
                AccountLoginRegisterDialog.showDialog(context, AccountLoginRegisterDialog.TYPE_LOGIN, "", false);
            }
        });

        ResetPassword resetPassword = getViewById("reset_password_view");
        resetPassword.setHasBdPhone(phone);
        // The binding and authentication callbacks are left empty; only the reset result is acted
        // on here.
        resetPassword.setCallBackUserDone(new ICallBackUserDone() {
            @Override
            public void userBdPhoneDone() {
            }

            @Override
            public void userAuthDone() {
            }

            @Override
            public void userResetPwdDone() {
                dismiss();
                AccountLoginRegisterDialog.showDialog(context, AccountLoginRegisterDialog.TYPE_LOGIN, "", false);
            }
        });
    }
}
