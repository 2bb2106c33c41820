/*
 * Starts the ad SDK on demand, preloads splash, reward, full-screen, banner and feed ads into
 * static queues, and loads and shows reward and full-screen ads. loadRewardVideoAd,
 * loadFullScreenAd and the preload methods hand their SDK requests to loadWhenReady, which runs
 * them only when TTAdManagerHolder reports the SDK ready. Reward and full-screen queue entries
 * carry a position code, and the show methods match it against the code of the current request.
 * Events reach the business layer as JSON through the per-type ModuleCallback. While an ad is on
 * screen the display stays awake until the ad closes or a ten-minute watchdog fires.
 */
package com.elsavel.drama.modules.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.elsavel.drama.core.modules.ModuleCallback;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * The state is split. Queues, retry counters, ad ids and position codes are static, while
 * callbacks, listeners and loaded ad references are instance fields. Because the constructor is
 * private, INSTANCE is the only holder of the instance fields.
 */
public final class AdManager {

    ///////////////////////////////////////////////////////////////////////////
    // region ===== 全局唯一实例 =====
    //
    // 单例模式：
    // 整个 App 生命周期内只创建一个 AdManager。
    //
    // 作用：
    // 1. 保证预加载队列、回调、配置信息只存在一份
    // 2. 保证广告加载、展示、回调逻辑统一管理
    ///////////////////////////////////////////////////////////////////////////
    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }


    // endregion


    // region ===== 适配器与上下文 =====

    /**
     * 广告模块使用的 Context。
     *
     * 用于调用穿山甲 SDK 的初始化、广告请求等底层能力。
     *
     * 注意：
     * 加载和展示广告时会把它当作 Activity 使用，
     * 不是 Activity 时这些流程会直接跳过。
     */
    private static Context sAppContext;

    /**
     * Kept as a strong static reference and replaced on every call. Load, preload and show paths
     * that need an Activity return early when this value is not one. start and preloadSplashAd
     * accept any non-null Context.
     */
    public static void setContext(Context context) {
        sAppContext = context;
    }

    /**
     * 短剧解锁广告的提供方。
     */
    public interface DJXUnlockAdProvider {
        void loadRewardVideoAd(String adId, ModuleCallback callback);
    }

    private static DJXUnlockAdProvider sDJXUnlockAdProvider;

    public static void setDJXUnlockAdProvider(DJXUnlockAdProvider provider) {
        sDJXUnlockAdProvider = provider;
    }

    public static DJXUnlockAdProvider getDJXUnlockAdProvider() {
        return sDJXUnlockAdProvider;
    }

    /**
     * 加载激励视频广告前调用；全部授权后再执行 onAllGranted。
     */
    public interface RewardPermissionGate {
        void ensure(Activity activity, Runnable onAllGranted);
    }

    private static RewardPermissionGate sRewardPermissionGate;

    /**
     * With no gate set, RewardVideoAd starts loading at once instead of waiting for onAllGranted.
     */
    public static void setRewardPermissionGate(RewardPermissionGate gate) {
        sRewardPermissionGate = gate;
    }


    // endregion


    // region ===== 状态标记 =====

    /**
     * SDK 是否已经启动。
     */
    private static boolean sStarted;

    /**
     * SDK 启动失败标记。
     */
    private static boolean sStartFailCount;

    /**
     * SDK 就绪后待执行的任务列表。
     */
    private static final List<Runnable> sReadyCallbacks = new LinkedList<>();


    // endregion


    // region ===== 展示时屏幕常亮（展示即计时，onAdClose 再恢复） =====

    /**
     * 当前广告屏幕常亮是否处于“生效中”。
     *
     * true：
     * - 说明广告展示已经开始，屏幕不能灭。
     *
     * false：
     * - 说明当前没有广告展示链路在占用屏幕常亮状态。
     */
    private static boolean adScreenHoldActive;

    /**
     * 开启广告屏幕常亮之前，Activity 原本是否已经带有 FLAG_KEEP_SCREEN_ON。
     *
     * 作用：
     * - 如果原本就已经是常亮状态，后续恢复时不要清除
     * - 避免恢复时把上层业务原有的常亮逻辑一起抹掉
     */
    private static boolean adScreenFlagWasAlreadySet;

    /**
     * 保存当前请求屏幕常亮的 Activity。
     *
     * 使用 WeakReference，避免广告模块静态持有 Activity。
     */
    private static WeakReference<Activity> adScreenActivity = new WeakReference<>(null);

    /**
     * 主线程 Handler：用于切到主线程以及调度 watchdog。
     */
    private static final Handler AD_SCREEN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 广告屏幕常亮的最大保护时长。
     *
     * 当前是 10 分钟。
     *
     * 作用：
     * - 正常情况下会在广告关闭时提前释放
     * - 没有收到关闭回调时，至少不会让屏幕常亮无限持续下去
     */
    private static final long AD_SCREEN_WATCHDOG_MS =
        1000 * 60 * 10; // 10 分钟

    /**
     * watchdog 到点后强制释放屏幕常亮。
     */
    private static final Runnable AD_SCREEN_WATCHDOG = AdManager::releaseAdScreenOn;

    /**
     * 广告展示时保持屏幕常亮，并启动 watchdog。
     */
    private static void keepAdScreenOn(Activity activity) {
        // Checked on the calling thread before the switch to the main thread, so an Activity that
        // is already finishing or destroyed at call time does not take the hold.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // All hold fields are read and written inside runOnMain, so keepAdScreenOn and
        // releaseAdScreenOn update them one after another on the main thread.
        runOnMain(() -> {
            // While a hold is active, a request from a different Activity is ignored. The hold,
            // its flag and its watchdog stay with the first Activity until it is released.
            if (adScreenHoldActive) {
                // 同一个 Activity 再次请求时只续期 watchdog
                if (adScreenActivity.get() == activity) {
                    AD_SCREEN_HANDLER.removeCallbacks(AD_SCREEN_WATCHDOG);
                    AD_SCREEN_HANDLER.postDelayed(AD_SCREEN_WATCHDOG, AD_SCREEN_WATCHDOG_MS);
                }
                return;
            }
            if (activity.getWindow() == null) {
                return;
            }
            adScreenFlagWasAlreadySet = (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
            adScreenActivity = new WeakReference<>(activity);
            adScreenHoldActive = true;
            // The flag is added even if it was already set. Only the remembered
            // adScreenFlagWasAlreadySet decides whether releaseAdScreenOn clears it later.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Removing first leaves at most one pending watchdog. The hold then ends after 600000
            // ms (1000 * 60 * 10) unless it is released earlier.
            AD_SCREEN_HANDLER.removeCallbacks(AD_SCREEN_WATCHDOG);
            AD_SCREEN_HANDLER.postDelayed(AD_SCREEN_WATCHDOG, AD_SCREEN_WATCHDOG_MS);
        });
    }

    /**
     * 释放广告屏幕常亮，恢复 Activity 原本的状态。
     */
    private static void releaseAdScreenOn() {
        runOnMain(() -> {
            if (!adScreenHoldActive) {
                return;
            }
            AD_SCREEN_HANDLER.removeCallbacks(AD_SCREEN_WATCHDOG);
            // Only a weak reference is kept, so the Activity may already be collected. In that
            // case only the fields are reset and no window flag is touched.
            Activity activity = adScreenActivity.get();
            // 原本就常亮的页面不清除标记
            if (activity != null && !adScreenFlagWasAlreadySet && !activity.isFinishing()
                && !activity.isDestroyed() && activity.getWindow() != null) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            // Resetting all three fields returns to the idle state, so the next keepAdScreenOn
            // reads the window flag afresh.
            adScreenActivity = new WeakReference<>(null);
            adScreenHoldActive = false;
            adScreenFlagWasAlreadySet = false;
        });
    }

    /**
     * Runs inline when already on the main thread; otherwise posts to the main Handler. A call
     * from another thread therefore returns before the hold state changes.
     */
    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        AD_SCREEN_HANDLER.post(runnable);
    }


    // endregion


    // region ===== 支持同时处理多类广告请求 =====

    /**
     * 记录当前业务请求中的广告位标识。
     *
     * 作用：
     * - 区分不同的广告请求或页面场景
     * - 展示激励视频 / 插全屏广告时，用来跟预加载广告做匹配，避免用到别的位置的广告。
     */
    public static int rewardAdPositionCoding;
    /**
     * Position code of the current full-screen request; showFullScreenAd takes only a queued ad
     * whose positionCoding equals it. Both codes are static and overwritten by each new request.
     */
    public static int fullScreenAdPositionCoding;


    /**
     * 广告加载/展示结果回调。
     *
     * 无论广告成功还是失败，都统一通过这里回传给业务层。
     * 回传的数据包含 adType、eventType；
     * 失败时另带 errorCode、errorMsg。
     */
    public static ModuleCallback SplashAdcallback; //开屏广告回调
    /**
     * These callbacks are overwritten by each RewardVideoAd or FullScreenAd call. The listeners
     * read the field when an event fires, so later events of an earlier request, onAdClose
     * included, go to the newest callback.
     */
    public ModuleCallback RewardVideoAdcallback; //激励视频回调
    public ModuleCallback FullScreenAdcallback; //插全屏广告回调

    /**
     * 插全屏广告 加载
     * @param codeId 广告位
     * @param positionCoding 广告位标识
     */
    public void FullScreenAd(String codeId, int positionCoding, ModuleCallback callback) {
        // State is stored before loading because loadFullScreenAd reads the ad id and the position
        // code from these fields, not from parameters.
        FullScreenAdcallback = callback;
        FullScreenAdId = codeId;
        fullScreenAdPositionCoding = positionCoding;
        loadFullScreenAd();
    }

    private static final String TAG = "frpModule###";

    /**
     * 激励视频广告 加载/展示 回调
     * @param codeId 广告位
     */
    public void RewardVideoAd(String codeId, String userId, String rewardExtra, int positionCoding,
        ModuleCallback callback) {
        RewardVideoAdcallback = callback;
        RewardVideoAdId = codeId;
        RewardVideoAdUserId = userId;
        RewardVideoAdExtra = rewardExtra;
        rewardAdPositionCoding = positionCoding;
        // The task passes userId and rewardExtra directly, but loadRewardVideoAd reads the ad id
        // and position code from the fields when it runs. A second call made before the gate runs
        // the task therefore changes which slot is loaded.
        Runnable task = () -> loadRewardVideoAd(userId, rewardExtra);
        Activity act = getCurrentActivity();
        // The gate is used only when one is set and the current Activity exists and is not
        // finishing. Otherwise the load runs on this thread immediately.
        if (sRewardPermissionGate != null && act != null && !act.isFinishing()) {
            sRewardPermissionGate.ensure(act, task);
        } else {
            task.run();
        }
    }

    public void SplashAd(String codeId, ModuleCallback callback) {
        // 只负责拉起开屏广告页面
        SplashAdId = codeId;
        SplashAdcallback = callback;
        // start runs before the page is launched. It does nothing without a Context or while
        // sStarted is true.
        start();

        Activity act = getCurrentActivity();
        // Without a live Activity the splash page is not launched and no event reaches the
        // callback.
        if (act == null || act.isFinishing()) return;
        try {
            Intent intent = new Intent(act, MediationSplashActivity.class);
            act.startActivity(intent);
        } catch (Throwable t) {
            Log.e(TAG, "拉起开屏广告页失败", t);
            JSONObject data = new JSONObject();
            data.put("adType", "splash");
            data.put("eventType", "onSplashLoadFail");
            data.put("errorCode", -1);
            data.put("errorMsg", "开屏广告页拉起失败");
            detailData(SplashAdcallback, false, data);
        }
    }

    private static Activity getCurrentActivity() {
        // Returns sAppContext only when it is an Activity; any other Context, or none, yields
        // null.
        return sAppContext instanceof Activity ? (Activity) sAppContext : null;
    }

    /**
     * 打印并回传广告事件数据
     * @param isFullScreen true 为插全屏广告，false 为激励视频广告
     */
    private void detailData(ModuleCallback callback, boolean isFullScreen, JSONObject data) {
        // When callback is null the event is dropped without a log, for example a load that runs
        // before any request set a callback. isFullScreen only picks the log tag.
        if (callback != null) {
            Log.e("##### " + (isFullScreen ? "插全屏广告" : "激励视频广告"), data.toJSONString());
            callback.invoke(data);
        }
    }


    // endregion


    // region ===== 配置数据区 =====

    /**
     * 预加载失败后的最大重试次数。
     */
    private static final int MAX_RETRY_COUNT = 1;

    /**
     * 开屏广告位 ID。
     */
    public static String SplashAdId = "";

    /**
     * 已预加载成功的开屏广告队列，成功缓存的广告将插入到此队列中
     * 每个元素都是一个 JSONObject，包含：
     * - id
     * - ad
     */
    public static final Queue<JSONObject> preloadSplashAdQueue = new LinkedList<>();
    /**
     * 开屏广告连续失败重试次数。
     * 主要用于限制补偿加载的最大次数，避免无意义死循环。
     */
    private static int preloadSplashAdRetryCount = 0;


    /**
     * 激励视频广告位 ID。
     *
     * “当前业务请求态”的一部分，给广告加载流程使用。
     */
    public static String RewardVideoAdId = "";
    private String RewardVideoAdUserId = "";
    private String RewardVideoAdExtra = "";
    /**
     * Entries hold id, ad, positionCoding and sign. preLoadRewardVideoAd skips positions that
     * already have an entry, and showRewardVideoAd removes the entry it shows.
     */
    private static final Queue<JSONObject> preloadedRewardAdQueue = new LinkedList<>();
    //激励视频广告缓存
    /**
     * 激励视频广告连续失败重试次数。
     * 主要用于限制补偿加载的最大次数，避免无意义死循环。
     */
    private static int preloadRewardAdRetryCount = 0;


    /**
     * 插全屏广告位 ID
     */
    public static String FullScreenAdId = ""; //插全屏广告位
    /**
     * Full-screen preload cache with the same entry layout as the reward queue. showFullScreenAd
     * removes the entry it uses, and getPreloadedFullScreenAdSign only reads.
     */
    private static final Queue<JSONObject> preloadedFullScreenAdQueue = new LinkedList<>();
    //插全屏广告缓存

    private static int preloadFullScreenAdRetryCount = 0;

    /**
     * 原生 信息流 广告 队列
     */
    public static final Queue<JSONObject> preloadedFeedAdQueue = new LinkedList<>();
    //原生 信息流 广告缓存
    /**
     * 原生 信息流 广告 队列 连续失败重试次数。
     * 主要用于限制补偿加载的最大次数，避免无意义死循环。
     */
    private static int preloadFeedAdRetryCount = 0;


    /**
     * Banner 横幅广告队列
     */
    public static final Queue<JSONObject> preloadBannerAdQueue = new LinkedList<>();
    //Banner横幅广告缓存
    /**
     * Banner 横幅广告 队列 连续失败重试次数。
     * 主要用于限制补偿加载的最大次数，避免无意义死循环。
     */
    private static int preloadBannerAdRetryCount = 0;


    /**
     * 横幅广告
     * 尺寸单位为dp
     */
    public static final int BANNER_AD_WIDTH_DP = 300;        // 横幅广告宽度

    /**
     * preloadBannerAdConfig uses these values as the express view size in dp. Converted with
     * UIUtils.dp2px, they also give the image size in pixels.
     */
    public static final int BANNER_AD_HEIGHT_DP = 45;        // 横幅广告高度

    /**
     * Public so the preload listeners can share one retry counter per ad type across all slot ids
     * of that type.
     */
    public static int getPreloadSplashAdRetryCount() {
        return preloadSplashAdRetryCount;
    }

    public static void setPreloadSplashAdRetryCount(int count) {
        preloadSplashAdRetryCount = count;
    }

    public static int getPreloadRewardAdRetryCount() {
        return preloadRewardAdRetryCount;
    }

    public static void setPreloadRewardAdRetryCount(int count) {
        preloadRewardAdRetryCount = count;
    }

    public static int getPreloadFullScreenAdRetryCount() {
        return preloadFullScreenAdRetryCount;
    }

    public static void setPreloadFullScreenAdRetryCount(int count) {
        preloadFullScreenAdRetryCount = count;
    }

    public static int getPreloadFeedAdRetryCount() {
        return preloadFeedAdRetryCount;
    }

    public static void setPreloadFeedAdRetryCount(int count) {
        preloadFeedAdRetryCount = count;
    }

    public static int getPreloadBannerAdRetryCount() {
        return preloadBannerAdRetryCount;
    }

    public static void setPreloadBannerAdRetryCount(int count) {
        preloadBannerAdRetryCount = count;
    }

    /**
     * Returns the live queue itself, so offers and removals through it change the shared cache.
     */
    public static Queue<JSONObject> getPreloadedRewardAdQueue() {
        return preloadedRewardAdQueue;
    }

    public static Queue<JSONObject> getPreloadedFullScreenAdQueue() {
        return preloadedFullScreenAdQueue;
    }

    /**
     * 队列中是否已有该广告位 id 的广告
     */
    public static boolean containsAdInQueue(Queue<JSONObject> queue, String codeId) {
        // Matches on the id field only, so positionCoding plays no part here.
        return containsAdFromQueueById(queue, codeId);
    }

    /**
     * Linear scan. codeId must be non-null because equals is called on it; entries without an id
     * simply don't match.
     */
    private static boolean containsAdFromQueueById(Queue<JSONObject> queue, String codeId) {
        if (queue.isEmpty()) {
            return false;
        }
        for (JSONObject adData : queue) {
            if (codeId.equals(adData.getString("id"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called only by clearAllPreloadedAdQueues, so retries start from zero once the queues are
     * empty.
     */
    private void resetAllRetryCounts() {
        preloadSplashAdRetryCount = 0;
        preloadRewardAdRetryCount = 0;
        preloadFullScreenAdRetryCount = 0;
        preloadFeedAdRetryCount = 0;
        preloadBannerAdRetryCount = 0;
    }


    // endregion


    // region ===== 核心方法 完成广告处理队列 =====

    /**
     * 所有广告加载入口都会先走到这里：
     * 先确保 SDK 已启动，启动流程结束后再根据 SDK 是否就绪执行对应任务。
     * @param ready SDK 就绪时执行
     * @param failed SDK 未就绪时执行，可为 null
     */
    private static void loadWhenReady(Runnable ready, Runnable failed) {
        // The choice is deferred until TTAdManagerHolder.ensureStarted invokes its completion
        // step. runWhenReady then picks ready or failed from the SDK ready flag at that moment.
        TTAdManagerHolder.ensureStarted(sAppContext, null, () -> runWhenReady(ready, failed));
    }

    /**
     * SDK 就绪则执行 ready，否则执行 failed（不为 null 时）。
     * @param ready 任务
     * @param failed 未就绪时执行
     */
    static void runWhenReady(Runnable ready, Runnable failed) {
        // Readiness is read when this runs, not when the request was made. With failed null, a
        // not-ready SDK drops the request silently.
        boolean isReady = TTAdManagerHolder.isReady();//SDK 就绪标志
        if (isReady) {
            ready.run();
        } else {
            if (failed != null) {
                failed.run();
            }
        }
    }


    /**
     * 发起开屏广告加载，结果交给 SplashAdPreloadListener 处理，超时 5000 毫秒。
     */
    private static void loadSplashAdWhenReady(TTAdNative ttAdNative, AdSlot adSlot,
        String preCodeId,
        Context app) {
        // SplashAdPreloadListener receives preCodeId and app so that a failed render can reload
        // the same slot.
        ttAdNative.loadSplashAd(adSlot, new SplashAdPreloadListener(preCodeId, app), 5000);
    }


    /**
     * 加载激励视频广告
     *
     * 1. 已有当前广告位的预加载广告时，直接回调加载成功
     * 2. 否则 SDK 就绪后发起激励视频广告加载
     * 3. SDK 未就绪时回调 onError
     */
    private void loadRewardVideoAd(String userId, String extra) {
        // Returns without any callback event when there is no current Activity.
        Activity act = getCurrentActivity();
        if (act == null) return;
        Log.e("##### 激励视频广告", "加载 adId=" + RewardVideoAdId + " coding=" + rewardAdPositionCoding);

        // The slot uses the RewardVideoAdId field but the userId and extra arguments. extra goes
        // to the mediation layer as an extra object.
        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(RewardVideoAdId)
            .setAdLoadType(TTAdLoadType.PRELOAD)  //走的预加载广告链路
            .setOrientation(TTAdConstant.VERTICAL)
            .setUserID(userId)
            .setMediationAdSlot(new MediationAdSlot.Builder()
                .setExtraObject("gromoreExtra", extra)
                .build())
            .build();

        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(act);
        // 初始化加载与展示回调
        initListeners();

        // A queued ad for the current position code short-circuits the request: the caller gets
        // onRewardVideoAdLoad at once and no SDK request is made. showRewardVideoAd later dequeues
        // that entry.
        if (!preloadedRewardAdQueue.isEmpty() && hasPreloadedRewardAd(rewardAdPositionCoding)) {
            JSONObject data = new JSONObject();
            data.put("adType", "reward");          // 自定义的广告类型
            data.put("eventType", "onRewardVideoAdLoad"); // 自定义的事件名
            detailData(RewardVideoAdcallback, false, data);
            return;
        }

        //初始化SDK并加载广告
        loadWhenReady(() -> ttAdNative.loadRewardVideoAd(adSlot, mRewardVideoListener), () -> {
            JSONObject data = new JSONObject();
            data.put("adType", "reward");
            data.put("eventType", "onError");
            data.put("errorCode", -1);
            data.put("errorMsg", "广告SDK未就绪");
            detailData(RewardVideoAdcallback, false, data);
        });
    }


    /**
     * 加载插全屏广告
     *
     * 与激励视频广告类似，这里不直接发广告请求，
     * 而是先把执行动作交给 loadWhenReady(...)。
     */
    private void loadFullScreenAd() {
        Activity act = getCurrentActivity();
        if (act == null) {
            return;
        }

        // Full-screen slots get no user id and an empty mediation extra, unlike reward slots.
        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(FullScreenAdId)
            .setAdLoadType(TTAdLoadType.PRELOAD)
            .setOrientation(TTAdConstant.VERTICAL)
            .setMediationAdSlot(new MediationAdSlot.Builder()
                .setExtraObject("gromoreExtra", "")
                .build())
            .build();

        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(act);

        // 初始化加载与展示回调
        initFullScreenListeners();  //插全屏广告监听

        //如果已经有预加载好的插全屏广告，则不重复请求
        if (!preloadedFullScreenAdQueue.isEmpty() && hasPreloadedFullScreenAd(fullScreenAdPositionCoding)) {
            JSONObject data = new JSONObject();
            data.put("adType", "fullscreen");          // 自定义的广告类型
            data.put("eventType", "onFullScreenVideoAdLoad"); // 自定义的事件名
            detailData(FullScreenAdcallback, true, data);
            return;
        }

        //初始化SDK并加载广告
        loadWhenReady(() -> ttAdNative.loadFullScreenVideoAd(adSlot, mFullScreenListener), () -> {
            JSONObject data = new JSONObject();
            data.put("adType", "fullscreen");
            data.put("eventType", "onError");
            data.put("errorCode", -1);
            data.put("errorMsg", "广告SDK未就绪");
            detailData(FullScreenAdcallback, true, data);
        });
    }


    /**
     * 激励视频 监听
     *
     * 这里定义的是回调对象本身，
     * 真正什么时候触发这些回调，
     * 由请求和展示广告的流程决定。
     */
    private TTAdNative.RewardVideoAdListener mRewardVideoListener;//监听和获取广告结果
    /**
     * The ad to show next. The load and cache callbacks set it, and showRewardVideoAd replaces it
     * with a queued ad; the interaction listener reads its ECPM data.
     */
    private TTRewardVideoAd mTTRewardVideoAd;
    /**
     * The last ad passed to showRewardVideoAd. Comparing against it keeps the same ad object from
     * being shown twice.
     */
    private TTRewardVideoAd mShownRewardVideoAd;
    private TTRewardVideoAd.RewardAdInteractionListener mRewardVideoAdInteractionListener;//监听用户对当前广告的行为


    /**
     * 插全屏广告
     */
    private TTAdNative.FullScreenVideoAdListener mFullScreenListener;
    private TTFullScreenVideoAd mTTFullScreenVideoAd;
    /**
     * Counterpart of mShownRewardVideoAd for full-screen ads, compared in showFullScreenAd.
     */
    private TTFullScreenVideoAd mShownFullScreenVideoAd;
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener mFullScreenAdInteractionListener;

    /**
     * 初始化激励视频的加载与展示回调
     */
    private void initListeners() {
        // The callbacks read instance fields when an event fires, so the newest
        // RewardVideoAdcallback receives them even for an earlier request.
        mRewardVideoListener = new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                JSONObject data = new JSONObject();
                data.put("adType", "reward");
                data.put("eventType", "onError");
                data.put("errorCode", code);
                data.put("errorMsg", message);
                detailData(RewardVideoAdcallback, false, data);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Stored so that showRewardVideoAd can fall back to it when no queued ad matches
                // the current position code.
                mTTRewardVideoAd = ad;
                JSONObject data = new JSONObject();
                data.put("adType", "reward");
                data.put("eventType", "onRewardVideoAdLoad");
                detailData(RewardVideoAdcallback, false, data);
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                // The cached callback overwrites mTTRewardVideoAd again, so a later show uses the
                // ad from the most recent load.
                mTTRewardVideoAd = ad;
            }
        };
        // Attached to the ad just before it is shown. These callbacks read ECPM data from
        // mTTRewardVideoAd, which showRewardVideoAd set to the ad being shown.
        mRewardVideoAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdClose() {
                // The screen hold ends first, before any ECPM lookup or callback work.
                releaseAdScreenOn();
                MediationAdEcpmInfo showEcpm = mTTRewardVideoAd.getMediationManager().getShowEcpm();
                JSONObject data = new JSONObject();
                data.put("adType", "reward");
                data.put("eventType", "onAdClose");
                data.put("sdkName", showEcpm.getSdkName());
                data.put("requestId", showEcpm.getRequestId());
                data.put("slotId", showEcpm.getSlotId());
                detailData(RewardVideoAdcallback, false, data);
            }

            @Override
            public void onAdShow() {
                // showRewardVideoAd also takes the hold. If this Activity already holds it, the
                // call only restarts the ten-minute watchdog.
                keepAdScreenOn(getCurrentActivity());
                MediationAdEcpmInfo showEcpm = mTTRewardVideoAd.getMediationManager().getShowEcpm();
                JSONObject data = new JSONObject();
                data.put("adType", "reward");
                data.put("eventType", "onAdShow");
                data.put("Ecpm", showEcpm.getEcpm());
                data.put("sdkName", showEcpm.getSdkName());
                data.put("slotId", showEcpm.getSlotId());
                detailData(RewardVideoAdcallback, false, data);
            }

            @Override
            public void onAdVideoBarClick() {
                JSONObject data = new JSONObject();
                data.put("adType", "reward");
                data.put("eventType", "onAdVideoBarClick");
                detailData(RewardVideoAdcallback, false, data);
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                // The reward payload merges ECPM data with transId, errorCode and errorMsg from
                // extraInfo. errorCode is copied as a raw object, with no type conversion.
                MediationAdEcpmInfo showEcpm = mTTRewardVideoAd.getMediationManager().getShowEcpm();
                JSONObject data = new JSONObject();
                data.put("adType", "reward");
                data.put("eventType", "onRewardArrived");
                data.put("Ecpm", showEcpm.getEcpm());
                data.put("sdkName", showEcpm.getSdkName());
                data.put("requestId", showEcpm.getRequestId());
                data.put("transId", extraInfo.getString("transId"));
                data.put("slotId", showEcpm.getSlotId());
                data.put("isRewardValid", isRewardValid);
                data.put("errorCode", extraInfo.get("errorCode"));
                data.put("errorMsg", extraInfo.getString("errorMsg"));
                detailData(RewardVideoAdcallback, false, data);
            }

            // No event is forwarded for this callback; reward results go out through
            // onRewardArrived.
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode,
                String errorMsg) {
            }

            @Override
            public void onSkippedVideo() {
                JSONObject data = new JSONObject();
                data.put("adType", "reward");
                data.put("eventType", "onSkippedVideo");
                detailData(RewardVideoAdcallback, false, data);
            }

            @Override
            public void onVideoComplete() {
                JSONObject data = new JSONObject();
                data.put("adType", "reward");
                data.put("eventType", "onVideoComplete");
                detailData(RewardVideoAdcallback, false, data);
            }

            @Override
            public void onVideoError() {
                JSONObject data = new JSONObject();
                data.put("adType", "reward");
                data.put("eventType", "onVideoError");
                detailData(RewardVideoAdcallback, false, data);
            }
        };
    }

    /**
     * 初始化插全屏广告的加载与展示回调
     */
    private void initFullScreenListeners() {
        // Rebuilt on each loadFullScreenAd call; like the reward listener, it reports through the
        // current FullScreenAdcallback field.
        mFullScreenListener = new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                JSONObject data = new JSONObject();
                data.put("adType", "fullscreen");
                data.put("eventType", "onError");
                data.put("errorCode", code);
                data.put("errorMsg", message);
                detailData(FullScreenAdcallback, true, data);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Kept so that showFullScreenAd can fall back to it when the queue has no entry
                // for the current position code.
                mTTFullScreenVideoAd = ad;
                JSONObject data = new JSONObject();
                data.put("adType", "fullscreen");
                data.put("eventType", "onFullScreenVideoAdLoad");
                detailData(FullScreenAdcallback, true, data);
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                mTTFullScreenVideoAd = ad;
            }
        };
        mFullScreenAdInteractionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdClose() {
                // Same order as the reward listener: release the hold, then report. Unlike the
                // reward close event, this one also carries Ecpm.
                releaseAdScreenOn();
                MediationAdEcpmInfo showEcpm = mTTFullScreenVideoAd.getMediationManager().getShowEcpm();
                JSONObject data = new JSONObject();
                data.put("adType", "fullscreen");
                data.put("eventType", "onAdClose");
                data.put("Ecpm", showEcpm.getEcpm());
                data.put("sdkName", showEcpm.getSdkName());
                data.put("requestId", showEcpm.getRequestId());
                data.put("slotId", showEcpm.getSlotId());
                detailData(FullScreenAdcallback, true, data);
            }

            @Override
            public void onAdShow() {
                keepAdScreenOn(getCurrentActivity());
                MediationAdEcpmInfo showEcpm = mTTFullScreenVideoAd.getMediationManager().getShowEcpm();
                JSONObject data = new JSONObject();
                data.put("adType", "fullscreen");
                data.put("eventType", "onAdShow");
                data.put("Ecpm", showEcpm.getEcpm());
                data.put("sdkName", showEcpm.getSdkName());
                data.put("slotId", showEcpm.getSlotId());
                detailData(FullScreenAdcallback, true, data);
            }

            @Override
            public void onAdVideoBarClick() {
                JSONObject data = new JSONObject();
                data.put("adType", "fullscreen");
                data.put("eventType", "onAdVideoBarClick");
                detailData(FullScreenAdcallback, true, data);
            }

            @Override
            public void onSkippedVideo() {
                JSONObject data = new JSONObject();
                data.put("adType", "fullscreen");
                data.put("eventType", "onSkippedVideo");
                detailData(FullScreenAdcallback, true, data);
            }

            @Override
            public void onVideoComplete() {
                JSONObject data = new JSONObject();
                data.put("adType", "fullscreen");
                data.put("eventType", "onVideoComplete");
                detailData(FullScreenAdcallback, true, data);
            }
        };
    }



    // endregion


    // region ===== SDK 初始化 =====

    /**
     * 启动广告 SDK；未设置 Context 或已启动时跳过。
     */
    public void start() {
        if (sAppContext == null || sStarted) {
            return;
        }
        TTAdManagerHolder.start(sAppContext);
    }

    public static void suspend() {
    }

    // endregion


    // region ===== 预加载广告数据 =====

    /**
     * 获取预加载好的插全屏广告 签名sign ，不移除。
     *
     * 只读：根据预加载 JSON 里的 positionCoding 与传入的广告位标识匹配，
     * 返回 preLoadFullScreenVideoAd 写入的 sign。
     *
     * @param positionCoding 插全屏广告位标识
     * @return 插全屏广告 sign；无可用预加载时返回空串
     */
    public String getPreloadedFullScreenAdSign(int positionCoding) {
        // The first matching entry wins, and it stays queued, so a later showFullScreenAd can
        // still take it.
        for (JSONObject adData : preloadedFullScreenAdQueue) {
            if (adData.getIntValue("positionCoding") == positionCoding) {
                return adData.getString("sign");
            }
        }
        return "";
    }

    /**
     * 获取预加载好的激励视频广告 签名sign ，不移除
     *
     * sign 取自预加载时传入的 extra JSON。
     * @param positionCoding 激励广告位
     * @return 激励广告 sign；无可用预加载时返回空串
     */
    public String getPreloadedRewardAdSign(int positionCoding) {
        // Read-only like the full-screen variant. The first entry with this position code wins,
        // and "" means none matched.
        for (JSONObject adData : preloadedRewardAdQueue) {
            if (adData.getIntValue("positionCoding") == positionCoding) {
                return adData.getString("sign");
            }
        }
        return "";
    }


    /**
     * 是否有预加载好的插全屏广告
     */
    public boolean hasPreloadedFullScreenAd(int positionCoding) {
        // The empty check only shortens the scan. Matching is by positionCoding alone, whatever
        // the id.
        if (preloadedFullScreenAdQueue.isEmpty()) {
            return false;
        }
        for (JSONObject adData : preloadedFullScreenAdQueue) {
            if (adData.getIntValue("positionCoding") == positionCoding) {
                return true;
            }
        }
        return false;
    }


    /**
     * 是否有预加载好的激励视频广告
     * @param positionCoding 激励广告位
     */
    public boolean hasPreloadedRewardAd(int positionCoding) {
        for (JSONObject adData : preloadedRewardAdQueue) {
            if (adData.getIntValue("positionCoding") == positionCoding) {
                return true;
            }
        }
        return false;
    }


    /**
     * 预加载插全屏广告
     *
     * @param positionCoding 插全屏广告位
     * @param codeId 插全屏广告位Id
     */
    public void preLoadFullScreenVideoAd(String codeId, String sign, int positionCoding) {
        // No request is made while an entry for this position code is queued. codeId is not
        // compared, so a different slot id for the same position is also skipped.
        if (hasPreloadedFullScreenAd(positionCoding)) {
            return;
        }
        Activity act = getCurrentActivity();
        // Without an Activity there is no request, no retry and no event.
        if (act == null) return;

        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(codeId)
            .setAdLoadType(TTAdLoadType.PRELOAD)
            .setOrientation(TTAdConstant.VERTICAL)
            .setMediationAdSlot(new MediationAdSlot.Builder()
                .setExtraObject("gromoreExtra", "")
                .build())
            .build();

        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(act);

        // failed is null, so when the SDK is not ready the preload is dropped without a retry.
        loadWhenReady(() -> ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                // Traced: the first failure with counter 0 sets it to 1 and reloads after 2000 ms.
                // If that reload fails, 1 is not below MAX_RETRY_COUNT, so the counter returns to
                // 0 and nothing is scheduled. All full-screen positions share the counter.
                if (!hasPreloadedFullScreenAd(positionCoding) && getPreloadFullScreenAdRetryCount() < MAX_RETRY_COUNT) {
                    // 失败重新加载
                    setPreloadFullScreenAdRetryCount(getPreloadFullScreenAdRetryCount() + 1);

                    // A main-looper handler, so the retry runs on the main thread whatever thread
                    // delivered onError.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        preLoadFullScreenVideoAd(codeId, sign, positionCoding);
                    }, 2000);
                } else {
                    //计数重置
                    setPreloadFullScreenAdRetryCount(0);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                //加到广告队列预加载
                setPreloadFullScreenAdRetryCount(0);
                // id holds the slot id, positionCoding drives the has/show lookups, and sign is
                // what getPreloadedFullScreenAdSign returns.
                JSONObject adData = new JSONObject();
                adData.put("id", codeId);
                adData.put("ad", ad);
                adData.put("positionCoding", positionCoding);
                adData.put("sign", sign);
                getPreloadedFullScreenAdQueue().offer(adData);
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }
        }), null);
    }


    /**
     * 预加载激励视频广告
     *
     * @param codeId 激励视频广告位
     */
    public void preLoadRewardVideoAd(String codeId, String userId, String rewardExtra, int positionCoding) {
        // Same guard as the full-screen preload: one queued entry per position code, whatever
        // codeId is passed.
        if (hasPreloadedRewardAd(positionCoding)) {
            return;
        }
        Activity act = getCurrentActivity();
        if (act == null) return;

        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(codeId)
            .setAdLoadType(TTAdLoadType.PRELOAD)
            .setOrientation(TTAdConstant.VERTICAL)
            .setUserID(userId)
            .setMediationAdSlot(new MediationAdSlot.Builder()
                .setExtraObject("gromoreExtra", rewardExtra)
                .build())
            .build();

        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(act);

        loadWhenReady(() -> ttAdNative.loadRewardVideoAd(adSlot,
            new TTAdNative.RewardVideoAdListener() {

                @Override
                public void onError(int code, String message) {
                    // Same one-retry rule as the full-screen preload, with its own counter. The
                    // retry reuses userId and rewardExtra unchanged.
                    if (!hasPreloadedRewardAd(positionCoding) && getPreloadRewardAdRetryCount() < MAX_RETRY_COUNT) {
                        // 失败重新加载
                        setPreloadRewardAdRetryCount(getPreloadRewardAdRetryCount() + 1);

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                            preLoadRewardVideoAd(codeId, userId, rewardExtra, positionCoding);
                        }, 2000);
                    } else {
                        //计数重置
                        setPreloadRewardAdRetryCount(0);
                    }
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    //加到广告队列预加载
                    setPreloadRewardAdRetryCount(0);
                    JSONObject adData = new JSONObject();
                    adData.put("id", codeId);
                    adData.put("ad", ad);
                    adData.put("positionCoding", positionCoding);
                    // sign comes from the sign key of rewardExtra parsed as a JSON object, so this
                    // preload needs rewardExtra to be a JSON object string.
                    adData.put("sign", JSON.parseObject(rewardExtra).getString("sign"));
                    getPreloadedRewardAdQueue().offer(adData);
                }

                @Override
                public void onRewardVideoCached() {
                }

                @Override
                public void onRewardVideoCached(TTRewardVideoAd ad) {
                }
            }), null);
    }



    /**
     * 清空预加载广告缓存
     */
    public void clearAllPreloadedAdQueues() {
        // Clears every queue, splash, feed and banner included, and then zeroes all five retry
        // counters.
        preloadSplashAdQueue.clear();//清除队列中的元素
        preloadedRewardAdQueue.clear();
        preloadedFullScreenAdQueue.clear();
        preloadedFeedAdQueue.clear();
        preloadBannerAdQueue.clear();

        resetAllRetryCounts();
    }


    // endregion


    // region  ===== UI视图 =====

    /**
     * 预加载/存储开屏广告
     * @param codeId 开屏广告位Id
     */
    public void preloadSplashAd(String codeId) {
        // Only a null Context stops the splash preload. Unlike the other preloads, any Context
        // type is accepted.
        if (sAppContext == null) return;
        loadSplashAdConfig(codeId, sAppContext);
    }

    /**
     * 预加载/存储 Banner 横幅广告
     * @param codeId 广告位
     */
    public void preloadBannerAd(String codeId) {
        Activity act = getCurrentActivity();
        if (act == null) return;
        preloadBannerAdConfig(codeId, act); //根据 codeId 构建广告对象预加载
    }

    /**
     * 预加载/存储 信息流(Feed) 广告
     * @param codeId 广告位
     */
    public void preloadFeedAd(String codeId) {
        Activity act = getCurrentActivity();
        if (act == null) return;
        preloadFeedAdConfig(codeId, act);
    }


    /**
     * 开屏广告配置信息
     */
    public static void loadSplashAdConfig(String codeId, final Context app) {

        // The image size is the full screen in pixels from UIUtils. The slot sets no orientation
        // and no mediation extra.
        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(codeId)//开屏广告位
            .setAdLoadType(TTAdLoadType.PRELOAD)
            //按屏幕尺寸请求广告图片
            .setImageAcceptedSize(UIUtils.getScreenWidthInPx(app), UIUtils.getScreenHeightInPx(app))
            .build();

        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(app);

        loadWhenReady(
            ()->{
                loadSplashAdWhenReady(ttAdNative,adSlot,codeId,app);
            },
            null);
    }


    /**
     * 预加载 Banner 横幅广告配置信息
     *
     * @param codeId 广告位Id
     * @param activity 当前添加的Activity，必须传入Activity
     */
    public static void preloadBannerAdConfig(String codeId, Activity activity) {
        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(codeId)
            .setExpressViewAcceptedSize(BANNER_AD_WIDTH_DP, BANNER_AD_HEIGHT_DP)
            .setImageAcceptedSize(UIUtils.dp2px(activity, BANNER_AD_WIDTH_DP),
                UIUtils.dp2px(activity, BANNER_AD_HEIGHT_DP))
            .build();

        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(activity);
        // When no native loader is created, the banner preload is skipped without a callback.
        if (ttAdNative != null) {
            loadWhenReady(
                () -> preloadBannerAdWhenReady(ttAdNative, adSlot, codeId, activity),
                null);
        }
    }


    //发起 Banner 广告加载，结果交给 BannerAdPreloadListener 放入缓存
    static void preloadBannerAdWhenReady(
        TTAdNative ttAdNative, AdSlot adSlot,
        String codeId,
        Activity activity) {
        ttAdNative.loadBannerExpressAd(adSlot, new BannerAdPreloadListener(codeId, activity));
    }


    //发起信息流广告加载，结果交给 FeedAdPreloadListener 放入缓存
    static void preloadFeedAdWhenReady(
        TTAdNative ttAdNative, AdSlot adSlot,
        String codeId,
        Activity activity) {
        ttAdNative.loadFeedAd(adSlot, new FeedAdPreloadListener(codeId, activity));
    }



    /**
     * 初始化 信息流(Feed) 广告 处理对象
     */
    public static void preloadFeedAdConfig(String codeId, Activity activity) {
        // Asks for a single ad with the screen width in dp as express width and 0 as express
        // height. The image is the screen width in pixels by 340 dp converted to pixels.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setExpressViewAcceptedSize(UIUtils.getScreenWidthDp(activity), 0)
                .setImageAcceptedSize(UIUtils.getScreenWidthInPx(activity),
                        UIUtils.dp2px(activity, 340))
                .setAdCount(1)
                .build();

        // The loader uses the application Context, while the listener keeps the Activity for its
        // reload.
        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(activity.getApplicationContext());

        loadWhenReady(
            () -> preloadFeedAdWhenReady(ttAdNative, adSlot, codeId, activity),
            null);
    }

    /**
     * 展示预加载好的插全屏广告
     */
    public void showFullScreenAd() {
        //从队列中取出当前广告位的广告
        if (!preloadedFullScreenAdQueue.isEmpty()) {
            // The break right after remove is needed: continuing a LinkedList iteration after
            // removing through the queue would throw ConcurrentModificationException. Only the
            // first entry with the current position code is taken.
            for (JSONObject adData : preloadedFullScreenAdQueue) {
                if (adData.getIntValue("positionCoding") == fullScreenAdPositionCoding) {
                    mTTFullScreenVideoAd = adData.getObject("ad", TTFullScreenVideoAd.class);
                    preloadedFullScreenAdQueue.remove(adData);//获取到本次所属广告位的广告
                    break;
                }
            }
        }

        // Without a queued match, this falls back to the last ad stored by the load listener,
        // unless that ad has already been shown.
        if (mTTFullScreenVideoAd == null || mTTFullScreenVideoAd == mShownFullScreenVideoAd) {
            // Also reached when the current ad was already shown once. A fresh load or a queued ad
            // replaces mTTFullScreenVideoAd and allows a new show.
            Log.i(TAG, "插全屏广告：请先加载广告或等待广告加载完毕后再调用show方法");
            return;
        }

        Activity act = getCurrentActivity();
        // An ad dequeued above stays in mTTFullScreenVideoAd, so a later call can still show it.
        // The release only ends a hold that is still active.
        if (act == null || act.isFinishing()) {
            Log.e(TAG, "插全屏广告：当前 Activity 不可用，取消展示");
            releaseAdScreenOn();
            return;
        }

        // The hold starts before the show call, so the screen stays on from the start. onAdShow
        // then renews the watchdog and onAdClose releases it.
        keepAdScreenOn(act);
        try {
            //广告回调，展示时生效
            mTTFullScreenVideoAd.setFullScreenVideoAdInteractionListener(mFullScreenAdInteractionListener);
            //显示广告
            mTTFullScreenVideoAd.showFullScreenVideoAd(act);
            // Set only after the show call returns. If it throws, the ad is not marked shown, and
            // the hold is released before the Throwable propagates.
            mShownFullScreenVideoAd = mTTFullScreenVideoAd;
        } catch (Throwable t) {
            releaseAdScreenOn();
            throw t;
        }
    }

    /**
     * 展示激励视频广告
     * 优先使用当前广告位预加载好的广告，否则使用实时加载的广告
     */
    public void showRewardVideoAd() {
        //从队列中取出当前广告位的广告

        if (!preloadedRewardAdQueue.isEmpty()) {
            // Same dequeue rule as showFullScreenAd, including the break needed right after
            // remove.
            for (JSONObject adData : preloadedRewardAdQueue) {
                if (adData.getIntValue("positionCoding") == rewardAdPositionCoding) {
                    Log.i(TAG, "激励视频 展示预加载好的广告 coding=" + rewardAdPositionCoding);
                    mTTRewardVideoAd = adData.getObject("ad", TTRewardVideoAd.class);
                    preloadedRewardAdQueue.remove(adData);//获取到本次所属广告位的广告
                    break;
                }
            }
        }

        if (mTTRewardVideoAd == null) {
            Log.i(TAG, "激励视频 展示实时加载的广告 coding=" + rewardAdPositionCoding);
        }

        if (mTTRewardVideoAd == null || mTTRewardVideoAd == mShownRewardVideoAd) {
            Log.e(TAG, "激励视频广告：请先加载广告或等待广告加载完毕后再调用show方法");
            return;
        }

        Activity act = getCurrentActivity();
        if (act == null || act.isFinishing()) {
            Log.e(TAG, "激励视频广告：当前 Activity 不可用，取消展示");
            // 展示失败，释放屏幕常亮
            releaseAdScreenOn();
            return;
        }

        keepAdScreenOn(act);
        try {
            //设置广告生命周期回调
            mTTRewardVideoAd.setRewardAdInteractionListener(mRewardVideoAdInteractionListener);
            //展示广告
            mTTRewardVideoAd.showRewardVideoAd(act);
            // Marks this object as shown, so the next call needs a new load or a queued ad.
            mShownRewardVideoAd = mTTRewardVideoAd;
        } catch (Throwable t) {
            releaseAdScreenOn();
            throw t;
        }
    }

    // endregion

    // region ===== 供本包 Runnable 及外部调用的静态入口 =====

    /** 用当前插全屏加载回调发起加载（AdSlotRunnable 模式 0）。 */
    static void requestFullScreenAd(AdManager manager, TTAdNative adNative, AdSlot adSlot) {
        // Uses whatever listener initFullScreenListeners last installed on manager. It is null
        // until loadFullScreenAd has run once.
        adNative.loadFullScreenVideoAd(adSlot, manager.mFullScreenListener);
    }

    /** 用当前激励视频加载回调发起加载（AdSlotRunnable 其他模式）。 */
    static void requestRewardVideoAd(AdManager manager, TTAdNative adNative, AdSlot adSlot) {
        // Uses the listener from the latest initListeners call on manager, which runs inside
        // loadRewardVideoAd.
        adNative.loadRewardVideoAd(adSlot, manager.mRewardVideoListener);
    }

    /** SDK 未就绪时回传插全屏 onError（AdManagerRunnable 模式 0）。 */
    static void reportFullScreenAdUnavailable(AdManager manager) {
        JSONObject data = new JSONObject();
        data.put("adType", "fullscreen");
        data.put("eventType", "onError");
        data.put("errorCode", -1);
        data.put("errorMsg", "广告SDK未就绪");
        // Same payload as the not-ready branch of loadFullScreenAd.
        manager.detailData(manager.FullScreenAdcallback, true, data);
    }

    /** SDK 未就绪时回传激励视频 onError（AdManagerRunnable 其他模式）。 */
    static void reportRewardAdUnavailable(AdManager manager) {
        JSONObject data = new JSONObject();
        data.put("adType", "reward");
        data.put("eventType", "onError");
        data.put("errorCode", -1);
        data.put("errorMsg", "广告SDK未就绪");
        manager.detailData(manager.RewardVideoAdcallback, false, data);
    }

    /** 广告展示期间保持屏幕常亮（与展示广告时相同的规则与 watchdog）。 */
    public static void keepScreenOnNow(Activity activity) {
        keepAdScreenOn(activity);
    }

    /** 立即释放广告屏幕常亮。 */
    public static void releaseScreenHoldNow() {
        releaseAdScreenOn();
    }

    /** 同 releaseScreenHoldNow，watchdog 到点时也走这里。 */
    public static void releaseAdScreen() {
        // Delegates to releaseAdScreenOn, the same method the watchdog runnable refers to.
        releaseAdScreenOn();
    }

    /** 按 manager 当前的激励视频请求态（广告位、回调）为 userId/extra 发起加载。 */
    public static void dispatchLoadRewardVideoAd(AdManager manager, String userId, String extra) {
        // Calls loadRewardVideoAd directly, without the RewardPermissionGate check that
        // RewardVideoAd applies. The ad id and position code come from the fields.
        manager.loadRewardVideoAd(userId, extra);
    }

    // endregion

}
