/*
 * Stand-in for the ByteDance app-log (attribution) SDK's AppLog entry point: the SDK and its
 * servers are not served here. It keeps what the app hands it (config, header info) and marks
 * itself started, so the app's start-up path runs; it reports nothing anywhere.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import com.bytedance.applog.alink.IALinkListener;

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
        // As the SDK does once the device is registered: the observers get the ids.
        String deviceId = getDid();
        for (IDataObserver observer : getDataObservers()) {
            observer.onIdLoaded(deviceId, "", "");
            observer.onRemoteIdGet(true, null, null, null, null, null, null);
        }
    }

    public static void setHeaderInfo(String key, Object value) {
        headers.put(key, value);
    }

    public static boolean hasStarted() {
        return config != null;
    }

    // ---- A/D Link listener, data observers, did and events (AppLogUtils.initAdSpark, its observer and timer task) ----

    private static IALinkListener aLinkListener;
    private static final List<IDataObserver> observers = new ArrayList<>();
    private static final List<String> events = new ArrayList<>();
    private static String did;

    public static void setALinkListener(IALinkListener listener) {
        aLinkListener = listener;
    }

    public static void addDataObserver(IDataObserver observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    public static List<IDataObserver> getDataObservers() {
        synchronized (observers) {
            return new ArrayList<>(observers);
        }
    }

    /** The device id the SDK would get from its servers; here one is made on first use, per process. */
    public static synchronized String getDid() {
        if (did == null) did = UUID.randomUUID().toString().replace("-", "");
        return did;
    }

    /** Keeps the event (name and params) instead of sending it. */
    public static void onEventV3(String event, JSONObject params) {
        synchronized (events) {
            events.add(event + " " + params);
        }
    }
}
