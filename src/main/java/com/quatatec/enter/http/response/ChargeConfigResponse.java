/*
 * Holds the charge configuration list and its total count string.
 */
package com.quatatec.enter.http.response;

import java.util.List;

public class ChargeConfigResponse extends BaseResponseModel {
	//总数量
	public String count;
	//列表数据
	public List<ChargeConfigItem> list;
	
}
