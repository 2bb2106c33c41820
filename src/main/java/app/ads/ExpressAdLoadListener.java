/*
 * Handles express ad load results for a NativeAdController: the first returned ad is stored on the
 * controller and wired to its interaction and dislike listeners before onAdLoaded is sent. Errors
 * and empty lists both end in onAdFailedToLoad.
 */
package app.ads;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import app.delegate.BindParentCallback;

import java.util.List;

public final class ExpressAdLoadListener implements TTAdNative.NativeExpressAdListener {
    public final NativeAdController nativeAd;

    public ExpressAdLoadListener(NativeAdController nativeAdController) {
        nativeAd = nativeAdController;
    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        Log.e("a", String.format("-------------------------- %1$s --------------------------",
                "tools error info start"));
        Log.e("a", String.format("回调方法名称 methodName =  %1$s", "onAdFailedToLoad"));
        // Error details are logged under tag "a" whether or not a listener exists.
        Log.e("a", String.format("error_code = %1$s error_message = %2$s", errorCode, errorMessage));
        Log.e("a", String.format("-------------------------- %1$s --------------------------",
                "tools error info end"));

        AdEventListener adEventListener = nativeAd.adEventListener;
        if(adEventListener == null){return;}
        adEventListener.notifyLoadEvent("onAdFailedToLoad", new BindParentCallback(errorCode, errorMessage));
    }

    @Override
    public final void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        NativeAdController nativeAd = this.nativeAd;
        if (ads != null && ads.size() > 0) {
            nativeAd.expressAd = (TTNativeExpressAd) ads.get(0);
            // Wiring happens before notifying, so a listener that shows the ad on onAdLoaded
            // already gets click, show and dislike callbacks.
            nativeAd.expressAd.setExpressInteractionListener(nativeAd.expressAdEventListener);
            // The dislike listener reaches the controller through this load listener's nativeAd
            // field.
            nativeAd.expressAd.setDislikeCallback(nativeAd.context, new ExpressDislikeListener(this));
            AdEventListener adEventListener = nativeAd.adEventListener;
            if(adEventListener == null){return;}
            adEventListener.notifyLoadEvent("onAdLoaded", null);
            // Returns early so a loaded ad never also triggers the empty-result failure below.
            return;
        }

        AdEventListener adEventListener = nativeAd.adEventListener;
        if(adEventListener == null){return;}
        adEventListener.notifyLoadEvent("onAdFailedToLoad", new BindParentCallback(-9999, "load失败，广告为空"));
    }
}
