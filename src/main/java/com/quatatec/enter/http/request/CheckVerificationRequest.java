/*
 * Request body for verifying an SMS code for a user name under a given check type and business
 * key.
 */
package com.quatatec.enter.http.request;

import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class CheckVerificationRequest extends BaseRequestModel {

    public String userName;
    /**
     * phoneNum is never assigned here, so it stays null and is left out of the signed map.
     */
    public String phoneNum;
    public String code;
    public String checkType;
    public String msgcodeBizKey;
    public String appId = XNConstant.sAppId;
    public String timeStamp = new Date().getTime() + "";
    public CheckVerificationRequest(String username,String msgcode,String checktype,String msgcodeBizKey) {
        this.userName = username;
        this.code = msgcode;
        this.checkType = checktype;
        this.msgcodeBizKey = msgcodeBizKey;
    }
}
