/*
 * Stand-in for the ByteDance AppLog SDK (see TeaConfigBuilder). It sends nothing; it keeps the
 * config and whether the log runs, so that a test can read them.
 */
package com.ss.android.common.applog;

import android.content.Context;

public class c_2 {
    public static TeaConfigBuilder config;
    public static boolean running;

    /**
     * init(config)
     */
    public static void a(TeaConfigBuilder teaConfig) {
        config = teaConfig;
    }

    /**
     * onResume(context)
     */
    public static void a(Context context) {
        running = true;
    }

    /**
     * onPause(context)
     */
    public static void b(Context context) {
        running = false;
    }
}
