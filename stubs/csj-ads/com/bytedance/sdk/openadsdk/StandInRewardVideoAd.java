// Stand-in for the CSJ ad SDK: a placeholder reward video. A watched video reports complete,
// onRewardVerify(true, 1, "金币", 0, "") and onRewardArrived(true, 0, {transId, errorCode 0,
// errorMsg ""}) before close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

final class StandInRewardVideoAd extends StandInVideoAd implements TTRewardVideoAd {
    private RewardAdInteractionListener rewardListener;

    StandInRewardVideoAd(AdSlot slot) {
        super(slot, "reward");
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
        this.rewardListener = listener;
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
    void fireComplete() {
        super.fireComplete();
        if (rewardListener == null) {
            return;
        }
        rewardListener.onRewardVerify(true, 1, "金币", 0, "");
        Bundle extra = new Bundle();
        extra.putString("transId", StandIn.newTransId());
        extra.putInt("errorCode", 0);
        extra.putString("errorMsg", "");
        rewardListener.onRewardArrived(true, 0, extra);
    }
}
