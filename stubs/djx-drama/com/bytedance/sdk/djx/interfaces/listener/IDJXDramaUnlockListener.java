/* Stand-in for the DJX drama SDK's IDJXDramaUnlockListener: the app's side of the unlock of a locked episode. */
package com.bytedance.sdk.djx.interfaces.listener;

import com.bytedance.sdk.djx.DJXRewardAdResult;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;

import java.util.Map;

public interface IDJXDramaUnlockListener {

    /** why an unlock flow ended without unlocking; null in unlockFlowEnd means success */
    enum UnlockErrorStatus {
        USER_CANCEL,
        AD_ERROR,
        REWARD_NOT_VERIFIED
    }

    /** the app answers unlockFlowStart through it */
    interface UnlockCallback {
        void onConfirm(DJXDramaUnlockInfo info);
    }

    /** the app reports its own reward ad through it */
    interface CustomAdCallback {
        void onShow(String adId);

        void onRewardVerify(DJXRewardAdResult result);

        void onError();
    }

    /** the widget reached a locked episode; map holds index, first_unlock_index, is_continuity_unlock, duration */
    void unlockFlowStart(DJXDrama drama, UnlockCallback callback, Map<String, ?> map);

    /** the app confirmed an ad unlock in MODE_SPECIFIC: show a reward ad and report it */
    void showCustomAd(DJXDrama drama, CustomAdCallback callback);

    void unlockFlowEnd(DJXDrama drama, UnlockErrorStatus errorStatus, Map<String, ?> map);
}
