/*
 * Receives banner preload results for one media id and activity. A non-empty load resets the
 * shared retry counter in AdManager and queues the first ad wrapped as {id, ad}, unless that id is
 * already queued. On error, if the id is not queued and the counter is 0, it schedules one reload
 * through preloadBannerAdConfig after two seconds; otherwise it resets the counter. The counter is
 * global, not kept per id.
 */
package com.elsavel.drama.modules.ad;

import static com.elsavel.drama.modules.ad.AdManager.containsAdInQueue;
import static com.elsavel.drama.modules.ad.AdManager.getPreloadBannerAdRetryCount;
import static com.elsavel.drama.modules.ad.AdManager.preloadBannerAdConfig;
import static com.elsavel.drama.modules.ad.AdManager.preloadBannerAdQueue;
import static com.elsavel.drama.modules.ad.AdManager.setPreloadBannerAdRetryCount;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

//Banner 广告预加载回调：加载成功后把第一个广告对象放入预加载队列，失败时重试一次
class BannerAdPreloadListener implements TTAdNative.NativeExpressAdListener {
    final String mediaId;
    final Activity activity;

    public BannerAdPreloadListener(String mediaId, Activity activity) {
        this.mediaId = mediaId;
        this.activity = activity;
    }

    static void reloadBannerAd(Activity ac, String mediaId) {
        preloadBannerAdConfig(mediaId, ac);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // This returns before touching the counter. A non-empty load resets it below; the give-up
        // branch of onError also sets it back to zero.
        if (ads == null || ads.isEmpty()) {
            return;
        }

        setPreloadBannerAdRetryCount(0);

        JSONObject adData = new JSONObject();
        adData.put("id", mediaId);
        adData.put("ad", ads.get(0));

        // 加到预加载队列
        if (!containsAdInQueue(preloadBannerAdQueue, mediaId)) {
            preloadBannerAdQueue.offer(adData);
        }
    }

    @Override
    public void onError(int code, String message) {
        // 重新加载 1 次广告（Banner）
        if (!containsAdInQueue(preloadBannerAdQueue, mediaId)
            && getPreloadBannerAdRetryCount() < 1) {

            // The counter goes from 0 to 1 before posting; a second error then sees 1 and takes
            // the reset branch, so each run of errors gets at most one reload.
            setPreloadBannerAdRetryCount(getPreloadBannerAdRetryCount() + 1);

            // A main-looper handler, so the reload runs on the UI thread whatever thread the error
            // came on.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> reloadBannerAd(this.activity, this.mediaId), 2_000);
        } else { //计数重置
            setPreloadBannerAdRetryCount(0);
        }
    }
}
