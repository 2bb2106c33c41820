/*
 * Relays render and interaction callbacks of a mediated feed ad to one of two owners chosen by
 * renderType: 0 means a VideoPlayListener showing a draw ad, any other value an
 * ExpressAdController. Clicks, shows and successful renders are reported with the owner's show
 * eCPM and forwarded to its AdEventListener; a successful render also places the ad view into the
 * holder's container. Render failures are only logged and forwarded with their code and message.
 */
package app.ads;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;

import api.FavoriteApi;
import util.DialogUtil;
import app.delegate.BindParentCallback;

public final class ExpressRenderListener implements MediationExpressRenderListener {
    /**
     * Selects the owner type: 0 casts owner to VideoPlayListener and feedAd to TTDrawFeedAd; any
     * other value casts owner to ExpressAdController, so a mismatched pair fails with
     * ClassCastException on the first callback.
     */
    public final int renderType;
    public final FavoriteApi owner;
    /**
     * Must be a DrawContainerHolder in both branches; only its container field is read, on render
     * success.
     */
    public final Object data;
    /**
     * Source of the view attached on render success; eCPM figures come from the owner instead.
     */
    public final TTFeedAd feedAd;
    public ExpressRenderListener(FavoriteApi videoPlayListener, Object containerHolder, TTFeedAd drawAd, int type) {
        renderType = type;
        owner = videoPlayListener;
        data = containerHolder;
        feedAd = drawAd;
    }

    @Override
    public final void onAdClick() {
        switch (renderType){
            case 0 ->{
                VideoPlayListener videoPlayListener = (VideoPlayListener) owner;
                // eCPM comes from the owner's drawAd, which DrawFeedLoadListener fills from the
                // first loaded ad.
                DialogUtil.reportEvent("onAdClick", videoPlayListener.adSlotId, videoPlayListener.drawAd.getMediationManager().getShowEcpm(), null);
                AdEventListener adEventListener = videoPlayListener.adEventListener;
                if(adEventListener == null){return;}
                adEventListener.notifyAdEvent("onAdClick", null);
            }
            default -> {
                ExpressAdController expressAdController = (ExpressAdController) owner;
                // Here the eCPM comes from the controller's expressAd.
                DialogUtil.reportEvent("onAdClick", expressAdController.adSlotId, expressAdController.expressAd.getMediationManager().getShowEcpm(), null);
                AdEventListener adEventListener = expressAdController.adEventListener;
                if(adEventListener == null){return;}
                adEventListener.notifyAdEvent("onAdClick", null);
            }
        }
    }
    @Override
    public final void onAdShow() {
        // Same owner selection as onAdClick, reporting onAdShow instead.
        switch (renderType){
            case 0 ->{
                VideoPlayListener videoPlayListener = (VideoPlayListener) owner;
                DialogUtil.reportEvent("onAdShow", videoPlayListener.adSlotId, videoPlayListener.drawAd.getMediationManager().getShowEcpm(), null);
                AdEventListener adEventListener = videoPlayListener.adEventListener;
                if(adEventListener == null){return;}
                adEventListener.notifyAdEvent("onAdShow", null);

            }
            default -> {
                ExpressAdController expressAdController = (ExpressAdController) owner;
                DialogUtil.reportEvent("onAdShow", expressAdController.adSlotId, expressAdController.expressAd.getMediationManager().getShowEcpm(), null);
                AdEventListener adEventListener = expressAdController.adEventListener;
                if(adEventListener == null){return;}
                adEventListener.notifyAdEvent("onAdShow", null);
            }
        }
    }
    @Override
    public final void onRenderFail(View view, String errMsg, int errCode) {
        switch (renderType){
            case 0 ->{
                // Both branches log the same four lines; they differ only in which owner's
                // listener gets the event.
                Log.e("a", String.format("-------------------------- %1$s --------------------------",
                        "tools error info start"));
                Log.e("a", String.format("回调方法名称 methodName =  %1$s", "onRenderFail"));
                Log.e("a", String.format("error_code = %1$s error_message = %2$s", errCode, errMsg));
                Log.e("a", String.format("-------------------------- %1$s --------------------------",
                        "tools error info end"));
                VideoPlayListener videoPlayListener = (VideoPlayListener) owner;
                AdEventListener adEventListener = videoPlayListener.adEventListener;
                if(adEventListener == null){return;}
                // Sent through notifyAdEvent rather than notifyLoadEvent, unlike load failures,
                // carrying the SDK's code and message.
                adEventListener.notifyAdEvent("onRenderFail", new BindParentCallback(errCode, errMsg));
            }
            default -> {
                Log.e("a", String.format("-------------------------- %1$s --------------------------",
                        "tools error info start"));
                Log.e("a", String.format("回调方法名称 methodName =  %1$s", "onRenderFail"));
                Log.e("a", String.format("error_code = %1$s error_message = %2$s", errCode, errMsg));
                Log.e("a", String.format("-------------------------- %1$s --------------------------",
                        "tools error info end"));
                ExpressAdController expressAdController = (ExpressAdController) owner;
                AdEventListener adEventListener = expressAdController.adEventListener;
                if(adEventListener == null){return;}
                adEventListener.notifyAdEvent("onRenderFail", new BindParentCallback(errCode, errMsg));
            }
        }
    }
    @Override
    public final void onRenderSuccess(View view, float width, float height, boolean renderingFromTemplate) {
        // Reporting and notifying come before placement, so listeners hear of success before the
        // view is in the container.
        switch (renderType){
            case 0 ->{
                DrawContainerHolder containerHolder = (DrawContainerHolder) data;
                VideoPlayListener videoPlayListener = (VideoPlayListener) owner;
                DialogUtil.reportEvent("onRenderSuccess", videoPlayListener.adSlotId, videoPlayListener.drawAd.getMediationManager().getShowEcpm(), null);
                AdEventListener adEventListener = videoPlayListener.adEventListener;
                // No early return here, so the view is still attached when no listener is set.
                if(adEventListener != null){
                    adEventListener.notifyAdEvent("onRenderSuccess", null);
                }
                if(containerHolder.container != null){
                    // The draw branch casts feedAd to TTDrawFeedAd before asking for its view; the
                    // default branch uses the TTFeedAd as is.
                    View dvView = ((TTDrawFeedAd) feedAd).getAdView();
                    if(dvView != null){
                        // A view that already has a parent cannot be added again, so repeated
                        // success callbacks leave the existing placement alone.
                        if (dvView.getParent() == null) {
                            // Clearing first keeps the ad view as the container's only child.
                            containerHolder.container.removeAllViews();
                            //把dvView添加到容器内
                            containerHolder.container.addView(dvView);
                        }
                    }
                }
            }
            default -> {
                DrawContainerHolder containerHolder = (DrawContainerHolder) data;
                ExpressAdController expressAdController = (ExpressAdController) owner;
                DialogUtil.reportEvent("onRenderSuccess", expressAdController.adSlotId, expressAdController.expressAd.getMediationManager().getShowEcpm(), null);
                AdEventListener adEventListener = expressAdController.adEventListener;
                if(adEventListener != null){
                    adEventListener.notifyAdEvent("onRenderSuccess", null);
                }
                if(containerHolder.container != null){
                    // Same placement rules as the draw branch: skip when the container or view is
                    // null or the view is already attached.
                    View dvView = feedAd.getAdView();
                    if(dvView != null){
                        if (dvView.getParent() == null) {
                            containerHolder.container.removeAllViews();
                            //把dvView添加到容器内
                            containerHolder.container.addView(dvView);
                        }
                    }
                }
            }
        }
    }
}
