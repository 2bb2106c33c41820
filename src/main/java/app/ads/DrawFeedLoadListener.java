/*
 * Receives draw feed load results for a VideoPlayListener, stores the loaded ad on it and relays
 * success or failure to its AdEventListener as load events. Errors are also logged under tag "a"
 * before being forwarded with their code and message.
 */
package app.ads;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;

import app.delegate.BindParentCallback;

import java.util.List;

public final class DrawFeedLoadListener implements TTAdNative.DrawFeedAdListener {
    public final VideoPlayListener owner;

    public DrawFeedLoadListener(VideoPlayListener videoPlayListener) {
        owner = videoPlayListener;
    }

    @Override
    public final void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
        VideoPlayListener videoPlayListener = owner;
        // Only the first ad is kept. A null or empty list leaves drawAd unchanged and, as in
        // ExpressAdLoadListener, reports onAdLoadFail with code -9999.
        if (ads != null && ads.size() > 0) {
            videoPlayListener.drawAd = (TTDrawFeedAd) ads.get(0);
        }
        //回调
        AdEventListener adEventListener = videoPlayListener.adEventListener;
        // Without a listener the ad is still stored above, so only the notification is lost.
        if(adEventListener == null){return;}
        if (ads == null || ads.size() == 0) {
            adEventListener.notifyLoadEvent("onAdLoadFail", new BindParentCallback(-9999, "load失败，广告为空"));
            return;
        }
        // Success carries no payload; the ad itself is read from the owner's drawAd field.
        adEventListener.notifyLoadEvent("onAdLoadSuccess", null);

    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        // Four log lines frame the method name and error between start and end markers.
        Log.e("a", String.format("-------------------------- %1$s --------------------------",
                "tools error info start"));
        Log.e("a", String.format("回调方法名称 methodName =  %1$s", "onAdLoadFail"));
        Log.e("a", String.format("error_code = %1$s error_message = %2$s", errorCode, errorMessage));
        Log.e("a", String.format("-------------------------- %1$s --------------------------",
                "tools error info end"));
        VideoPlayListener videoPlayListener = owner;
        AdEventListener adEventListener = videoPlayListener.adEventListener;
        if(adEventListener == null){return;}
        // Unlike the empty-list case, the SDK's own code and message are passed through.
        adEventListener.notifyLoadEvent("onAdLoadFail", new BindParentCallback(errorCode, errorMessage));
    }
}
