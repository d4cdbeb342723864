/*
 * Embeddable login panel with account and password fields, a drop-down of recently used accounts
 * and a password visibility toggle. It also links to password recovery, phone login and the appeal
 * page. initView fills the fields from UserPrefs or the current database user and wires all
 * listeners. setDialog must then supply the hosting dialog, which most listeners dismiss, and may
 * log in at once with saved credentials. Both the login button and auto-login go through login,
 * which sends the request and, on success, stores the user record and session before showing the
 * welcome dialog.
 */
package com.quatatec.enter.ativity.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.network.ApiCallback;
import app.network.ApiClient;

import toast.ToastUtil;

import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.Utils.DensityUtil;
import com.quatatec.enter.loading.EasyProgressHelper;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.adapter.AccountRecordAdapter;
import com.quatatec.enter.ativity.dialog.PhoneLoginDialog;
import com.quatatec.enter.ativity.dialog.WelcomeDialog;
import com.quatatec.enter.base.BaseDialog;
import com.quatatec.enter.bean.LoginUserBean;
import com.quatatec.enter.http.request.LoginRequest;
import com.quatatec.enter.http.response.ResponseCode;
import com.quatatec.enter.im.LowerCaseTextWatcher;
import com.quatatec.enter.provider.LoginUserDbProvider;
import com.quatatec.enter.provider.ReyunTracker;
import com.quatatec.enter.viewmodel.DebouncedClickListener;

import java.util.List;

public class AccountLoginView extends LinearLayout {
    private ImageView arrowIv;
    private EditText accountEdit, pwdEdit;
    private boolean passwordVisible = false; // 控制密码的显示状态
    /**
     * Set by setDialog. The navigation listeners dismiss it before they open the next dialog.
     */
    private BaseDialog dialog;
    private ListView recordList;
    private ImageView passwordToggleIv; // 切换密码可见的 ImageView

    /**
     * Auto-login needs both a saved name and a saved password in UserPrefs. For example, a saved
     * name with an empty password just leaves the form for manual entry.
     */
    public void setDialog(BaseDialog dialog, boolean isAutoLogin) {
        this.dialog = dialog;
        Context context = getContext();
        String localName = UserPrefs.getUserName(context);
        String password = UserPrefs.getPassword(context);
        if (isAutoLogin && (!TextUtils.isEmpty(localName) && !TextUtils.isEmpty(password))) {
            login(context, localName, password);
        }
    }

    public AccountLoginView(Context context) {
        super(context);
    }

