/*
 * Request body for the charge configuration list, with the stored user and session ids and a
 * millisecond timestamp. Paging is fixed at the first page of six entries, sent as the strings "1"
 * and "6".
 */
package com.quatatec.enter.http.request;

import android.content.Context;

import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class ChargeConfigRequest extends BaseRequestModel {

    public String userId;
    public String sessionId;
    public String timeStamp;
    public String appId = XNConstant.sAppId;
    public String pageNum = "1";
    public String pageSize = "6";

    public ChargeConfigRequest (Context context) {
            this.sessionId = UserPrefs.getSessionId(context);
            this.timeStamp = new Date().getTime()+"";
            this.userId = UserPrefs.getUserId(context);
    }
}
