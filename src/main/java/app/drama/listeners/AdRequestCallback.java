/*
 * Handles the player activity's request results, branching on mode; results are dropped once the
 * activity is finishing or destroyed. The unlock flow is chained: a mode 2 success with the ad
 * slot open sends a sign request with a new mode 3 callback. A usable sign starts the reward ad.
 * After the close report (mode 4), a rewarded view leads to addAdLog, and that success runs
 * unlock. Failures along the chain hide the loading indicator and call onUnlockFailed.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.DramaViewActivity;

import api.request.ResultCallback;
import app.permission.ToastUtil;
import tracker.AdTracker2;

/**
 * 剧集播放页 DramaViewActivity 的接口回调，mode 区分：
 * 0 剧集详情（填充选集列表并开播）；1 观看进度上报；2 广告开关（AdControl 105）；3 激励视频签名；
 * 4 激励视频关闭上报（拿到奖励才去解锁）；5 解锁（prv adLogAdd）成功，放开后续上锁的集。
 */
public final class AdRequestCallback implements ResultCallback {
    public final DramaViewActivity activity;
    public final int mode;

    public AdRequestCallback(DramaViewActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onSuccess(int code, Object data) {
        DramaViewActivity a = activity;
        // A late response must not touch the views of a closed activity.
        if (a.isFinishing() || a.isDestroyed()) return;
        switch (mode) {
            case 0:
                onDetail(a, data);
                return;
            case 1:
                Log.e("####", "drama 观看记录上报成功 " + data);
                return;
            case 2:
                // Only Boolean.TRUE counts as closed; any other payload, including null, goes on
                // to the sign request.
                if (Boolean.TRUE.equals(data)) {
                    // 广告位关闭：结束这次解锁，按钮进入重试倒计时
                    ToastUtil.hideLoading();
                    a.onUnlockFailed();
                    return;
                }
                JSONObject param = new JSONObject();
                param.put("is_pool", 0);
                param.put("ad_type", "激励视频广告");
                param.put("coding", 101);
                AdTracker2.sendSignRequest(param, new AdRequestCallback(a, 3));
                return;
            case 3: {
                // String.valueOf turns null into "null", hence the second check.
                String sign = String.valueOf(data);
                if (!TextUtils.isEmpty(sign) && !"null".equals(sign)) {
                    a.showRewardAd(sign);
                } else {
                    ToastUtil.hideLoading();
                    ToastUtil.show("广告请求失败，请稍后再试！");
                    a.onUnlockFailed();
                }
                return;
            }
            case 4:
                // 关闭上报之后：拿到奖励才解锁，否则提示并进入重试倒计时
                a.adShowing = false;
                if (a.adRewarded) {
                    a.addAdLog();
                } else {
                    ToastUtil.show("需完整观看广告才能解锁");
                    a.onUnlockFailed();
                }
                // resumeAfterAd is set whatever the reward outcome.
                a.resumeAfterAd = true;
                return;
            // Mode 5, and any mode not listed, runs unlock.
            default:
                unlock(a);
                return;
        }
    }

    @Override
    public void onError(int code, String message) {
        DramaViewActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) return;
        switch (mode) {
            case 0:
                ToastUtil.show(TextUtils.isEmpty(message) ? "剧集加载失败" : message);
                return;
            case 1:
                return;
            case 4:
                // 上报失败时按本地奖励状态处理
                a.adShowing = false;
                if (a.adRewarded) {
                    a.addAdLog();
                } else {
                    a.onUnlockFailed();
                }
                a.resumeAfterAd = true;
                return;
            // Covers modes 2, 3, 5 and any other; a mode 5 failure only shows the toast and skips
            // onUnlockFailed.
            default:
                ToastUtil.hideLoading();
                ToastUtil.show(TextUtils.isEmpty(message) ? "解锁失败，请稍后重试" : message);
                if (mode != 5) a.onUnlockFailed();
                return;
        }
    }

