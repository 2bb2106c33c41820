/*
 * A stand-in for AppLog of ByteDance's APM app-log SDK (com.apm.applog), which no Maven registry
 * serves: only the members the project calls. It keeps the settings it is given and sends nothing.
 */
package com.apm.applog;

import java.util.HashMap;
import java.util.Map;

public final class AppLog {
    private static final Map<String, AppLog> instances = new HashMap<>();
    private static volatile boolean encryptAndCompress = true;

    public final String appId;
    private boolean rangersEventVerifyEnable;
    private String rangersCookie;

    private AppLog(String appId) {
        this.appId = appId;
    }

    public static boolean getEncryptAndCompress() {
        return encryptAndCompress;
    }

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static synchronized AppLog getInstance(String appId) {
        AppLog log = instances.get(appId);
        if (log == null) {
            log = new AppLog(appId);
            instances.put(appId, log);
        }
        return log;
    }

    public void setRangersEventVerifyEnable(boolean enable, String cookie) {
        rangersEventVerifyEnable = enable;
        rangersCookie = cookie;
    }
}
