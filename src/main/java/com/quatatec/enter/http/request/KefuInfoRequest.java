/*
 * Request body for customer-service info, filled entirely by field initializers: the SDK version,
 * the app id, the current millisecond timestamp, deviceType "android", and gameId equal to the app
 * id. sessionId, appName and type are empty strings, which toMap still includes because they are
 * not null.
 */
package com.quatatec.enter.http.request;

import android.content.Context;

import com.quatatec.enter.XNSDK;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class KefuInfoRequest extends BaseRequestModel {

    public String version = XNSDK.getInstance().getSDKVersion();	//sdk版本号
    public String sessionId	= "";	    //用户登录成功后返回的SessionID
    public String appName = "";						    //项目名称
    public String appId = XNConstant.sAppId;						    //项目APPID
    public String timeStamp = new Date().getTime() + "";	//示例：1492005219031
    public String deviceType	= "android";							    //设备类型
    public String type	        = "";
    public String gameId		= XNConstant.sAppId;	//游戏ID

    public KefuInfoRequest(Context context) {

    }
}
