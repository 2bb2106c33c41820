// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk, Pangle/GroMore): no ad network is
// reached. init keeps the config, start answers success on the main looper, and the ad manager
// serves placeholder ads (see StandInAdNative).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {

    /** Answer of {@link #start(Callback)}. */
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static volatile Context sContext;
    private static volatile TTAdConfig sConfig;
    private static volatile boolean sReady;
    private static final TTAdManager MANAGER = new StandInAdManager();

    private TTAdSdk() {
    }

    /** Keeps the application context and the config; returns false when either is missing. */
    public static boolean init(Context context, TTAdConfig config) {
        if (context == null || config == null) {
            return false;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sConfig = config;
        return true;
    }

    /**
     * Answers on the main looper: success once init has run (the SDK is then ready), otherwise
     * fail(4000, ...).
     */
    public static void start(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sConfig == null) {
                if (callback != null) {
                    callback.fail(4000, "TTAdSdk.init has not been called");
                }
                return;
            }
            sReady = true;
            if (callback != null) {
                callback.success();
            }
        });
    }

    public static boolean isSdkReady() {
        return sReady;
    }

    /** True once init has run; loads before that answer onError. */
    static boolean isInitialized() {
        return sConfig != null;
    }

    static Context getContext() {
        return sContext;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
