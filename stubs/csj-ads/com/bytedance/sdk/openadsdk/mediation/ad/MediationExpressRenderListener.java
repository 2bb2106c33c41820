// Stand-in for the CSJ ad SDK (GroMore mediation): render and show events of a feed ad rendered
// by the SDK (express ad). Sizes are in dp.
package com.bytedance.sdk.openadsdk.mediation.ad;

import android.view.View;

public interface MediationExpressRenderListener {
    void onRenderSuccess(View view, float width, float height, boolean isExpress);

    void onRenderFail(View view, String msg, int code);

    void onAdClick();

    void onAdShow();
}
