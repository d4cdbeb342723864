/*
 * Registration form that checks the typed account and password, sends them to the server and, on
 * success, stores the user and session the same way a login would. It then closes its owning
 * dialog and greets the user. The constructor inflates the layout by resource name and wires the
 * register button and the agreement link. onRegisterClick validates the input and hands valid
 * values to register, whose callback does the storing. The owner has to call setDialog for the
 * dialog to close after a successful registration; without it, the welcome still shows.
 */
package com.quatatec.enter.ativity.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.network.ApiCallback;
import app.network.ApiClient;
import toast.ToastUtil;

import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.ativity.XNAlipayH5Activity;
import com.quatatec.enter.ativity.dialog.WelcomeDialog;
import com.quatatec.enter.base.BaseDialog;
import com.quatatec.enter.bean.LoginUserBean;
import com.quatatec.enter.im.LowerCaseTextWatcher;
import com.quatatec.enter.loading.EasyProgressHelper;
import com.quatatec.enter.provider.LoginUserDbProvider;
import com.quatatec.enter.viewmodel.DebouncedClickListener;

/**
 * 注册页: account and password; a registered user is logged in as after a login.
 */
public class AccountRegisterView extends LinearLayout {
    private static final String REGISTER_AGREEMENT_URL = "https://www.service.example/agreement/register_server_xieyi.html";
    /**
     * Owning dialog, dismissed after a successful registration; it stays null unless setDialog is
     * called.
     */
    private BaseDialog dialog;
    private EditText accountEdit, pwdEdit;

    public AccountRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "account_register_view"), this);
        accountEdit = ResUtil.findView(context, this, "register_account_edit");
        pwdEdit = ResUtil.findView(context, this, "register_pwd_edit");
        accountEdit.addTextChangedListener(new LowerCaseTextWatcher(accountEdit));

        ResUtil.findView(context, this, "register_sb").setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                onRegisterClick(v.getContext());
            }
        });

        ResUtil.findView(context, this, "register_agreement_tv").setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The agreement page opens in XNAlipayH5Activity, which receives the agreement URL
                // through its H5_PAY_EXTRA extra.
                Intent intent = new Intent(v.getContext(), XNAlipayH5Activity.class);
                intent.putExtra(XNAlipayH5Activity.H5_PAY_EXTRA, REGISTER_AGREEMENT_URL);
                v.getContext().startActivity(intent);
            }
        });
    }

    public void setDialog(BaseDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Fills in the account name the server gave for a one-key registration.
     */
    public void setTouristAccount(String account) {
        accountEdit.setText(account);
    }

    /**
     * Clears the password and the field errors when the tab is shown again.
     */
    public void refresh() {
        pwdEdit.setText("");
        accountEdit.setError(null);
        pwdEdit.setError(null);
    }

    private void onRegisterClick(Context context) {
        String account = accountEdit.getText().toString().trim();
        String password = pwdEdit.getText().toString().trim();
        // Only one error shows per tap: the account is checked first, then the password. Both
        // values are trimmed, so a password typed as "  abc12 " counts as 5 characters and is
        // refused.
        if (account.length() == 0) {
            accountEdit.setError("账号不能为空");
        } else if (password.length() < 6 || password.length() > 20 || MyUtil.isInChinese(password)) {
            pwdEdit.setError("密码需为6~20位字符组合");
        } else {
            register(context, account, password);
        }
    }

    private void register(Context context, String account, final String password) {
        EasyProgressHelper.show(context, "", false);
        ApiClient.register(context, account, password, new ApiCallback<LoginUserBean>() {
            @Override
            public void onSuccess(Context context, LoginUserBean bean) {
                super.onSuccess(context, bean);
                // The plain password is put on the bean before the insert, so the stored account
                // record carries it along with the server's data.
                bean.password = password;
                LoginUserDbProvider.getInstance().insert(context, bean);
                // The uuid and sessionId from the response become the current session.
                UserPrefs.saveSession(bean.uuid, bean.sessionId);
                if (dialog != null) {
                    dialog.dismiss();
                }
                WelcomeDialog.showWelcome(context, bean.userName);
            }

            @Override
            public void onFailure(Context context, String code, String msg) {
                super.onFailure(context, code, msg);
                ToastUtil.show(msg);
                // The failure code and message are kept against the account that was tried.
                UserPrefs.saveLoginError(account, code, msg);
            }

            @Override
            public void onFinish(Context context) {
                super.onFinish(context);
                // The progress shown at the start of register is hidden here, whatever the
                // outcome.
                EasyProgressHelper.dismiss();
            }
        });
    }
}
