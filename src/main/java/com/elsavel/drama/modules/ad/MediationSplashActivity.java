package com.elsavel.drama.modules.ad;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.elsavel.drama.core.modules.ModuleCallback;

import java.util.Iterator;
import java.util.Queue;

/**
 * 开屏广告页（由 {@link AdManager#SplashAd} 拉起）。
 * 有 AdManager.SplashAdId 对应的预加载广告时直接展示，否则现加载；
 * 所有事件通过 AdManager.SplashAdcallback 回传，广告关闭或加载失败时结束本页。
 */
public class MediationSplashActivity extends Activity {
    //开屏广告加载发起的回调
    private TTAdNative.CSJSplashAdListener mCSJSplashAdListener;
    //开屏广告展示的生命周期的回调
    private CSJSplashAd.SplashAdListener mCSJSplashInteractionListener;
    private CSJSplashAd mCsjSplashAd;

    private FrameLayout mSplashContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSplashContainer = new FrameLayout(this);
        setContentView(mSplashContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadAndShowSplashAd();
    }

    private void loadAndShowSplashAd() {
        String codeId = AdManager.SplashAdId;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setImageAcceptedSize(UIUtils.getScreenWidthInPx(this), UIUtils.getScreenHeightInPx(this))
                .build();
        initListeners();
        // 预加载队列里有本广告位的广告时直接展示，与现加载一样回传 onSplashRenderSuccess
        Queue<JSONObject> queue = AdManager.preloadSplashAdQueue;
        if (!queue.isEmpty() && AdManager.containsAdInQueue(queue, codeId)) {
            Log.i("##### 开屏广告", "展示预加载好的广告");
            Iterator<JSONObject> iterator = queue.iterator();
            while (iterator.hasNext()) {
                JSONObject item = iterator.next();
                if (codeId.equals(item.getString("id"))) {
                    iterator.remove();
                    showSplash(item.getObject("ad", CSJSplashAd.class));
                    break;
                }
            }
            return;
        }
        Log.i("##### 开屏广告", "展示加载的广告");
        TTAdNative adNative = TTAdManagerHolder.get().createAdNative(this);
        // 加载超时时间 5000ms
        adNative.loadSplashAd(adSlot, mCSJSplashAdListener, 5000);
    }

    /** 挂上交互监听后把开屏视图放进容器，视图上屏即开始展示与倒计时。 */
    private void showSplash(CSJSplashAd ad) {
        mCsjSplashAd = ad;
        mCsjSplashAd.setSplashAdListener(mCSJSplashInteractionListener);
        View splashView = ad.getSplashView();
        UIUtils.removeFromParent(splashView);
        mSplashContainer.removeAllViews();
        mSplashContainer.addView(splashView);

        JSONObject data = new JSONObject();
        data.put("adType", "splash");
        data.put("eventType", "onSplashRenderSuccess");
        detailData(AdManager.SplashAdcallback, data);
    }

    private void initListeners() {
        mCSJSplashAdListener = new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                showSplash(csjSplashAd);
            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                JSONObject data = new JSONObject();
                data.put("adType", "splash");
                data.put("eventType", "onSplashLoadSuccess");
                detailData(AdManager.SplashAdcallback, data);
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                JSONObject data = new JSONObject();
                data.put("adType", "splash");
                data.put("eventType", "onSplashLoadFail");
                data.put("errorCode", error.getCode());
                data.put("errorMsg", error.getMsg());
                detailData(AdManager.SplashAdcallback, data);
                // 加载失败结束本页；渲染失败只回传事件
                finish();
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError error) {
                JSONObject data = new JSONObject();
                data.put("adType", "splash");
                data.put("eventType", "onSplashRenderFail");
                data.put("errorCode", error.getCode());
                data.put("errorMsg", error.getMsg());
                detailData(AdManager.SplashAdcallback, data);
            }
        };

        mCSJSplashInteractionListener = new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                MediationAdEcpmInfo info = mCsjSplashAd.getMediationManager().getShowEcpm();
                JSONObject data = new JSONObject();
                data.put("adType", "splash");
                data.put("eventType", "onSplashAdShow");
                data.put("Ecpm", info.getEcpm());
                data.put("sdkName", info.getSdkName());
                data.put("requestId", info.getRequestId());
                data.put("slotId", info.getSlotId());
                detailData(AdManager.SplashAdcallback, data);
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                JSONObject data = new JSONObject();
                data.put("adType", "splash");
                data.put("eventType", "onSplashAdClick");
                detailData(AdManager.SplashAdcallback, data);
            }

            /**
             * closeCode 1 点击跳过，2 倒计时结束，3 点击跳转，4 视频播放完成；其他值不带 closeType。
             */
            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeCode) {
                JSONObject data = new JSONObject();
                data.put("adType", "splash");
                data.put("eventType", "onSplashAdClose");
                if (closeCode == 1) {
                    data.put("closeType", "CLICK_SKIP");
                } else if (closeCode == 2) {
                    data.put("closeType", "COUNT_DOWN_OVER");
                } else if (closeCode == 3) {
                    data.put("closeType", "CLICK_JUMP");
                } else if (closeCode == 4) {
                    data.put("closeType", "VIDEO_PLAYER_COMPLETE");
                }
                detailData(AdManager.SplashAdcallback, data);
                finish();
            }
        };
    }

    private void detailData(ModuleCallback callback, JSONObject data) {
        if (callback != null) {
            Log.e("##### 开屏广告", data.toJSONString());
            callback.invoke(data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCsjSplashAd != null && mCsjSplashAd.getMediationManager() != null) {
            mCsjSplashAd.getMediationManager().destroy();
        }
    }

    /** 预加载下一条开屏广告。 */
    public void preloadSplashAd(String id) {
        AdManager.loadSplashAdConfig(id, this);
    }
}
