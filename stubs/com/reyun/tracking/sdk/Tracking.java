/*
 * Stand-in for the Reyun tracking SDK (an analytics service that cannot be had here). It sends
 * nothing; it keeps each call in calls, so that a test can read what the SDK reported.
 */
package com.reyun.tracking.sdk;

import android.content.Context;

import com.reyun.tracking.common.a_2;

import java.util.ArrayList;
import java.util.List;

public class Tracking {
    public static final List<String> calls = new ArrayList<>();
    private static String deviceId = "unknown";

    /**
     * init(context, appKey, channel)
     */
    public static void a(Context context, String appKey, String channel) {
        deviceId = a_2.b(context);
        calls.add("init " + appKey + " " + channel);
    }

    /**
     * The device id, "unknown" before init.
     */
    public static String a() {
        return deviceId;
    }

    /**
     * resume(uid)
     */
    public static void a(String uid) {
        calls.add("resume " + uid);
    }

    /**
     * pause(uid)
     */
    public static void b(String uid) {
        calls.add("pause " + uid);
    }

    /**
     * event(name)
     */
    public static void c(String event) {
        calls.add("event " + event);
    }

    /**
     * payment(transactionId, currency, amount)
     */
    public static void a(String transactionId, String currency, float amount) {
        calls.add("payment " + transactionId + " " + currency + " " + amount);
    }

    /**
     * exit
     */
    public static void e() {
        calls.add("exit");
        deviceId = "unknown";
    }
}
