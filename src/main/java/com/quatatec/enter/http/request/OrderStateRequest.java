/*
 * Builds a status query for one order. The order ID is passed in, the user and session IDs are
 * read from UserPrefs, and the app ID comes from XNConstant.
 */
package com.quatatec.enter.http.request;

import android.content.Context;

import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class OrderStateRequest  extends BaseRequestModel{

	
	 // 订单
    public String orderId;

    // 用户ID
    public String userId;
    
    //访问凭证
    public String sessionId;
    

    // 应用ID
    public String appId;

    // 请求时间
    public String timeStamp;

	public OrderStateRequest(Context context, String orderId) {
		super();
		this.orderId = orderId;
		this.userId = UserPrefs.getUserId(context);
		this.sessionId = UserPrefs.getSessionId(context);
		this.appId = XNConstant.sAppId;
		// Epoch milliseconds taken when the object is built.
		this.timeStamp = new Date().getTime()+"";
	}
	 

    
    
}
