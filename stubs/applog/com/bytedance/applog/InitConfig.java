/* Stand-in for the ByteDance app-log SDK's InitConfig: holds the settings the app gives. */
package com.bytedance.applog;

public class InitConfig {
    public final String appId;
    public final String channel;
    public int uriConfig;
    public boolean logEnable;
    public boolean autoStart;
    public boolean autoTrackEnabled = true;
    public boolean deferredALink;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setAutoTrackEnabled(boolean enabled) {
        autoTrackEnabled = enabled;
    }

    public void enableDeferredALink() {
        deferredALink = true;
    }
}
