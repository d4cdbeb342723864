/*
 * Request body for activating a guest account with a phone number, password, verification code and
 * activation type, tagged with the stored user and session ids. The password is sent as
 * MD5Utils.encode32 of the plain input, and timeStamp is the current epoch milliseconds as a
 * decimal string. BaseRequestModel.toMap picks up every non-null String field for signing.
 */
package com.quatatec.enter.http.request;

import android.content.Context;

import com.quatatec.enter.Utils.MD5Utils;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class ActiveSightseerRequest extends BaseRequestModel {

    public String userName;//手机号
    public String password;//密码
    public String code;//验证码
    public String activeType;//激活类型

    public String userId;
    public String sessionId;
    public String timeStamp;
    public String appId = XNConstant.sAppId;

    public ActiveSightseerRequest(Context context, String userName,String password,String code, String activeType) {
        this.userId = UserPrefs.getUserId(context);
        this.sessionId = UserPrefs.getSessionId(context);
        this.timeStamp = new Date().getTime() + "";
        this.userName = userName;
        this.password = MD5Utils.encode32(password);
        this.code = code;
        this.activeType = activeType;

    }
}
