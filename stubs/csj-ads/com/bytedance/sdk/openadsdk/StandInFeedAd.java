// Stand-in for the CSJ ad SDK: a placeholder feed or draw ad. Express when the slot asked for a
// template width (render() then answers the render listener); otherwise the app renders it from
// the material and registerViewForInteraction.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import java.util.ArrayList;
import java.util.List;

final class StandInFeedAd implements TTDrawFeedAd {
    private final Context context;
    private final AdSlot slot;
    private final boolean draw;
    private final StandInMediationManager manager;
    private final int widthPx;
    private final int heightPx;
    private MediationExpressRenderListener renderListener;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private DrawVideoListener drawVideoListener;
    private boolean canInterruptVideoPlay;
    private FrameLayout card;
    private boolean destroyed;

    StandInFeedAd(Context context, AdSlot slot, boolean draw) {
        this.context = context;
        this.slot = slot;
        this.draw = draw;
        this.manager = new StandInMediationManager(StandIn.ecpmInfo(slot, draw ? "draw" : "feed"),
                slot.getExpressViewAcceptedWidth() > 0);
        int w = slot.getExpressViewAcceptedWidth() > 0
                ? StandIn.dp(context, slot.getExpressViewAcceptedWidth())
                : (slot.getImgAcceptedWidth() > 0 ? slot.getImgAcceptedWidth() : StandIn.screenWidthPx(context));
        int h;
        if (slot.getExpressViewAcceptedHeight() > 0) {
            h = StandIn.dp(context, slot.getExpressViewAcceptedHeight());
        } else if (draw) {
            h = context.getResources().getDisplayMetrics().heightPixels;
        } else {
            h = (int) (w / 1.78f);
        }
        widthPx = w;
        heightPx = h;
    }

    @Override
    public String getTitle() {
        return draw ? "沉浸式视频广告" : "信息流广告";
    }

    @Override
    public String getDescription() {
        return "这是一条替身广告，用于在没有广告网络时走通广告流程";
    }

    @Override
    public String getSource() {
        return "穿山甲";
    }

    @Override
    public String getButtonText() {
        return "查看详情";
    }

    @Override
    public TTImage getIcon() {
        // This stub always returns null. A served SDK ad usually carries an icon from its
        // creative, so callers must handle a missing one here.
        return null;
    }

    @Override
    public List<TTImage> getImageList() {
        // This stub always returns a new empty list. A served SDK ad lists its creative's images.
        return new ArrayList<>();
    }

    @Override
    public int getImageMode() {
        return draw ? TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL : TTAdConstant.IMAGE_MODE_LARGE_IMG;
    }

    @Override
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    @Override
    public View getAdView() {
        if (destroyed) {
            return null;
        }
        if (card == null) {
            card = StandIn.card(context, getTitle(), heightPx);
            card.findViewWithTag(StandIn.TAG_DISLIKE).setOnClickListener(
                    v -> StandIn.showDislike(dislikeActivity, dislikeCallback, null));
            if (manager.isExpress()) {
                card.setOnClickListener(v -> {
                    if (draw && drawVideoListener != null) {
                        drawVideoListener.onClick();
                    }
                    if (renderListener != null) {
                        renderListener.onAdClick();
                    }
                });
                StandIn.onFirstAttach(card, () -> {
                    if (!destroyed && renderListener != null) {
                        renderListener.onAdShow();
                    }
                });
            }
        }
        return card;
    }

    @Override
    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        this.renderListener = listener;
    }

    @Override
    public void render() {
        StandIn.post(() -> {
            if (renderListener == null) {
                return;
            }
            if (destroyed) {
                renderListener.onRenderFail(null, "广告已销毁", -1);
                return;
            }
            if (!manager.isExpress()) {
                renderListener.onRenderFail(null, "非模板广告，需自渲染", 1000);
                return;
            }
            View view = getAdView();
            renderListener.onRenderSuccess(view, StandIn.pxToDp(context, widthPx),
                    StandIn.pxToDp(context, heightPx), true);
        });
    }

    @Override
    public int getAdViewWidth() {
        return widthPx;
    }

    @Override
    public int getAdViewHeight() {
        return heightPx;
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
            AdInteractionListener listener) {
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onAdClicked(view, this);
                    }
                });
            }
        }
        if (creativeViews != null) {
            for (View v : creativeViews) {
                v.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onAdCreativeClick(view, this);
                    }
                });
            }
        }
        if (container != null) {
            StandIn.onFirstAttach(container, () -> {
                if (!destroyed && listener != null) {
                    listener.onAdShow(this);
                }
            });
        }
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
    public MediationNativeManager getMediationManager() {
        return manager;
    }

    @Override
    public void setDrawVideoListener(DrawVideoListener listener) {
        this.drawVideoListener = listener;
    }

    @Override
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        // The flag is stored but nothing reads it. No video plays here, so tapping the card never
        // pauses anything, unlike in the SDK.
        this.canInterruptVideoPlay = canInterrupt;
    }

    @Override
    public void destroy() {
        destroyed = true;
        manager.destroy();
        StandIn.removeFromParent(card);
    }
}
