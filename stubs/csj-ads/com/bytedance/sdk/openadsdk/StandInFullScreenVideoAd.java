// Stand-in for the CSJ ad SDK: a placeholder full-screen video.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Only stores the listener and names the placeholder; playback comes from StandInVideoAd.
 */
final class StandInFullScreenVideoAd extends StandInVideoAd implements TTFullScreenVideoAd {

    StandInFullScreenVideoAd(AdSlot slot) {
        super(slot, "fullscreen");
    }

    @Override
    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void showFullScreenVideoAd(Activity activity) {
        show(activity);
    }

    @Override
    String title() {
        return "全屏视频广告";
    }
}
