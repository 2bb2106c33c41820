// Stand-in for the CSJ ad SDK: an SDK-rendered ad (banner, native express). getExpressAdView() is
// a placeholder card with a dislike "x"; it reports show when attached and clicks on a tap.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public interface TTNativeExpressAd {

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        /** Sizes in dp. */
        void onRenderSuccess(View view, float width, float height);
    }

    /** Adds onAdDismiss, reported when the ad is removed through dislike. */
    interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    View getExpressAdView();

    void render();

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    void uploadDislikeEvent(String event);

    int getInteractionType();

    MediationBaseManager getMediationManager();

    void destroy();
}
