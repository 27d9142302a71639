// Stand-in for the Toutiao (ByteDance) attribution SDK's config type, not the real SDK: a plain
// holder of the values set through TeaConfigBuilder.
package com.ss.android.common.applog;

public class TeaConfig {

    private final String appName;
    private final String channel;
    private final int aid;

    TeaConfig(String appName, String channel, int aid) {
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }

    public String getAppName() {
        return appName;
    }

    public String getChannel() {
        return channel;
    }

    public int getAid() {
        return aid;
    }
}
