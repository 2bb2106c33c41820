/*
 * Handles API results for PlayerActivity, with one instance per purpose chosen by mode: the ad
 * reward result, the play detail load, a record success, an ad step before receiving, and any
 * other mode as unlock success. Each branch writes the activity's public fields and views
 * directly. The play detail branch fills the episode list and hands it to the video pager as JSON,
 * while the unlock branch clears lock flags on episodes and resumes playback.
 */
package app.drama.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.ui.PlayerActivity;

import tracker.AdTracker2;
import api.request.ResultCallback;
import app.callback3.WelfareRequestCallback;
import app.permission.ToastUtil;
import json.JsonBuilder;

/**
 * 播放器内 API 回调，按 mode 区分行为
 */
public final class PlayerCallback implements ResultCallback {

    /**
     * Any mode value not listed here takes the unlock-success branch.
     */
    private static final int MODE_RECEIVE_VIP_GIFT = 0;
    private static final int MODE_PLAY_DETAIL = 1;
    private static final int MODE_RECORD_SUCCESS = 2;
    private static final int MODE_SHOW_AD_BEFORE_RECEIVE = 3;

    public final int mode;
    public final PlayerActivity activity;
    private static final String TAG = "####";

    public PlayerCallback(PlayerActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        switch (mode) {
            case MODE_RECORD_SUCCESS:
                // Resets the watched time counter once the record request succeeds.
                activity.watchedDuration = 0L;
                break;
            case MODE_RECEIVE_VIP_GIFT:
                // Without a reward, the countdown task is replaced rather than stacked: a pending
                // one is removed before a new one is posted 1000 ms later on the unlock button.
                if (activity.rewardRewarded) {
                    activity.onRewardEarned();
                } else {
                    activity.onRewardNotEarned();
                    if (activity.delayedCountdownTask != null) {
                        activity.unlockButton.removeCallbacks(activity.delayedCountdownTask);
                        activity.delayedCountdownTask = null;
                    }
                    activity.delayedCountdownTask = new CountdownTask(activity, 1);
                    activity.unlockButton.postDelayed(activity.delayedCountdownTask, 1000L);
                    ToastUtil.show("需完整观看广告才能解锁");
                }
                break;
            case MODE_PLAY_DETAIL:
                // Results that are not JSON objects are ignored, so nothing loads and the screen
                // stays open.
                if (result instanceof JSONObject) {
                    JSONObject res = (JSONObject) result;
                    JSONArray videoData = res.getJSONArray("video_data");
                    if (videoData != null && !videoData.isEmpty()) {
                        for (int i = 0; i < videoData.size(); i++) {
                            JSONObject video = videoData.getJSONObject(i);
                            // Relative video and image paths get the ossDomain prefix, and
                            // drama-level fields are copied onto each episode.
                            video.put("src", activity.ossDomain + video.getString("videourl"));
                            video.put("coverImg", activity.ossDomain + video.getString("img"));
                            video.put("icp_name", res.getString("icp_name"));
                            // is_ai falls back from the episode to the response and then to 0.
                            // watermark falls back to the response when the episode's is null or
                            // empty, and stays unset if both are null.
                            Object is_ai = video.get("is_ai");
                            if (is_ai == null) {
                                is_ai = res.get("is_ai");
                            }
                            if (is_ai == null) {
                                is_ai = 0;
                            }
                            video.put("is_ai", is_ai);
                            String w = video.getString("watermark");
                            if (w == null || w.length() == 0) {
                                w = res.getString("watermark");
                            }
                            if (w != null) {
                                video.put("watermark", w);
                            }
                            video.put("sum", res.getIntValue("sum"));
                            video.put("name", res.getString("name"));
                            // Caption text: weigh 3 with sum 80 gives 第3集/全80集： followed by the
                            // story.
                            video.put("text", "第" + video.getIntValue("weigh") + "集/全" + res.getIntValue("sum") + "集：" + res.getString("story"));
                        }
                        activity.videoList.clear();
                        activity.videoList.addAll(videoData);
                        activity.videoInfo = res;

                        // playNums is clamped into the list. playNums 10 with 5 episodes gives 4,
                        // and a negative value gives 0.
                        activity.currentIndex = Math.max(0, Math.min(activity.playNums, activity.videoList.size() - 1));
                        activity.playVideoDetail = activity.videoList.getJSONObject(activity.currentIndex);
                        Log.e(TAG, "player 解析到剧集 swiperCurrent=" + activity.currentIndex + " weigh=" + activity.playVideoDetail.getIntValue("weigh") + " 总集数=" + activity.videoList.size());

                        // The pager receives the whole list first, and its position is set only
                        // for an index above 0.
                        activity.videoPager.setVideoList(activity.videoList.toJSONString());
                        if (activity.currentIndex > 0) activity.videoPager.setCurrentIndex(activity.currentIndex);
                        activity.updateLockState();
                        // Intent overrides are applied after the pager holds the full list and
                        // pushed as a one-item update.
                        applyFavoriteFromIntent(activity.videoList);
                    } else {
                        // An empty or missing episode list shows a toast and closes the player.
                        Log.e(TAG, "player getPlayDetail video_data 为空 res=" + res.toJSONString());
                        ToastUtil.show("剧集数据为空");
                        activity.finish();
                    }
                }
                break;
            case MODE_SHOW_AD_BEFORE_RECEIVE:
                // TRUE ends the unlock flow; any other result shows a reward ad.
                if (Boolean.TRUE.equals(result)) {
                    activity.closeUnlockFlow();
                } else {
                    boolean isVip = activity.isVip;
                    // VIP users use key 101 and others 102; the same split sets is_pool to -1 or 0
                    // in the sign request.
                    final int adKey = isVip ? 101 : 102;
                    activity.userClosedAd = true;
                    AdTracker2.setAdShowing(isVip);
                    String preloadedSign = null;
                    if (AdManager.getInstance().hasPreloadedRewardAd(adKey)) {
                        preloadedSign = AdManager.getInstance().getPreloadedRewardAdSign(adKey);
                    }
                    // A preloaded ad is used only when its sign is non-empty and not the literal
                    // text null. Otherwise a new sign is requested, and its callback gets the key
                    // and the value 5.
                    if (!TextUtils.isEmpty(preloadedSign) && !"null".equals(preloadedSign)) {
                        activity.showPreloadedRewardAd(adKey, preloadedSign);
                    } else {
                        JSONObject param = new JSONObject();
                        int isPool = activity.isVip ? -1 : 0;
                        JsonBuilder.putIntAndString(isPool, param, "is_pool", "ad_type", "激励视频广告");
                        param.put("coding", adKey);
                        AdTracker2.sendSignRequest(param, new WelfareRequestCallback(adKey, 5, activity));
                    }
                }
                break;
            default:
                // 解锁成功：放开后续被锁定的剧集并继续播放
                JSONArray updateList = activity.videoList;
                // Scanning starts at the current episode and flips is_lock from 2 to 1 on at most
                // nums episodes. With currentIndex 4 and nums 3, the first three locked episodes
                // from index 4 on are opened, and unlocked ones in between do not count.
                int maxLjs = activity.videoInfo.getIntValue("nums");
                JSONArray updatedList = new JSONArray();
                int updated = 0;
                for (int k = activity.currentIndex; k < updateList.size() && updated < maxLjs; k++) {
                    JSONObject v = updateList.getJSONObject(k);
                    if (v.getIntValue("is_lock") == 2) {
                        v.put("is_lock", 1);
                        updatedList.add(v);
                        updated++;
                    }
                }
                // Only changed episodes are sent to the pager; if none changed, no update is made.
                if (!updatedList.isEmpty()) {
                    activity.videoPager.updateVideoList(updatedList.toJSONString());
                }
                activity.playVideoDetail.put("is_lock", 1);
                // Pending retry and countdown tasks are removed so they cannot fire after the
                // unlock.
                if (activity.delayedRetryTask != null) {
                    activity.unlockButton.removeCallbacks(activity.delayedRetryTask);
                    activity.delayedRetryTask = null;
                }
                if (activity.delayedCountdownTask != null) {
                    activity.unlockButton.removeCallbacks(activity.delayedCountdownTask);
                    activity.delayedCountdownTask = null;
                }
                // Clears the failure state, hides the lock, lets the pager scroll forward again
                // and resumes playback.
                activity.unlockFailed = false;
                activity.unlockButton.setClickable(true);
                activity.lockContainer.setVisibility(View.GONE);
                if (activity.videoPager != null) activity.videoPager.setBlockScrollForward(false);
                activity.updateLockState();
                if (activity.videoPager != null) activity.videoPager.play();
                break;
        }
    }

