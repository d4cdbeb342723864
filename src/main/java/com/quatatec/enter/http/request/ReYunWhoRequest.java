/*
 * Builds a request that carries a "who" identifier and a caller-supplied context map under the app
 * key from XNConstant.
 */
package com.quatatec.enter.http.request;

import android.content.Context;

import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.XNConstant;

import java.util.TreeMap;

public class ReYunWhoRequest extends BaseRequestModel{
	
	public String appid =  XNConstant.reYunAppKey;
	public String who;
	public  TreeMap<String, String> context; 
	
	public ReYunWhoRequest( Context c,String who,TreeMap<String, String> context) {
		super();
		// When MyUtil.isEmpty reports who as empty, the stored user ID from UserPrefs is used
		// instead.
		if(MyUtil.isEmpty(who)){
			this.who = UserPrefs.getUserId(c);
		}else{
			this.who = who;
		}
		this.context = context;
	}
	
	

}
