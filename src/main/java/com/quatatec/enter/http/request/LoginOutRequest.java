/*
 * Request body for logging out. It sends the stored user id under the key uuid, along with the
 * session id, device model, game version, app id and a millisecond timestamp.
 */
package com.quatatec.enter.http.request;

import android.content.Context;
import android.os.Build;

import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class LoginOutRequest extends BaseRequestModel {

    /**
     * Field names become the keys in both toMap and the Gson JSON, so this field must keep the
     * name uuid even though it holds the user id.
     */
    public String uuid;
    public String sessionId;//用户登录成功后返回的SessionID
    public String deviceInfo;//设备型号
    public String gameVersion;//前端游戏版本号
    public String timeStamp;//时间戳（13位）
    public String appId;//应用ID

    public LoginOutRequest(Context context) {
        this.uuid = UserPrefs.getUserId(context);
        this.sessionId = UserPrefs.getSessionId(context);
        this.deviceInfo = Build.MODEL;
        this.gameVersion = XNConstant.sGameVersion;
        this.appId = XNConstant.sAppId;
        this.timeStamp = new Date().getTime()+"";
    }
}
