/*
 * Builds a verification-code request from a phone number, user name and business key, and adds the
 * app ID and the current time.
 */
package com.quatatec.enter.http.request;

import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class VerificationCodeRequest extends BaseRequestModel {

	// 手机号
	public String phoneNum;

	// 用户name
	public String userName;

	// 应用ID
	public String appId;

	// 请求时间
	public String timeStamp;

	// 业务标识
	public String msgcodeBizKey;

	/**
	 * Needs no Context, because no stored user data is read.
	 */
	public VerificationCodeRequest(String phoneNum, String userName, String msgcodeBizKey) {
		super();
		this.phoneNum = phoneNum;
		this.userName = userName;
		this.appId = XNConstant.sAppId;
		this.timeStamp = new Date().getTime() + "";
		this.msgcodeBizKey = msgcodeBizKey;
	}

}
