/*
 * Builds a recharge order for a single product. Identity fields come from UserPrefs, the app name,
 * ID and version come from XNConstant, and the product details and gift fee come from the caller.
 */
package com.quatatec.enter.http.request;

import android.content.Context;

import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class RechargeRequest extends BaseRequestModel {

	// 手机号
	public String phoneNum;

	// 渠道ID
	public String payChannel;

	// 用户名
	public String userName;

	// 应用ID
	public String appId;

	// 应用名称
	public String appName;

	// 用户ID
	public String userId;

	// 访问凭证
	public String sessionId;

	// 游戏版本
	public String version;

	// 充值优惠
	public String giftFee;

	// 备注
	public String remark;

	// 平台
	public String userForm;

	// 商品名称
	public String prodName;

	// 商品编码
	public String prodCode;

	// 商品数量
	public String prodNum;

	// 商品价格
	public String prodPrice;

	// 支付金额
	public String payFee;

	// 请求时间
	public String timeStamp;

	/**
	 * phoneNum is not set here, so it stays null unless it is assigned after construction.
	 */
	public RechargeRequest(Context context, String payChannel, String giftFee,
			String remark, String prodName ,String prodCode ,String prodPrice) {
		super();
		this.payChannel = payChannel;
		this.userName = UserPrefs.getUserName(context);
		this.appId = XNConstant.sAppId;
		this.appName = XNConstant.sAppName;
		this.userId = UserPrefs.getUserId(context);
		this.sessionId = UserPrefs.getSessionId(context);
		this.version = XNConstant.sGameVersion;
		this.giftFee = giftFee;
		this.remark = remark;
		this.userForm = "Android";
		this.prodName = prodName;
		this.prodCode = prodCode;
		// Quantity is fixed at one, which is why payFee below simply copies prodPrice. For a
		// prodPrice of "6", the request sends prodNum "1" and payFee "6".
		this.prodNum = "1";
		this.prodPrice = prodPrice;
		// giftFee is sent as a separate field and is not deducted from payFee.
		this.payFee = prodPrice;
		this.timeStamp = new Date().getTime() + "";
	}


}
