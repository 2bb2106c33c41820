/*
 * Forwards clicks and impressions of a NativeAdController's express ad to the event reporter and
 * then to the controller's AdEventListener; render callbacks are ignored.
 */
package app.ads;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import util.DialogUtil;

public final class ExpressAdEventListener implements TTNativeExpressAd.ExpressAdInteractionListener {
    public final NativeAdController nativeAd;
    public ExpressAdEventListener(NativeAdController nativeAdController) {
        nativeAd = nativeAdController;
    }
    @Override
    public final void onAdClicked(View view, int type) {
        NativeAdController nativeAd = this.nativeAd;
        // The report goes out with the ad's show eCPM before the listener check, so it is sent
        // even when no AdEventListener is attached.
        DialogUtil.reportEvent("onAdClicked", nativeAd.adSlotId, nativeAd.expressAd.getMediationManager().getShowEcpm(), null);
        AdEventListener adEventListener = nativeAd.adEventListener;
        if(adEventListener == null){return;}
        adEventListener.notifyAdEvent("onAdClicked", null);

    }
    @Override
    public final void onAdShow(View view, int type) {
        NativeAdController nativeAd = this.nativeAd;
        DialogUtil.reportEvent("onAdShow", nativeAd.adSlotId, nativeAd.expressAd.getMediationManager().getShowEcpm(), null);
        AdEventListener adEventListener = nativeAd.adEventListener;
        if(adEventListener == null){return;}
        adEventListener.notifyAdEvent("onAdShow", null);
    }
    /**
     * Render results need no handling here; only click and show reach the listener.
     */
    @Override
    public final void onRenderFail(View view, String msg, int errCode) {
    }
    @Override
    public final void onRenderSuccess(View view, float width, float height) {
    }
}
