/*
 * Bridges Weex JavaScript calls to the ad SDK for splash, rewarded video, full-screen video, feed
 * and banner ads, and reports results back through kept-alive JS callbacks. Static queues hold
 * preloaded ads. Splash, feed and banner entries are keyed by code id; rewarded and full-screen
 * entries are keyed by a caller-chosen positionCoding. Each ad type has its own static retry
 * counter that allows three extra attempts, five seconds apart. For rewarded and full-screen ads,
 * JS first calls the entry method (RewardVideoAd or FullScreenAd): it records the position,
 * rebuilds the listeners, and either reports a ready event at once for a matching queued ad or
 * starts a fresh load. The show method then takes the queued ad or the loaded one and will not
 * show the same ad object twice in a row.
 */
package com.example.athree_CSJAD;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Weex may create several module instances, but the preload queues, retry counters, activity,
 * context, ad ids and position codes are static, so every instance shares them. Callbacks, current
 * ads and listeners are per instance, so show methods only see ads loaded through the same
 * instance.
 */
public class CSJADModule extends WXModule {
    private static final String TAG = "frpModule###";
    /**
     * Every JS entry method overwrites this with the current Weex instance context. The cast
     * throws ClassCastException if that context is not an Activity. Ads are shown on, and the
     * splash activity is launched from, whichever activity was stored last.
     */
    public static Activity Mainactivity;
    /**
     * Static, so the id and callback set by SplashAd can be read from other classes without a
     * reference to this module instance.
     */
    public static String SplashAdId = "";
    public static JSCallback SplashAdcallback;

    /**
     * Runs on the UI thread because it changes window flags on the activity.
     */
    @JSMethod(uiThread = true)
    public void start() {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        // The screen stays on for as long as this activity's window is visible.
        Mainactivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Every loader below gets its TTAdNative through TTAdManagerHolder.get(); this hands the
        // activity to TTAdManagerHolder.start.
        TTAdManagerHolder.start(Mainactivity);
    }

    @JSMethod(uiThread = false)
    public void SplashAd(String SplashAdId, JSCallback SplashAdcallback) {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        this.SplashAdId = SplashAdId;
        this.SplashAdcallback = SplashAdcallback;
        // The intent carries no extras: the ad id and callback reach the splash activity only
        // through the static fields set just above.
        Intent intent = new Intent(Mainactivity, MediationSplashActivity.class);
        Mainactivity.startActivity(intent);
    }


    /**
     * A plain LinkedList with entries of the form {"id", "ad"}. containsAdFromQueueById is checked
     * before each offer, so each code id has at most one entry.
     */
    public static final Queue<JSONObject> preloadSplashAdQueue =new LinkedList<>();
    /**
     * One counter serves every splash code id, so failures for different ids add to the same
     * count.
     */
    private static int preloadSplashAdRetryCount = 0;
    /**
     * Shared retry limit for all ad types. Counting the first try, one load gets at most four
     * attempts.
     */
    private static final int MAX_RETRY_COUNT = 3;
    @JSMethod(uiThread = false)
    public void preloadSplashAd(String adId) {
        // Delegates to the static loader, which reschedules itself on failure without needing a
        // module instance.
        loadSplashAdConfig(adId,mUniSDKInstance.getContext());
    }

