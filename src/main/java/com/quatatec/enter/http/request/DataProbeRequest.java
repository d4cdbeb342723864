/*
 * Request body for one analytics event. It flattens the DataProbeEvent codes, a snapshot of
 * device, channel, app and SDK metadata, and optional event details into snake_case fields that
 * mirror the buriedParams keys in BaseRequestModel. The two constructors do the same work and
 * differ only in where device_id comes from: MyUtil.getUniqueId, or an id the caller passes in.
 * info is a TreeMap, so BaseRequestModel.toMap skips it and it appears only in the Gson JSON body.
 */
package com.quatatec.enter.http.request;

import android.content.Context;
import android.os.Build;

import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.Utils.DeviceInfoUtil;
import com.quatatec.enter.XNSDK;
import com.quatatec.enter.bean.XNConstant;

import java.util.TreeMap;

/**
 * 描述：数据采集-埋点数据请求
 */

public class DataProbeRequest extends BaseRequestModel {

    public String event;			//事件标识

    public String scene;        //场景编号


    public String device_id;			//设备唯一标识

    public String device_type;		//终端型号

    public String market;			//市场渠道

    public String from_share;			//分享来源

    public String app_id;			//应用编号

    public String app_version;			//应用版本号

    public String ip;			//用户Ip

    public String app_type;			//应用类型

    public String network_type;		//网络连接类型

    public String event_name; //事件名

    /**
     * Neither constructor sets product_name, so it always keeps its initializer value.
     */
    public String product_name = "66"; //产品名字

    public String os_platform; //平台

    public String sys_version; //系统版本

    public String app_name;//游戏名称

    public String sdk_version;//SDK版本

    public TreeMap<String,String> info;//事件信息

    public DataProbeRequest(Context context, DataProbeEvent probeEvent, TreeMap<String, String> info) {
        this.event = probeEvent.event;
        this.event_name = probeEvent.eventName;
        this.scene = probeEvent.scene;
        this.device_id = MyUtil.getUniqueId(context);
        this.device_type = Build.MODEL;
        this.sys_version = Build.VERSION.SDK_INT+"";
        this.os_platform = "ANDROID";
        this.market = XNSDK.getInstance().getChannel(context);
        this.from_share = "";
        this.app_id = XNConstant.sAppId;
        this.app_name = XNConstant.sAppName;
        this.app_version = XNConstant.sGameVersion;
        this.sdk_version = XNSDK.getInstance().getSDKVersion();
        this.ip = DeviceInfoUtil.getIpAddress(context);
        this.app_type = "SDK";
        this.network_type = DeviceInfoUtil.getNetworkType(context);
        // A null or empty info map leaves the field null, and Gson then omits it from the JSON
        // instead of writing an empty object.
        if(info!=null && info.size()>0){
                this.info=info;
        }
    }

    public DataProbeRequest(Context context, DataProbeEvent probeEvent, TreeMap<String, String> info,String deviceId) {
        this.event = probeEvent.event;
        this.event_name = probeEvent.eventName;
        this.scene = probeEvent.scene;
        // The caller's id is used as given, with no fallback to MyUtil.getUniqueId when it is
        // null.
        this.device_id = deviceId;
        this.device_type = Build.MODEL;
        this.sys_version = Build.VERSION.SDK_INT+"";
        this.os_platform = "ANDROID";
        this.market = XNSDK.getInstance().getChannel(context);
        this.from_share = "";
        this.app_id = XNConstant.sAppId;
        this.app_name = XNConstant.sAppName;
        this.app_version = XNConstant.sGameVersion;
        this.sdk_version = XNSDK.getInstance().getSDKVersion();
        this.ip = DeviceInfoUtil.getIpAddress(context);
        this.app_type = "SDK";
        this.network_type = DeviceInfoUtil.getNetworkType(context);
        if(info!=null && info.size()>0){
            this.info=info;
        }
    }
}
