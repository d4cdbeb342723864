/*
 * Builds a payment request that combines the chosen pay channel, the user identity from UserPrefs,
 * app constants from XNConstant, and the caller's PayParams turned into a key-sorted map.
 */
package com.quatatec.enter.http.request;

import android.content.Context;

import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.PayParams;
import com.quatatec.enter.bean.XNConstant;

import java.util.TreeMap;

public class PayRequest extends BaseRequestModel{
	
	//渠道ID
 	public String payChannel;
 
	// 平台
    public String userForm;
    
    // 用户名
    public String userName;
    
    // 应用ID
    public String appId;

    // 应用名称
    public String appName;
    
    // 用户ID
    public String userId;
    
    //访问凭证
    public String sessionId;
    
    //游戏版本
    public String version;
 
    /**
     * Keys are sorted because this is a TreeMap. It stays null when payParams is null.
     */
    public TreeMap<String, String> bizData;

    
	public PayRequest(Context context,String payChannel,PayParams payParams) {
		super();
		this.payChannel = payChannel;
		this.userForm = "Android";
		this.userName = UserPrefs.getUserName(context);
		this.appId = XNConstant.sAppId;
		this.appName = XNConstant.sAppName;
		this.userId = UserPrefs.getUserId(context);
		this.sessionId = UserPrefs.getSessionId(context);
		this.version = XNConstant.sGameVersion;
		if(payParams!=null){
			// If toMap throws, the exception is swallowed and bizData stays null, so the request
			// is still built without business data.
			try {
				this.bizData = payParams.toMap();
			} catch (Exception e) {
			}
		}
		
	}

	 
	
    
}
