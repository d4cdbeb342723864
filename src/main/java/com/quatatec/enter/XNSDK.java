/*
 * Singleton facade that the game drives. init stores the activity and app parameters and starts
 * the trackers. It then chains three requests (config resources, pay methods, JXW key), each
 * started from the previous one's success. login, logout, pay and isJXWKEYNeed use the activity
 * and values kept from init, so init must come first.
 */
package com.quatatec.enter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.network.ApiCallback;
import app.network.ApiClient;

import com.quatatec.enter.Utils.ConfigManager;
import com.quatatec.enter.Utils.SpUtils;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.ativity.dialog.AccountLoginRegisterDialog;
import com.quatatec.enter.ativity.dialog.ChooseLoginTypeDialog;
import com.quatatec.enter.ativity.dialog.PayDialog;
import com.quatatec.enter.bean.DebugMode;
import com.quatatec.enter.bean.InitParam;
import com.quatatec.enter.bean.PayParams;
import com.quatatec.enter.bean.XNConstant;
import com.quatatec.enter.http.response.ConfigResResponse;
import com.quatatec.enter.http.response.JXWKeyResponse;
import com.quatatec.enter.http.response.PayMethodResponse;
import com.quatatec.enter.im.IXNSDKInitListener;
import com.quatatec.enter.im.IXNSDKPayListener;
import com.quatatec.enter.im.IXNSDKUserListener;
import com.quatatec.enter.provider.AppLogProvider;
import com.quatatec.enter.provider.DataProbeProvider;
import com.quatatec.enter.provider.InstallProbeProvider;
import com.quatatec.enter.provider.LoginUserDbProvider;
import com.quatatec.enter.provider.ReyunTracker;
import com.quatatec.enter.viewmodel.LoaderManager;

import java.util.ArrayList;
import java.util.List;

import pay.PayManager;

/**
 * The SDK's entry: the game calls init once, then login, pay and logout.
 */
public class XNSDK {
    private static final String SDK_VERSION = "1.0.0";
    private static final String CHANNEL_META_DATA = "XN_CHANNEL";
    private static final String KEY_JXW = "jxw_key";
    /**
     * Created eagerly with the class, so getInstance always returns the same object.
     */
    private static final XNSDK instance = new XNSDK();

    private Activity activity;
    /**
     * Stays DEBUG until init sets it; isRelease reads it.
     */
    private DebugMode debugMode = DebugMode.DEBUG;
    private IXNSDKUserListener userListener;
    private IXNSDKPayListener payListener;

    public static XNSDK getInstance() {
        return instance;
    }

    private XNSDK() {
    }

    /**
     * Loads the config resources, the pay methods and the JXW key in turn, then answers
     * onInitSuccess, or onInitFail with the server's message at the first refusal.
     */
    public void init(Activity activity, InitParam param, DebugMode debugMode, final IXNSDKInitListener listener) {
        // The activity is held for the SDK's lifetime and serves as the context for dialogs and
        // preferences in the methods below.
        this.activity = activity;
        this.debugMode = debugMode;
        // The static constants are filled before any provider or request below runs, so anything
        // there that reads them sees this init's values.
        XNConstant.sAppId = param.appId;
        XNConstant.sAppName = param.appName;
        XNConstant.sAppKey = param.appKey;
        XNConstant.sGameVersion = param.gmVersion;
        XNConstant.reYunAppKey = param.reYunAppKey;
        XNConstant.sScreenOrientation = param.screenOrientation;
        XNConstant.agentAppId = param.agentAppId;
        // The channel comes from the game's manifest and is "" when absent. It is used both as the
        // register source and for the app log.
        String channel = getChannel(activity);
        XNConstant.sRegisterSource = channel;

        // The login-user database is opened here, before login can query it.
        LoginUserDbProvider.getInstance().init(activity);
        ReyunTracker.getInstance().init(activity, param.reYunAppKey);
        AppLogProvider.getInstance().initAppLog(activity, param.appId, channel, param.agentAppId);
        AppLogProvider.getInstance().startAppLog(activity);
        InstallProbeProvider.getInstance().requestPhonePermission(activity, param.reYunAppKey);
        InstallProbeProvider.getInstance().sendStartup();
        DataProbeProvider.getInstance().splash(activity);

        // Only the first request starts now. The listener is answered once, either at the end of
        // the chain or at its first failure.
        queryConfigRes(activity, listener);
    }

