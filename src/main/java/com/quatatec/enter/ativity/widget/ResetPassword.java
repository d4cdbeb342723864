/*
 * Shows a password-reset form that works by SMS code, all inside one compound view. The
 * constructor inflates the layout by resource name, finds its child views by name and wires two
 * debounced click handlers. One handler sends an SMS code and starts the countdown. The other
 * validates the code and password, calls the reset API and, on success, swaps in the success
 * panel. setHasBdPhone must run after construction to choose between the phone input and the bound
 * phone shown masked. After a successful reset, pwdResetDone turns the same button into a return
 * button that calls callBack, so setCallBackUserDone must be set before the user taps it again.
 */
package com.quatatec.enter.ativity.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.network.ApiCallback;
import app.network.ApiClient;
import toast.ToastUtil;

import com.quatatec.enter.loading.EasyProgressHelper;
import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.LoginUserBean;
import com.quatatec.enter.im.ICallBackUserDone;
import com.quatatec.enter.provider.LoginUserDbProvider;
import com.quatatec.enter.viewmodel.DebouncedClickListener;
import com.quatatec.enter.viewmodel.others.CountDownTextView;

public class ResetPassword extends LinearLayout {
    private View contentView;
    private View successView;
    private Button nextButton;
    /**
     * Set only by the reset success handler; once it is true, the next button skips validation and
     * the API and only calls callBack.
     */
    private boolean pwdResetDone = false;
    ICallBackUserDone callBack;
    /**
     * When this is empty, both handlers read the typed number from the phone field; otherwise they
     * use this value as it is and the field is hidden.
     */
    private String bdPhone;
    private View phoneView;
    private TextView phoneHint;


    public void setCallBackUserDone(ICallBackUserDone callBack) {
        this.callBack = callBack;
    }

    public ResetPassword(Context context) {
        this(context, null);
    }

    /**
     * Uses phoneView and phoneHint, which the constructor assigns, so it only works on a
     * constructed view. A non-empty phone hides the input and shows the formatted number in orange
     * through Html.fromHtml.
     */
    public void setHasBdPhone(String phone) {
        this.bdPhone = phone;
        if (MyUtil.isEmpty(this.bdPhone)) {
            //没有绑定手机号
            phoneView.setVisibility(View.VISIBLE);
            phoneHint.setVisibility(View.GONE);
        } else {
            //已有绑定手机号
            phoneView.setVisibility(View.GONE);
            phoneHint.setVisibility(View.VISIBLE);
            phoneHint.setText(Html.fromHtml("您的密保手机号:<font color=#ffa800>" + MyUtil.fomartPhoneNumber(bdPhone) + "</font>"));
        }
    }

