/*
 * Request body for checking whether the stored session is still valid. It sends the user and
 * session ids from UserPrefs, the app id and name, and the current time in milliseconds as a
 * decimal string.
 */
package com.quatatec.enter.http.request;

import android.content.Context;

import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class CheckSessionRequest extends BaseRequestModel {

    public String userId;
    public String sessionId;
    public String appId;
    public String appName;
    public String timeStamp;

    public CheckSessionRequest(Context context) {
        this.userId = UserPrefs.getUserId(context);
        this.sessionId = UserPrefs.getSessionId(context);
        this.appId = XNConstant.sAppId;
        this.appName = XNConstant.sAppName;
        this.timeStamp = String.valueOf(new Date().getTime());
    }
}