    private void loadPayMethods(Context context, final IXNSDKInitListener listener) {
        ApiClient.getPayMethods(context, new ApiCallback<List<PayMethodResponse>>() {
            @Override
            public void onSuccess(Context context, List<PayMethodResponse> methods) {
                int weixinPayState = 0;
                int aliPayState = 0;
                // A null list counts as empty, which leaves both states at 0 and both options
                // hidden.
                for (PayMethodResponse method : methods == null ? new ArrayList<PayMethodResponse>() : methods) {
                    // Only the first code other than PAY_TYPE_WEIXIN goes to ali. For example,
                    // codes W (equal to PAY_TYPE_WEIXIN), 3 and 5 save weixin W and ali 3, and 5
                    // is dropped. A code of 0 leaves the ali slot open for the next one.
                    if (method.code == PayManager.PAY_TYPE_WEIXIN) {
                        weixinPayState = method.code;
                    } else if (aliPayState == 0) {
                        aliPayState = method.code;
                    }
                }
                UserPrefs.savePayStates(context, weixinPayState, aliPayState);
                // Pay states are saved before the key request starts, so they are in place by the
                // time onInitSuccess runs.
                loadJXWKey(context, listener);
            }

            @Override
            public void onFailure(Context context, String code, String msg) {
                listener.onInitFail(msg);
            }
        });
    }

    private void loadJXWKey(Context context, final IXNSDKInitListener listener) {
        ApiClient.getJXWKey(context, new ApiCallback<JXWKeyResponse>() {
            @Override
            public void onSuccess(Context context, JXWKeyResponse data) {
                // The key is stored before onInitSuccess, so isJXWKEYNeed answers correctly inside
                // that callback. A null response or null key stores "", which reads as not needed.
                SpUtils.putString(context, KEY_JXW, data == null || data.periodkey == null ? "" : data.periodkey);
                listener.onInitSuccess();
            }

            @Override
            public void onFailure(Context context, String code, String msg) {
                listener.onInitFail(msg);
            }
        });
    }

    /**
     * Reloads the config resources.
     */
    public void queryConfigRes(Context context) {
        // Without a listener the chain stops after the resources, and a failure is dropped
        // silently.
        queryConfigRes(context, null);
    }

    /**
     * With an init listener, init goes on to the pay methods once the resources are in.
     */
    private void queryConfigRes(Context context, final IXNSDKInitListener listener) {
        ApiClient.getConfigRes(context, new ApiCallback<ConfigResResponse>() {
            @Override
            public void onSuccess(Context context, ConfigResResponse data) {
                // Null data clears the items, because setItems turns null into an empty list.
                ConfigManager.getInstance().setItems(data == null ? null : data.list);
                if (listener != null) {
                    loadPayMethods(context, listener);
                }
            }

            @Override
            public void onFailure(Context context, String code, String msg) {
                if (listener != null) {
                    listener.onInitFail(msg);
                }
            }
        });
    }

    /**
     * With a stored account the login tab, which logs in by itself when auto; else the choice of
     * login modes.
     */
    public void login(boolean auto) {
        // Needs init first, both for the database and for the activity the dialogs open on.
        if (LoginUserDbProvider.getInstance().queryCurrentLoginUser() != null) {
            AccountLoginRegisterDialog.showDialog(activity, AccountLoginRegisterDialog.TYPE_LOGIN, "", auto);
        } else {
            ChooseLoginTypeDialog.showDialog(activity);
        }
    }

    /**
     * Ends the session on the server and here, hides the floating menu and tells the game.
     */
    public void logout() {
        // The server call is not awaited: the empty callback ignores its result, and local state
        // is cleared right away whatever the server answers.
        ApiClient.logout(activity, new ApiCallback<Object>() {
        });
        // The session is removed before the listener runs, so the game sees the user as logged out
        // in onLogout.
        UserPrefs.clearUser(activity);
        LoaderManager.getInstance().dismiss();
        if (userListener != null) {
            userListener.onLogout();
        }
    }

    public void pay(PayParams payParams, String extra) {
        PayDialog.showDialog(activity, payParams, extra);
    }

    public void setIXNSDKUserListener(IXNSDKUserListener userListener) {
        this.userListener = userListener;
    }

    public void setIXNSDKPayListener(IXNSDKPayListener payListener) {
        this.payListener = payListener;
    }

    public IXNSDKUserListener getIXNSDKUserListener() {
        return userListener;
    }

    public IXNSDKPayListener getIXNSDKPayListener() {
        return payListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isRelease() {
        // Only RELEASE counts; the DEBUG default and any other mode give false.
        return debugMode == DebugMode.RELEASE;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * The XN_CHANNEL meta-data of the game's manifest, "" where there is none.
     */
    public String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(CHANNEL_META_DATA) != null) {
                // String.valueOf also covers meta-data the platform parsed as a number, so a value
                // such as 123 comes back as "123".
                return String.valueOf(info.metaData.get(CHANNEL_META_DATA));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * True when the server gave a JXW key.
     */
    public boolean isJXWKEYNeed() {
        // Reads through the activity from init, so it needs init first.
        return !TextUtils.isEmpty(SpUtils.getString(activity, KEY_JXW, ""));
    }
}
