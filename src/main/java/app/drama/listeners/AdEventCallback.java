/*
 * Turns ad SDK event JSON into screen state and reports. When kind is 0, the target is a
 * PlayerActivity and only "reward" events are handled; any other kind makes the target a
 * HomeFragment and handles only "fullscreen" events. Events for other ad types return without
 * effect. Flags set by earlier events (transmitted, skipped, rewarded) and the values stored at
 * onAdShow (start time, ecpm, platform, slot) stay on the target. They are read back when
 * onAdClose builds its report, so the report reflects the whole show–close sequence.
 */
package app.drama.listeners;

import android.os.Build;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;

import com.alibaba.fastjson.JSONObject;
import tracker.AdTracker2;
import app.display.AppLogUtils;
import app.permission.ActivityHolder;
import app.permission.ToastUtil;
import app.util3.PrefsStore;
import com.elsavel.drama.core.ad.AdPreloader;
import com.elsavel.drama.core.ad.AdReporter;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.ui.PlayerActivity;
import com.elsavel.drama.ui.frag.HomeFragment;

/**
 * Ad event callback; kind picks the branch. A kind that does not match the target's type fails
 * with ClassCastException at the cast.
 */
public final class AdEventCallback implements ModuleCallback {
    /**
     * Picks which branch invoke runs and how target is cast.
     */
    public final int kind;
    public final Object target;
    /**
     * Sent as position_coding in reports and passed to the preloaders, so the next ad is loaded
     * for the same slot position.
     */
    public final int position;

