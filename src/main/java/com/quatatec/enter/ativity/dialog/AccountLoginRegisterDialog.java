/*
 * Shows a dialog with two tabs, register and login. Switching tabs toggles which of two embedded
 * views is visible. The static showDialog ignores a request while a previous instance is still
 * showing. A tourist account passed in is filled into the register view, and the autoLogin flag
 * goes to the login view.
 */
package com.quatatec.enter.ativity.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.quatatec.enter.Utils.DensityUtil;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.ativity.widget.AccountLoginView;
import com.quatatec.enter.ativity.widget.AccountRegisterView;
import com.quatatec.enter.base.BaseDialog;
import com.quatatec.enter.viewmodel.tab.CommonTabLayout;
import com.quatatec.enter.viewmodel.tab.OnTabSelectListener;
import com.quatatec.enter.viewmodel.tab.TabItem;

import java.util.ArrayList;

public class AccountLoginRegisterDialog extends BaseDialog {

    /**
     * These values are also tab indices, because the register tab is added first (0) and the login
     * tab second (1).
     */
    public static final int TYPE_REGISTER = 0;
    public static final int TYPE_LOGIN = 1;
    /**
     * Remembers the last dialog created, so showDialog can tell whether one is still on screen.
     */
    private static AccountLoginRegisterDialog currentDialog;

    /**
     * While an earlier dialog is showing, the new arguments are dropped. Otherwise a new dialog
     * replaces the stored one and is shown.
     */
    public static void showDialog(Context context, int currentType, String touristAccount, boolean autoLogin) {
        if (currentDialog != null && currentDialog.isShowing()) {
            return;
        }
        currentDialog = new AccountLoginRegisterDialog(context, currentType, touristAccount, autoLogin);
        currentDialog.show();
    }

    private AccountRegisterView registerView;
    private AccountLoginView loginView;

    public AccountLoginRegisterDialog(@NonNull Context context, int currentType, String touristAccount, boolean autoLogin) {
        super(context);
        initView(context, currentType, touristAccount, autoLogin);
    }

    private void initView(Context context, int currentType, String touristAccount, boolean autoLogin) {
        setView(ResUtil.getLayoutId(context, "dialog_account_login_register"));
        showIconCloseIv();

        // Whether a tap outside closes the dialog comes from a stored user preference.
        if (!UserPrefs.isOutsideTouchEnabled(getContext())) {// 根据设置决定点击外部是否可关闭
            setCanceledOnTouchOutside(false);
        } else {
            setCanceledOnTouchOutside(true);
        }

        registerView = getViewById("account_register_view");
        loginView = getViewById("account_login_view");

        CommonTabLayout tabLayout = getViewById("common_tab_layout");
        // Converts the screen width from px to dp, truncates it, takes 22.5%, then truncates
        // again. For example, 1080px at density 3 gives 360dp, and 360 × 0.225 gives 81.
        tabLayout.setIndicatorWidth((int) ((int) DensityUtil.px2dp(getContext(), DensityUtil.getScreenWidth(getContext())) * 0.225f));
        ArrayList<TabItem> tabDatas = new ArrayList<>();
        tabDatas.add(new TabItem("注册"));
        tabDatas.add(new TabItem("登录"));
        tabLayout.setTabData(tabDatas);
        // currentType is used directly as the tab index, so it is expected to be TYPE_REGISTER or
        // TYPE_LOGIN.
        tabLayout.setCurrentTab(currentType);
        registerView.setDialog(this);
        // autoLogin is passed through to loginView unchanged.
        loginView.setDialog(this, autoLogin);

        // A null or empty account is skipped, so the register view keeps its own contents.
        if (!TextUtils.isEmpty(touristAccount)) {
            registerView.setTouristAccount(touristAccount);
        }

        // Any type other than TYPE_REGISTER shows the login view.
        boolean showRegister = currentType == TYPE_REGISTER;
        int registerVisibility = showRegister ? View.VISIBLE : View.GONE;
        int loginVisibility = showRegister ? View.GONE : View.VISIBLE;
        registerView.setVisibility(registerVisibility);
        loginView.setVisibility(loginVisibility);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                boolean showRegister = position == TYPE_REGISTER;
                int registerVisibility = showRegister ? View.VISIBLE : View.GONE;
                int loginVisibility = showRegister ? View.GONE : View.VISIBLE;
                registerView.setVisibility(registerVisibility);
                loginView.setVisibility(loginVisibility);
                // The register view is refreshed only when the user switches to its tab, not when
                // the dialog first opens on it.
                if (showRegister) {
                    registerView.refresh();
                }
            }

        });
    }

}
