/*
 * Embeddable panel that binds a phone number to the logged-in account or replaces an existing one,
 * driven by the int field state. The host must call setIsBdPhone after construction to pick the
 * starting state and texts; until then state is 0 and both buttons do nothing. Clicks on the
 * count-down text send an SMS code and clicks on the next button advance the flow, each
 * dispatching on state. Server callbacks move state forward and call resetForm between steps. The
 * final press hands control back through callBackUserDone.
 */
package com.quatatec.enter.ativity.widget;

import app.network.ApiCallback;
import app.network.ApiClient;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import toast.ToastUtil;

import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.Utils.DialogUtils;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.LoginUserBean;
import com.quatatec.enter.http.response.UserInfoResponse;
import com.quatatec.enter.im.ICallBackUserDone;
import com.quatatec.enter.im.ITextCallBackListener;
import com.quatatec.enter.provider.LoginUserDbProvider;
import com.quatatec.enter.viewmodel.others.CountDownTextView;
import com.quatatec.enter.viewmodel.others.ClickableTextSpan;

public class AccountBdPhone extends LinearLayout implements ITextCallBackListener {
    private boolean isBdPhone;//是否已经绑定了手机
    private View contentView;
    private View succView;//提交成功显示的View
    private EditText phoneEdit, codeEdit;
    private CountDownTextView countDownTv;
    private Button nextButton;
    private TextView kefuTv;
    private Context context;
    /**
     * Bound number as passed to setIsBdPhone. startChangeVerify shows a formatted copy of it, and
     * verifyOldPhone checks this raw value.
     */
    private String phoneNumber;
    /**
     * Flow step: -1 entering a phone to bind, -2 bind finished, 1 already bound and showing the
     * number, 2 verifying the old number, 3 entering the new number, 4 replacement finished. Only
     * the two click handlers in the constructor read it.
     */
    private int state;
    private TextView bdPhoneTxt;

    /**
     * Must be set before the flow reaches state -2 or 4, or before onResult runs, because those
     * paths call it directly.
     */
    private ICallBackUserDone callBackUserDone;

    public void setCallBackUserDone(ICallBackUserDone call) {
        callBackUserDone = call;
    }

    public AccountBdPhone(Context context) {
        this(context, null);
    }

    /**
     * Chooses the entry state. A bound account starts at 1, with the number shown through
     * MyUtil.fomartPhoneNumber and the input area hidden. An unbound one starts at -1, with the
     * inputs showing. It also builds the help link, so it relies on kefuTv having been found in
     * the constructor.
     */
    public void setIsBdPhone(boolean isBd, String bindPhone) {
        isBdPhone = isBd;
        setKefuSpan(kefuTv);
        if (isBdPhone) {
            state = 1;//已经绑定了手机号
            phoneNumber = bindPhone;
            bdPhoneTxt.setText("您已绑定手机号 " + MyUtil.fomartPhoneNumber(bindPhone));
            contentView.setVisibility(View.GONE);
            nextButton.setText("更换绑定手机号");
        } else {
            state = -1;
            bdPhoneTxt.setText("绑定手机号");
            contentView.setVisibility(View.VISIBLE);
            nextButton.setText(ResUtil.getString(getContext(), "bind_phone"));
        }
    }

