/*
 * Request body asking whether this device, identified by MyUtil.getUniqueId, already has an
 * account, sent with the app id and a millisecond timestamp.
 */
package com.quatatec.enter.http.request;

import android.content.Context;

import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class DeviceIsAccRequest extends BaseRequestModel {

    public String deviceNo;//设备号
    public String appId = XNConstant.sAppId;
    public String timeStamp = new Date().getTime() + "";

    public DeviceIsAccRequest(Context context) {
        this.deviceNo = MyUtil.getUniqueId(context);
    }
}
