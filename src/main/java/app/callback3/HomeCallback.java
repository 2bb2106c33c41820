/*
 * Receives the results of the requests a HomeFragment issues, with type naming the request, and
 * applies each result to the fragment's public fields and methods. List responses for type 0, type
 * 10 and the default append case are copied into an ArrayList. That list goes to
 * HomeFragment.fetchDramaDetails with a DispatchRunnable2 that carries this callback and the same
 * list. Ad results for types 3 to 6 and 8 advance or end the ad flow, counting rewards and coins
 * and calling FlowState.finish when the flow stops. Type 7 unlocks episodes in the feed, 9 stores
 * a login, 11 picks the current episode's lock info, and 12 resets the play timer.
 */
package app.callback3;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.CoinFlowActivity;
import com.elsavel.drama.ui.frag.HomeFragment;

import api.request.Callbacks;
import api.request.ResultCallback;
import tracker.AdTracker2;
import app.callback.DialogDismissListener;
import flow.FlowState;
import app.permission.ActivityHolder;
import app.permission.DispatchRunnable;
import app.permission.DispatchRunnable2;
import app.permission.PopupDialog2;
import app.util3.PrefsStore;

import java.util.ArrayList;

/**
 * HomeFragment 的 ResultCallback 合并，type 区分各个请求。
 */
public final class HomeCallback implements ResultCallback {

    /**
     * Chooses the branch in onSuccess and onError. Any value outside 0 to 12 takes the append-list
     * default in onSuccess and is ignored in onError.
     */
    public final int type;
    public final HomeFragment f;
    /** The same host, read by DispatchRunnable2 when it finishes a list job for this callback. */
    public final HomeFragment fragment;

    public HomeCallback(HomeFragment host, int type) {
        this.type = type;
        this.f = host;
        this.fragment = host;
    }

