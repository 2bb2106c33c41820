/*
 * Holds the one-time setup of the ad SDK in static state. ensureStarted saves the application
 * context, calls TTAdSdk.init once and runs a single pre-start action. It then either runs the
 * ready callback at once, or queues it and issues TTAdSdk.start only once. AdSdkStartCallback
 * reports back through the public setters and flushCallbacks, which empty the queue onto the main
 * thread after success or after retries run out. The queue is only changed under the class lock,
 * which the synchronized ensureStarted and the copy step in flushReadyCallbacks share.
 */
package com.elsavel.drama.modules.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 穿山甲 SDK 初始化中枢。
 *
 * <p>对外入口为 {@link #ensureStarted(Context, Runnable, Runnable)}，它负责：
 * <ol>
 *     <li>懒初始化 SDK（第一次调用时执行 {@code TTAdSdk.init}）</li>
 *     <li>（可选）执行一次前置动作</li>
 *     <li>在 SDK 就绪后，把 {@code onReady} 投递到主线程执行</li>
 *     <li>被重复调用不会重复 init / 重复 start</li>
 * </ol>
 */
public final class TTAdManagerHolder {

    private static final String TAG = "TTAdManagerHolder";

    /**
     * Kept in step with the literals in AdSdkStartCallback. Up to 2 retries, 2000 ms apart, means
     * at most 3 start attempts over about 4 s before giving up.
     */
    private static final long RETRY_DELAY_MS = 2000L;
    private static final int MAX_START_RETRY = 2;

    /** 主线程 Handler。 */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** 全局 ApplicationContext，避免持有 Activity 引起泄漏。 */
    private static Context sAppContext;

    /** 标记 TTAdSdk.init 是否已执行。 */
    private static boolean sInit;

    /** 标记 TTAdSdk.start 请求是否已发出。 */
    private static boolean sStartRequested;

    /** 标记前置动作是否已执行。 */
    private static boolean sBeforeStartDone;

    /** SDK 就绪（或放弃重试）后待执行的回调。 */
    private static final List<Runnable> sReadyCallbacks = new ArrayList<>();
    /** TTAdSdk.start 连续失败的次数。 */
    private static int sStartFailCount;

    private TTAdManagerHolder() {
    }

    /** 主线程 Handler，供调用方在类外部复用。 */
    public static Handler getMainHandler() {
        return MAIN;
    }
    public static int getStartFailCount() {
        return sStartFailCount;
    }
    /**
     * 构造头条 SDK 初始化所需的配置对象。
     */
    private static TTAdConfig buildConfig(Context context) {
        // Enables mediation and plugs in the privacy controller from getTTCustomController; a new
        // config is built on each init attempt.
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .appName("柠檬剧场")
                .debug(false)
                .useMediation(true)
                .customController(getTTCustomController())
                .build();
    }
    public static void setStartFailCount(int failCount) {
        sStartFailCount = failCount;
    }
    /**
     * Called after retries run out, so that the next ensureStarted call gets past its
     * sStartRequested check and starts again.
     */
    public static void resetStartRequested() {
        sStartRequested = false;
    }
    /**
     * 发起 TTAdSdk.start，带失败重试。
     */
    private static void doStart() {
        TTAdSdk.start(new AdSdkStartCallback());
    }

    /**
     * Public route for AdSdkStartCallback's retries into the private doStart; it neither sets
     * sStartRequested nor checks readiness.
     */
    public static void startSdk() {
        doStart();
    }

    /**
     * 初始化广告模块并确保后续回调在 SDK ready 后执行。
     *
     * @param context          用于获取 ApplicationContext 的上下文，为 null 时沿用已保存的
     * @param beforeStart      SDK ready 之前就想执行的动作，只执行一次
     * @param onReadyOnMain    SDK ready 后在主线程执行的回调
     */
    public static synchronized void ensureStarted(
            Context context,
            Runnable beforeStart,
            Runnable onReadyOnMain) {
        // A null context keeps the previously saved application context, so later calls may pass
        // null once an earlier call supplied one.
        if (context != null) {
            sAppContext = context.getApplicationContext();
        }
        // With no context ever saved, the call returns without queuing onReadyOnMain, so that
        // callback is never run.
        if (sAppContext == null) {
            Log.e(TAG, "ensureStarted: context 为空，跳过初始化");
            return;
        }

        if (!sInit) {
            // The flag is set before init and cleared on failure, so a throwing init is tried
            // again on the next call; this call's callback is dropped, not queued.
            sInit = true;
            try {
                TTAdSdk.init(sAppContext, buildConfig(sAppContext));
            } catch (Throwable t) {
                Log.e(TAG, "TTAdSdk.init 异常，下次调用重试", t);
                sInit = false;
                return;
            }
        }

        if (beforeStart != null && !sBeforeStartDone) {
            // Marked done before running, so only the first non-null beforeStart across all calls
            // runs, and only once even if it throws; it runs on the caller's thread while the
            // class lock is held.
            sBeforeStartDone = true;
            try {
                beforeStart.run();
            } catch (Throwable t) {
                Log.e(TAG, "beforeStart 执行异常", t);
            }
        }

        // When the SDK is already ready the callback is never queued: it runs inline if the caller
        // is on the main thread, still holding the class lock, and is posted otherwise.
        if (isReady()) {
            runOnMain(onReadyOnMain);
            return;
        }

        // Kept in call order; the same Runnable added twice runs twice.
        if (onReadyOnMain != null) {
            sReadyCallbacks.add(onReadyOnMain);
        }
        // Only the first call to reach this point starts the SDK; later calls just queue and wait
        // for the flush from AdSdkStartCallback.
        if (sStartRequested) {
            return;
        }

        sStartRequested = true;
        doStart();
    }

    /**
     * Entry point for AdSdkStartCallback, which runs outside this class.
     */
    public static void flushCallbacks() {
        flushReadyCallbacks();
    }

    /** 把就绪队列中的回调按顺序投到主线程执行。 */
    private static void flushReadyCallbacks() {
        List<Runnable> snapshot;
        // Copying and clearing under the lock lets the callbacks run without holding it, and a
        // callback that calls ensureStarted again adds to the emptied list rather than the one
        // being iterated.
        synchronized (TTAdManagerHolder.class) {
            snapshot = new ArrayList<>(sReadyCallbacks);
            sReadyCallbacks.clear();
        }
        for (Runnable r : snapshot) {
            runOnMain(r);
        }
    }

    /** 获取 TTAdManager，调用前请确保 SDK 已就绪（{@link #isReady()} 为 true）。 */
    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
    /** 返回自定义的 TTCustomController 实例 */
    private static TTCustomController getTTCustomController() {
        // alist returns false and userPrivacyConfig supplies its own map; every other override,
        // including the two in the mediation config object, returns what its base class returns.
        TTCustomController customController = new TTCustomController() {
            @Override
            public boolean alist() {
                return false;
            }

            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }

            @Override
            public boolean isCanUseAndroidId() {
                return super.isCanUseAndroidId();
            }

            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return super.isCanUsePermissionRecordAudio();
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public String getMacAddress() {
                return super.getMacAddress();
            }

            // 以下隐私开关均返回 "0"
            @Override
            public Map<String, Object> userPrivacyConfig() {
                // A new map is built on every call, so changing a returned map does not affect
                // later calls.
                Map<String, Object> privacyConfig = new HashMap<String, Object>();
                privacyConfig.put("installUninstallListen","0");
                privacyConfig.put("mipaddr","0");
                privacyConfig.put("wipaddr","0");
                return privacyConfig;
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }
                };
            }

        };
        return customController;
    }

    /** 构造一个 MediationConfigUserInfoForSegment 用户分组信息对象 */
    private static MediationConfigUserInfoForSegment getUserInfoForSegment() {
        // Builds a new segment object from fixed literals on each call, including a custom info
        // map with two entries.
        MediationConfigUserInfoForSegment userInfo = new MediationConfigUserInfoForSegment();
        userInfo.setUserId("msdk-demo");
        userInfo.setGender("male");
        userInfo.setChannel("msdk-channel");
        userInfo.setSubChannel("msdk-sub-channel");
        userInfo.setAge(999);
        userInfo.setUserValueGroup("msdk-demo-user-value-group");

        // 自定义字段
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("aaaa", "test111");
        hashMap.put("bbbb", "test222");
        userInfo.setCustomInfos(hashMap);

        return userInfo;
    }

    /** TTAdSdk 是否就绪。 */
    public static boolean isReady() {
        // Asks the SDK on each call; ensureStarted uses the answer to choose between running a
        // callback now and queuing it.
        return TTAdSdk.isSdkReady();
    }

    private static void runOnMain(Runnable runnable) {
        // Null is ignored, which lets ensureStarted pass a null onReadyOnMain down the ready path.
        if (runnable == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /**
     * 无回调版本：仅初始化 + 启动，不立刻做什么。
     */
    public static void start(Context appContext) {
        // With no callback queued, this call only triggers init and start, and a null context
        // falls back to the saved one.
        ensureStarted(appContext, null, null);
    }
}
