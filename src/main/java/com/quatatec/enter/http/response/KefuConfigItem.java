package com.quatatec.enter.http.response;

/**
 * 配置的kefu model
 */
public class KefuConfigItem extends BaseResponseModel {

	// 分类
	public String type;

	//客户账号
	public String account;
	
	// 名称
	public String remark;
	
	// 扩展字段
	public String extField;
}
