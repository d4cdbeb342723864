/*
 * Collects device attributes into key-sorted parameter maps and sends install, startup and event
 * reports through ApiClient. Every report uses the Activity stored by requestPhonePermission.
 * Until that call supplies a non-null Activity, sendFirstInstall, sendStartup, trackEvent and
 * trackCustomEvent return without doing anything. The first-install report is guarded by a SpUtils
 * flag that is set only when the server call succeeds, so a failed report is retried on a later
 * call.
 */
package com.quatatec.enter.provider;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;

import app.network.ApiCallback;
import app.network.ApiClient;
import com.quatatec.enter.Utils.DeviceInfoUtil;
import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.Utils.SpUtils;
import com.quatatec.enter.XNSDK;

import java.util.TreeMap;

public class InstallProbeProvider {

    private static final InstallProbeProvider instance = new InstallProbeProvider();
    public static InstallProbeProvider getInstance() {
        return instance;
    }
    /**
     * Set only by requestPhonePermission and kept for the singleton's lifetime; it is the Context
     * for every report and preference access.
     */
    private Activity activity;

    private InstallProbeProvider() {
        activity = null;
    }

    public void requestPhonePermission(Activity activity, String appKey) {
        if (activity == null) {
            return;
        }

        this.activity = activity;

        // The first-install report goes out before the permission check and does not wait for the
        // user's answer.
        sendFirstInstall();

        // Below API 23 no runtime request is made. Request code 1 is what the Activity's
        // permission callback will receive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, 1);
                return;
            }
        }
    }

    /**
     * Every request code falls to the empty default, so no permission result leads to any action.
     */
    public void onPermissionResult(int requestCode) {
        switch (requestCode) {
            default:
                break;
        }
    }

    /**
     * One unique id fills _deviceid, _imei and _androidid. The time zone is always sent as +8, not
     * read from the device. _resolution is built as width x height, for example 1080x2340.
     */
    private TreeMap<String, String> buildDeviceInfo(Context context) {
        String deviceId = MyUtil.getUniqueId(context);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("_deviceid", deviceId);
        params.put("_campaignid", XNSDK.getInstance().getChannel(context));
        params.put("_imei",deviceId);
        params.put("_androidid", deviceId);
        params.put("_ip", DeviceInfoUtil.getIpAddress(context));
        params.put("_tz","+8");
        params.put("_manufacturer", Build.BRAND);
        params.put("_rydevicetype", Build.MODEL);
        params.put("_network", DeviceInfoUtil.getNetworkType(context));
        Point resolution = DeviceInfoUtil.getScreenResolution(context);
        params.put("_resolution", resolution.x + "x" + resolution.y);
        return params;
    }

    /**
     * Adds OS name and carrier on top of a fresh base map.
     */
    public TreeMap<String, String> buildDeviceInfoWithOs(Context context) {
        TreeMap<String, String> params = buildDeviceInfo(context);
        params.put("_ryos", "Android");
        params.put("_op", DeviceInfoUtil.getOperator(context));
        return params;
    }

    /**
     * getDeviceInfo, getDeviceInfoForAd and getDeviceInfoForLog each return a newly built map with
     * the same contents, so a caller may modify its copy.
     */
    public TreeMap<String, String> getDeviceInfo(Context context) {
        return buildDeviceInfo(context);
    }

    public TreeMap<String, String> getDeviceInfoForAd(Context context) {
        return buildDeviceInfo(context);
    }

    public TreeMap<String, String> getDeviceInfoForLog(Context context) {
        return buildDeviceInfo(context);
    }

    /**
     * Currency is fixed to CNY and currencyAmount is passed through as given, without parsing.
     * Channel, network, brand and resolution are not included.
     */
    public TreeMap<String, String> buildPaymentInfo(Context context, String transactionId, String paymentType, String currencyAmount) {
        String deviceId = MyUtil.getUniqueId(context);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("_deviceid", deviceId);
        params.put("_transactionid", transactionId);
        params.put("_paymenttype", paymentType);
        params.put("_currencytype", "CNY");
        params.put("_currencyamount", currencyAmount);
        params.put("_imei",deviceId);
        params.put("_androidid", deviceId);
        params.put("_ip", DeviceInfoUtil.getIpAddress(context));
        params.put("_tz","+8");
        params.put("_rydevicetype", Build.MODEL);
        return params;
    }

    private static final String KEY_FIRST_INSTALL = "first_install";

    public void sendFirstInstall() {
        if (activity == null) {
            return;
        }

        // Any stored value above 0 means an earlier report succeeded; the default 0 covers a fresh
        // install.
        if (SpUtils.getInt(activity, KEY_FIRST_INSTALL, 0) > 0) {
            return;
        }

        ApiClient.reportFirstInstall(activity, new ApiCallback<String>() {
            @Override
            public void onSuccess(Context context, String data) {
                super.onSuccess(context, data);
                // The flag is written only on success; a failure leaves it at 0, so the next call
                // sends the report again.
                SpUtils.putInt(InstallProbeProvider.this.activity, KEY_FIRST_INSTALL, 1);
            }

            @Override
            public void onFailure(Context context, String code, String msg) {
                super.onFailure(context, code, msg);
            }
        });
    }

    /**
     * Has no once-only guard, so each call sends another startup report.
     */
    public void sendStartup() {
        if (activity == null) {
            return;
        }

        ApiClient.reportStartup(activity, new ApiCallback<String>() {
            @Override
            public void onSuccess(Context context, String data) {
                super.onSuccess(context, data);
            }

            @Override
            public void onFailure(Context context, String code, String msg) {
                super.onFailure(context, code, msg);
            }
        });
    }

    public void trackEvent(String eventCode) {
        if (activity == null) {
            return;
        }

        ApiClient.reportEvent(activity, eventCode, new ApiCallback<String>() {
            @Override
            public void onSuccess(Context context, String data) {
                super.onSuccess(context, data);
            }

            @Override
            public void onFailure(Context context, String code, String msg) {
                super.onFailure(context, code, msg);
            }
        });
    }

    /**
     * Differs from trackEvent only in the ApiClient method called; both callbacks do nothing
     * beyond their super calls.
     */
    public void trackCustomEvent(String eventCode) {
        if (activity == null) {
            return;
        }

        ApiClient.reportCustomEvent(activity, eventCode, new ApiCallback<String>() {
            @Override
            public void onSuccess(Context context, String data) {
                super.onSuccess(context, data);
            }

            @Override
            public void onFailure(Context context, String code, String msg) {
                super.onFailure(context, code, msg);
            }
        });
    }

}
