/*
 * Request body carrying only the app id and the creation time in milliseconds, both set by field
 * initializers.
 */
package com.quatatec.enter.http.request;

import android.content.Context;

import com.quatatec.enter.bean.XNConstant;

import java.util.Date;

public class JXWKeyRequest extends BaseRequestModel {
    public String appId = XNConstant.sAppId;
    public String timeStamp = new Date().getTime() + "";

    public JXWKeyRequest (Context context) {

    }
}
