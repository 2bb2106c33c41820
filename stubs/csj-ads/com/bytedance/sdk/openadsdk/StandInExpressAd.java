// Stand-in for the CSJ ad SDK: a placeholder express ad (banner or native express).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

final class StandInExpressAd implements TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private final String kind;
    private final StandInMediationManager manager;
    private final float widthDp;
    private final float heightDp;
    private ExpressAdInteractionListener listener;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private FrameLayout card;
    private boolean destroyed;

    StandInExpressAd(Context context, AdSlot slot, String kind) {
        this.context = context;
        this.slot = slot;
        this.kind = kind;
        this.manager = new StandInMediationManager(StandIn.ecpmInfo(slot, kind), true);
        float w = slot.getExpressViewAcceptedWidth() > 0 ? slot.getExpressViewAcceptedWidth()
                : StandIn.pxToDp(context, StandIn.screenWidthPx(context));
        float h = slot.getExpressViewAcceptedHeight() > 0 ? slot.getExpressViewAcceptedHeight() : w / 1.78f;
        widthDp = w;
        heightDp = h;
    }

    @Override
    public View getExpressAdView() {
        if (destroyed) {
            return null;
        }
        if (card == null) {
            card = StandIn.card(context, "banner".equals(kind) ? "横幅广告" : "模板广告",
                    StandIn.dp(context, heightDp));
            card.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(v, getInteractionType());
                }
            });
            card.findViewWithTag(StandIn.TAG_DISLIKE).setOnClickListener(
                    v -> StandIn.showDislike(dislikeActivity, dislikeCallback, () -> {
                        if (listener instanceof AdInteractionListener) {
                            ((AdInteractionListener) listener).onAdDismiss();
                        }
                    }));
            StandIn.onFirstAttach(card, () -> {
                if (!destroyed && listener != null) {
                    listener.onAdShow(card, getInteractionType());
                }
            });
        }
        return card;
    }

    @Override
    public void render() {
        StandIn.post(() -> {
            if (listener == null) {
                return;
            }
            if (destroyed) {
                listener.onRenderFail(null, "广告已销毁", -1);
                return;
            }
            listener.onRenderSuccess(getExpressAdView(), widthDp, heightDp);
        });
    }

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeActivity = activity;
        this.dislikeCallback = callback;
    }

    @Override
    public void uploadDislikeEvent(String event) {
        // Only writes a log line. Unlike the SDK, which reports the dislike to its ad server,
        // nothing here leaves the app.
        StandIn.log("dislike event " + event + " for " + slot.getCodeId());
    }

    @Override
    public int getInteractionType() {
        // This stub always returns the landing-page type, whatever the slot asked for. In the SDK,
        // the type follows the ad that was served.
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    @Override
    public MediationBaseManager getMediationManager() {
        return manager;
    }

    @Override
    public void destroy() {
        destroyed = true;
        manager.destroy();
        StandIn.removeFromParent(card);
    }
}
