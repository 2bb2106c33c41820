/*
 * Application subclass that runs before any page: it publishes itself through static fields and
 * AppContextHolder, hands the private prefs file to PrefsStore, and registers lifecycle callbacks
 * that point ActivityHolder at the newest created or resumed activity and call clearActivity on
 * destroy. initRiskControl is a separate once-only entry that calls run() on a DeferredTask
 * directly.
 */
package com.elsavel.drama;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.permission.ActivityHolder;
import app.permission.DeferredTask;
import app.util3.PrefsStore;
import global.AppContextHolder;

/**
 * 应用入口：保存全局实例与主线程 Handler，初始化 PrefsStore，并跟踪前台 Activity。
 */
public class App extends Application {
    /** 全局应用实例（onCreate 中赋值）。 */
    public static App instance;
    /** 主线程 Handler，网络回调等都投递到这里。 */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 协议同意后 SDK（OAID、定位、穿山甲）是否已初始化，由 SplashActivity 置位。 */
    public static boolean sdkInitialized = false;
    /** 风控（火山 token）是否已启动。 */
    public static boolean riskControlStarted = false;

    /** 应用私有 SharedPreferences 文件名。 */
    public static final String PREFS_NAME = "drama_prefs";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContextHolder.context = this;
        // The static initializer already made the handler; this only recreates it if something set
        // it to null.
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        // Done in onCreate, before any activity is created, so pages can read settings from
        // PrefsStore.
        PrefsStore.init(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityHolder.setActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set again on resume so going back to an earlier page makes it the current one
                // once more.
                ActivityHolder.setActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityHolder.clearActivity(activity);
            }
        });
    }

    /**
     * 渠道开启火山风控时调用（ChannelStatusCallback）：只启动一次，
     * 在主线程外取火山 token（DeferredTask 默认分支，结果存入 vlocToken）。
     */
    public static synchronized void initRiskControl() {
        // synchronized makes the check-and-set atomic across threads; the flag is set before run,
        // so a run that throws still counts as started and is never retried.
        if (riskControlStarted) return;
        riskControlStarted = true;
        try {
            new DeferredTask(-1).run();
        } catch (Throwable th) {
            Log.e("####", "风控初始化异常", th);
        }
    }
}
