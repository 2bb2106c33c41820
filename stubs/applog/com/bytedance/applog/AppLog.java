/*
 * Stand-in for the ByteDance app-log (attribution) SDK's AppLog entry point: the SDK and its
 * servers are not served here. It keeps what the app hands it (config, header info) and marks
 * itself started, so the app's start-up path runs; it reports nothing anywhere.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class AppLog {
    private static InitConfig config;
    private static boolean encryptAndCompress;
    private static final Map<String, Object> headers = new HashMap<>();

    private AppLog() {
    }

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        config = initConfig;
    }

    public static void setHeaderInfo(String key, Object value) {
        headers.put(key, value);
    }

    public static boolean hasStarted() {
        return config != null;
    }

    public static InitConfig getInitConfig() {
        return config;
    }

    public static Object getHeaderInfo(String key) {
        return headers.get(key);
    }
}
