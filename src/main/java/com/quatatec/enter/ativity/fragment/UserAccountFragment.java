/*
 * Account screen of the user centre. Its view is built once per fragment and first filled with the
 * name from preferences, then with the server's name and bound phone. bindPhone, kept from the
 * last answer, sets the phone text and button label and is handed to the bind and reset panels.
 * Every return to the main panel reloads the user info, so a change made in a panel shows at once.
 */
package com.quatatec.enter.ativity.fragment;

import app.network.ApiCallback;
import app.network.ApiClient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import toast.ToastUtil;

import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.XNSDK;
import com.quatatec.enter.ativity.XNGCoinChargeActivity;
import com.quatatec.enter.ativity.XNGCoinListActivity;
import com.quatatec.enter.ativity.widget.AccountBdPhone;
import com.quatatec.enter.ativity.widget.ResetPassword;
import com.quatatec.enter.http.response.UserInfoResponse;
import com.quatatec.enter.im.ICallBackUserDone;
import com.quatatec.enter.viewmodel.DebouncedClickListener;

/**
 * 用户中心的账号页: the user's name and bound phone, binding or changing the phone, changing the
 * password, the G-coin screens and switching account. Binding and password each open a panel in
 * place of the main one; the panel's done callback returns to the main panel.
 */
public class UserAccountFragment extends BaseFragment implements ICallBackUserDone {

    /**
     * Kept across onCreateView calls, so the views are built and the info is loaded once per
     * fragment instance.
     */
    private View contentView;
    private View mainPanel;
    private View subPanel;
    private FrameLayout panelContainer;
    private TextView userNameTv;
    private TextView phoneTv;
    private TextView bindPhoneBtn;
    /**
     * "" means no phone is bound; only a successful loadUserInfo changes it.
     */
    private String bindPhone = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the view already exists, it is returned as it was, without a fresh load.
        if (contentView == null) {
            contentView = inflater.inflate(ResUtil.getLayoutId(getActivity(), "fragment_user_account"), container, false);
            initView();
            loadUserInfo();
        }
        return contentView;
    }

    private void initView() {
        mainPanel = getViewById(contentView, "user_main_ly");
        subPanel = getViewById(contentView, "user_panel_ly");
        panelContainer = getViewById(contentView, "panel_container");
        userNameTv = getViewById(contentView, "user_name_tv");
        phoneTv = getViewById(contentView, "user_phone_tv");
        bindPhoneBtn = getViewById(contentView, "bind_phone_btn");
        // The stored name shows until the server's answer replaces it.
        userNameTv.setText(UserPrefs.getUserName(mActivity));

        bindPhoneBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // A new panel is made on each click, and showPanel drops the previous one.
                AccountBdPhone bdPhoneView = new AccountBdPhone(mActivity);
                // The flag is true exactly when a phone is bound, and the panel also gets the
                // current number.
                bdPhoneView.setIsBdPhone(!MyUtil.isEmpty(bindPhone), bindPhone);
                bdPhoneView.setCallBackUserDone(UserAccountFragment.this);
                showPanel(bdPhoneView);
            }
        });
        getViewById(contentView, "reset_pwd_btn").setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                ResetPassword resetView = new ResetPassword(mActivity);
                // The reset panel gets the bound number, or "" when none is bound.
                resetView.setHasBdPhone(bindPhone);
                resetView.setCallBackUserDone(UserAccountFragment.this);
                showPanel(resetView);
            }
        });
        getViewById(contentView, "panel_back_tv").setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                showMainPanel();
            }
        });
        getViewById(contentView, "gcoin_charge_btn").setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                startActivity(new Intent(mActivity, XNGCoinChargeActivity.class));
            }
        });
        getViewById(contentView, "gcoin_list_btn").setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                startActivity(new Intent(mActivity, XNGCoinListActivity.class));
            }
        });
        getViewById(contentView, "switch_account_btn").setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Logout runs first, so the session is gone and the game is told. The login dialog
                // then opens on the init activity without auto login, and finish closes the screen
                // hosting this fragment.
                XNSDK.getInstance().logout();
                XNSDK.getInstance().login(false);
                mActivity.finish();
            }
        });
    }

    /**
     * 获取用户信息: the name and the bound phone, masked.
     */
    private void loadUserInfo() {
        ApiClient.getUserInfo(mActivity, new ApiCallback<UserInfoResponse>() {
            @Override
            public void onSuccess(Context context, UserInfoResponse response) {
                super.onSuccess(context, response);
                // A null answer leaves the screen as it was.
                if (response == null) {
                    return;
                }
                // A null number is kept as "", so the isEmpty checks and both panels see a single
                // form for no phone.
                bindPhone = response.bindPhoneNum == null ? "" : response.bindPhoneNum;
                userNameTv.setText(response.userName);
                if (MyUtil.isEmpty(bindPhone)) {
                    phoneTv.setText("未绑定手机号");
                    bindPhoneBtn.setText("绑定手机号");
                } else {
                    // fomartPhoneNumber masks eleven-digit numbers, for example 138****8000;
                    // numbers of other lengths show as stored.
                    phoneTv.setText("已绑定手机号 " + MyUtil.fomartPhoneNumber(bindPhone));
                    bindPhoneBtn.setText("更换绑定手机号");
                }
            }

            @Override
            public void onFailure(Context context, String code, String msg) {
                super.onFailure(context, code, msg);
                // The server's message is shown as it is, and the screen keeps its last values.
                ToastUtil.show(msg);
            }
        });
    }

    private void showPanel(View panel) {
        // Only one panel is held at a time.
        panelContainer.removeAllViews();
        // The panel takes the full width, with a height that fits its content.
        panelContainer.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mainPanel.setVisibility(View.GONE);
        subPanel.setVisibility(View.VISIBLE);
    }

    private void showMainPanel() {
        subPanel.setVisibility(View.GONE);
        panelContainer.removeAllViews();
        mainPanel.setVisibility(View.VISIBLE);
        // Reloads so that a phone just bound or changed appears on the main panel.
        loadUserInfo();
    }

    @Override
    public void userBdPhoneDone() {
        showMainPanel();
    }

    @Override
    public void userAuthDone() {
        showMainPanel();
    }

    @Override
    public void userResetPwdDone() {
        showMainPanel();
    }
}
