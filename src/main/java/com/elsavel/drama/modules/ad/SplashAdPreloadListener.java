/*
 * Receives splash ad results for one slot id, and only the render callbacks act. A successful
 * render resets the shared splash retry counter and queues the ad once per id. A failed render
 * reloads the slot through loadSplashAdConfig after two seconds, at most once in a row. Load
 * success and load failure do nothing.
 */
package com.elsavel.drama.modules.ad;

import static com.elsavel.drama.modules.ad.AdManager.containsAdInQueue;
import static com.elsavel.drama.modules.ad.AdManager.getPreloadSplashAdRetryCount;
import static com.elsavel.drama.modules.ad.AdManager.loadSplashAdConfig;
import static com.elsavel.drama.modules.ad.AdManager.preloadSplashAdQueue;
import static com.elsavel.drama.modules.ad.AdManager.setPreloadSplashAdRetryCount;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;

// 开屏广告预加载回调：渲染成功后放入预加载队列，渲染失败时重试一次
class SplashAdPreloadListener implements TTAdNative.CSJSplashAdListener {

    final String codeId;
    final Context context;

    public SplashAdPreloadListener(String codeId, Context context) {
        this.codeId = codeId;
        this.context = context;
    }

    //重新预加载开屏广告
    static void reloadSplashAd(
        Context app,
        String codeId
    ) {
        loadSplashAdConfig(codeId, app);
    }


    @Override
    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
        // Traced: counter 0 becomes 1 and a reload is posted on the main thread. If that render
        // also fails, 1 is not below 1, so the counter resets to 0 and no retry follows.
        if (!containsAdInQueue(preloadSplashAdQueue, codeId)
            && getPreloadSplashAdRetryCount() < 1) {

            setPreloadSplashAdRetryCount(getPreloadSplashAdRetryCount() + 1);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> reloadSplashAd(context, codeId), 2_000);
        } else {
            //计数重置
            setPreloadSplashAdRetryCount(0);
        }
    }

    @Override
    public void onSplashRenderSuccess(CSJSplashAd ad) {
        setPreloadSplashAdRetryCount(0);
        JSONObject adData = new JSONObject();
        adData.put("id", codeId);
        adData.put("ad", ad);
        // Queued only when no entry with this codeId exists, which keeps one splash ad per slot
        // id.
        if (!containsAdInQueue(preloadSplashAdQueue, codeId)) {
            preloadSplashAdQueue.offer(adData);
        }
    }

    @Override
    public void onSplashLoadSuccess(CSJSplashAd ad) {

    }

    @Override
    public void onSplashLoadFail(CSJAdError error) {

    }
}
