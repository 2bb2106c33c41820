/*
 * Drives the DJX unlock card on DramaPlayerActivity. unlockFlowStart resets playback and unlock
 * fields, stores the SDK's UnlockCallback, works out how many episodes one unlock covers, shows
 * the overlay and resumes or expires any recorded retry countdown. showCustomAd keeps the ad
 * callback and starts the reward ad. unlockFlowEnd either closes the card on cancel or marks the
 * unlocked episodes locally and persists them per drama.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.elsavel.drama.ui.DramaPlayerActivity;

import app.permission.DispatchRunnable;
import app.permission.FloatBall;
import app.permission.ToastUtil;
import app.util3.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 播放器 DJX SDK 解锁回调集合
 */
public final class DramaUnlockListener implements IDJXDramaUnlockListener {

    public final DramaPlayerActivity activity;

    public DramaUnlockListener(DramaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showCustomAd(DJXDrama drama, CustomAdCallback callback) {
        DramaPlayerActivity activity = this.activity;
        activity.customAdCallback = callback;
        // unlockStatus is set to 1 when the card opens, 2 when a reward ad is due or has failed,
        // and 0 once the flow ends.
        activity.unlockStatus = 2;
        String stringExtra = activity.getIntent().getStringExtra("reward_ad_id");
        // 未传入广告位时使用默认激励广告位
        activity.rewardAdId = TextUtils.isEmpty(stringExtra) ? "YOUR_REWARD_AD_ID" : stringExtra;
        activity.startUnlockAd();
    }

    @Override
    public void unlockFlowStart(DJXDrama drama, UnlockCallback callback, Map map) {
        DramaPlayerActivity activity = this.activity;
        activity.unlockStatus = 1;
        activity.unlockSucceeded = false;
        activity.unlockCheckDone = false;
        activity.overlayDismissed = false;
        activity.playPosition = 0;
        activity.lastReportSec = 0;
        Map<String, Object> unlockParams = new HashMap<>();
        // Keys are cast to String while copying, so extractDuration receives a typed map; a
        // non-String key would throw ClassCastException.
        for (Map.Entry<?, ?> mapEntry : ((Map<?, ?>) map).entrySet()) {
            unlockParams.put((String) mapEntry.getKey(), mapEntry.getValue());
        }
        long dur = DramaPlayerActivity.extractDuration(unlockParams);
        if (dur > 0) {
            activity.durationMs = dur;
        }
        if (activity.progressBar != null) {
            activity.progressBar.setProgress(0);
        }
        activity.reportProgress(0);
        // The episode that is current when the card opens is remembered as the first one to
        // unlock, for marking in unlockFlowEnd.
        activity.unlockStartIndex = activity.currentIndex;
        activity.resetUnlockState();
        activity.setLoading(false);
        activity.unlockCallback = callback;
        activity.unlockDramaId = drama.id;
        // 解锁集数：优先用我方 nums，依次回退到缓存值、lockSet、nums，最后默认 2
        activity.unlockEpisodeNum = activity.ourDrama.getIntValue("nums");
        if (activity.unlockEpisodeNum <= 0) {
            activity.unlockEpisodeNum = activity.fallbackUnlockCount;
        }
        if (activity.unlockEpisodeNum <= 0) {
            activity.unlockEpisodeNum = activity.djxDrama.getIntValue("lockSet");
        }
        if (activity.unlockEpisodeNum <= 0) {
            activity.unlockEpisodeNum = activity.djxDrama.getIntValue("nums");
        }
        if (activity.unlockEpisodeNum <= 0) {
            activity.unlockEpisodeNum = 2;
        }
        Log.e("####", "DJX播放器 解锁卡 解锁集数=" + activity.unlockEpisodeNum
                + "（我方nums=" + activity.ourDrama.get("nums")
                + " 缓存=" + activity.fallbackUnlockCount
                + " lockSet=" + activity.djxDrama.get("lockSet") + "）");
        String isAdvertise = PrefsStore.getString("advertisStatus", "-1");
        String days = activity.djxDrama.getString("days");
        // With no days on the drama the validity text defaults to 30 days; the ad prefix appears
        // only when advertisStatus is "1".
        String days_text = TextUtils.isEmpty(days) ? "30" : days;
        activity.unlockHintText.setText("*" + ("1".equals(isAdvertise) ? "广告" : "") + "解锁后有效期为" + days_text + "天");
        activity.unlockButton.setText("观看广告解锁" + activity.unlockEpisodeNum + "集");
        activity.unlockOverlay.setAlpha(1f);
        activity.unlockOverlay.setVisibility(View.VISIBLE);
        activity.rootLayout.bringChildToFront(activity.unlockOverlay);

        // 按记录的解锁时间计算剩余时长，已到期则立即过期，否则定时过期
        if (activity.getUnlockDramaId() > 0) {
            long unlockStart = PrefsStore.getLong(activity.getUnlockRetryKey(), 0);
            if (unlockStart > 0) {
                // The retry window is at least 10 s. Elapsed time is cut to whole seconds, so with
                // 30 s and 12,345 ms elapsed the countdown ends 18,000 ms from now.
                int dur_ad = Math.max(10, FloatBall.getInstance().getUnlockRetrySeconds());
                long elapsed = System.currentTimeMillis() - unlockStart;
                long remain = dur_ad * 1000L - elapsed / 1000L * 1000L;
                if (remain <= 0) {
                    activity.expireUnlock();
                } else {
                    activity.startCountdown(System.currentTimeMillis() + remain);
                }
            }
        }

        // With no countdown task set, the card opens with a fresh request count and an enabled
        // button.
        if (activity.countdownTask == null) {
            activity.unlockRequestCount = 0;
            activity.unlockButton.setText("观看广告解锁" + activity.unlockEpisodeNum + "集");
            activity.setUnlockButtonEnabled(true);
        }
    }

    @Override
    public void unlockFlowEnd(DJXDrama drama, UnlockErrorStatus errorStatus, Map map) {
        DramaPlayerActivity activity = this.activity;
        ArrayList<JSONObject> episodeList = activity.episodeList;
        HashSet<Integer> localUnlocked = activity.unlockedEpisodes;
        activity.unlockCheckDone = false;
        // A non-null status means no unlock. A user cancel, or any error after unlockSucceeded was
        // set, closes the card and resets state; other errors keep the card, return to status 2
        // and ask for a retry.
        if (errorStatus != null) {
            if (activity.unlockSucceeded || errorStatus == UnlockErrorStatus.USER_CANCEL) {
                activity.unlockStatus = 0;
                activity.unlockCallback = null;
                activity.unlockSucceeded = true;
                activity.wasPausedForAd = false;
                activity.autoUnlockPending = false;
                activity.setLoading(false);
                activity.resetUnlockState();
                activity.unlockOverlay.setVisibility(View.GONE);
                activity.unlockButton.setText("观看广告解锁" + activity.unlockEpisodeNum + "集");
                activity.setUnlockButtonEnabled(true);
                return;
            }
            activity.unlockStatus = 2;
            ToastUtil.showToast("解锁失败，请重试");
            return;
        }
        // 解锁成功
        activity.unlockOverlay.setVisibility(View.GONE);
        activity.unlockStatus = 0;
        activity.unlockCallback = null;
        activity.unlockSucceeded = false;
        activity.wasPausedForAd = false;
        activity.setLoading(false);
        activity.resetUnlockState();
        activity.expireUnlock();
        activity.unlockButton.setText("观看广告解锁" + activity.unlockEpisodeNum + "集");
        activity.setUnlockButtonEnabled(true);
        activity.resumeAfterUnlockAd();
        // Episodes are marked from the episode where the card opened, e.g. start 3 with 2 to
        // unlock marks 3 and 4 and sets is_lock to 1 on list entries 2 and 3 when they exist;
        // indexes past the list end are kept only in the local set.
        int startIdx = activity.unlockStartIndex > 0 ? activity.unlockStartIndex : activity.currentIndex;
        int marked = 0;
        for (int i = 0; i < activity.unlockEpisodeNum; i++) {
            int idx = startIdx + i;
            if (idx > 0) {
                localUnlocked.add(idx);
                int listIdx = idx - 1;
                if (listIdx < episodeList.size()) {
                    episodeList.get(listIdx).put("is_lock", 1);
                    marked++;
                }
            }
        }
        Log.e("####", "DJX播放器 解锁成功本地标记 start=" + startIdx + " count=" + activity.unlockEpisodeNum + " marked=" + marked + " localSet=" + localUnlocked);
        // The whole local set, not only this batch, is written as a JSON array under a key per
        // drama id; a failure is logged and does not stop the flow.
        try {
            long dramaId = activity.getDramaId();
            if (dramaId > 0) {
                JSONArray arr = new JSONArray();
                for (Integer i : localUnlocked) arr.add(i);
                PrefsStore.put("djx_unlocked_episodes_" + dramaId, arr.toJSONString());
            }
        } catch (Throwable t) {
            Log.e("####", "DJX 保存本地解锁状态失败", t);
        }
        long nowMs = System.currentTimeMillis();
        // A DispatchRunnable with code 3 runs one second after the unlock on the activity's
        // handler.
        activity.handler.postDelayed(new DispatchRunnable(this, 3), 1000);
    }
}
