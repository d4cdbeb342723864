/*
 * Request body shared by guest login and by account or phone login and registration, chosen by
 * loginType ("1" marks a guest, per the field comment). The constructor stamps device, version,
 * app and registration-source values and hashes the password. It also fixes msgcodeBizKey to
 * "loginOrReg" and marks emulators by checking for a light sensor.
 */
package com.quatatec.enter.http.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.quatatec.enter.Utils.MD5Utils;
import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class LoginRequest extends BaseRequestModel {

    // 添加游客账号，(1游客2帐号/手机)
    public String loginType;
    public String deviceNo;//设备号
    public String gameVersion;//版本号
    public String deviceInfo;//设备信息
    public String autoCode;
    public String mulatorFlag;//是否模拟器

    // 帐号登录/注册
    public String userName;//账号
    public String password;//密码（MD5）
    public String code;//验证码（非必填）
    public String registerSource;//注册来源

    // 补充验证码登录字段
    public String appId;//应用ID
    public String appName;//项目名称
    public String timeStamp;//时间戳（13位）
    public String deviceType = "1";// 设备类型
    public String msgcodeBizKey;



    public LoginRequest(Context context, String loginType, String userName, String password,String code,String autoCode) {
        this.loginType = loginType;
        this.deviceNo = MyUtil.getUniqueId(context);
        this.gameVersion = XNConstant.sGameVersion;
        this.deviceInfo = Build.MODEL;
        this.userName = userName;
        this.code = code;
        this.registerSource = XNConstant.sRegisterSource;
        this.appId = XNConstant.sAppId;
        this.appName = XNConstant.sAppName;
        this.timeStamp = new Date().getTime() + "";
        // For a guest login the caller's password is ignored and the hash of
        // getUnEncryTouristPassWord is sent instead. timeStamp is already set here, and deviceType
        // still holds its initializer "1", so this is the MD5 of this request's own timestamp
        // string.
        this.password = (TextUtils.equals("1", loginType) ? MD5Utils.encode32(getUnEncryTouristPassWord()) : MD5Utils.encode32(password));
        this.autoCode = autoCode;
        // 短信验证码新字段
        this.msgcodeBizKey = "loginOrReg";

        if(MyUtil.notHasLightSensorManager(context)){
            mulatorFlag = "mulator";
        }else{
            mulatorFlag = "";
        }
    }

    /**
     * (未加密)游客密码
     *
     * @return
     */
    public String getUnEncryTouristPassWord() {
        // Returns timeStamp when deviceType is "1", which is its initial value, and an empty
        // string otherwise. It reads timeStamp as it stands, so calling it before the constructor
        // sets that field would give null.
        String unEncryTouristPassWord = "";
        if (TextUtils.equals("1", deviceType)) {
            unEncryTouristPassWord = timeStamp;
        }
        return unEncryTouristPassWord;
    }
}
