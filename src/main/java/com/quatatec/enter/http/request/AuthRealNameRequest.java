/*
 * Request body for real-name verification. It carries the ID card number and real name as given,
 * without hashing, alongside the stored user and session ids, the app id and a millisecond
 * timestamp string, and is serialized through BaseRequestModel.
 */
package com.quatatec.enter.http.request;

import android.content.Context;

import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class AuthRealNameRequest extends BaseRequestModel {

    public String userId;
    public String sessionId;
    public String idCardNo;//身份证号
    public String realName;//用户真实姓名
    public String appId;
    public String timeStamp;

    public AuthRealNameRequest(Context context,String realName,String idCardNo) {
        this.userId = UserPrefs.getUserId(context);
        this.sessionId = UserPrefs.getSessionId(context);
        this.appId = XNConstant.sAppId;
        this.timeStamp = new Date().getTime() + "";
        this.idCardNo = idCardNo;
        this.realName = realName;
    }

}
