/*
 * Request body asking for phone-binding info for a user name; field initializers fill appId and a
 * millisecond timeStamp at construction.
 */
package com.quatatec.enter.http.request;

import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class BindPhoneInfoRequest extends BaseRequestModel {

    public String userName;
    public String appId = XNConstant.sAppId;
    public String timeStamp = new Date().getTime() + "";

    public BindPhoneInfoRequest(String username) {
        this.userName = username;
    }
}
