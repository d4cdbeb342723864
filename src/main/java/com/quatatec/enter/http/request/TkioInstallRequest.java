/*
 * Wraps a caller-supplied context map, together with the app key from XNConstant, as an install
 * report request.
 */
package com.quatatec.enter.http.request;

import com.quatatec.enter.bean.XNConstant;

import java.util.TreeMap;

/** 
 * 安装
 */  
public class TkioInstallRequest extends BaseRequestModel {
	public String appid =  XNConstant.reYunAppKey;
	public   TreeMap<String, String> context;
	
	
	public TkioInstallRequest( TreeMap<String, String> context) {
		super();
		this.context = context;
	}
}
