package com.quatatec.enter.http.response;

public class UserInfoResponse extends BaseResponseModel {
	// 用户名
	public String userName;
	// 用户ID
	public String userId;
	// 余额
	public String balance;
	// 绑定手机号
	public String bindPhoneNum;
	// 账户类型
	public String accountType;
	// vip等级
	public int vipLevel;
	// vip头像URL
	public String vipImageUrl;
	// 当前经验
	public int currentExp;
	//目标经验
	public int targetExp;
	//下个vip名称
	public String nextVipName;
	// 是否实名认证
	public String isAuthRealName;
	// 是否免实名认证
	public String omitRealName;


	
}
