/*
 * Reacts to reward-video ad events delivered as JSON and drives the home page's coin-earning ad
 * flow. It acts on the HomeFragment held in target and the ad id held in extra. Events whose
 * adType is not "reward" are ignored, and the rest are dispatched on eventType. onAdShow records
 * timing and ad metadata, and onRewardArrived records the transaction id and whether the reward is
 * valid. onAdClose then reports coins, resumes the feed, or sends a signed coin claim built from
 * that state, which all lives in public fields of the fragment.
 */
package app.callback3;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

import api.request.ApiClient;
import app.display.AppLogUtils;
import flow.FlowState;
import app.permission.ActivityHolder;
import app.permission.ToastUtil;
import tracker.AdTracker2;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.ad.AdPreloader;
import com.elsavel.drama.core.ad.AdReporter;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.ui.frag.HomeFragment;

/**
 * Reward ad events for the home page. kind decides how target and extra are read: 0 means a
 * HomeFragment and ad id.
 */
public final class AdEventHandler
        implements ModuleCallback {
    /**
     * Ad position, passed on when the shown ad is reported and when the next reward ad is
     * preloaded.
     */
    public final int position;
    /**
     * Records which constructor filled target and extra: 0 for fragment and ad id, 1 for two
     * player positions, or any value a caller passes to the general constructor.
     */
    public final int kind;
    /**
     * A HomeFragment for kind 0, or the old Player.PositionInfo for kind 1.
     */
    public final Object target;
    /**
     * The ad id String for kind 0, or the new Player.PositionInfo for kind 1.
     */
    public final Object extra;

    /**
     * Kind 1 form: target and extra hold player positions rather than a fragment and an ad id.
     */
    public AdEventHandler(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int position) {
        this.kind = 1;
        this.position = position;
        this.target = oldPosition;
        this.extra = newPosition;
    }

    /**
     * Kind 0 form, whose field types match the casts at the top of invoke.
     */
    public AdEventHandler(HomeFragment homeFragment, int position, String adId) {
        this.kind = 0;
        this.target = homeFragment;
        this.position = position;
        this.extra = adId;
    }

    @Override
    public void invoke(JSONObject event) {
        HomeFragment homeFragment = (HomeFragment) this.target;
        String adId = (String) this.extra;
        // A missing adType reads as null, and "reward".equals(null) is false, so events without an
        // adType are ignored as well.
        if (!"reward".equals(event.getString("adType")))
            return;
        String eventType = event.getString("eventType");
        switch (eventType) {
            // The ad is shown as soon as it loads, using the held current activity when one exists
            // and the fragment's context otherwise.
            case "onRewardVideoAdLoad":
                AdManager.getInstance();
                AdManager.setContext(ActivityHolder.current() != null ? ActivityHolder.current() : homeFragment.getContext());
                AdManager.getInstance().showRewardVideoAd();
                return;
            // A failed ad clears the cooldown and the loading flag, still counts as a watch
            // attempt, and ends the flow after a toast.
            case "onError":
                homeFragment.adCoolingDown = false;
                homeFragment.getContext();
                AdTracker2.setLoading(false);
                homeFragment.adWatchCount++;
                ToastUtil.show("广告请求失败，请稍后再试！");
                homeFragment.finishAdFlow();
                return;
            // A close clears the same flags and counts the attempt, like onError, before the
            // branches below choose what follows.
            case "onAdClose": {
                homeFragment.adCoolingDown = false;
                homeFragment.getContext();
                AdTracker2.setLoading(false);
                homeFragment.adWatchCount++;
                // In reward mode the coin report replaces the claim request, and the adFinished
                // check is skipped.
                if (homeFragment.isRewardAd) {
                    homeFragment.reportAdCoin();
                    return;
                }
                // In this handler adFinished is set only by onRewardArrived, so a close before the
                // reward arrives restarts ad progress, resets FlowState and resumes the feed
                // without any claim.
                if (!homeFragment.adFinished) {
                    homeFragment.startAdProgress();
                    FlowState.reset();
                    homeFragment.resumeFeedPlayback();
                    return;
                }
                // The claim combines the transaction id from onRewardArrived with the platform,
                // slot, eCPM and start time stored by onAdShow.
                JSONObject request = new JSONObject();
                request.put("trans_id", homeFragment.pendingAdCode);
                request.put("ad_type", "激励视频广告");
                request.put("ad_platform", homeFragment.adPlatform);
                request.put("slot_id", homeFragment.adSlotId);
                request.put("device_id", AppLogUtils.getDeviceId(homeFragment.getContext()));
                request.put("sign", homeFragment.adSign);
                // The eCPM is not sent raw: AppLogUtils.signEcpm derives it from the stored eCPM
                // string and the sign.
                request.put("ecpm", AppLogUtils.signEcpm(homeFragment.adEcpm, homeFragment.adSign));
                // Start time is in seconds, because onAdShow divides the millisecond clock by 1000
                // (12345678 ms becomes 12345).
                request.put("start_time", Long.valueOf(homeFragment.adStartTime));
                request.put("end_time", Long.valueOf(homeFragment.adEndTime));
                request.put("is_click", Integer.valueOf(0));
                // Boolean flags are sent as integers: 1 for true and 0 for false.
                request.put("is_transmit", Integer.valueOf(homeFragment.adTransmitted ? 1 : 0));
                request.put("is_award", Integer.valueOf(homeFragment.adAwarded ? 1 : 0));
                request.put("is_skip_ad", Integer.valueOf(homeFragment.adSkipped ? 1 : 0));
                request.put("errorCode", null);
                request.put("errorMsg", null);
                homeFragment.showAdTip("激励广告金币校验");
                // The response is handled by HomeCallback in mode 5 on the same fragment.
                ApiClient.sendAfterSignatureCheck("advertising", "getCoinByTransID", request, false, new HomeCallback(homeFragment, 5));
                return;
            }
            case "onRewardArrived":
                // Both values are stored here and read later, when onAdClose builds its claim.
                homeFragment.pendingAdCode = event.getString("transId");
                homeFragment.adAwarded = event.getBooleanValue("isRewardValid");
                homeFragment.adFinished = true;
                return;
            case "onAdShow":
                homeFragment.adStartTime = System.currentTimeMillis() / 1000L;
                homeFragment.adEcpm = AdReporter.safeEcpmStr(event.get("Ecpm"));
                homeFragment.adPlatform = event.getString("sdkName");
                homeFragment.adSlotId = event.getString("slotId");
                // Setting idleFlag marks the ad as shown, which makes CoinFlowTimeoutTask mode 0
                // skip its timeout failure. The pending idleTask is also removed from the main
                // handler.
                homeFragment.idleFlag = true;
                homeFragment.mainHandler.removeCallbacks(homeFragment.idleTask);
                homeFragment.reportAdPosition(this.position, "激励视频广告");
                // Starts preloading another reward ad with the same ad id and position, passing
                // the fragment's reward-mode flag along.
                AdPreloader.preLoadRewardVideoAd(homeFragment.getContext(), adId, this.position, homeFragment.isRewardAd);
                return;
            default:
                break;
        }
    }

    public AdEventHandler(Object target, Object extra, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.position = position;
    }
}