    /**
     * Builds a preload slot sized to the full screen in pixels and starts the load. The trailing
     * 5000 passed to loadSplashAd is the load timeout in milliseconds. An ad is queued only when
     * it has rendered, not when it has merely loaded.
     */
    public static void loadSplashAdConfig(final String id,  Context context) {
        Log.i(TAG, "loadSplashAdConfig start");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                        .setImageAcceptedSize(UIUtils.getScreenWidthInPx(context), UIUtils.getScreenHeightInPx(context))
                        .build();
        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(context);
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            // Empty: an ad that loads is queued only after onSplashRenderSuccess.
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {

            }

            // A load failure neither queues anything nor retries; only the render-failure path
            // below schedules retries.
            @Override
            public void onSplashLoadFail(CSJAdError error) {

            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                Log.i(TAG, "preLoad render splash success");
                // Success resets the shared counter, so the next failure for any splash id starts
                // again from zero retries.
                preloadSplashAdRetryCount = 0;
                JSONObject data  = new JSONObject();
                data.put("id",id);
                data.put("ad",csjSplashAd);
                // If an entry for this id is already queued, the new ad is dropped and the older
                // one stays at its place in the queue.
                if (!containsAdFromQueueById(preloadSplashAdQueue,id)) {
                    preloadSplashAdQueue.offer(data);
                }

                Log.i(TAG, "queueSize="+preloadSplashAdQueue.size());
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError error) {
                Log.d(TAG, "preLoad Splash onError code = "+error.getCode()+" msg = "+error.getMsg());
                // No retry is scheduled when an ad for this id already sits in the queue, because
                // the slot is already filled.
                if (!containsAdFromQueueById(preloadSplashAdQueue,id)) {
                    // Trace: the counter goes 0→1, 1→2, 2→3 on three failures, each scheduling a
                    // retry. On the fourth failure 3 < 3 is false, so retrying stops and the
                    // counter returns to 0.
                    if (preloadSplashAdRetryCount < MAX_RETRY_COUNT) {
                        preloadSplashAdRetryCount++;
                        Log.d(TAG, "Splash 准备第" + preloadSplashAdRetryCount + "重试，5秒后执行...");
                        // new Handler() binds to the current thread's Looper, so the retry runs on
                        // the thread that delivered this callback, and that thread must have a
                        // Looper.
                        new Handler().postDelayed(() -> {
                            loadSplashAdConfig(id, context);
                        }, 5000);
                    } else {
                        Log.e(TAG, "Splash 已达到最大重试次数(" + MAX_RETRY_COUNT + ")，停止重试");
                        preloadSplashAdRetryCount = 0;
                    }
                }
            }
        },5000);
    }

    /**
     * Static context overwritten by each entry method with the Weex instance context.
     */
    public static  Context mContext;
    /**
     * Static: it selects which queued reward entry loadRewardVideoAd reports as ready and
     * showRewardVideoAd takes. The latest RewardVideoAd call sets it for all instances.
     */
    public static int rewardAdPositionCoding = 0;
    /**
     * Receives every rewarded-video event through detailData. While it is null, those events are
     * dropped.
     */
    public JSCallback RewardVideoAdcallback;
    /**
     * Code id used for a fresh load when no queued ad matches the current position.
     */
    public static String RewardVideoAdId = "";
    private String RewardVideoAdUserId = "";
    private String RewardVideoAdExtra = "";
    /**
     * Thread-safe queue of {"id", "ad", "positionCoding", "sign"} entries. hasPreloadedRewardAd is
     * checked before every offer, so normally each positionCoding has one entry.
     */
    private static final Queue<JSONObject> preloadedRewardAdQueue = new ConcurrentLinkedQueue<>();
    private static int preloadRewardAdRetryCount = 0;
    /**
     * The ad the next showRewardVideoAd will display. It is set by taking an entry from the queue,
     * by onRewardVideoAdLoad or by onRewardVideoCached.
     */
    private TTRewardVideoAd mTTRewardVideoAd;
    /**
     * The last ad object shown, compared by identity so that repeated show calls cannot display
     * the same ad again.
     */
    private TTRewardVideoAd mShownRewardVideoAd;
    /**
     * Both listeners are rebuilt by initListeners on every loadRewardVideoAd call.
     */
    private TTAdNative.RewardVideoAdListener mRewardVideoListener;
    private TTRewardVideoAd.RewardAdInteractionListener mRewardVideoAdInteractionListener;
    @JSMethod(uiThread = false)
    public void RewardVideoAd(String RewardVideoAdId,String RewardVideoAdUserId,String RewardVideoAdExtra,int rewardAdPositionCoding ,JSCallback RewardVideoAdcallback) {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        this.RewardVideoAdcallback = RewardVideoAdcallback;
        this.RewardVideoAdId = RewardVideoAdId;
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        this.RewardVideoAdUserId=RewardVideoAdUserId;
        this.RewardVideoAdExtra=RewardVideoAdExtra;
        // Must be set before loadRewardVideoAd runs, since that method decides between a queued ad
        // and a fresh load by this static position.
        this.rewardAdPositionCoding =rewardAdPositionCoding;
        loadRewardVideoAd(RewardVideoAdUserId,RewardVideoAdExtra);
    }

    @JSMethod(uiThread = false)
    public void preLoadRewardVideoAd(final String id, String userId, String extra, final int positionCoding ) {
        Log.i(TAG,"id = "+id);
        Log.i(TAG,"userId = "+userId);
        Log.i(TAG,"extra = "+extra);
        Log.i(TAG,"extra = "+JSON.parseObject(extra).getString("sign"));
        Log.i(TAG,"positionCoding = "+positionCoding);
        // Returns early when the position is already filled. Retries re-enter through this method,
        // so this check also ends a retry chain once another load has filled the slot.
        if(hasPreloadedRewardAd(positionCoding)){return;}
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        // extra goes into the mediation slot as an extra object under the key shown, and userId
        // goes in as the user id.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setOrientation(TTAdConstant.VERTICAL)
                .setUserID(userId)//用户id,必传参数
                .setMediationAdSlot(
                        new MediationAdSlot.Builder()
                                .setExtraObject("gromoreExtra",extra)//extra自定义为您自己的数据
                                .build()
                )
                .build();
        TTAdNative  mTTAdNative = TTAdManagerHolder.get().createAdNative(Mainactivity);
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "preLoad Reward onError code = "+code+" msg = "+message);
                // Retries only while the position is still empty. The counter is shared by every
                // reward position, so failures at different positions use up the same three
                // retries.
                if (!hasPreloadedRewardAd(positionCoding)) {
                    if (preloadRewardAdRetryCount < MAX_RETRY_COUNT) {
                        preloadRewardAdRetryCount++;
                        Log.d(TAG, "reward 准备第" + preloadRewardAdRetryCount + "重试，5秒后执行..." + id);
                        new Handler().postDelayed(() -> {
                            // The retry calls this method again with the same arguments, so the
                            // position check at its top runs again first.
                            preLoadRewardVideoAd(id, userId, extra, positionCoding);
                        }, 5000);
                    } else {
                        Log.e(TAG, "reward 已达到最大重试次数(" + MAX_RETRY_COUNT + ")，停止重试");
                        preloadRewardAdRetryCount = 0;
                    }
                }
            }
            // Both cache callbacks are empty: an entry is queued when the ad loads, not when its
            // media is cached.
            @Override
            public void onRewardVideoCached() {
            }
            @Override
            public void onRewardVideoCached(com.bytedance.sdk.openadsdk.TTRewardVideoAd TTRewardVideoAd) {
            }
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.i(TAG, "preLoad reward success");
                preloadRewardAdRetryCount = 0; // 重置重试计数

                // The entry holds the loaded ad along with the id, position and sign needed to
                // match it and read it later.
                JSONObject errorData = new JSONObject();
                errorData.put("id", id);
                errorData.put("ad", ad);
                errorData.put("positionCoding", positionCoding);
                errorData.put("sign", JSON.parseObject(extra).getString("sign"));

                // If another load filled this position first, the new ad is discarded and the
                // existing entry is kept.
                if (!hasPreloadedRewardAd(positionCoding)) {
                    preloadedRewardAdQueue.offer(errorData);
                }

                Log.i(TAG, "queueSize=" + preloadedRewardAdQueue.size());
            }
        });
    }


    /**
     * Rebuilds the listeners on every call, before either branch runs, so showRewardVideoAd always
     * attaches the interaction listener from the latest load request.
     */
    private void loadRewardVideoAd( String userId,String extra) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(RewardVideoAdId)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setOrientation(TTAdConstant.VERTICAL)
                .setUserID(userId)//用户id,必传参数
                .setMediationAdSlot(
                        new MediationAdSlot.Builder()
                                .setExtraObject("gromoreExtra",extra)//extra自定义为您自己的数据
                                .build()
                )
                .build();
        TTAdNative  mTTAdNative = TTAdManagerHolder.get().createAdNative(Mainactivity);
        initListeners();

        // When an ad for the current position is already queued, no network load is made: the
        // ready event goes to JS at once and the queued ad is taken only when showRewardVideoAd
        // runs.
        if (!preloadedRewardAdQueue.isEmpty() && hasPreloadedRewardAd(rewardAdPositionCoding)) {
            Log.i(TAG, "reward 已有预加载好的广告");
            JSONObject rewardDetailData = new JSONObject();
            rewardDetailData.put("adType","reward");
            rewardDetailData.put("eventType","onRewardVideoAdLoad");
            detailData(RewardVideoAdcallback,false,rewardDetailData);
        } else {
            Log.i(TAG, "reward 去加载广告adId="+RewardVideoAdId);
            // The loaded ad arrives in onRewardVideoAdLoad, which stores it in mTTRewardVideoAd
            // for the next show call.
            mTTAdNative.loadRewardVideoAd(adSlot, mRewardVideoListener);
        }

    }

    // 检查指定id的广告是否已在队列中
    private static boolean containsAdFromQueueById(Queue<JSONObject> queue, String targetId) {
        // Linear scan that returns on the first entry whose "id" equals targetId. An empty queue
        // returns false without iterating.
        if (queue.isEmpty()) {
            return false;
        }

        for (JSONObject eventData : queue) {
            if (eventData.getString("id").equals(targetId)) {
                return true;
            }
        }
        return false;
    }


    @JSMethod(uiThread = false)
    public boolean hasPreloadedRewardAd(int positionCoding) {
        if (preloadedRewardAdQueue.isEmpty()) {
            return false;
        }

        //遍历队列
        for (JSONObject eventData : preloadedRewardAdQueue) {
            if (eventData.getIntValue("positionCoding") == positionCoding) {
                return true;
            }
        }
        return false;
    }

    @JSMethod(uiThread = false)
    public String getPreloadedRewardAdSign(int positionCoding) {
        //遍历队列
        for (JSONObject eventData : preloadedRewardAdQueue) {
            if (eventData.getIntValue("positionCoding") == positionCoding) {
                Log.i(TAG, "sing= "+eventData.getString("sign"));
                return eventData.getString("sign");
            }
        }
        return "";
    }

    @JSMethod(uiThread = true)
    public void showRewardVideoAd() {
        if (!preloadedRewardAdQueue.isEmpty()){
            Iterator<JSONObject> iterator = preloadedRewardAdQueue.iterator();
            while (iterator.hasNext()) {
                JSONObject eventData = iterator.next();
                int eventPositionCoding = eventData.getIntValue("positionCoding");
                // Every matching entry is removed and the loop keeps going, so if two entries
                // share the position, the last one in queue order becomes the ad to show. Iterator
                // removal is supported by ConcurrentLinkedQueue.
                if (eventPositionCoding == rewardAdPositionCoding) {
                    Log.i(TAG, "reward 展示预加载好的广告");
                    Log.i(TAG, eventData.getString("id")+" == " + eventData.getIntValue("positionCoding"));
                    // 获取最新的广告数据
                    mTTRewardVideoAd = eventData.getObject("ad", TTRewardVideoAd.class);
                    // 找到匹配的元素，安全删除
                    iterator.remove();
                }
            }
        }

        // Nothing is shown when no queued ad matched and no load or cache callback has set one
        // yet, or when the ad left in the field has already been shown.
        if (mTTRewardVideoAd == null || mTTRewardVideoAd == mShownRewardVideoAd){
            Log.e("##### 激励视频广告","请先加载广告或等待广告加载完毕后再调用show方法" );
            return;
        }

        // The listener comes from the last initListeners run on this instance, so RewardVideoAd
        // must have been called on this instance for show events to reach JS.
        this.mTTRewardVideoAd.setRewardAdInteractionListener(mRewardVideoAdInteractionListener);

        this.mTTRewardVideoAd.showRewardVideoAd(Mainactivity);
        // Recording the shown ad makes a second show call return early until a new ad is taken or
        // loaded.
        mShownRewardVideoAd = mTTRewardVideoAd;
    }

    /**
     * Both listeners read and write the instance fields rather than captured values, so they
     * always act on whatever mTTRewardVideoAd holds when the SDK calls back.
     */
    private void initListeners() {
        mRewardVideoListener = new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                JSONObject rewardErrorData = new JSONObject();
                rewardErrorData.put("adType","reward");
                rewardErrorData.put("eventType","onError");
                rewardErrorData.put("errorCode",code);
                rewardErrorData.put("errorMsg",message);
                detailData(RewardVideoAdcallback,false,rewardErrorData);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd mTTRewardVideoAd) {
                // The parameter shadows the field, so the field is written through the qualified
                // outer this.
                CSJADModule.this.mTTRewardVideoAd = mTTRewardVideoAd;
                JSONObject rewardDetailData = new JSONObject();
                rewardDetailData.put("adType","reward");
                rewardDetailData.put("eventType","onRewardVideoAdLoad");
                detailData(RewardVideoAdcallback,false,rewardDetailData);
                Log.i(TAG,"reward 展示加载的广告");
            }

            @Override
            public void onRewardVideoCached() {
                Log.e("##### 激励视频广告","reward cached success" );
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                Log.e("##### 激励视频广告","reward cached success 2" );
                // Assigning here as well as on load means a cache callback can set the ad even
                // when the load callback was not used; the identity check in showRewardVideoAd
                // still blocks a second display of the same object.
                CSJADModule.this.mTTRewardVideoAd = ttRewardVideoAd;
            }
        };

        mRewardVideoAdInteractionListener =  new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                // Reads eCPM data from the ad currently held in the field; if a newer load has
                // replaced the field since the show, the data comes from that newer ad.
                MediationAdEcpmInfo showEcpm = mTTRewardVideoAd.getMediationManager().getShowEcpm();
                JSONObject rewardData = new JSONObject();
                rewardData.put("adType","reward");
                rewardData.put("eventType","onAdShow");
                rewardData.put("Ecpm",showEcpm.getEcpm());
                rewardData.put("sdkName",showEcpm.getSdkName());
                rewardData.put("slotId",showEcpm.getSlotId());
                detailData(RewardVideoAdcallback,false,rewardData);
            }

            @Override
            public void onAdVideoBarClick() {
                JSONObject rewardData = new JSONObject();
                rewardData.put("adType","reward");
                rewardData.put("eventType","onAdVideoBarClick");
                detailData(RewardVideoAdcallback,false,rewardData);
            }

            @Override
            public void onAdClose() {
                MediationAdEcpmInfo showEcpm = mTTRewardVideoAd.getMediationManager().getShowEcpm();
                JSONObject rewardData = new JSONObject();
                rewardData.put("adType","reward");
                rewardData.put("eventType","onAdClose");
                rewardData.put("sdkName",showEcpm.getSdkName());
                rewardData.put("requestId",showEcpm.getRequestId());
                rewardData.put("slotId",showEcpm.getSlotId());
                detailData(RewardVideoAdcallback,false,rewardData);
            }

            @Override
            public void onVideoComplete() {
                JSONObject rewardData = new JSONObject();
                rewardData.put("adType","reward");
                rewardData.put("eventType","onVideoComplete");
                detailData(RewardVideoAdcallback,false,rewardData);
            }

            @Override
            public void onVideoError() {
                JSONObject rewardData = new JSONObject();
                rewardData.put("adType","reward");
                rewardData.put("eventType","onVideoError");
                detailData(RewardVideoAdcallback,false,rewardData);
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String error) {
                Log.i("#####","reward onRewardVerify");
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                // The event combines eCPM details from the mediation manager with values the SDK
                // passes in the extraInfo Bundle.
                MediationAdEcpmInfo showEcpm = mTTRewardVideoAd.getMediationManager().getShowEcpm();
                JSONObject rewardData = new JSONObject();
                rewardData.put("adType","reward");
                rewardData.put("eventType","onRewardArrived");
                rewardData.put("Ecpm",showEcpm.getEcpm());
                rewardData.put("sdkName",showEcpm.getSdkName());
                rewardData.put("requestId",showEcpm.getRequestId());
                rewardData.put("transId",extraInfo.getString("transId"));
                rewardData.put("slotId",showEcpm.getSlotId());
                rewardData.put("isGromoreServerSideVerify",extraInfo.getBoolean("isGroMoreServerSideVerify"));
                rewardData.put("isRewardValid",isRewardValid);
                // Bundle.get returns null for a missing key, so the casts let errorCode and
                // errorMsg be stored as null in that case.
                rewardData.put("errorCode",(Integer)extraInfo.get("errorCode"));
                rewardData.put("errorMsg",(String)extraInfo.get("errorMsg"));

                detailData(RewardVideoAdcallback,false,rewardData);
            }

            @Override
            public void onSkippedVideo() {
                JSONObject rewardData = new JSONObject();
                rewardData.put("adType","reward");
                rewardData.put("eventType","onSkippedVideo");
                detailData(RewardVideoAdcallback,false,rewardData);
            }

        };
    }


    /**
     * 全屏广告
     *
     */
    public JSCallback FullScreenAdcallback;
    /**
     * Code id used for a fresh full-screen load when no queued ad matches the current position.
     */
    public static String FullScreenAdId = "";
    /**
     * Static position used by loadFullScreenAd and showFullScreenAd to pick a queued entry; the
     * latest FullScreenAd call sets it.
     */
    public static int fullScreenAdPositionCoding = 0;
    /**
     * Thread-safe queue of {"id", "ad", "positionCoding", "sign"} entries;
     * hasPreloadedFullScreenAd is checked before each offer, so each position has at most one
     * entry.
     */
    private static final Queue<JSONObject> preloadedFullScreenAdQueue = new ConcurrentLinkedQueue<>();
    private static int preloadFullScreenAdRetryCount = 0;
    /**
     * The ad the next showFullScreenAd will display. The queue, the load callback or the cache
     * callback sets it.
     */
    private TTFullScreenVideoAd mTTFullScreenVideoAd;
    /**
     * The last shown full-screen ad, compared by identity to refuse showing it again.
     */
    private TTFullScreenVideoAd mShownFullScreenVideoAd;
    private TTAdNative.FullScreenVideoAdListener mFullScreenListener;
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener mFullScreenAdInteractionListener;

    @JSMethod(uiThread = false)
    public void FullScreenAd(String FullScreenAdId, int fullScreenAdPositionCoding,JSCallback FullScreenAdcallback) {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        this.FullScreenAdcallback = FullScreenAdcallback;
        this.FullScreenAdId = FullScreenAdId;
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        this.fullScreenAdPositionCoding = fullScreenAdPositionCoding;
        loadFullScreenAd();
    }

    @JSMethod(uiThread = false)
    public void preLoadFullScreenVideoAd(final String id, String sign, final int positionCoding ) {
        if(hasPreloadedFullScreenAd(positionCoding)){
            Log.i(TAG, positionCoding+"已有预加载 adId = "+id);
            return;
        }
        Log.i(TAG, positionCoding+"开始预加载 adId = "+id);
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        TTAdNative  mTTAdNative = TTAdManagerHolder.get().createAdNative(Mainactivity);
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "preLoad FullScreen onError code = "+code+" msg = "+message);
                // The counter goes up on every failure, even when the position is already filled
                // and no retry is scheduled. Trace: three failures bring it to 3, and the fourth
                // logs the stop and resets it to 0.
                if (preloadFullScreenAdRetryCount < MAX_RETRY_COUNT) {
                    preloadFullScreenAdRetryCount++;
                    Log.d(TAG, "full 准备第" + preloadFullScreenAdRetryCount + "重试，5秒后执行..." + id);
                    if(!hasPreloadedFullScreenAd(positionCoding)){
                        // The retry is posted only while the position is still empty; the
                        // re-entered method checks the position again before loading.
                        new Handler().postDelayed(() -> {
                            preLoadFullScreenVideoAd(id, sign, positionCoding);
                        }, 5000);
                    }
                } else {
                    Log.e(TAG, "full 已达到最大重试次数(" + MAX_RETRY_COUNT + ")，停止重试");
                    preloadFullScreenAdRetryCount = 0;
                }
            }
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd mTTFullScreenVideoAd) {
                Log.i(TAG, "preLoad fullScreen success");
                preloadFullScreenAdRetryCount = 0;
                // The entry holds the loaded ad with the id, position and sign needed to find it
                // and read it later.
                JSONObject errorData  = new JSONObject();
                errorData.put("id",id);
                errorData.put("ad",mTTFullScreenVideoAd);
                errorData.put("positionCoding", positionCoding);
                errorData.put("sign", sign);
                // If another load filled this position first, the new ad is discarded.
                if (!hasPreloadedFullScreenAd(positionCoding)) {
                    preloadedFullScreenAdQueue.offer(errorData);
                }
                Log.i(TAG, "queueSize="+preloadedFullScreenAdQueue.size());
            }

            // Both cache callbacks are empty: the entry is queued when the ad loads.
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }
            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }

    /**
     * Like loadRewardVideoAd: it rebuilds the listeners first, then either reports a queued ad for
     * the current position as ready or starts a fresh load whose result lands in
     * mTTFullScreenVideoAd.
     */
    private void loadFullScreenAd() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(FullScreenAdId)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        TTAdNative  mTTAdNative = TTAdManagerHolder.get().createAdNative(Mainactivity);
        initFullScreenListeners();

        if (!preloadedFullScreenAdQueue.isEmpty()&& hasPreloadedFullScreenAd(fullScreenAdPositionCoding)) {
            Log.i(TAG, "展示预加载好的广告");
            JSONObject rewardDetailData = new JSONObject();
            rewardDetailData.put("adType","fullscreen");
            rewardDetailData.put("eventType","onFullScreenVideoAdLoad");
            // The true flag only selects the full-screen log tag inside detailData.
            detailData(FullScreenAdcallback,true,rewardDetailData);
        } else {
            Log.i(TAG, "fullscreen 加载广告");
            mTTAdNative.loadFullScreenVideoAd(adSlot, mFullScreenListener);
        }

    }



    @JSMethod(uiThread = false)
    public boolean hasPreloadedFullScreenAd(int positionCoding) {
        if (preloadedFullScreenAdQueue.isEmpty()) {
            return false;
        }

        //遍历队列
        for (JSONObject eventData : preloadedFullScreenAdQueue) {
            if (eventData.getIntValue("positionCoding") == positionCoding) {
                return true;
            }
        }
        return false;
    }

    @JSMethod(uiThread = false)
    public String getPreloadedFullScreenAdSign(int positionCoding) {
        //遍历队列
        for (JSONObject eventData : preloadedFullScreenAdQueue) {
            if (eventData.getIntValue("positionCoding") == positionCoding) {
                Log.i(TAG, "sing= "+eventData.getString("sign"));
                return eventData.getString("sign");
            }
        }
        return "";
    }

    @JSMethod(uiThread = true)
    public void showFullScreenAd() {
        // Queued entries are matched here by positionCoding, as loadFullScreenAd decides, so a
        // ready event sent for a queued position is followed by that queued ad.
        if (!preloadedFullScreenAdQueue.isEmpty()) {
            Iterator<JSONObject> iterator = preloadedFullScreenAdQueue.iterator();
            while (iterator.hasNext()) {
                JSONObject eventData = iterator.next();
                // Every match is removed and the loop continues, so with duplicates the last
                // matching entry in queue order becomes the ad to show.
                if (eventData.getIntValue("positionCoding") == fullScreenAdPositionCoding) {
                    // 获取最新的广告数据
                    mTTFullScreenVideoAd = eventData.getObject("ad", TTFullScreenVideoAd.class);
                    // 找到匹配的元素，安全删除
                    iterator.remove();
                    Log.i(TAG, "fullScreen 展示预加载好的广告");
                }
            }
        }

        // Returns without showing when nothing was taken or loaded, or when the held ad is the one
        // already shown.
        if (mTTFullScreenVideoAd == null || mTTFullScreenVideoAd == mShownFullScreenVideoAd) {
            Log.i("#####", "请先加载广告或等待广告加载完毕后再调用show方法");
            return;
        }
        // The interaction listener comes from the last initFullScreenListeners run, so
        // FullScreenAd must have run on this instance for events to reach JS.
        this.mTTFullScreenVideoAd.setFullScreenVideoAdInteractionListener(mFullScreenAdInteractionListener);
        this.mTTFullScreenVideoAd.showFullScreenVideoAd(Mainactivity);
        mShownFullScreenVideoAd = mTTFullScreenVideoAd;

    }
    /**
     * The listeners read the instance fields at callback time, not values captured when they were
     * built.
     */
    private void initFullScreenListeners() {
        mFullScreenListener =  new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                JSONObject rewardErrorData = new JSONObject();
                rewardErrorData.put("adType","fullscreen");
                rewardErrorData.put("eventType","onError");
                rewardErrorData.put("errorCode",code);
                rewardErrorData.put("errorMsg",message);
                detailData(FullScreenAdcallback,true,rewardErrorData);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd mTTFullScreenVideoAd) {
                // The parameter shadows the field, so the field is assigned through the qualified
                // outer this.
                CSJADModule.this.mTTFullScreenVideoAd = mTTFullScreenVideoAd;
                JSONObject rewardDetailData = new JSONObject();
                rewardDetailData.put("adType","fullscreen");
                rewardDetailData.put("eventType","onFullScreenVideoAdLoad");
                detailData(FullScreenAdcallback,true,rewardDetailData);
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.e("##### 插全屏广告","reward cached success" );
            }
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.e("##### 插全屏广告","reward cached success2" );
                // A cache callback can also set the ad to show; the identity check in
                // showFullScreenAd stops the same object from being shown twice.
                CSJADModule.this.mTTFullScreenVideoAd = ttFullScreenVideoAd;
            }
        };

        mFullScreenAdInteractionListener =  new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                // eCPM details come from whatever ad the field holds when the SDK reports the
                // show.
                MediationAdEcpmInfo showEcpm = mTTFullScreenVideoAd.getMediationManager().getShowEcpm();
                JSONObject rewardData = new JSONObject();
                rewardData.put("adType","fullscreen");
                rewardData.put("eventType","onAdShow");
                rewardData.put("Ecpm",showEcpm.getEcpm());
                rewardData.put("sdkName",showEcpm.getSdkName());
                rewardData.put("slotId",showEcpm.getSlotId());
                detailData(FullScreenAdcallback,true,rewardData);
            }

            @Override
            public void onAdVideoBarClick() {
                JSONObject rewardData = new JSONObject();
                rewardData.put("adType","fullscreen");
                rewardData.put("eventType","onAdVideoBarClick");
                detailData(FullScreenAdcallback,true,rewardData);
            }

            @Override
            public void onAdClose() {
                MediationAdEcpmInfo showEcpm = mTTFullScreenVideoAd.getMediationManager().getShowEcpm();
                JSONObject rewardData = new JSONObject();
                rewardData.put("adType","fullscreen");
                rewardData.put("eventType","onAdClose");
                rewardData.put("Ecpm",showEcpm.getEcpm());
                rewardData.put("sdkName",showEcpm.getSdkName());
                rewardData.put("requestId",showEcpm.getRequestId());
                rewardData.put("slotId",showEcpm.getSlotId());
                detailData(FullScreenAdcallback,true,rewardData);
            }

            @Override
            public void onVideoComplete() {
                JSONObject rewardData = new JSONObject();
                rewardData.put("adType","fullscreen");
                rewardData.put("eventType","onVideoComplete");
                detailData(FullScreenAdcallback,true,rewardData);
            }

            @Override
            public void onSkippedVideo() {
                JSONObject rewardData = new JSONObject();
                rewardData.put("adType","fullscreen");
                rewardData.put("eventType","onSkippedVideo");
                detailData(FullScreenAdcallback,true,rewardData);
            }
        };
    }


    /**
     * Sends one event object to JS. With a null callback the event is dropped without logging.
     * invokeAndKeepAlive keeps the JS callback usable, so one callback receives the whole sequence
     * of load, show, click and close events.
     */
    private void detailData(JSCallback adcallback,boolean isFullScreen,JSONObject data){
        if (adcallback != null){
            Log.e("##### "+(isFullScreen?"插全屏广告":"激励视频广告"),data.toJSONString()+" ");
            adcallback.invokeAndKeepAlive(data);
        }
    }
    /**
     * log
     */
    @JSMethod(uiThread = true)
    public void log(String msg,String mess){
        Log.e("#####"+msg,mess);
    }

    @JSMethod(uiThread = false)
    public void preloadFeedAd(String id) {
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        preloadFeedAdConfig(id,Mainactivity);
    }

    /**
     * A plain LinkedList of {"id", "ad"} entries, with at most one entry per code id.
     */
    public static final Queue<JSONObject> preloadedFeedAdQueue = new LinkedList<>();
    private static int preloadFeedAdRetryCount = 0;
    /**
     * Requests one feed ad. The express view uses the full screen width in dp with a height of 0;
     * the image size is the screen width in pixels by 340 dp converted to pixels.
     */
    public static void preloadFeedAdConfig(String id, Activity mainactivity) {

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setExpressViewAcceptedSize(UIUtils.getScreenWidthDp(mainactivity), 0)
                .setImageAcceptedSize(UIUtils.getScreenWidthInPx(mainactivity), UIUtils.dp2px(mainactivity, 340))
                .setAdCount(1)
                .build();

        // The ad loader is created from the application context rather than from the activity
        // passed in.
        TTAdManagerHolder.get().createAdNative(mainactivity.getApplicationContext()).loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "preLoad Feed onError code = "+code+" msg = "+message);
                // Retries only while no feed ad for this id is queued. The counter is shared by
                // all feed ids and stops after three retries.
                if (!containsAdFromQueueById(preloadedFeedAdQueue,id)) {
                    if (preloadFeedAdRetryCount < MAX_RETRY_COUNT) {
                        preloadFeedAdRetryCount++;
                        Log.d(TAG, "Feed 准备第" + preloadFeedAdRetryCount + "重试，5秒后执行..."+ id);
                        new Handler().postDelayed(() -> {
                            preloadFeedAdConfig(id, mainactivity);
                        }, 5000);
                    } else {
                        Log.e(TAG, "Feed 已达到最大重试次数(" + MAX_RETRY_COUNT + ")，停止重试");
                        preloadFeedAdRetryCount = 0;
                    }
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // The counter is reset before the empty-list check, so an empty result also clears
                // the count of earlier failures.
                preloadFeedAdRetryCount = 0;
                if (ads.isEmpty()) {
                    Log.e("##### 信息流广告", "preload feed success, but list is null");
                    return;
                }
                Log.i(TAG, "preLoad feed success");
                JSONObject data  = new JSONObject();
                data.put("id",id);
                // Only the first ad of the list is queued; setAdCount(1) asks for one.
                data.put("ad",ads.get(0));
                if (!containsAdFromQueueById(preloadedFeedAdQueue,id)) {
                    preloadedFeedAdQueue.offer(data);
                }
                Log.i(TAG, "queueSize="+preloadedFeedAdQueue.size());
            }
        });
    }

    @JSMethod(uiThread = false)
    public void preloadBannerAd(String id) {
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        preloadBannerAdConfig(id,Mainactivity);
    }
    /**
     * A plain LinkedList of {"id", "ad"} banner entries, with at most one entry per code id.
     */
    public static final Queue<JSONObject> preloadBannerAdQueue = new LinkedList<>();
    private static int preloadBannerAdRetryCount = 0;
    public static void preloadBannerAdConfig(String id, Activity activity) {
        String codeId = id;
        // The slot requests a 320×150 dp image converted to pixels and, unlike the other preloads,
        // sets no preload load type.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)//广告位id
                .setImageAcceptedSize(UIUtils.dp2px(activity, 320), UIUtils.dp2px(activity, 150))
                .build();
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);

        // When the loader is null, nothing is requested and no retry is scheduled.
        if (mTTAdNative != null) {
            mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.d(TAG, "preLoad Banner onError code = "+code+" msg = "+message);
                    // Retries only while no banner for this id is queued; three retries at most,
                    // shared across all banner ids.
                    if (!containsAdFromQueueById(preloadBannerAdQueue,id)) {
                        if (preloadBannerAdRetryCount < MAX_RETRY_COUNT) {
                            preloadBannerAdRetryCount++;
                            Log.d(TAG, "Banner 准备第" + preloadBannerAdRetryCount + "重试，5秒后执行...");
                            new Handler().postDelayed(() -> {
                                preloadBannerAdConfig(id, activity);
                            }, 5000);
                        } else {
                            Log.e(TAG, "Banner 已达到最大重试次数(" + MAX_RETRY_COUNT + ")，停止重试");
                            preloadBannerAdRetryCount = 0;

                        }
                    }
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // An empty or null list queues nothing and returns before the retry counter
                    // is reset below.
                    if (ads == null || ads.isEmpty()) {
                        Log.d("#####", "banner load success, but list is null");
                        return;
                    }
                    preloadBannerAdRetryCount = 0;
                    // banner 广告请保存实例
                    Log.d("#####", "banner load success");
                    JSONObject data  = new JSONObject();
                    data.put("id",id);
                    // Only the first express ad of the list is kept.
                    data.put("ad",ads.get(0));
                    if (!containsAdFromQueueById(preloadBannerAdQueue,id)) {
                        preloadBannerAdQueue.offer(data);
                    }
                    Log.i(TAG, "queueSize="+preloadBannerAdQueue.size());
                }
            });
        }
    }


    /**
     * 清空所有预加载广告队列和重试计数
     */
    @JSMethod(uiThread = false)
    public void clearAllPreloadedAdQueues() {
        // 清空所有预加载广告队列
        preloadSplashAdQueue.clear();
        // Clearing does not cancel retries already posted to a Handler, so a pending retry can
        // refill a queue afterwards. The per-instance current and shown ads are untouched, so a
        // directly loaded ad can still be shown.
        preloadedRewardAdQueue.clear();
        preloadedFullScreenAdQueue.clear();
        preloadedFeedAdQueue.clear();
        preloadBannerAdQueue.clear();
        
        // 重置所有重试计数
        resetAllRetryCounts();

        Log.i(TAG, "所有广告预加载队列已清空完成");
    }

    /**
     * Resetting every counter to zero gives each ad type a fresh three retries on its next
     * failure.
     */
    private void resetAllRetryCounts() {
        preloadSplashAdRetryCount = 0;
        preloadRewardAdRetryCount = 0;
        preloadFullScreenAdRetryCount = 0;
        preloadFeedAdRetryCount = 0;
        preloadBannerAdRetryCount = 0;

        Log.i(TAG, "所有广告类型的重试计数已重置为0");
    }
    }
