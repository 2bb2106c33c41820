// Stand-in for the CSJ ad SDK: a loaded splash ad. Its view is a placeholder with a skip button
// and a 5 s countdown: it reports show when attached, click on a tap, and close with code 1
// (skip) or 2 (countdown over).
package com.bytedance.sdk.openadsdk;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public interface CSJSplashAd {

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        /** closeType 1 skip, 2 countdown over, 3 click jump, 4 video complete. */
        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    View getSplashView();

    void setSplashAdListener(SplashAdListener listener);

    MediationBaseManager getMediationManager();
}
