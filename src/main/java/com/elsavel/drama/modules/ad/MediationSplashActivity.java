/*
 * Shows one full-screen splash ad and relays its lifecycle as small JSON events tagged adType
 * "splash" to the callback held in AdManager.SplashAdcallback. onCreate inflates the layout and
 * calls loadAndShowSplashAd. That method builds both listeners first. It then either takes a
 * matching ad out of the shared AdManager.preloadSplashAdQueue or requests a new one with a 5000
 * ms timeout. Both paths store the ad in mCsjSplashAd and put its view into mSplashContainer;
 * onSplashAdShow reads that field for eCPM data and onDestroy releases it. Load failure, render
 * failure and every close call finish(), so the activity lasts for one ad.
 */
package com.elsavel.drama.modules.ad;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.elsavel.drama.R;
import com.elsavel.drama.core.modules.ModuleCallback;

import java.util.Iterator;
import java.util.Queue;

/**
 * Full-screen activity for the splash ad. It uses a preloaded ad when one matches
 * AdManager.SplashAdId and otherwise loads one, reporting events through
 * AdManager.SplashAdcallback.
 */
public class MediationSplashActivity extends Activity {
    //开屏广告加载发起的回调
    private TTAdNative.CSJSplashAdListener mCSJSplashAdListener;
    //开屏广告展示的生命周期的回调
    private CSJSplashAd.SplashAdListener mCSJSplashInteractionListener;
    /**
     * The ad now on screen. Both paths set it before its view is added. It stays null if no ad
     * arrives before the activity finishes, which onDestroy checks.
     */
    private CSJSplashAd mCsjSplashAd;

