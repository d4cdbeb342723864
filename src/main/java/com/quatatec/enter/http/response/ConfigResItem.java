/*
 * One configuration entry with a code, name, web page address and state, all kept as strings.
 */
package com.quatatec.enter.http.response;

public class ConfigResItem extends BaseResponseModel{
	
	/** 
	  * 配置编码 
	 */ 
	public   String pageCode;  
	/** 
	  *配置名称 
	 */ 
	public   String pageName;  
	/** 
	  *web页面地址 
	 */ 
	public   String url;  
	/** 
	  *状态 
	 */ 
	public   String state; 
	
	
}