    @Override
    public final void onSuccess(int code, Object data) {
        switch (type) {

            case 0: // 视频列表加载成功（刷新）
                if (data instanceof JSONArray) {
                    JSONArray array = (JSONArray) data;
                    // Copies the JSON array element by element into a plain ArrayList. The same
                    // list object goes to both fetchDramaDetails and DispatchRunnable2.
                    ArrayList list = new ArrayList();
                    for (int i = 0; i < array.size(); i++) {
                        list.add(array.get(i));
                    }
                    // The refresh path passes job 7 and true, the append path below passes job 9
                    // and false, and type 10 passes job 8 and false.
                    DispatchRunnable2 callback = new DispatchRunnable2(7, this, list);
                    HomeFragment.fetchDramaDetails(f, list, true, callback);
                }
                break;

            case 1: // adCount
                if (data instanceof JSONObject) {
                    JSONObject j = (JSONObject) data;
                    // Both count and all are stored before applyAdConfig is called, so it runs
                    // after both fields are set.
                    f.reportTodayVal = j.getIntValue("count");
                    f.reportAdLimit = j.getIntValue("all");
                    f.applyAdConfig();
                }
                break;

            case 2: // adLockStatus
                if (data instanceof JSONObject) {
                    JSONObject j = (JSONObject) data;
                    // String.valueOf stores a missing advertising_status as the text "null", and
                    // that same text is persisted under advertisStatus.
                    f.adLockStatus = String.valueOf(j.get("advertising_status"));
                    PrefsStore.putString("advertisStatus", f.adLockStatus);
                }
                break;

            case 3: // switchAdsSkip
                // Only a Boolean true skips the reward ad. Null or any other value falls through
                // to showing the reward-video ad.
                if (Boolean.TRUE.equals(data)) {
                    f.isSkipAds = false;
                    f.getContext();
                    AdTracker2.setLoading(false);
                    f.finishAdFlow();
                } else {
                    HomeFragment.showAdByType(f, "激励视频广告");
                }
                break;

            case 4: // 插全屏广告回调
                // As in type 3, only a Boolean true counts. Anything else shows the interstitial
                // ad instead of finishing.
                if (Boolean.TRUE.equals(data)) {
                    f.onAdFinished();
                } else {
                    HomeFragment.showAdByType(f, "插全屏广告");
                }
                break;

            case 5: // 广告奖励回调
                // Settles a finished ad and picks the next step in order: a reward flow reports
                // the log, fewer than two watched ads shows another, earned coins are credited,
                // and otherwise the flow ends and the feed resumes. Example: isRewardAd false,
                // adWatchCount 2, coinCount 30 and rewardCount 2 run addCoin and then
                // requestRoundLookCount(true).
                f.cancelAdTimeout();
                // Non-numeric data, null included, leaves coinCount unchanged, but rewardCount
                // still increases.
                if (data instanceof Number) {
                    f.coinCount += ((Number) data).intValue();
                }
                f.rewardCount++;
                if (f.isRewardAd) {
                    f.reportAdLog();
                } else if (f.adWatchCount < 2) {
                    f.showNextAd();
                } else if (f.coinCount > 0) {
                    f.addCoin();
                    if (f.rewardCount > 1) f.requestRoundLookCount(true);
                } else {
                    f.startAdProgress();
                    FlowState.finish();
                    f.resumeFeedPlayback();
                }
                break;

            case 6: // 广告奖励回调（激励广告需区分是否已发奖）
                f.cancelAdTimeout();
                if (data instanceof Number) {
                    f.coinCount += ((Number) data).intValue();
                }
                f.rewardCount++;
                if (f.isRewardAd) {
                    // Unlike type 5, a reward flow reports the log only when adAwarded is set.
                    // Without it, the flow ends and the feed resumes with no report.
                    if (f.adAwarded) {
                        f.reportAdLog();
                    } else {
                        FlowState.finish();
                        f.resumeFeedPlayback();
                    }
                } else {
                    if (f.adWatchCount < 2) {
                        f.showNextAd();
                    } else if (f.coinCount > 0) {
                        f.addCoin();
                        if (f.rewardCount > 1) f.requestRoundLookCount(true);
                    } else {
                        f.startAdProgress();
                        FlowState.finish();
                        f.resumeFeedPlayback();
                    }
                }
                break;

            case 7: { // ★ 解锁成功：从当前集起解锁 nums 集
                JSONArray videoList = f.videoList;
                // nums on the current video caps how many locked episodes are unlocked, counting
                // forward from currentIndex.
                int unlockCount = f.currentVideo.getIntValue("nums");
                JSONArray sendVideo = new JSONArray();
                int index = 0;
                for (int j = f.currentIndex; j < videoList.size(); j++) {
                    if (index >= unlockCount) {
                        break;
                    }
                    JSONObject video = videoList.getJSONObject(j);
                    // Only videos with is_lock 2 are set to 1 and counted, so videos already at 1
                    // are passed over without using the quota. Example: currentIndex 3, nums 2 and
                    // is_lock values [2, 1, 2, 2] from index 3 unlock indices 3 and 5.
                    if (video.getIntValue("is_lock") == 2) {
                        video.put("is_lock", 1);
                        sendVideo.add(video);
                        index++;
                    }
                }
                if (!sendVideo.isEmpty()) {
                    f.videoPager.updateVideoList(sendVideo.toJSONString());
                    for (int j = 0; j < sendVideo.size(); j++) {
                        // Ids are compared as strings, so a number and its text form match. When
                        // seriesInfo names one of the unlocked videos, it gets is_lock 1 as well.
                        String id = String.valueOf(sendVideo.getJSONObject(j).get("id"));
                        String id2 = String.valueOf(f.seriesInfo.get("id"));
                        if (id.equals(id2)) {
                            f.seriesInfo.put("is_lock", 1);
                        }
                    }
                } else {
                    // When nothing in range was locked, only the current video is resent, and
                    // seriesInfo gets is_lock 1 in every case.
                    JSONObject video = videoList.getJSONObject(f.currentIndex);
                    f.videoPager.updateVideoList(video.toJSONString());
                    f.seriesInfo.put("is_lock", 1);
                }
                f.lockTipView.setVisibility(View.GONE);
                f.refreshUnlockInfo();
                if (f.videoPager != null) {
                    f.resumeFeedPlayback();
                }
                break;
            }

            case 8: { // ★ 广告结束后弹出金币弹窗
                f.cancelAdTimeout();
                // The CoinFlowActivity instance may be null, finishing or destroyed. The fallback
                // order is the top activity from ActivityHolder if it is a FragmentActivity that
                // is not finishing, then the fragment's own activity, else none.
                FragmentActivity activity = (CoinFlowActivity) CoinFlowActivity.instance.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    Activity top = ActivityHolder.getTopActivity();
                    if (top instanceof FragmentActivity && !top.isFinishing()) {
                        activity = (FragmentActivity) top;
                    } else if (f.getActivity() != null) {
                        activity = f.getActivity();
                    } else {
                        activity = null;
                    }
                }
                // The coin popup shows only when the fragment is attached and an activity was
                // found; otherwise FlowState.finish is called without active being set.
                if (f.isAdded() && activity != null) {
                    // active is set and adFlowStart is posted before the dialog shows. The dialog
                    // is given a DispatchRunnable holding this callback and 8, plus a
                    // DialogDismissListener built with 1.
                    FlowState.active = true;
                    Bus.post("adFlowStart", null);
                    Dialog dialog = new PopupDialog2(activity, f.coinCount, new DispatchRunnable(this, 8));
                    dialog.setOnDismissListener(new DialogDismissListener(1));
                    dialog.show();
                } else {
                    FlowState.finish();
                }
                break;
            }

            case 9: // doLogin 登录回调
                if (data instanceof JSONObject) {
                    JSONObject body = (JSONObject) data;
                    // The token and the whole body are saved, and the signature-refresh flag is
                    // set, before the login change is announced.
                    PrefsStore.saveLoginInfo(body.getString("token"), body);
                    PrefsStore.putBoolean("signature_refresh_after_login", true);
                    Callbacks.notifyLoginChanged(true, null);
                    // CSJDJModule receives the application context, not the fragment's, before
                    // login is called with the invite value.
                    CSJDJModule.setContext(f.getContext().getApplicationContext());
                    CSJDJModule.login(body.getString("invite"), null);
                }
                // Runs whether or not the body was a JSONObject, and onError type 9 calls it too,
                // so every login outcome reaches it.
                HomeFragment.initFragmentState(f);
                break;

            case 10: { // ★ 推荐视频列表加载成功
                String ossUrl = f.ossBaseUrl;
                // Each early return clears recommendLoading, the same as onError type 10.
                if (!(data instanceof JSONObject)) {
                    f.recommendLoading = false;
                    return;
                }
                JSONObject response = (JSONObject) data;
                JSONArray videoList = response.getJSONArray("data");
                if (videoList == null) {
                    f.recommendLoading = false;
                    return;
                }
                // last_page from the response is stored in lockMode.
                f.lockMode = response.getIntValue("last_page");
                for (int i = 0; i < videoList.size(); i++) {
                    JSONObject video = videoList.getJSONObject(i);
                    // Full URLs are built by prefixing ossBaseUrl, and every recommended video
                    // gets is_lock 1. Example: base "b/" with videourl "v.mp4" gives src
                    // "b/v.mp4". A missing field is concatenated as "b/null".
                    video.put("src", ossUrl + video.getString("videourl"));
                    video.put("coverImg", ossUrl + video.getString("img"));
                    video.put("is_lock", 1);
                }
                ArrayList list = new ArrayList();
                for (int i = 0; i < videoList.size(); i++) {
                    list.add(videoList.get(i));
                }
                HomeFragment.fetchDramaDetails(f, list, false,
                        new DispatchRunnable2(8, this, list));
                break;
            }

            case 11: { // ★ 解锁状态
                if (!(data instanceof JSONObject)) {
                    return;
                }
                JSONArray videoData = ((JSONObject) data).getJSONArray("video_data");
                // ranking_num of the current detail indexes video_data. A missing or empty array,
                // or an index out of range, gives a fresh seriesInfo with is_lock 1. Example:
                // ranking_num 4 against 3 entries takes this fallback.
                int rankingNum = f.currentDetail.getIntValue("ranking_num");
                if (videoData == null || videoData.isEmpty()
                        || rankingNum < 0 || rankingNum >= videoData.size()) {
                    f.seriesInfo = new JSONObject();
                    f.seriesInfo.put("is_lock", 1);
                } else {
                    f.seriesInfo = videoData.getJSONObject(rankingNum);
                }
                f.refreshUnlockInfo();
                break;
            }

            case 12: // 重置播放计时
                f.playedMs = 0;
                break;

            default: // 视频列表加载成功（追加）
                if (data instanceof JSONObject) {
                    JSONObject result = (JSONObject) data;
                    // With no data array, the append does nothing and no loading flag is touched.
                    if (result.getJSONArray("data") != null) {
                        JSONArray dataArr = result.getJSONArray("data");
                        ArrayList list = new ArrayList();
                        for (int i = 0; i < dataArr.size(); i++) {
                            list.add(dataArr.get(i));
                        }
                        DispatchRunnable2 callback = new DispatchRunnable2(9, this, list);
                        HomeFragment.fetchDramaDetails(f, list, false, callback);
                    }
                }
                break;

        }
    }

    @Override
    public final void onError(int code, String msg) {
        switch (type) {
            // Errors for types 0, 1, 2, 4 and 7, and for any type outside 0 to 12, are ignored.
            case 0:
            case 1:
            case 2:
                break;
            // A failed skip check still shows the reward-video ad, just as a result other than
            // true does.
            case 3: // switchAdsSkip 失败
                HomeFragment.showAdByType(f, "激励视频广告");
                break;
            case 4:
                break;
            case 5: // 广告失败
                // Runs the same final steps as the last branch of the success path: progress
                // restarts, the flow ends and the feed resumes.
                f.cancelAdTimeout();
                f.startAdProgress();
                FlowState.finish();
                f.resumeFeedPlayback();
                break;
            case 6: // 广告失败
                f.cancelAdTimeout();
                f.startAdProgress();
                FlowState.finish();
                f.resumeFeedPlayback();
                break;
            case 7:
                break;
            case 8:
                // A failure before the coin popup ends the flow and resumes the feed without
                // showing the dialog.
                f.cancelAdTimeout();
                FlowState.finish();
                f.resumeFeedPlayback();
                break;
            case 9: // 登录接口失败
                HomeFragment.initFragmentState(f);
                break;
            case 10: // 推荐列表加载失败
                f.recommendLoading = false;
                break;
            default:
                break;
        }
    }
}
