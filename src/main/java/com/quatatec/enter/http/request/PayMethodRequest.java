/*
 * Builds the request for the available payment channels from the stored user and session IDs plus
 * the app ID.
 */
package com.quatatec.enter.http.request;

import android.content.Context;

import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class PayMethodRequest  extends BaseRequestModel{
	
	 // 应用ID
    public String appId = XNConstant.sAppId;
    // 用户ID
    public String userId;
    
    //访问凭证
    public String sessionId;

    // 请求时间
    public String timeStamp;

    
    public PayMethodRequest(Context context) {
		super();
		this.userId = UserPrefs.getUserId(context);
		this.sessionId = UserPrefs.getSessionId(context);
		this.timeStamp = new Date().getTime()+"";
	}
  
	
	
}