    public ResetPassword(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the inflated layout to this view, so every later findViewByName lookup searches
        // this tree.
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "view_reset_pwd"), this);

        contentView = findViewByName("view_content");
        successView = findViewByName("reset_pwd_content_succ");

        phoneView = findViewByName("edit_phone_view");
        // This TextView doubles as the display of the bound phone number when setHasBdPhone
        // receives one.
        phoneHint = findViewByName("find_pwd_code");



        final EditText phoneEdit = findViewByName("phone_unm_edit");
        View accLine = findViewByName("acc_line");
        MyUtil.editFocusListener(phoneEdit, accLine);
        MyUtil.editTextListener(phoneEdit);

        final EditText codeEdit = findViewByName("code_edit");
        final CountDownTextView codeBtn = findViewByName("code_btn");
        MyUtil.editFocusListener(codeEdit, findViewByName("code_line"));

        final EditText pwdEdit = findViewByName("pwd_unm_edit");
        nextButton = findViewByName("to_next_btn");
        MyUtil.editFocusListener(pwdEdit, findViewByName("pwd_line"));


        //验证码
        codeBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Phone choice shared with the next button: the bound phone if one is set,
                // otherwise the typed text with every space removed, so digits typed in spaced
                // groups reach isMobileNO as one unbroken string.
                final String phone;
                if (MyUtil.isEmpty(bdPhone)) {
                    phone = phoneEdit.getText().toString().replaceAll(" ", "");
                } else {
                    phone = bdPhone;
                }


                if (phone.length() <= 0 || !MyUtil.isMobileNO(phone)) {
                    phoneEdit.requestFocus();
                    ToastUtil.show("手机号格式不正确");
                    return;
                }

                // Uses the same "findPass" scene string as the later resetPassword call, together
                // with the stored user name.
                ApiClient.sendSmsCode(context, phone, UserPrefs.getUserName(getContext()), "findPass",
                        new ApiCallback<Object>() {
                            @Override
                            public void onSuccess(Context ctx, Object tData) {
                                super.onSuccess(context, tData);
                                ToastUtil.show("短信已发送，请注意查收");
                                // The countdown starts only after the server accepts the send, so
                                // a failed send leaves the button clickable for another try.
                                codeBtn.startCountDown();
                                codeEdit.requestFocus();

                            }

                            @Override
                            public void onFailure(Context context, String code, String msg) {
                                super.onFailure(context, code, msg);
                                ToastUtil.show(msg);
                            }
                        });
            }
        });


        nextButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // After a successful reset the button acts as a return button and never sends a
                // second request.
                if (pwdResetDone) {
                    callBack.userResetPwdDone();
                    return;
                }

                final String phone;
                if (MyUtil.isEmpty(bdPhone)) {
                    phone = phoneEdit.getText().toString().replaceAll(" ", "");
                } else {
                    phone = bdPhone;
                }


                // Repeats the phone check because the user can tap next without first requesting a
                // code.
                if (phone.length() == 0 || !MyUtil.isMobileNO(phone)) {
                    ToastUtil.show("手机号格式不正确");
                    return;
                }

                // The code is trimmed, but the password is sent untrimmed. The length check below
                // uses the trimmed length, so "abc12 " (5 chars after trimming) is rejected, while
                // "abcdef " passes and is sent with its trailing space.
                final String code = codeEdit.getText().toString().trim();
                final String pass = pwdEdit.getText().toString();
                if (code.length() == 0) {
                    codeEdit.requestFocus();
                    codeEdit.setError("验证码不能为空");
                    return;
                }

                // Accepts 6 to 20 characters after trimming and rejects any password that
                // MyUtil.isInChinese flags.
                if (pass.trim().length() < 6 || pass.trim().length() > 20 || MyUtil.isInChinese(pass)) {
                    pwdEdit.requestFocus();
                    pwdEdit.setError("密码需为6~20位字符组合");
                    return;
                }

                  // The progress indicator is non-cancellable and is dismissed only in the
                  // callback's onFinish.
                  EasyProgressHelper.show(context, "", false);
                  // The same "2" passed here is written into accountType of the stored login
                  // record on success.
                  ApiClient.resetPassword(context,
                          "2", UserPrefs.getUserName(context),
                          code, pass,
                          "findPass", new ApiCallback<Object>() {
                              @Override
                              public void onSuccess(Context ctx, Object tData) {
                                  super.onSuccess(context, tData);
                                  // Updates the locally stored login record for the current user
                                  // name with the new password and account type; if no record
                                  // exists, nothing is stored.
                                  LoginUserBean user = LoginUserDbProvider.getInstance().queryByUserName(UserPrefs.getUserName(context));
                                  if (user != null) {
                                      user.accountType = "2";
                                      user.password = pass;
                                      LoginUserDbProvider.getInstance().insert(context, user);
                                  }
                                  // Swaps panels and relabels the button before setting the flag,
                                  // so the next tap runs the callback branch at the top of the
                                  // handler.
                                  contentView.setVisibility(GONE);
                                  successView.setVisibility(VISIBLE);
                                  nextButton.setText("返     回");
                                  pwdResetDone = true;
                              }

                              @Override
                              public void onFailure(Context context, String code, String msg) {
                                  super.onFailure(context, code, msg);
                                  ToastUtil.show(msg);
                              }

                              @Override
                              public void onFinish(Context context) {
                                  super.onFinish(context);
                                  EasyProgressHelper.dismiss();
                              }
                          });

            }
        });
    }


    /**
     * Looks a view up by its id name inside this layout and casts it to whatever type the caller
     * assigns it to; a mismatched type throws ClassCastException at that assignment.
     */
    public <T extends View> T findViewByName(String name) {
        return ResUtil.findView(getContext(), this, name);
    }
}
