package com.quatatec.enter.http.response;

/**
 * sort is text, so comparing it as text puts "10" before "2".
 */
public class ChargeConfigItem extends BaseResponseModel {

	// 规则ID
	public String id;

	// 充值规格名称
	public String name;

	// 备注
	public String remark;
	
	// 价格
	public String price;

	// 排序码
	public String sort;
	
	// 优惠价
	public String couponAmount;
}
