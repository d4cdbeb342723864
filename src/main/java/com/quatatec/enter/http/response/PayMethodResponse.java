/*
 * One payment channel: a numeric code, name, remark and icon.
 */
package com.quatatec.enter.http.response;

//支付渠道信息
public class PayMethodResponse  extends BaseResponseModel{

	public int code;

	public String name;
	
	public String remark;
	
	public String icon;
	
}
