/*
 * Wraps the Tracking library in a singleton that keeps the last non-null Activity and the last
 * non-empty app key. On API 23 and above, init starts the library only if
 * PermissionUtil.checkPermission passes; below API 23 it starts it at once. onMessage(MSG_INIT)
 * starts it whenever it is called. Each reporting call goes through ensureInit first, which
 * re-runs initSdk while Tracking.a() returns "unknown".
 */
package com.quatatec.enter.provider;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.reyun.tracking.sdk.Tracking;
import com.quatatec.enter.Utils.PermissionUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.XNSDK;

public class ReyunTracker {

    private static final String TAG = "track_tag";

    public static final int MSG_INIT = 1;

    private static final ReyunTracker instance = new ReyunTracker();

    public static ReyunTracker getInstance() {
        return instance;
    }

    private Activity activity;
    private String appKey;

    private ReyunTracker() {
        activity = null;
        appKey = null;
    }

    public void init(Activity activity, String appKey) {
        // Null or empty arguments keep the earlier values, so a repeat init without a key still
        // uses the first key.
        if (activity != null) this.activity = activity;
        if (!TextUtils.isEmpty(appKey)) this.appKey = appKey;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtil.checkPermission(this.activity, MSG_INIT)) {
                initSdk();
            }
        } else {
            initSdk();
        }
    }

    public void onMessage(int what) {
        switch (what) {
            case MSG_INIT:
                Log.e(TAG, "init success ! ");
                initSdk();
                break;
            default:
                break;
        }
    }

    /**
     * Both lifecycle hooks do nothing until init has stored an Activity; each passes the user id
     * stored in UserPrefs.
     */
    public void onResume() {
        if (activity == null) {
            return;
        }
        ensureInit();
        Tracking.a(UserPrefs.getUserId(activity));
    }

    public void onPause() {
        if (activity == null) {
            return;
        }
        ensureInit();
        Tracking.b(UserPrefs.getUserId(activity));
    }

    /**
     * Event ids are sent as strings such as event_12. There is no Activity check, so before init
     * ensureInit only logs and the Tracking call is still made.
     */
    public void trackEventId(int eventId) {
        ensureInit();
        Tracking.c("event_" + eventId);
    }

    /**
     * Currency is fixed to CNY.
     */
    public void trackPayment(String transactionId, float payCash) {
        ensureInit();
        Tracking.a(transactionId,"CNY",payCash);
    }

    private void initSdk() {
        if (activity == null) {
            Log.e("LOG_TAG", "please init first ! ");
            return;
        }
        String channel = XNSDK.getInstance().getChannel(activity);
        // Without an app key nothing starts, so later calls keep retrying through ensureInit while
        // Tracking.a() still returns "unknown".
        if (!TextUtils.isEmpty(appKey)) {
            Tracking.a(activity.getApplicationContext(), appKey, channel);
        }
    }

    private void ensureInit() {
        if (TextUtils.equals("unknown", Tracking.a())) {
            initSdk();
        }
    }

    /**
     * The stored activity and appKey are kept, so a later init or ensureInit can start the library
     * again.
     */
    public void shutdown() {
        Tracking.e();
    }



}