    /**
     * Host for the ad view. It is emptied before each add, so only one splash view is ever inside
     * it.
     */
    private FrameLayout mSplashContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mediation_activity_splash);
        // Must be looked up before loadAndShowSplashAd, because the preloaded path adds the view
        // synchronously during onCreate.
        mSplashContainer = findViewById(R.id.fl_content);


        loadAndShowSplashAd();
    }


    private void loadAndShowSplashAd() {
        // The slot asks for a creative the size of the whole screen in pixels. Only the fresh-load
        // branch passes it to the SDK, though it is built on both paths.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdManager.SplashAdId)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setImageAcceptedSize(UIUtils.getScreenWidthInPx(this),
                        UIUtils.getScreenHeightInPx(this))
                .build();
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        // Must run before either branch. The preloaded branch attaches
        // mCSJSplashInteractionListener at once, and the load branch hands mCSJSplashAdListener to
        // the SDK; both would still be null without this call.
        initListeners();
        // The preloaded path shows the ad immediately and reports onSplashRenderSuccess, so JS
        // sees the same event as after a fresh load.
        if (!AdManager.preloadSplashAdQueue.isEmpty() &&
                containsAdFromQueueById(AdManager.preloadSplashAdQueue, AdManager.SplashAdId)) {
            Log.i("##### 开屏广告", "展示预加载好的广告");
            // The queue is scanned a second time to find and take out the entry. Each entry is a
            // JSON object with the code id under "id" and the CSJSplashAd under "ad".
            Iterator<JSONObject> iterator = AdManager.preloadSplashAdQueue.iterator();
            while (iterator.hasNext()) {
                JSONObject jsonObject = iterator.next();
                if (jsonObject.getString("id").equals(AdManager.SplashAdId)) {
                    mCsjSplashAd = jsonObject.getObject("ad", CSJSplashAd.class);
                    // The interaction listener is attached before the view goes on screen so show,
                    // click and close events are reported.
                    mCsjSplashAd.setSplashAdListener(mCSJSplashInteractionListener);
                    View splashView = mCsjSplashAd.getSplashView();
                    // Detaches the view from any parent it still has. A view that already has a
                    // parent cannot be added to another ViewGroup.
                    UIUtils.removeFromParent(splashView);
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(splashView);
                    // Taking the entry out of the shared queue keeps the same preloaded ad from
                    // being shown a second time.
                    iterator.remove();

                    JSONObject jsonData = new JSONObject();
                    jsonData.put("adType", "splash");
                    jsonData.put("eventType", "onSplashRenderSuccess");
                    detailData(AdManager.SplashAdcallback, jsonData);
                    // Only the first matching entry is consumed; any others stay queued.
                    break; // Exit after removing the first matching item
                }
            }
        } else {
            // With no queued ad for this id, a new request goes through mCSJSplashAdListener, and
            // the view appears only when onSplashRenderSuccess fires.
            Log.i("##### 开屏广告", "展示加载的广告");
            // 加载超时时间 5000ms
            mTTAdNative.loadSplashAd(adSlot, mCSJSplashAdListener, 5000);
        }
    }

    private void initListeners() {
        // 开屏广告加载回调
        mCSJSplashAdListener = new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                Log.e("##### 开屏广告", "onSplashRenderSuccess");
                // Same steps as the preloaded branch: keep the ad, attach the interaction listener
                // before showing, then swap the view into the emptied container.
                mCsjSplashAd = csjSplashAd;
                mCsjSplashAd.setSplashAdListener(mCSJSplashInteractionListener);
                View splashView = csjSplashAd.getSplashView();
                UIUtils.removeFromParent(splashView);
                mSplashContainer.removeAllViews();
                mSplashContainer.addView(splashView);

                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "splash");
                jsonData.put("eventType", "onSplashRenderSuccess");
                detailData(AdManager.SplashAdcallback, jsonData);

            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                // Load success is only reported; nothing is displayed until render success.
                Log.e("##### 开屏广告", "onSplashLoadSuccess");
                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "splash");
                jsonData.put("eventType", "onSplashLoadSuccess");
                detailData(AdManager.SplashAdcallback, jsonData);
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                Log.e("##### 开屏广告", "onSplashLoadFail, errCode: " + csjAdError.getCode() + ", errMsg: " + csjAdError.getMsg());

                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "splash");
                jsonData.put("eventType", "onSplashLoadFail");

                // The SDK's code and message are copied into the event so the receiver can tell
                // failures apart.
                jsonData.put("errorCode", csjAdError.getCode());
                jsonData.put("errorMsg", csjAdError.getMsg());

                detailData(AdManager.SplashAdcallback, jsonData);
                // A load failure ends the activity, as does a render failure.
                finish();
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                Log.e("##### 开屏广告", "onSplashRenderFail, errCode: " + csjAdError.getCode() + ", errMsg: " + csjAdError.getMsg());

                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "splash");
                jsonData.put("eventType", "onSplashRenderFail");

                jsonData.put("errorCode", csjAdError.getCode());
                jsonData.put("errorMsg", csjAdError.getMsg());
                detailData(AdManager.SplashAdcallback, jsonData);
                finish();

            }
        };

        // 开屏广告展示回调+交互监听
        mCSJSplashInteractionListener = new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                Log.e("##### 开屏广告", "onSplashAdShow");


                /**获取SDK中 返回广告的 ECPM 优选价格*/
                MediationAdEcpmInfo csjSplashAdab = mCsjSplashAd.getMediationManager().getShowEcpm();

                // The show event carries eCPM, SDK name, request id and slot id. They are read
                // from mCsjSplashAd's mediation manager when the show callback fires, and that
                // field was set on both paths before the view was added.
                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "splash");
                jsonData.put("eventType", "onSplashAdShow");
                jsonData.put("Ecpm", csjSplashAdab.getEcpm());
                jsonData.put("sdkName", csjSplashAdab.getSdkName());
                jsonData.put("requestId", csjSplashAdab.getRequestId());
                jsonData.put("slotId", csjSplashAdab.getSlotId());

                detailData(AdManager.SplashAdcallback, jsonData);
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                Log.e("##### 开屏广告", "onSplashAdClick");
                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "splash");
                jsonData.put("eventType", "onSplashAdClick");
                detailData(AdManager.SplashAdcallback, jsonData);

            }

            /**
             * closeCode为1代表开屏广告点击跳过，closeCode为2代表开屏广告倒计时结束，closeCode为3代表点击跳转，closeCode为4代表视频类广告播放完成
             */
            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeCode) {
                Log.e("##### 开屏广告", "onSplashAdClose");
                // Every close sends one onSplashAdClose event, with closeType added for codes 1 to
                // 4.
                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "splash");
                jsonData.put("eventType", "onSplashAdClose");
                if (closeCode == 1) {
                    Log.e("##### 开屏广告", "开屏广告点击跳过");
                    jsonData.put("closeType", "CLICK_SKIP");
                } else if (closeCode == 2) {
                    Log.e("##### 开屏广告", "开屏广告倒计时结束");
                    jsonData.put("closeType", "COUNT_DOWN_OVER");
                } else if (closeCode == 3) {
                    Log.e("##### 开屏广告", "点击跳转");
                    jsonData.put("closeType", "CLICK_JUMP");
                } else if (closeCode == 4) {
                    Log.e("##### 开屏广告", "视频类广告播放完成");
                    jsonData.put("closeType", "VIDEO_PLAYER_COMPLETE");
                }
                detailData(AdManager.SplashAdcallback, jsonData);
                // Any close ends the activity. For codes other than 1–4, the event is sent without
                // closeType.
                finish();
            }
        };
    }


    /**
     * invoke hands every event of the sequence to the one callback. With a null callback, events
     * are only dropped.
     */
    private void detailData(ModuleCallback callback, JSONObject data) {
        if (callback != null) {
            // The payload is logged only when it is actually delivered.
            Log.e("##### 开屏广告", data.toJSONString() + " ");
            callback.invoke(data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad is released only if one was assigned and it has a mediation manager.
        if (mCsjSplashAd != null && mCsjSplashAd.getMediationManager() != null) {
            mCsjSplashAd.getMediationManager().destroy();
        }
    }


    public void preloadSplashAd(String id) {
        // Hands the id and this activity, as context, to AdManager.loadSplashAdConfig; the
        // activity's own display flow does not depend on it.
        AdManager.loadSplashAdConfig(id, this);
    }

    /**
     * An empty queue yields false because the loop body never runs.
     */
    private boolean containsAdFromQueueById(Queue<JSONObject> queue, String targetId) {
        // Each queued entry must have a non-null "id", since equals is called on it; the first
        // match returns true.
        for (JSONObject jsonObject : queue) {
            String id = jsonObject.getString("id");
            if (id.equals(targetId)) {
                return true;
            }
        }
        return false;
    }
}
