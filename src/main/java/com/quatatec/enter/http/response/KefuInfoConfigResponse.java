/*
 * Wraps the list of KefuConfigItem customer-service entries.
 */
package com.quatatec.enter.http.response;

import java.util.List;

/**
 * 客服信息配置响应类
 */
public class KefuInfoConfigResponse extends BaseResponseModel{

    public List<KefuConfigItem> list;

}
