/*
 * Receives feed ad load results for one slot id. On success it resets the shared feed retry
 * counter and caches the first ad, unless the queue already holds that id. On error it reloads the
 * slot once through preloadFeedAdConfig after two seconds.
 */
package com.elsavel.drama.modules.ad;

import static com.elsavel.drama.modules.ad.AdManager.containsAdInQueue;
import static com.elsavel.drama.modules.ad.AdManager.getPreloadFeedAdRetryCount;
import static com.elsavel.drama.modules.ad.AdManager.preloadFeedAdConfig;
import static com.elsavel.drama.modules.ad.AdManager.preloadedFeedAdQueue;
import static com.elsavel.drama.modules.ad.AdManager.setPreloadFeedAdRetryCount;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.List;

//信息流广告预加载回调：加载成功后放入预加载队列，失败时重试一次
class FeedAdPreloadListener implements TTAdNative.FeedAdListener {
    final String mediaId;//广告位 ID
    final Activity activity;

    public FeedAdPreloadListener(String mediaId, Activity activity) {
        this.mediaId = mediaId;
        this.activity = activity;
    }

    static void reloadFeedAd(Activity act, String mediaId) {
        preloadFeedAdConfig(mediaId, act);
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> ads) {
        setPreloadFeedAdRetryCount(0); // 重置
        // Only ads.get(0) is kept; an empty list caches nothing.
        if (!ads.isEmpty()) {
            JSONObject adData = new JSONObject();
            adData.put("id", mediaId);
            adData.put("ad", ads.get(0));

            if (!containsAdInQueue(preloadedFeedAdQueue, mediaId)) {
                preloadedFeedAdQueue.offer(adData);
            }
        }
    }

    /**
     * Traced: the counter goes from 0 to 1 and a reload is posted for 2000 ms later. A second
     * failure finds 1, which is not below 1, and resets it to 0. All feed slot ids share the
     * counter.
     */
    @Override
    public void onError(int code, String message) {
        // 重新加载 1 次广告（信息流）
        if (!containsAdInQueue(preloadedFeedAdQueue, mediaId)
            && getPreloadFeedAdRetryCount() < 1) {

            setPreloadFeedAdRetryCount(getPreloadFeedAdRetryCount() + 1);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> reloadFeedAd(this.activity, this.mediaId), 2_000);
        } else { //计数重置
            setPreloadFeedAdRetryCount(0);
        }
    }
}
