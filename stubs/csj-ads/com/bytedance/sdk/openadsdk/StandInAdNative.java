// Stand-in for the CSJ ad SDK: TTAdNative answering every load on the main looper with
// placeholder ads, or with the listener's error method (see StandIn.checkRequest).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers each load on a later main-looper turn. A refused request goes to the listener's error
 * method. Otherwise the success callbacks fire back to back, with no rendering or caching wait
 * between them. List loads build getAdCount placeholder ads, so between 1 and 3.
 */
final class StandInAdNative implements TTAdNative {
    private final Context context;

    StandInAdNative(Context context) {
        this.context = context;
    }

    private Context ctx() {
        return context != null ? context : TTAdSdk.getContext();
    }

    @Override
    public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
        // The timeout argument is ignored here, unlike the SDK, where it bounds how long a splash
        // load may take.
        StandIn.post(() -> {
            CSJAdError error = StandIn.checkRequest(adSlot);
            if (error != null) {
                StandIn.log("splash load fail " + error);
                listener.onSplashLoadFail(error);
                return;
            }
            StandInSplashAd ad = new StandInSplashAd(ctx(), adSlot);
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        StandIn.post(() -> {
            CSJAdError error = StandIn.checkRequest(adSlot);
            if (error != null) {
                StandIn.log("reward load fail " + error);
                listener.onError(error.getCode(), error.getMsg());
                return;
            }
            StandInRewardVideoAd ad = new StandInRewardVideoAd(adSlot);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        StandIn.post(() -> {
            CSJAdError error = StandIn.checkRequest(adSlot);
            if (error != null) {
                StandIn.log("fullscreen load fail " + error);
                listener.onError(error.getCode(), error.getMsg());
                return;
            }
            StandInFullScreenVideoAd ad = new StandInFullScreenVideoAd(adSlot);
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    @Override
    public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
        StandIn.post(() -> {
            CSJAdError error = StandIn.checkRequest(adSlot);
            if (error != null) {
                listener.onError(error.getCode(), error.getMsg());
                return;
            }
            List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < adSlot.getAdCount(); i++) {
                ads.add(new StandInFeedAd(ctx(), adSlot, false));
            }
            listener.onFeedAdLoad(ads);
        });
    }

    @Override
    public void loadDrawFeedAd(AdSlot adSlot, DrawFeedAdListener listener) {
        StandIn.post(() -> {
            CSJAdError error = StandIn.checkRequest(adSlot);
            if (error != null) {
                listener.onError(error.getCode(), error.getMsg());
                return;
            }
            List<TTDrawFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < adSlot.getAdCount(); i++) {
                ads.add(new StandInFeedAd(ctx(), adSlot, true));
            }
            listener.onDrawFeedAdLoad(ads);
        });
    }

    @Override
    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress(adSlot, listener, "native");
    }

    @Override
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress(adSlot, listener, "banner");
    }

    private void loadExpress(AdSlot adSlot, NativeExpressAdListener listener, String kind) {
        StandIn.post(() -> {
            CSJAdError error = StandIn.checkRequest(adSlot);
            if (error != null) {
                listener.onError(error.getCode(), error.getMsg());
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < adSlot.getAdCount(); i++) {
                ads.add(new StandInExpressAd(ctx(), adSlot, kind));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }
}