    @Override
    public void onError(int requestId, String error) {
        switch (mode) {
            // Errors are ignored for the reward and record modes. A play detail failure closes the
            // player, and every other mode ends the unlock flow.
            case MODE_RECEIVE_VIP_GIFT:
            case MODE_RECORD_SUCCESS:
                break;
            case MODE_PLAY_DETAIL:
                Log.e(TAG, "player getPlayDetail 请求失败 error=" + error);
                ToastUtil.show("剧集加载失败");
                activity.finish();
                break;
            case MODE_SHOW_AD_BEFORE_RECEIVE:
                activity.closeUnlockFlow();
                break;
            default:
                activity.closeUnlockFlow();
                break;
        }
    }

    private void debug(int requestId, String rawResponse) {
    }

    private void warn(int requestId, String rawResponse) {
    }

    private void report(int requestId, String rawResponse) {
    }

    /**
     * Copies the like, follow and like-count extras onto the episode whose id matches the mid
     * extra. Zero or negative values mean no override, and if all three are absent the list is
     * left untouched.
     */
    private void applyFavoriteFromIntent(JSONArray list) {
        Intent intent = activity.getIntent();
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) return;
        Object mid = extras.get("mid");
        if (mid == null) return;
        int loveStatus = intent.getIntExtra("love_status", 0);
        int followStatus = intent.getIntExtra("follow_status", 0);
        int likeCount = intent.getIntExtra("give", 0);
        if (loveStatus == 0 && followStatus == 0 && likeCount <= 0) return;
        for (int i = 0; i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            // Ids are compared as strings; only the first match is updated and pushed to the pager
            // as a one-element list.
            if (String.valueOf(mid).equals(String.valueOf(item.get("id")))) {
                if (loveStatus != 0) item.put("love_status", loveStatus);
                if (followStatus != 0) item.put("follow_status", followStatus);
                if (likeCount > 0) item.put("give", likeCount);
                JSONArray one = new JSONArray();
                one.fluentAdd(item);
                activity.videoPager.updateVideoList(one.toJSONString());
                return;
            }
        }
    }
}
