/*
 * Carries the channel transaction ID and the pay-page response string.
 */
package com.quatatec.enter.http.response;

public class RechargeReponse  extends BaseResponseModel{
	//渠道交易流水号
	public String transId;


	//支付页面响应字符串
	public String payReturnStr;

}
