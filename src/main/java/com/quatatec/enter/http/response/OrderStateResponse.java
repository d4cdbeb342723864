/*
 * Status of a single order: its state code, the state's display name, and product identifiers.
 */
package com.quatatec.enter.http.response;

public class OrderStateResponse extends BaseResponseModel {

	//支付订单号
	public String orderId;
	
	//订单状态
	public String orderState;
	
	//订单状态名称
	public String orderStateName;
	
	//商品编码
	public String prodCode;
	
	//商品名称
	public String prodName;
	
	
}
