// Stand-in for the CSJ ad SDK: a feed ad. When its mediation manager says isExpress(), render()
// answers the express render listener and getAdView() is the rendered placeholder card.
package com.bytedance.sdk.openadsdk;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;

public interface TTFeedAd extends TTNativeAd {
    View getAdView();

    void setExpressRenderListener(MediationExpressRenderListener listener);

    void render();

    /** px */
    int getAdViewWidth();

    /** px */
    int getAdViewHeight();
}
