/*
 * Request body asking the server to create a user name for this device, identified by
 * MyUtil.getUniqueId, together with the app id and a millisecond timestamp.
 */
package com.quatatec.enter.http.request;

import android.content.Context;

import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class CreateUserNameRequest extends BaseRequestModel {

    public String deviceNo;//设备号
    public String appId;//应用ID
    public String timeStamp;//时间戳（13位）

    public CreateUserNameRequest(Context context) {
        this.deviceNo = MyUtil.getUniqueId(context);
        this.appId = XNConstant.sAppId;
        this.timeStamp = new Date().getTime() + "";
    }

}
