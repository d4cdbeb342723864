/*
 * Stand-in for the ByteDance AppLog SDK's config builder (an analytics service that cannot be had
 * here). The built config is the builder itself, which keeps what it was given.
 */
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfigBuilder {
    public String appId;
    public String channel;
    public int packageType;

    public static TeaConfigBuilder a(Context context) {
        return new TeaConfigBuilder();
    }

    public TeaConfigBuilder a(String appId) {
        this.appId = appId;
        return this;
    }

    public TeaConfigBuilder b(String channel) {
        this.channel = channel;
        return this;
    }

    public TeaConfigBuilder a(int packageType) {
        this.packageType = packageType;
        return this;
    }

    public TeaConfigBuilder a() {
        return this;
    }
}
