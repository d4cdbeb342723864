package com.quatatec.enter.http.response;

/**
 * All amounts and counts are strings, so arithmetic such as prodNum times prodPrice needs parsing
 * first.
 */
public class OrderRecordItem extends BaseResponseModel {
	
	//支付订单号
	public String orderId;
	
	//订单状态
	public String orderState;
	
	//订单状态名称
	public String orderStateName;
	
	//订单支付渠道
	public String payChannel;
	
	//订单支付渠道名称
	public String payChannelName;
	
	//订单日期
	public String payDate;
	
	//商品名称
	public String prodName;
	
	//商品编码
	public String prodCode;
	
	//商品购买个数
	public String prodNum;
	
	//商品价格
	public String prodPrice;
	
	//支付金额
	public String payFee;
}
