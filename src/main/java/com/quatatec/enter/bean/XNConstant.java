/*
 * Process-wide settings kept in public static mutable fields; orientation starts as landscape, the
 * rest stay null or 0 until assigned.
 */
package com.quatatec.enter.bean;

import android.content.res.Configuration;

public class XNConstant {
    public static String sAppId;
    public static String sGameVersion;
    public static String sAppKey;
    public static String sRegisterSource;
    public static int sScreenOrientation = Configuration.ORIENTATION_LANDSCAPE;
    public static String sAppName;
    public static String reYunAppKey;
    public static int agentAppId;
}
