// Stand-in for the CSJ ad SDK: a placeholder reward video. A watched video reports complete,
// onRewardVerify(true, 1, "金币", 0, "") and onRewardArrived(true, 0, {transId, errorCode 0,
// errorMsg ""}) before close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

final class StandInRewardVideoAd extends StandInVideoAd implements TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    StandInRewardVideoAd(AdSlot slot) {
        super(slot, "reward");
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        show(activity);
    }

    @Override
    String title() {
        return "激励视频广告";
    }

    @Override
    void fireShow() {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    void fireBarClick() {
        if (listener != null) {
            listener.onAdVideoBarClick();
        }
    }

    @Override
    void fireComplete() {
        if (listener == null) {
            return;
        }
        listener.onVideoComplete();
        listener.onRewardVerify(true, 1, "金币", 0, "");
        Bundle extra = new Bundle();
        extra.putString("transId", StandIn.newTransId());
        extra.putInt("errorCode", 0);
        extra.putString("errorMsg", "");
        listener.onRewardArrived(true, 0, extra);
    }

    @Override
    void fireSkipped() {
        if (listener != null) {
            listener.onSkippedVideo();
        }
    }

    @Override
    void fireClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }
}
