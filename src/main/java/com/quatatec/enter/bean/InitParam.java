/*
 * Holder of seven public, mutable fields: app id, name and key, a version string, a second key, an
 * int screen orientation and an int agent app id. The constructor copies each argument into its
 * field unchecked, so nulls pass straight through.
 */
package com.quatatec.enter.bean;

public class InitParam {
    public String appId;
    public String appName;
    public String appKey;
    public String gmVersion;
    public String reYunAppKey;
    public int screenOrientation;
    public int agentAppId;

    public InitParam(String appId, String appName, String appKey, String gmVersion, String reYunAppKey, int screenOrientation, int agentAppId) {
        this.appId = appId;
        this.appName = appName;
        this.appKey = appKey;
        this.gmVersion = gmVersion;
        this.reYunAppKey = reYunAppKey;
        this.screenOrientation = screenOrientation;
        this.agentAppId = agentAppId;
    }
}