    /**
     * Fills videoList from video_data (relative video and cover paths get the oss prefix), starts
     * at the stored index (1-based weigh) or play_nums, and shows the lock state.
     */
    static void onDetail(DramaViewActivity a, Object data) {
        // Non-object data is ignored silently, while an empty episode list closes the activity.
        if (!(data instanceof JSONObject)) return;
        JSONObject res = (JSONObject) data;
        JSONArray videoData = res.getJSONArray("video_data");
        if (videoData == null || videoData.isEmpty()) {
            ToastUtil.show("剧集数据为空");
            a.finish();
            return;
        }
        for (int i = 0; i < videoData.size(); i++) {
            JSONObject video = videoData.getJSONObject(i);
            String url = video.getString("videourl");
            String img = video.getString("img");
            // Paths that do not start with http get the ossUrl prefix: "v/1.mp4" becomes ossUrl +
            // "v/1.mp4".
            video.put("src", url != null && url.startsWith("http") ? url : a.ossUrl + url);
            video.put("coverImg", img != null && img.startsWith("http") ? img : a.ossUrl + img);
            video.put("icp_name", res.getString("icp_name"));
            // The episode's own is_ai wins, then the drama's, then 0.
            if (video.get("is_ai") == null) video.put("is_ai", res.get("is_ai") == null ? 0 : res.get("is_ai"));
            video.put("sum", res.getIntValue("sum"));
            video.put("name", res.getString("name"));
            // For weigh 3 and sum 20, the text is "第3集/全20集：" followed by the story.
            video.put("text", "第" + video.getIntValue("weigh") + "集/全" + res.getIntValue("sum") + "集：" + res.getString("story"));
        }
        a.videoList.clear();
        a.videoList.addAll(videoData);
        a.videoInfo = res;
        a.dramaTitle = res.getString("name");
        a.dramaCover = res.getString("img");
        if (TextUtils.isEmpty(a.dramaObj.getString("title"))) a.dramaObj.put("title", res.getString("name"));
        int index = a.dramaObj.getIntValue("index");
        // index is a 1-based weigh, mapped to a list position by indexOfWeigh; 0 or less starts at
        // the first episode.
        int start = index > 0 ? EpisodeSelectListener.indexOfWeigh(a.videoList, index) : 0;
        // Clamps into the list: a result below 0 becomes 0, and one past the end becomes size − 1.
        a.currentIndex = Math.max(0, Math.min(start, a.videoList.size() - 1));
        a.playVideoDetail = a.videoList.getJSONObject(a.currentIndex);
        a.videoPager.setVideoList(a.videoList.toJSONString());
        // The pager is moved only when playback does not start at position 0.
        if (a.currentIndex > 0) a.videoPager.setCurrentIndex(a.currentIndex);
        a.detailLoaded = true;
        a.updateLockState();
        a.updateUnlockButton();
    }

    /**
     * adLogAdd succeeded: up to videoInfo "nums" locked episodes from the current one open, the
     * pager gets them and playback goes on.
     */
    static void unlock(DramaViewActivity a) {
        ToastUtil.hideLoading();
        // A missing or zero nums still unlocks one episode.
        int count = Math.max(1, a.videoInfo.getIntValue("nums"));
        JSONArray updated = new JSONArray();
        // Walks forward from the current episode and changes only is_lock 2 entries to 1, stopping
        // after count changes. With nums 3, current 4 and locks at 4, 5, 7 and 8, episodes 4, 5
        // and 7 open.
        for (int k = a.currentIndex; k < a.videoList.size() && updated.size() < count; k++) {
            JSONObject v = a.videoList.getJSONObject(k);
            if (v.getIntValue("is_lock") == 2) {
                v.put("is_lock", 1);
                updated.add(v);
            }
        }
        // The current episode is marked open even if the loop did not count it.
        a.playVideoDetail.put("is_lock", 1);
        // The pager receives only the changed entries, and only if there are any.
        if (!updated.isEmpty()) a.videoPager.updateVideoList(updated.toJSONString());
        a.unlockFailed = false;
        a.lockLayout.setVisibility(View.GONE);
        a.updateLockState();
        a.updateUnlockButton();
        // Playback restarts only while the activity is resumed; otherwise playBlocked is left as
        // it is.
        if (a.resumed) {
            a.playBlocked = false;
            a.videoPager.play();
        }
    }
}
