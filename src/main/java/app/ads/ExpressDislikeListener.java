/*
 * Handles a dislike choice on a native express ad by reporting onAdClosed, clearing the ad
 * container, destroying the ad and notifying the controller's listener.
 */
package app.ads;

import com.bytedance.sdk.openadsdk.TTAdDislike;

import util.DialogUtil;

public final class ExpressDislikeListener implements TTAdDislike.DislikeInteractionCallback {
    public final ExpressAdLoadListener loader;
    public ExpressDislikeListener(ExpressAdLoadListener loadListener) {
        loader = loadListener;
    }

    @Override
    public final void onCancel() {
    }
    @Override
    public final void onSelected(int position, String value, boolean enforce) {
        NativeAdController nativeAd = loader.nativeAd;
        // Reported first, while the ad still exists, since its show eCPM is read from it.
        DialogUtil.reportEvent("onAdClosed", nativeAd.adSlotId, nativeAd.expressAd.getMediationManager().getShowEcpm(), null);
        if(nativeAd.adContainer != null){
            nativeAd.adContainer.removeAllViews();
        }
        if(nativeAd.expressAd != null){
            // Destroyed after its view is removed from the container.
            nativeAd.expressAd.destroy();
        }

        AdEventListener adEventListener = nativeAd.adEventListener;
        if(adEventListener == null){return;}
        adEventListener.notifyAdEvent("onAdClosed", null);
    }
    @Override
    public final void onShow() {
    }
}
