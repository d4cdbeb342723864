/*
 * Builds the user-profile request from the stored user and session IDs. The app ID and name are
 * taken from XNConstant when the fields are initialized.
 */
package com.quatatec.enter.http.request;

import android.content.Context;

import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class UserInfoRequest extends BaseRequestModel {
	// 用户ID
	public String userId;
	// 用户凭证
	public String sessionId;
	// 应用id
	public String appId = XNConstant.sAppId;
	// 应用名称
	public String appName = XNConstant.sAppName;
	// 请求时间
	public String timeStamp;

	public UserInfoRequest(Context context) {
		super();
		this.userId = UserPrefs.getUserId(context);
		this.sessionId = UserPrefs.getSessionId(context);
		// Request time as an epoch-milliseconds string.
		this.timeStamp = new Date().getTime() + "";
	}
}
