/*
 * Builds a registration request. The device ID comes from MyUtil, the password is sent as the hash
 * from MD5Utils.encode32, and the app fields come from XNConstant.
 */
package com.quatatec.enter.http.request;

import android.content.Context;
import android.os.Build;

import com.quatatec.enter.Utils.MD5Utils;
import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class RegisterRequest extends BaseRequestModel {

	// 设备类型
	public String deviceType = "1";
	
	// 设备ID
	public String deviceNo;

	// 登录类型
	public String loginType = "2";

	// 用户名
	public String userName;
	// 密码（MD5）
	public String password;
	// 渠道ID
	public String registerSource;
	// 应用ID
	public String appId;
	// 应用名称
	public String appName;
	//请求时间
	public String timeStamp;
	// 游戏版本
	public String gameVersion = XNConstant.sGameVersion;
	// 手机型号
	public String deviceInfo = Build.MODEL;
	// 模拟器标识：mulator 模拟器
	public String mulatorFlag;

	public RegisterRequest(Context context, String userName, String password) {
		super();
		this.deviceNo = MyUtil.getUniqueId(context);
		this.userName = userName;
		// Only the hashed form is stored; no field keeps the plain password.
		this.password = MD5Utils.encode32(password);
		this.registerSource = XNConstant.sRegisterSource;
		this.appName = XNConstant.sAppName;
		this.appId = XNConstant.sAppId;
		this.timeStamp = new Date().getTime()+"";

		// A device for which MyUtil.notHasLightSensorManager returns true is flagged "mulator".
		// Otherwise the flag is an empty string, not null.
		if (MyUtil.notHasLightSensorManager(context)) {
			this.mulatorFlag = "mulator";
		} else {
			this.mulatorFlag = "";
		}
	}

}
