/*
 * One page of OrderRecordItem rows plus the total count. It is not a BaseResponseModel subclass.
 */
package com.quatatec.enter.http.response;

import java.util.List;

public class OrderRecordResponse {
	
	//总数量
	public String count;
	//列表数据
	public List<OrderRecordItem> list;

}
