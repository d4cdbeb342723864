/*
 * Request body for binding a phone number to the logged-in user, carrying the number, its SMS code
 * and the stored user and session ids.
 */
package com.quatatec.enter.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class BindPhoneNumRequest extends BaseRequestModel {

    public String userId;
    public String sessionId;//用户登录成功后返回的SessionID
    public String phoneNum;//手机号码
    public String code;//用户手机接收的验证码
    public String appId = XNConstant.sAppId;                //APP编号
    public String timeStamp = new Date().getTime() + "";   //时间戳（13位）
    public String msgcodeBizKey;
    public BindPhoneNumRequest(Context context,String phone,String verifycode, String key) {

        this.phoneNum = phone;
        this.userId = UserPrefs.getUserId(context);
        this.code = verifycode;
        this.sessionId = UserPrefs.getSessionId(context);
        // For a null or empty key, msgcodeBizKey stays null and toMap drops it, so the key is sent
        // only when one is supplied.
        if (!TextUtils.isEmpty(key))
            this.msgcodeBizKey = key;
    }
}
