// Stand-in for the CSJ ad SDK: a loaded reward video. showRewardVideoAd plays a placeholder over
// the activity: show, then after 5 s complete, reward (onRewardVerify, onRewardArrived) and
// close; its skip button reports onSkippedVideo and close without a reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public interface TTRewardVideoAd {

    interface RewardAdInteractionListener extends StandInVideoAd.Listener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode,
                String errorMsg);

        /** extraInfo holds "transId" (String), "errorCode" (Integer) and "errorMsg" (String). */
        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    MediationBaseManager getMediationManager();
}
