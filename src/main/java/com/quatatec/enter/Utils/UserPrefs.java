/*
 * Login, user and pay fields all go through SpUtils under the keys below. The session id alone
 * decides isLoggedIn. saveSession and saveLoginError pass login outcomes on to XNSDK's user
 * listener.
 */
package com.quatatec.enter.Utils;

import android.content.Context;

import com.quatatec.enter.XNSDK;
import com.quatatec.enter.im.IXNSDKUserListener;
import com.quatatec.enter.provider.DataProbeProvider;

/**
 * The logged-in user and the pay states, kept in SpUtils. Calls without a Context use the
 * activity that XNSDK.init was given.
 */
public class UserPrefs {
    private static final String KEY_USER_NAME = "sp_key_user_name";
    private static final String KEY_USER_PWD = "sp_key_user_pwd";
    private static final String KEY_SESSION_ID = "sp_key_session_id";
    private static final String KEY_UUID = "sp_key_uuid";
    private static final String KEY_WEIXIN_PAY = "sp_key_weixin_pay";
    private static final String KEY_ALI_PAY = "sp_key_ali_pay";
    private static final String KEY_OUTSIDE_TOUCH = "sp_key_outside_touch";

    /**
     * These getters return "" for anything never saved or already cleared.
     */
    public static String getUserName(Context context) {
        return SpUtils.getString(context, KEY_USER_NAME, "");
    }

    public static String getPassword(Context context) {
        return SpUtils.getString(context, KEY_USER_PWD, "");
    }

    public static String getSessionId(Context context) {
        return SpUtils.getString(context, KEY_SESSION_ID, "");
    }

    public static String getUserId(Context context) {
        return SpUtils.getString(context, KEY_UUID, "");
    }

    public static boolean isLoggedIn(Context context) {
        // A stored uuid or user name without a session id still counts as logged out.
        return !MyUtil.isEmpty(getSessionId(context));
    }

    public static boolean isOutsideTouchEnabled(Context context) {
        // Reads false when the key was never written.
        return SpUtils.getBoolean(context, KEY_OUTSIDE_TOUCH, false);
    }

    public static void saveLoginInfo(Context context, String uuid, String sessionId, String userName,
                                     String password, String accountType, String autoCode) {
        // Each put is a separate apply, and readers in this process see each value as soon as its
        // put returns.
        SpUtils.putString(context, KEY_UUID, uuid);
        SpUtils.putString(context, KEY_SESSION_ID, sessionId);
        SpUtils.putString(context, KEY_USER_NAME, userName);
        SpUtils.putString(context, KEY_USER_PWD, password);
    }

    /**
     * Marks the user logged in: every login path ends here, so the probe and the game hear of it.
     */
    public static void saveSession(String uuid, String sessionId) {
        // Needs XNSDK.init to have run first: the context is the activity stored there, which is
        // null before init.
        Context context = XNSDK.getInstance().getActivity();
        // The session is stored before the probe and the listener run, so both see the user as
        // logged in. The name passed on is the stored one, not one from the arguments.
        SpUtils.putString(context, KEY_UUID, uuid);
        SpUtils.putString(context, KEY_SESSION_ID, sessionId);
        DataProbeProvider.getInstance().login(context);
        IXNSDKUserListener listener = XNSDK.getInstance().getIXNSDKUserListener();
        if (listener != null) {
            listener.onLoginSuccess(getUserName(context), sessionId);
        }
    }

    /**
     * Makes userName the login form's account, as the forgotten-password form resets it; another
     * account's saved password goes with the old name.
     */
    public static void saveUserName(Context context, String userName) {
        // userName must not be null. Saving the same name keeps its saved password.
        if (!userName.equals(getUserName(context))) {
            SpUtils.putString(context, KEY_USER_NAME, userName);
            SpUtils.remove(context, KEY_USER_PWD);
        }
    }

    /**
     * Every failed login ends here, with the account (or phone) that failed.
     */
    public static void saveLoginError(String account, String code, String msg) {
        // Nothing is stored here; with no listener set, the failure goes nowhere.
        IXNSDKUserListener listener = XNSDK.getInstance().getIXNSDKUserListener();
        if (listener != null) {
            listener.onLoginFail(account, msg);
        }
    }

    /**
     * Logs the user out; the name and password stay for the login form.
     */
    public static void clearUser(Context context) {
        // Removing the session id makes isLoggedIn false straight away.
        SpUtils.remove(context, KEY_SESSION_ID);
        SpUtils.remove(context, KEY_UUID);
    }

    /**
     * A pay state of 0 hides that option; any other value is the channel code sent for it.
     */
    public static void savePayStates(Context context, int weixinPayState, int aliPayState) {
        // Values are stored exactly as given: weixin 0 with ali 2 shows only the ali option, which
        // then sends 2.
        SpUtils.putInt(context, KEY_WEIXIN_PAY, weixinPayState);
        SpUtils.putInt(context, KEY_ALI_PAY, aliPayState);
    }

    public static int getWeixinPayState(Context context) {
        // Missing keys read 0, so before init has loaded the pay methods both options count as
        // hidden.
        return SpUtils.getInt(context, KEY_WEIXIN_PAY, 0);
    }

    public static int getAliPayState(Context context) {
        return SpUtils.getInt(context, KEY_ALI_PAY, 0);
    }
}
