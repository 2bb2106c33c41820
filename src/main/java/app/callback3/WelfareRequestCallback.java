/*
 * Handles ad-request and sign-in results for one target, with kind choosing the branch. Kinds 0 to
 * 4 cast target to WelfareFragment and any other kind casts it to PlayerActivity, so callers must
 * pair each kind with a matching target. index travels with the request and is passed back to the
 * ad or sign-in method that gets called. An empty ad result or a failed ad request clears the
 * ad-showing state and shows a toast, but code 401 reruns the guest check instead. Failed ad
 * checks in kinds 2 and 3 show the ad anyway.
 */
package app.callback3;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import tracker.AdTracker2;
import api.request.ResultCallback;
import app.device.DeviceChannelUtils;
import app.permission.PopupDialog2;
import app.permission.ToastUtil;
import app.util.ValueHelper;
import com.elsavel.drama.ui.PlayerActivity;
import com.elsavel.drama.ui.frag.WelfareFragment;

// 广告与签到请求的回调，按 kind 分派到 WelfareFragment 或 PlayerActivity
public final class WelfareRequestCallback implements ResultCallback {

    public final int kind;
    public final Object target;
    public final int index;

    /**
     * Parameters come in index, kind, target order, which differs from the field order.
     */
    public WelfareRequestCallback(int index, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onSuccess(int code, Object data) {
        switch (kind) {
            case 0: {
                WelfareFragment owner = (WelfareFragment) target;
                String result = String.valueOf(data);
                // String.valueOf turns a null result into "null", so a null result and an empty
                // string both count as no ad.
                if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                    owner.playFullScreenAd(index, result);
                    break;
                }
                // requireContext throws when the fragment is not attached, so the cleanup below
                // runs only for an attached fragment.
                owner.requireContext();
                AdTracker2.setAdShowing(false);
                ToastUtil.show("广告请求失败，请稍后再试！");
                owner.finishAdFlow();
                break;
            }
            case 1: {
                WelfareFragment owner = (WelfareFragment) target;
                // The popup text starts with the coin found for this index, then a plus sign, then
                // pendingCoinReward. User data refreshes even when the popup is skipped.
                int normalized = owner.findCoinById(index);
                if (owner.getActivity() != null && !owner.isDetached() && !owner.isRemoving()) {
                    FragmentActivity context = WelfareFragment.resolveActivity(owner);
                    String result = ValueHelper.appendIntAndString(owner.pendingCoinReward,
                            new StringBuilder().append(normalized).append("+"), "金币");
                    new PopupDialog2(context, "签到领金币", result, "SignPopup").show();
                }
                owner.refreshUserData();
                break;
            }
            case 2: {
                WelfareFragment owner = (WelfareFragment) target;
                // A TRUE result stops the ad flow; any other value, null included, goes on to show
                // the reward ad.
                if (Boolean.TRUE.equals(data)) {
                    owner.adLoading = false;
                    owner.requireContext();
                    AdTracker2.setAdShowing(false);
                    owner.finishAdFlow();
                    break;
                }
                WelfareFragment.showRewardAd(owner, index);
                break;
            }
            case 3: {
                WelfareFragment owner = (WelfareFragment) target;
                // TRUE hands off to handleAdFailure; anything else shows the full-screen ad.
                if (Boolean.TRUE.equals(data)) {
                    owner.handleAdFailure();
                    break;
                }
                WelfareFragment.showFullScreenAd(owner, index);
                break;
            }
            case 4: {
                WelfareFragment owner = (WelfareFragment) target;
                String result = String.valueOf(data);
                if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                    owner.playRewardAd(index, result);
                    break;
                }
                owner.requireContext();
                AdTracker2.setAdShowing(false);
                ToastUtil.show("广告请求失败，请稍后再试！");
                owner.finishAdFlow();
                break;
            }
            default: {
                PlayerActivity owner = (PlayerActivity) target;
                String result = String.valueOf(data);
                if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                    owner.requestRewardAd(index, result);
                    break;
                }
                // The ad-showing flag is set to the player's isVip value rather than to false, and
                // then a retry countdown starts.
                AdTracker2.setAdShowing(owner.isVip);
                owner.startRetryCountdown();
                ToastUtil.show("广告请求失败，请稍后再试！");
                break;
            }
        }
    }

    @Override
    public final void onError(int code, String message) {
        switch (kind) {
            case 0: {
                WelfareFragment owner = (WelfareFragment) target;
                owner.requireContext();
                AdTracker2.setAdShowing(false);
                owner.finishAdFlow();
                // On 401 the guest check reruns and no toast is shown; the ad flow has already
                // been finished in either case.
                if (code == 401) {
                    DeviceChannelUtils.initAdSdkWithGuestCheck(owner.requireContext());
                    break;
                }
                ToastUtil.show("广告请求失败，请稍后再试！");
                break;
            }
            case 1: {
                // The server's message is shown when present, otherwise a generic sign-in failure
                // text.
                ToastUtil.show(TextUtils.isEmpty(message) ? "签到失败" : message);
                break;
            }
            case 2: {
                WelfareFragment owner = (WelfareFragment) target;
                // A failed check still shows the reward ad, just as a non-TRUE success does; kind
                // 3 does the same with the full-screen ad.
                WelfareFragment.showRewardAd(owner, index);
                break;
            }
            case 3: {
                WelfareFragment owner = (WelfareFragment) target;
                WelfareFragment.showFullScreenAd(owner, index);
                break;
            }
            case 4: {
                WelfareFragment owner = (WelfareFragment) target;
                owner.requireContext();
                AdTracker2.setAdShowing(false);
                owner.finishAdFlow();
                if (code == 401) {
                    DeviceChannelUtils.initAdSdkWithGuestCheck(owner.requireContext());
                    break;
                }
                ToastUtil.show("广告请求失败，请稍后再试！");
                break;
            }
            default: {
                PlayerActivity owner = (PlayerActivity) target;
                AdTracker2.setAdShowing(owner.isVip);
                // For the player, 401 skips the retry countdown as well as the toast.
                if (code == 401) {
                    DeviceChannelUtils.initAdSdkWithGuestCheck(owner);
                    break;
                }
                owner.startRetryCountdown();
                ToastUtil.show("广告请求失败，请稍后再试！");
                break;
            }
        }
    }
}
