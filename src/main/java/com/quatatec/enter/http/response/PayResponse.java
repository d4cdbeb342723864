package com.quatatec.enter.http.response;

/**
 * Every field is a string and stays null until assigned.
 */
public class PayResponse  extends BaseResponseModel{

	//支付订单号,
	public String orderId;
	
	//商品编码
	public String prodCode;
	
	//商品名称
	public String prodName;
	
	//渠道交易流水号
	public String transId;
	
	//支付页面响应字符串
	public String payReturnStr;
	
	//代扣ID
	public String withholdId;

}
