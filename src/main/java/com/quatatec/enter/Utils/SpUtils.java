/*
 * Wraps one private preferences file with typed get, put and remove calls. Every call opens the
 * file by name, and Android returns the same cached instance for that name within the process.
 */
package com.quatatec.enter.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences file.
 */
public class SpUtils {
    /**
     * Every SDK key lives in this one file, so key names must stay unique across all callers.
     */
    private static final String SP_NAME = "xn_sdk_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk later, so a get right after a put
        // already sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
