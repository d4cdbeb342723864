/*
 * Builds the paged order-history query. The user ID and session ID are read from UserPrefs for the
 * given Context, while the page number and start date come from the caller.
 */
package com.quatatec.enter.http.request;

import android.content.Context;

import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class OrderRecordRequest extends BaseRequestModel{
	 // 用户ID
    public String userId;
    
    //访问凭证
    public String sessionId;
    
    // 页码
    public String pageNum;
    
    // 每页数量
    public String pageSize;
    
    
    // 起始日期
    public String startDate;

    // 应用ID
    public String appId;

    // 请求时间
    public String timeStamp;
    

    
	public OrderRecordRequest(Context context, String pageNum, String startDate) {
		super();
		this.userId = UserPrefs.getUserId(context);
		this.sessionId = UserPrefs.getSessionId(context);
		this.pageNum = pageNum;
		// Page size is fixed at "10", so callers choose only the page number.
		this.pageSize = "10";
		this.startDate = startDate;
		this.appId = XNConstant.sAppId;
		// Creation time in epoch milliseconds, turned into a decimal string.
		this.timeStamp = new Date().getTime()+"";
	}
 
}
