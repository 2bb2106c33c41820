// Stand-in for the CSJ ad SDK: a native (self-rendered) ad's material and interaction.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import java.util.List;

public interface TTNativeAd {

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    String getTitle();

    String getDescription();

    String getSource();

    String getButtonText();

    /** The icon, or null when the ad has none. */
    TTImage getIcon();

    /** The main images; empty when the ad has none (the stand-in's placeholders have none). */
    List<TTImage> getImageList();

    /** TTAdConstant.IMAGE_MODE_*. */
    int getImageMode();

    int getInteractionType();

    /**
     * Shows are reported when container is attached to a window; taps on clickViews and
     * creativeViews are reported as clicks and creative clicks.
     */
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
            AdInteractionListener listener);

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    void uploadDislikeEvent(String event);

    MediationNativeManager getMediationManager();

    void destroy();
}