    public AccountLoginView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(final Context context) {
        int layoutResourceId = ResUtil.getLayoutId(context, "account_login_view");
        LayoutInflater.from(context).inflate(layoutResourceId, this);

        recordList = findView("account_record_lv");
        passwordToggleIv = findView("change_password_iv");
        arrowIv = findView("iv_account_arrow");
        TextView kefuTv = findView("kefu_tv");
        String kefuHtml = "如有任何问题请<font color=#ffa800><u>联系客服</u></font>";
        kefuTv.setText(Html.fromHtml(kefuHtml));
        final AccountRecordAdapter recordAdapter = new AccountRecordAdapter();
        recordList.setAdapter(recordAdapter);
        // The arrow is shown only when at least one cached account exists, so an empty history has
        // no drop-down.
        List<LoginUserBean> loginUserBeans = LoginUserDbProvider.getInstance().queryRecentCacheUsers();
        recordAdapter.setData(loginUserBeans);
        if (loginUserBeans.size() > 0) {
            arrowIv.setVisibility(VISIBLE);
        } else {
            arrowIv.setVisibility(GONE);
        }

        accountEdit = findView("account_unm_edit");
        pwdEdit = findView("account_pwd_edit");
        View accLine = findView("acc_line");
        View pwdLine = findView("pwd_line");

        MyUtil.editFocusListener(accountEdit, accLine);
        MyUtil.editFocusListener(pwdEdit, pwdLine);

        accountEdit.addTextChangedListener(new LowerCaseTextWatcher(accountEdit));
        arrowIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int downResourceId = ResUtil.getDrawableId(context, "arrow_spit_down");
                int upResourceId = ResUtil.getDrawableId(context, "arrow_spit_up");
                // The icon is chosen from the list's visibility before the toggle below. A hidden
                // list gets the up arrow as it opens; a visible one gets the down arrow as it
                // closes.
                arrowIv.setImageResource(recordList.getVisibility() == GONE ? upResourceId : downResourceId);
                recordList.setVisibility(recordList.getVisibility() == VISIBLE ? GONE : VISIBLE);

                String acc = accountEdit.getText().toString().trim();
                // The typed account is handed to the adapter on every open or close, so the
                // adapter knows which name is currently in the field.
                recordAdapter.setCurrentUserName(acc);
            }
        });

        String localName = UserPrefs.getUserName(context);
        String password = UserPrefs.getPassword(context);
        // Prefill falls back to the database's current login user only when UserPrefs holds no
        // name. The password is then taken from that same record.
        if (TextUtils.isEmpty(localName)) {
            LoginUserBean userBean = LoginUserDbProvider.getInstance().queryCurrentLoginUser();
            if (userBean != null) {
                localName = userBean.userName;
                password = userBean.password;
            }
        }

        accountEdit.setText(localName);
        pwdEdit.setText(password);

        String acc = accountEdit.getText().toString().trim();
        recordAdapter.setCurrentUserName(acc);

        // The list gets a fixed height of 168.5 dp converted to pixels. It is set with
        // RelativeLayout params, which only take effect if the list's parent is a RelativeLayout.
        int listHeight = DensityUtil.dp2px(context, 168.5f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, listHeight);
        recordList.setLayoutParams(layoutParams);

        recordAdapter.setDeleteCallback(new AccountRecordAdapter.AccountDeleteCallBack() {
            @Override
            public void callback() {
                // After a deletion the history is reloaded. An empty result clears the adapter and
                // hides the arrow; otherwise the arrow and password toggle stay visible. Either
                // way the fields are refilled from UserPrefs and the list is closed.
                List<LoginUserBean> loginUserBeans = LoginUserDbProvider.getInstance().queryRecentCacheUsers();
                if (loginUserBeans.size() == 0) {
                    recordAdapter.clear();
                    arrowIv.setVisibility(View.GONE);
                } else {
                    recordAdapter.setData(loginUserBeans);
                    passwordToggleIv.setVisibility(View.VISIBLE);
                    arrowIv.setVisibility(View.VISIBLE);
                }
                String localName = UserPrefs.getUserName(context);
                String password = UserPrefs.getPassword(context);
                accountEdit.setText(localName);
                pwdEdit.setText(password);
                recordList.setVisibility(GONE);

                int downResourceId = ResUtil.getDrawableId(context, "arrow_spit_down");
                arrowIv.setImageResource(downResourceId);
            }
        });
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a record fills both fields with its stored name and password and closes
                // the list, without logging in.
                LoginUserBean loginUserBean = (LoginUserBean) parent.getItemAtPosition(position);
                if (loginUserBean != null) {
                    accountEdit.setText(loginUserBean.userName);
                    pwdEdit.setText(loginUserBean.password);
                    recordList.setVisibility(GONE);

                    int downResourceId = ResUtil.getDrawableId(context, "arrow_spit_down");
                    arrowIv.setImageResource(downResourceId);
                }
            }
        });

        findView("forget_password_tv").setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                dialog.dismiss();
                // The current account text, which may be empty, is passed so that recovery can
                // start from it.
                FindPasswodStepOne.showDialog(v.getContext(), accountEdit.getText().toString());
            }
        });

        findView("to_login_sb").setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                onLoginClick(v.getContext());
            }
        });

        findView("to_phone_login").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PhoneLoginDialog.showDialog(v.getContext(), "");
            }
        });

        kefuTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // An empty account makes the appeal dialog's back button return to login.
                ACCAppealView.showDialog(context, "");
            }
        });

        // Set up the click listener for password toggle
        passwordToggleIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the password visibility
                passwordVisible = !passwordVisible;
                updatePasswordVisibility();
            }
        });

        // Initially set up the password visibility based on the current state
        updatePasswordVisibility();

    }

    public <T extends View> T findView(String id) {
        return ResUtil.findView(getContext(), this, id);
    }

    // Update the password visibility and icon based on the toggle state
    private void updatePasswordVisibility() {
        // Runs on every toggle tap and once at the end of initView. At that first call
        // passwordVisible is still false, so the field starts masked with the closed-eye icon.
        Context context = getContext();
        int visibilityDrawableResId;
        if (passwordVisible) {
            // Show the password and set the visibility icon
            visibilityDrawableResId = ResUtil.getDrawableId(context, "iv_open_password");
            // HideReturnsTransformationMethod shows the text as typed, while
            // PasswordTransformationMethod masks it.
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            // Hide the password and set the invisibility icon
            visibilityDrawableResId = ResUtil.getDrawableId(context, "iv_close_password");
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Update the icon in passwordToggleIv
        passwordToggleIv.setImageResource(visibilityDrawableResId);
    }

    private void onLoginClick(Context context) {
        String account = accountEdit.getText().toString().trim();
        // Both values are trimmed, so a password of only spaces counts as empty and is never sent.
        String password = pwdEdit.getText().toString().trim();
        if (account.length() == 0) {
            accountEdit.setError("账号不能为空");
        } else if (password.length() == 0) {
            pwdEdit.setError("密码不能为空");
        } else {
            login(context, account, password);
        }
    }

    private void login(Context context, final String account, final String password) {
        // The progress indicator opened here is hidden in onFinish.
        EasyProgressHelper.show(context, "", false);

        // These are the defaults for an account with no stored record: login type 2 and no auto
        // code. A stored record supplies its own accountType and autoCode instead. Any exception
        // from the lookup is swallowed, so the login still proceeds with the defaults.
        String loginType = "2";
        String autoCode = "";
        LoginUserBean storedUser = null;
        try {
            storedUser = LoginUserDbProvider.getInstance().queryByUserName(account);
            if (storedUser != null) {
                loginType = storedUser.accountType;
                autoCode = storedUser.autoCode;
            }
        } catch (Exception e) {
        }
        // The value is copied to a final local so that the anonymous callback can read it.
        final LoginUserBean cachedUser = storedUser;

        LoginRequest loginReq = new LoginRequest(context, loginType, account, password, "", autoCode);
        ApiClient.login(context, loginReq, new ApiCallback<LoginUserBean>() {
            @Override
            public void onSuccess(Context context, LoginUserBean loginResp) {
                super.onSuccess(context, loginResp);
                // The response record gets the password that was typed or saved, so the stored
                // record can refill the form later.
                loginResp.password = password;
                // If the response has an empty autoCode, the cached one is kept, so a login that
                // returns none does not erase it from the database.
                if (MyUtil.isEmpty(loginResp.autoCode)) {
                    if (cachedUser != null) {
                        loginResp.autoCode = cachedUser.autoCode;
                    }
                }
                LoginUserDbProvider.getInstance().insert(context, loginResp);
                // 标记用户已经登录了
                UserPrefs.saveSession(loginResp.uuid, loginResp.sessionId);
                ReyunTracker.getInstance().onPause();
                if (dialog != null) {
                    dialog.dismiss();
                }
                WelcomeDialog.showWelcome(context, "");
            }

            @Override
            public void onFailure(Context context, String code, String msg) {
                super.onFailure(context, code, msg);
                ToastUtil.show(msg);
                // An expired auto code is the only failure handled differently. The user is moved
                // to phone login with the account filled in, and the cached record is deleted.
                // Every other failure code is recorded through UserPrefs.saveLoginError.
                if (!TextUtils.equals(ResponseCode.AUTO_CODE_EXPIRE.code, code)) {
                    UserPrefs.saveLoginError(account, code, msg);
                } else {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        PhoneLoginDialog.showDialog(context, account);
                        LoginUserDbProvider.getInstance().delete(account);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFinish(Context context) {
                super.onFinish(context);
                // Hides the progress indicator that was opened at the start of login.
                EasyProgressHelper.dismiss();
            }
        });
    }
}