    public AdEventCallback(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    // kind 0: reward video events for PlayerActivity; otherwise full-screen ad events for HomeFragment
    @Override
    public final void invoke(JSONObject data) {
        int i = this.kind;
        int i2 = this.position;
        Object obj = this.target;
        switch (i) {
            case 0:
                PlayerActivity playerActivity = (PlayerActivity) obj;
                int i3 = PlayerActivity.DEFAULT_VALUE;
                // adType is compared as a constant first, so a missing adType simply returns.
                if ("reward".equals(data.getString("adType"))) {
                    switch (data.getString("eventType")) {
                        case "onVideoComplete":
                            // Only records the flag; it is sent later as is_transmit when the ad
                            // closes.
                            playerActivity.adTransmitted = true;
                            return;
                        case "onError":
                            // Clears userClosedAd, which PlaybackClickListener checks before it
                            // starts an unlock, so the unlock button works again after a failure;
                            // the toast text means "ad request failed, try again later".
                            playerActivity.userClosedAd = false;
                            AdTracker2.setAdShowing(playerActivity.isVip);
                            playerActivity.startRetryCountdown();
                            ToastUtil.show("广告请求失败，请稍后再试！");
                            return;
                        case "onSkippedVideo":
                            playerActivity.adSkipped = true;
                            return;
                        case "onRewardArrived":
                            // transId is read but not kept; only isRewardValid decides
                            // rewardRewarded.
                            data.getString("transId");
                            playerActivity.rewardRewarded = data.getBooleanValue("isRewardValid");
                            return;
                        case "onAdClose":
                            // Stored in seconds like rewardAdStartTime, so the two can be compared
                            // directly; for example, start 1000 and end 1030 means 30 seconds.
                            playerActivity.rewardAdEndTime = System.currentTimeMillis() / 1000;
                            playerActivity.userClosedAd = false;
                            AdTracker2.setAdShowing(playerActivity.isVip);
                            JSONObject jSONObject = new JSONObject();
                            jSONObject.put("ad_type", "激励视频广告");
                            // The ecpm captured at onAdShow is encrypted with rewardSign as the
                            // key, and the same sign is also sent unencrypted in "sign".
                            jSONObject.put("ecpm", AppLogUtils.aesEncrypt(playerActivity.adEcpm, playerActivity.rewardSign));
                            jSONObject.put("ad_platform", playerActivity.adPlatform);
                            jSONObject.put("slot_id", playerActivity.adSlotId);
                            jSONObject.put("device_id", AppLogUtils.getDeviceId(playerActivity));
                            jSONObject.put("sign", playerActivity.rewardSign);
                            jSONObject.put("start_time", Long.valueOf(playerActivity.rewardAdStartTime));
                            jSONObject.put("end_time", Long.valueOf(playerActivity.rewardAdEndTime));
                            // is_click is always 0 here; the three boolean flags are sent as 1 or
                            // 0.
                            jSONObject.put("is_click", Integer.valueOf(0));
                            jSONObject.put("is_transmit", Integer.valueOf(playerActivity.adTransmitted ? 1 : 0));
                            jSONObject.put("is_award", Integer.valueOf(playerActivity.rewardRewarded ? 1 : 0));
                            jSONObject.put("is_skip_ad", Integer.valueOf(playerActivity.adSkipped ? 1 : 0));
                            jSONObject.put("app_version", AppLogUtils.getAppVersionName(playerActivity));
                            jSONObject.put("device_platform", "android");
                            jSONObject.put("device_type", Build.MODEL);
                            jSONObject.put("device_brand", Build.BRAND);
                            jSONObject.put("os_version", Build.VERSION.RELEASE);
                            // The outcome of the report goes to PlayerCallback in mode 0.
                            AdTracker2.reportEcpmUpdate(jSONObject, new PlayerCallback(playerActivity, 0));
                            return;
                        case "onAdShow":
                            // Start time in seconds; for VIP users the same moment is also saved
                            // as unlock_lastTime.
                            playerActivity.rewardAdStartTime = System.currentTimeMillis() / 1000;
                            if (playerActivity.isVip) {
                                PrefsStore.putLong("unlock_lastTime", System.currentTimeMillis() / 1000);
                            }
                            // Kept on the activity so the close report can reuse the ecpm,
                            // platform and slot of the ad that was shown.
                            playerActivity.adEcpm = AdReporter.safeEcpmStr(data.get("Ecpm"));
                            playerActivity.adPlatform = data.getString("sdkName");
                            playerActivity.adSlotId = data.getString("slotId");
                            // The show-time record carries start_time but no end_time, which only
                            // the close report has.
                            JSONObject c_ = json.JsonBuilder.of("ad_type", "激励视频广告");
                            c_.put("ad_platform", playerActivity.adPlatform);
                            c_.put("slot_id", playerActivity.adSlotId);
                            c_.put("sign", playerActivity.rewardSign);
                            c_.put("start_time", Long.valueOf(playerActivity.rewardAdStartTime));
                            c_.put("ecpm", playerActivity.adEcpm);
                            c_.put("position_coding", Integer.valueOf(i2));
                            AdTracker2.reportAdRecord(c_);
                            // Preloads the next reward video for the same position while the
                            // current one is showing.
                            AdPreloader.preLoadRewardVideoAd(playerActivity, "激励视频广告", i2, playerActivity.isVip);
                            return;
                        case "onRewardVideoAdLoad":
                            // A loaded reward video is shown right away, with no check in between.
                            AdManager.getInstance().showRewardVideoAd();
                            return;
                        default:
                            return;
                    }
                }
                return;
            default:
                HomeFragment homeFragment = (HomeFragment) obj;
                if ("fullscreen".equals(data.getString("adType"))) {
                    switch (data.getString("eventType")) {
                        // The ad is shown on ActivityHolder's current activity when there is one,
                        // otherwise on the fragment's context.
                        case "onFullScreenVideoAdLoad":
                            homeFragment.getContext();
                            AdTracker2.setAdShowing(false);
                            AdManager.getInstance();
                            AdManager.setContext(ActivityHolder.getActivity() != null
                                    ? ActivityHolder.getActivity() : homeFragment.getContext());
                            AdManager.getInstance().showFullScreenAd();
                            return;
                        case "onVideoComplete":
                            homeFragment.adTransmitted = true;
                            return;
                        case "onError":
                            // A failed load ends the cooldown and still counts as a watch attempt.
                            homeFragment.adCoolingDown = false;
                            homeFragment.getContext();
                            AdTracker2.setAdShowing(false);
                            homeFragment.adWatchCount++;
                            // For a non-reward flow, a failure still grants a coin; once
                            // rewardCount passes 1 (for example 1 becomes 2),
                            // requestRoundLookCount(true) runs.
                            if (!homeFragment.isRewardAd) {
                                homeFragment.rewardCount++;
                                homeFragment.addCoin();
                                if (homeFragment.rewardCount > 1) {
                                    homeFragment.requestRoundLookCount(true);
                                    return;
                                }
                                return;
                            } else if (homeFragment.adWatchCount >= 2 && homeFragment.coinCount == 0) {
                                ToastUtil.show("广告请求失败，请稍后再试！");
                                homeFragment.finishAdFlow();
                                return;
                            } else {
                                homeFragment.rewardCount++;
                                homeFragment.addCoin();
                                if (homeFragment.rewardCount > 1) {
                                    homeFragment.requestRoundLookCount(true);
                                    return;
                                }
                                return;
                            }
                        case "onSkippedVideo":
                            homeFragment.adSkipped = true;
                            return;
                        case "onAdClose":
                            // Platform and slot are refreshed from the close event before
                            // reportAdCoin, which runs after the watch count has been bumped.
                            homeFragment.adEndTime = System.currentTimeMillis() / 1000;
                            homeFragment.adPlatform = data.getString("sdkName");
                            homeFragment.adSlotId = data.getString("slotId");
                            homeFragment.adCoolingDown = false;
                            homeFragment.getContext();
                            AdTracker2.setAdShowing(false);
                            homeFragment.adWatchCount++;
                            homeFragment.reportAdCoin();
                            return;
                        case "onAdShow":
                            homeFragment.adStartTime = System.currentTimeMillis() / 1000;
                            homeFragment.adEcpm = AdReporter.safeEcpmStr(data.get("Ecpm"));
                            homeFragment.adPlatform = data.getString("sdkName");
                            homeFragment.adSlotId = data.getString("slotId");
                            // Sets idleFlag and cancels any pending idleTask on mainHandler, so it
                            // does not fire while the ad is on screen.
                            homeFragment.idleFlag = true;
                            homeFragment.mainHandler.removeCallbacks(homeFragment.idleTask);
                            homeFragment.getContext();
                            AdTracker2.setAdShowing(false);
                            // The label means "interstitial full-screen ad"; after reporting, the
                            // next full-screen ad is preloaded for the same position.
                            homeFragment.reportAdPosition(i2, "插全屏广告");
                            AdPreloader.preLoadFullScreenAd(homeFragment.getContext(), "插全屏广告", i2);
                            return;
                        default:
                            return;
                    }
                }
                return;
        }
    }
}