    public AccountBdPhone(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "dialog_bind_phone"), this);
        bdPhoneTxt = findView("bd_phone_txt");
        contentView = findView("view_content");
        succView = findView("bd_phone_content_succ");
        phoneEdit = findView("phone_unm_edit");
        phoneEdit.setEnabled(true);
        codeEdit = findView("phone_code_edit");
        countDownTv = findView("count_down_tv");
        countDownTv.setPhoneEditText(phoneEdit);
        nextButton = findView("to_next_btn");
        kefuTv = findView("tv_kefu");

        View accLine = findView("acc_line");
        View pwdLine = findView("pwd_line");

        MyUtil.editFocusListener(phoneEdit, accLine);
        MyUtil.editFocusListener(codeEdit, pwdLine);

        MyUtil.editTextListener(phoneEdit);

        countDownTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are stripped because the field can hold a spaced number, such as the
                // formatted copy that startChangeVerify puts there.
                String phone = phoneEdit.getText().toString().replaceAll(" ", "");
                // States -1 and 3 send a code to the typed number. State 2 sends it to the number
                // already on the account, ignoring the text. State 1 and the finished states send
                // nothing.
                if (state == -1) {
                    sendBindCode(phone);
                } else if (state == 2) {
                    sendChangeCode();
                } else if (state == 3) {
                    sendBindCode(phone);
                }
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == -1) {
                    bindPhone();
                } else if (state == -2) {//线绑定了手机号
                    // States -2 and 4 are the finished states: the press restores the input area
                    // and reports completion.
                    contentView.setVisibility(View.VISIBLE);
                    succView.setVisibility(View.GONE);

                    callBackUserDone.userBdPhoneDone();

                } else if (state == 1) {//线绑定了手机号
                    startChangeVerify();
                } else if (state == 2) {
                    verifyOldPhone();
                    phoneEdit.setEnabled(true);
                } else if (state == 3) {
                    bindNewPhone();
                } else if (state == 4) {
                    contentView.setVisibility(View.VISIBLE);
                    succView.setVisibility(View.GONE);

                    callBackUserDone.userBdPhoneDone();

                }
            }
        });
    }

    public void setKefuSpan(TextView kefuTv) {
        // 创建文本内容
        String text01 = "如有任何问题请";
        String text02 = "联系客服";
        String text = text01 + text02;

        // The clickable span covers only the second part, from index 7 to 11, which are the four
        // characters after the seven-character prefix. The span receives this view as its
        // ITextCallBackListener.
        SpannableString spannableString = new SpannableString(text);
        // 为指定的文本设置ClickableSpan
        spannableString.setSpan(new ClickableTextSpan(text02, this), text01.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        kefuTv.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        kefuTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // 重置视图
    private void resetForm() {
        if (countDownTv != null) {
            phoneEdit.setText("");
            codeEdit.setText("");

            countDownTv.setText("获取验证码");
            countDownTv.setHasStart(false);
            // The label, started flag and stop listener are reset and the timer is stopped, so the
            // next step begins with an idle code button and empty fields.
            countDownTv.setOnCountDownStopListeners(null);
            countDownTv.stopCountDown();
        }
    }

    private void sendBindCode(String phone) {
        // Validation runs before any request. An empty or invalid number only marks the field with
        // an error.
        if (phone.length() > 0 && MyUtil.isMobileNO(phone)) {
            ApiClient.sendSmsCode(context, phone, "", "bindPhone", new ApiCallback<Object>() {
                @Override
                public void onSuccess(Context context, Object resp) {
                    super.onSuccess(AccountBdPhone.this.context, resp);
                    ToastUtil.show("短信已发送，请注意查收");
                    // The count-down starts only after the server accepts the send, so after a
                    // failed send the button can be pressed again.
                    countDownTv.startCountDown();
                    codeEdit.requestFocus();
                }

                @Override
                public void onFailure(Context context, String code, String msg) {
                    super.onFailure(context, code, msg);
                    ToastUtil.show(msg);
                }
            });
        } else {
            phoneEdit.requestFocus();
            phoneEdit.setError("手机号格式不正确");
        }
    }

    private void sendChangeCode() {
        // The phone argument is empty and the account's user name is passed instead, with purpose
        // changeBindPhone_o. The code therefore goes to the existing binding.
        ApiClient.sendSmsCode(context, "", UserPrefs.getUserName(getContext()), "changeBindPhone_o", new ApiCallback<Object>() {
            @Override
            public void onSuccess(Context context, Object resp) {
                super.onSuccess(AccountBdPhone.this.context, resp);
                ToastUtil.show("短信已发送，请注意查收");
                countDownTv.startCountDown();
                codeEdit.requestFocus();
            }

            @Override
            public void onFailure(Context context, String code, String msg) {
                super.onFailure(context, code, msg);
                ToastUtil.show(msg);
            }
        });
    }

    private void bindPhone() {
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();

        phone = phone.replaceAll(" ", "");
        // Only the length is checked here: at least 11 characters after removing spaces. For
        // example, 123 4567 8901 becomes 12345678901 and passes.
        if (phone.length() == 0 || phone.length() < 11) {
            phoneEdit.requestFocus();
            phoneEdit.setError("手机号不正确");
        } else if (code.length() == 0) {
            codeEdit.setError("验证码不能为空");
        } else {
            ApiClient.bindPhone(context, phone, code, "bindPhone", new ApiCallback<Object>() {
                @Override
                public void onSuccess(Context context, Object resp) {
                    super.onSuccess(context, resp);
                    contentView.setVisibility(GONE);
                    succView.setVisibility(View.VISIBLE);
                    nextButton.setText("返     回");
                    resetForm();
                    // State is set after resetForm, so the next button press, with the back label
                    // now showing, runs the -2 branch.
                    state = -2;
                }

                @Override
                public void onFailure(Context context, String code, String msg) {
                    super.onFailure(context, code, msg);
                    ToastUtil.show(msg);
                }
            });
        }
    }

    /**
     * Moves from 1 to 2 without a request. The disabled phone field shows the bound number, and
     * the user only types the code that sendChangeCode requests.
     */
    private void startChangeVerify() {
        state = 2;
        bdPhoneTxt.setText("原手机号认证");
        contentView.setVisibility(VISIBLE);
        succView.setVisibility(GONE);
        nextButton.setText("下一步");
        phoneEdit.setText(MyUtil.fomartPhoneNumber(phoneNumber));
        countDownTv.setEnabled(true);
        kefuTv.setVisibility(View.VISIBLE);
        phoneEdit.setEnabled(false);
    }

    private void verifyOldPhone() {
        String code = codeEdit.getText().toString();

        if (phoneNumber.length() == 0 || phoneNumber.length() < 11) {
            phoneEdit.requestFocus();
            phoneEdit.setError("手机号不正确");
        } else if (code.length() == 0) {
            codeEdit.setError("验证码不能为空");
        } else {
            // Verification uses the user name and the same changeBindPhone_o purpose that
            // sendChangeCode used. On success the form is cleared for the new number and state
            // becomes 3.
            ApiClient.verifySmsCode(context, UserPrefs.getUserName(getContext()), code, "2", "changeBindPhone_o", new ApiCallback<Object>() {
                @Override
                public void onSuccess(Context context, Object resp) {
                    super.onSuccess(context, resp);
                    bdPhoneTxt.setText("新手机号认证");
                    contentView.setVisibility(VISIBLE);
                    succView.setVisibility(GONE);
                    nextButton.setText("立即修改");

                    kefuTv.setVisibility(View.VISIBLE);

                    resetForm();
                    state = 3;
                }

                @Override
                public void onFailure(Context context, String code, String msg) {
                    super.onFailure(context, code, msg);
                    ToastUtil.show(msg);
                }
            });
        }
    }

    private void bindNewPhone() {
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();

        phone = phone.replaceAll(" ", "");
        if (phone.length() == 0 || phone.length() < 11) {
            phoneEdit.requestFocus();
            phoneEdit.setError("手机号不正确");
        } else if (code.length() == 0) {
            codeEdit.setError("验证码不能为空");
        } else {
            // The new number is bound with the same bindPhone purpose as a first binding. Success
            // moves to state 4 and refreshes the user info.
            ApiClient.bindPhone(context, phone, code, "bindPhone", new ApiCallback<Object>() {
                @Override
                public void onSuccess(Context context, Object resp) {
                    super.onSuccess(context, resp);

                    // This returns before the view is reset. Its own callback arrives later and
                    // may rename the stored login record.
                    getUserZoneInfo();

                    contentView.setVisibility(GONE);
                    succView.setVisibility(View.VISIBLE);
                    nextButton.setText("返     回");
                    resetForm();
                    state = 4;
                }

                @Override
                public void onFailure(Context context, String code, String msg) {
                    super.onFailure(context, code, msg);
                    ToastUtil.show(msg);
                }
            });
        }
    }

    /**
     * After a rebind the server may report a different user name. When it differs from the local
     * one, the saved login record is deleted and reinserted under the new name with an empty
     * password, and a dialog tells the user the new number is now the account name. Failures get
     * only ApiCallback's default handling.
     */
    private void getUserZoneInfo() {
        ApiClient.getUserInfo(context, new ApiCallback<UserInfoResponse>() {
            @Override
            public void onSuccess(Context context, UserInfoResponse resp) {
                super.onSuccess(context, resp);

                String localUserName = UserPrefs.getUserName(context);
                if (!TextUtils.equals(localUserName, resp.userName)) {
                    LoginUserBean bean = LoginUserDbProvider.getInstance().queryByUserName(localUserName);
                    bean.userName = resp.userName;
                    bean.password = "";
                    LoginUserDbProvider.getInstance().delete(localUserName);
                    LoginUserDbProvider.getInstance().insert(context, bean);

                    DialogUtils.showMessageDialog(context, "您的手机号换绑成功,该手机号已作为您的新账号", null);
                }
            }
        });
    }

    public <T extends View> T findView(String id) {
        return ResUtil.findView(getContext(), this, id);
    }

    /**
     * Closes the flow through callBackUserDone, then sends a turn_kf broadcast for whichever
     * receiver listens for it.
     */
    @Override
    public void onResult(String info) {
        callBackUserDone.userBdPhoneDone();
        context.sendBroadcast(new Intent("turn_kf"));
    }

}
