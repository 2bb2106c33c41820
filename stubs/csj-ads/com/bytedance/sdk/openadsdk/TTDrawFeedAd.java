// Stand-in for the CSJ ad SDK: a full-screen vertical video feed ad (draw ad).
package com.bytedance.sdk.openadsdk;

public interface TTDrawFeedAd extends TTFeedAd {

    interface DrawVideoListener {
        void onClickRetry();

        void onClick();
    }

    void setDrawVideoListener(DrawVideoListener listener);

    void setCanInterruptVideoPlay(boolean canInterrupt);
}
