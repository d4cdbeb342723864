/*
 * Request body for changing a password, carrying the change type, user name, SMS code and business
 * key together with the stored user and session ids.
 */
package com.quatatec.enter.http.request;

import android.content.Context;

import com.quatatec.enter.Utils.MD5Utils;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class ChangePassWordRequest extends BaseRequestModel {

    public String userName;//用户名
    public String oldPass;//原密码
    public String newPass;//新密码（MD5）
    public String sessionId;//用户登录成功后返回的SessionID
    public String userId;
    public String timeStamp = new Date().getTime() + "";   //时间戳（13位）
    public String appId = XNConstant.sAppId;                //APP编号
    public String code;
    public String changePassType;
    public String msgcodeBizKey;



    public ChangePassWordRequest (Context context,String type,String username, String code, String pass,String key) {
        this.userId = UserPrefs.getUserId(context);
        // Only the new password is hashed with MD5Utils.encode32. oldPass is never set here, so it
        // stays null and toMap drops it.
        this.newPass = MD5Utils.encode32(pass);
        this.userName = username;
        this.changePassType = type;
        this.code = code;
        this.sessionId = UserPrefs.getSessionId(context);
        this.msgcodeBizKey = key;
    }
}
