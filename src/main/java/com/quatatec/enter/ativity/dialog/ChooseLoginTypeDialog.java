/*
 * Offers three ways in: one-key tourist registration, phone login, and account login. Each choice
 * closes this dialog and opens the matching follow-up dialog. Tourist registration first calls
 * ApiClient.touristRegister with a progress indicator, then opens the register tab prefilled with
 * the returned account. The static showDialog ignores a request while an instance is still
 * showing.
 */
package com.quatatec.enter.ativity.dialog;

import app.network.ApiCallback;
import app.network.ApiClient;
import toast.ToastUtil;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.quatatec.enter.loading.EasyProgressHelper;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.base.BaseDialog;
import com.quatatec.enter.viewmodel.DebouncedClickListener;

public class ChooseLoginTypeDialog extends BaseDialog {
    /**
     * The last instance created. It is checked by showDialog to avoid stacking duplicates.
     */
    private static ChooseLoginTypeDialog currentDialog;

    public static void showDialog(Context context) {
        if (currentDialog != null && currentDialog.isShowing()) {
            return;
        }
        currentDialog = new ChooseLoginTypeDialog(context);
        currentDialog.show();
    }

    public ChooseLoginTypeDialog(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(final Context context) {

        setView(ResUtil.getLayoutId(context, "dialog_choose_login_mode_new"));
        // No close icon is shown, so the dialog is left through one of the three choices.
        setIsShowCloseIv(false, null);

        getViewById("one_key_register_ly").setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // This dialog stays open while the registration request runs. It is closed in the
                // request's onFinish.
                oneKeyRegister(v.getContext());
            }
        });

        getViewById("phone_login_ly").setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                dismiss();
                PhoneLoginDialog.showDialog(v.getContext(), "");
            }
        });

        getViewById("custom_account_login_ly").setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                dismiss();
                // Opens the combined dialog on the login tab, with no tourist account and
                // autoLogin off.
                AccountLoginRegisterDialog.showDialog(context, AccountLoginRegisterDialog.TYPE_LOGIN, "", false);
            }
        });

    }

    /**
     * 游客注册
     */
    private void oneKeyRegister(final Context context) {
        EasyProgressHelper.show(context, "");
        // A one-element array lets the anonymous callback store the account, because captured
        // locals must be effectively final.
        final String[] result = new String[1];
        result[0] = "";
        ApiClient.touristRegister(context, new ApiCallback<String>() {
            @Override
            public void onSuccess(Context context, String account) {
                super.onSuccess(context, account);
                result[0] = account;
            }

            @Override
            public void onFailure(Context context, String code, String message) {
                super.onFailure(context, code, message);
                // On failure the stored account stays "" and the server message is shown as a
                // toast.
                ToastUtil.show(message);
            }

            @Override
            public void onFinish(Context context) {
                super.onFinish(context);
                try {
                    String account = result[0];
                    EasyProgressHelper.dismiss();
                    ChooseLoginTypeDialog.this.dismiss();
                    AccountLoginRegisterDialog.showDialog(context, AccountLoginRegisterDialog.TYPE_REGISTER, account, false);
                } catch (Exception e) {
                    Log.e("777", "" + e.getMessage());
                }
            }
        });
    }
}
