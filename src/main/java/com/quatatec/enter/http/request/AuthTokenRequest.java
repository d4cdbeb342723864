/*
 * Request body for obtaining an auth token, built from the stored session and user ids, the app id
 * and name, and a millisecond timestamp. version is read from XNSDK in a field initializer, so
 * XNSDK.getInstance is called every time this request is created.
 */
package com.quatatec.enter.http.request;

import android.content.Context;

import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.XNSDK;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class AuthTokenRequest extends BaseRequestModel {
    public String userId;
    public String sessionId;
    public String timeStamp;
    public String appId;
    public String appName;
    public String version = XNSDK.getInstance().getSDKVersion();

    public AuthTokenRequest (Context context) {
            this.sessionId = UserPrefs.getSessionId(context);
            this.appId = XNConstant.sAppId;
            this.appName = XNConstant.sAppName;
            this.timeStamp = new Date().getTime()+"";
            this.userId = UserPrefs.getUserId(context);
    }

}
