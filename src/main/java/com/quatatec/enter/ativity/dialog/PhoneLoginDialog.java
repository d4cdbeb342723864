/*
 * Shows a phone-and-SMS-code login dialog: the user first requests a code for the entered number,
 * then logs in with the number and that code. Clicking the countdown view sends the code and, if
 * the send succeeds, starts its countdown. The confirm button runs loginWithCode, which on success
 * stores the user locally, saves the session, reports the login state and replaces this dialog
 * with the welcome dialog. The back arrow and the password-login link both close it and open the
 * account dialog in login mode, and closing by any path stops the countdown.
 */
package com.quatatec.enter.ativity.dialog;

import app.network.ApiCallback;
import app.network.ApiClient;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import toast.ToastUtil;

import com.quatatec.enter.loading.EasyProgressHelper;
import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.base.BaseDialog;
import com.quatatec.enter.bean.LoginUserBean;
import com.quatatec.enter.http.request.LoginRequest;
import com.quatatec.enter.provider.AppLogProvider;
import com.quatatec.enter.provider.LoginUserDbProvider;
import com.quatatec.enter.provider.ReyunTracker;
import com.quatatec.enter.viewmodel.DebouncedClickListener;
import com.quatatec.enter.viewmodel.others.CountDownTextView;

/**
 * 手机验证码登录的框
 */
public class PhoneLoginDialog extends BaseDialog {
    private EditText phoneEditText, codeEditText;
    private CountDownTextView countDownTv;

    /**
     * Holds the last dialog created by showDialog, used only to ignore a repeat call while that
     * dialog is still showing.
     */
    private static PhoneLoginDialog instance;

    /**
     * A new dialog is built on each call unless the previous one is currently visible, so a
     * dismissed dialog is replaced rather than shown again.
     */
    public static void showDialog(Context context, String phone) {
        if (instance != null && instance.isShowing()) {
            return;
        }

        instance = new PhoneLoginDialog(context, phone);
        instance.show();
    }

    public PhoneLoginDialog(@NonNull Context context, String phone) {
        super(context);

        initViews(context, phone);
    }

    private void initViews(Context ctx, String phone) {
        setView(ResUtil.getLayoutId(ctx, "dialog_phone_login"));
        setIsShowCloseIv(false, null);
        setBackIvClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                dismiss();
                AccountLoginRegisterDialog.showDialog(ctx, AccountLoginRegisterDialog.TYPE_LOGIN, "", false);
            }
        });

        phoneEditText = getViewById("phone_unm_edit");
        // The passed number is pre-filled only when it passes the mobile-number check, and the
        // cursor is placed after its last character.
        if (!TextUtils.isEmpty(phone) && MyUtil.isMobileNO(phone)) {
            phoneEditText.setText(phone);
            phoneEditText.setSelection(phone.length());
        }
        codeEditText = getViewById("phone_code_edit");
        countDownTv = getViewById("count_down_tv");
        // Links the countdown view to the phone field whose number it works with.
        countDownTv.setPhoneEditText(phoneEditText);
        View phoneLineView = getViewById("phone_line_view");
        View codeLineView = getViewById("code_line_view");

        MyUtil.editFocusListener(phoneEditText, phoneLineView);
        MyUtil.editFocusListener(codeEditText, codeLineView);
        MyUtil.editTextListener(phoneEditText);

        getViewById("to_sure_sb").setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                loginWithCode(v.getContext());
            }
        });

        getViewById("login_by_pwd").setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                dismiss();
                AccountLoginRegisterDialog.showDialog(ctx, AccountLoginRegisterDialog.TYPE_LOGIN, "", false);
            }
        });

        countDownTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are removed before validating, so a number typed with spaces is checked
                // and sent without them.
                String phone = phoneEditText.getText().toString().replaceAll(" ", "");

                if (phone.length() <= 0 || !MyUtil.isMobileNO(phone)) {
                    ToastUtil.show("手机号格式不正确");
                    return;
                }

                // The progress overlay is hidden in onFinish, not separately in the success or
                // failure branch.
                EasyProgressHelper.show(ctx, "");

                ApiClient.sendSmsCode(ctx, phone, "", "loginOrReg", new ApiCallback<Object>() {
                    @Override
                    public void onSuccess(Context context, Object o) {
                        super.onSuccess(ctx, o);

                        ToastUtil.show("短信已发送，请注意查收");

                        // The countdown starts only after the send succeeds, so a failed request
                        // leaves the button ready to retry at once.
                        countDownTv.startCountDown();
                        codeEditText.requestFocus();
                    }

                    @Override
                    public void onFailure(Context context, String errorCode, String errorMsg) {
                        super.onFailure(context, errorCode, errorMsg);

                        ToastUtil.show(errorMsg);
                    }

                    @Override
                    public void onFinish(Context context) {
                        super.onFinish(context);

                        EasyProgressHelper.dismiss();
                    }
                });
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs for every dismissal, including the back arrow and the password link, so a
                // running countdown is stopped whenever the dialog closes; its stop listeners are
                // cleared first.
                if (countDownTv != null) {
                    countDownTv.setOnCountDownStopListeners(null);
                    countDownTv.stopCountDown();
                }
            }
        });
    }

    /**
     * Validates the number the same way as the send-code path, then requires a non-empty trimmed
     * code; if either check fails, a toast is shown and no request is sent.
     */
    private void loginWithCode(Context context) {
        final String phone = phoneEditText.getText().toString().replaceAll(" ", "");

        if (phone.length() == 0 || !MyUtil.isMobileNO(phone)) {
            ToastUtil.show("手机号格式不正确");
            return;
        }

        String code = codeEditText.getText().toString().trim();
        if (code.length() == 0) {
            ToastUtil.show("验证码不能为空");
            return;
        }

        EasyProgressHelper.show(context, "", false);

        // A random value made with argument 6 goes into the login request and is later stored as
        // the bean's password before the local insert.
        final String randomNum = MyUtil.genRandomNum(6);
        ApiClient.login(context, new LoginRequest(context, "3", phone, randomNum, code, ""), new ApiCallback<LoginUserBean>() {
            @Override
            public void onSuccess(Context context, LoginUserBean bean) {
                super.onSuccess(context, bean);

                //保存本地
                bean.password = randomNum;
                // Success order: local user record, then session ids, then tracker and log state;
                // only then does the dialog close and the welcome dialog open, with the phone
                // number as the shown name.
                LoginUserDbProvider.getInstance().insert(context, bean);

                //保存信息
                UserPrefs.saveSession(bean.uuid, bean.sessionId);

                //日志上报
                ReyunTracker.getInstance().onPause();
                AppLogProvider.getInstance().setLoginState("mobile", true);

                //关闭并提示
                dismiss();
                WelcomeDialog.showWelcome(context, phone);
            }

            @Override
            public void onFailure(Context context, String errorCode, String errorMsg) {
                super.onFailure(context, errorCode, errorMsg);

                // The phone number, error code and message of the failed attempt are saved before
                // the toast shows the message.
                UserPrefs.saveLoginError(phone, errorCode, errorMsg);

                ToastUtil.show(errorMsg);

            }

            @Override
            public void onFinish(Context context) {
                super.onFinish(context);

                EasyProgressHelper.dismiss();
            }
        });
    }
}
