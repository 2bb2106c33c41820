/*
 * Bus listener for the player screen whose action code picks one of three jobs: remember whether
 * playback was running and pause it, copy collect or like changes from bus events into the episode
 * list, or resume playback. isAdPlaying carries the was-playing state from the pause job to the
 * resume job, and needResumePlay records a resume that arrived while the screen was not resumed.
 */
package app.drama.listeners;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.modules.video.AzVideoViewPager;
import com.elsavel.drama.ui.PlayerActivity;

/**
 * 播放器事件监听器
 * 处理暂停/恢复播放以及收藏、点赞状态同步等事件
 */
public final class PlayerEventListener implements Bus.Listener {
    public final int action;
    public final PlayerActivity activity;

    /**
     * @param action 事件类型：0-暂停并记录播放状态  1-同步收藏/点赞状态  其他-恢复播放
     * @param activity 播放器Activity实例
     */
    public PlayerEventListener(PlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onEvent(Object obj) {
        switch (action) {
            case 0: {
                // 记录暂停前是否在播放，然后暂停
                activity.needResumePlay = false;
                // The flag is sticky: if already true it stays true, otherwise it becomes true
                // only when the pager exists and is playing, so two pauses in a row do not lose a
                // running state.
                boolean isPlaying = activity.isAdPlaying;
                if (!isPlaying) {
                    AzVideoViewPager videoPager = activity.videoPager;
                    if (videoPager != null && videoPager.isPlaying()) {
                        isPlaying = true;
                    } else {
                        isPlaying = false;
                    }
                }

                activity.isAdPlaying = isPlaying;

                // 暂停播放
                AzVideoViewPager videoPager = activity.videoPager;
                if (videoPager != null) {
                    videoPager.pause();
                }
                break;
            }
            case 1: {
                // 同步收藏、点赞状态，更新播放列表数据
                JSONArray videoList = activity.videoList;
                // Events that are not a JSONObject, or have no data, leave the list untouched.
                if (obj instanceof JSONObject) {
                    JSONObject event = (JSONObject) obj;
                    JSONObject data = event.getJSONObject("data");
                    if (data == null) {
                        break;
                    }

                    for (int i = 0; i < videoList.size(); i++) {
                        JSONObject item = videoList.getJSONObject(i);
                        // Ids are matched as strings so numeric and text ids compare equal.
                        if (String.valueOf(data.get("mid")).equals(String.valueOf(item.get("id")))) {
                            if ("upCollectStatus".equals(event.getString("eventType"))) {
                                // 更新收藏状态
                                for (int j = 0; j < videoList.size(); j++) {
                                    JSONObject entry = videoList.getJSONObject(j);
                                    entry.put("follow_status", data.get("follow_status"));
                                }
                                activity.videoPager.updateVideoList(videoList.toJSONString());
                                return;
                            }

                            if ("upLoveStatus".equals(event.getString("eventType"))) {
                                // 更新点赞状态
                                item.put("love_status", data.get("love_status"));
                                // give is copied only when present, so a like event without it
                                // keeps the old count.
                                if (data.containsKey("give")) {
                                    item.put("give", data.get("give"));
                                }
                            }

                            // A matching item is pushed alone even when the eventType is neither
                            // update type.
                            activity.videoPager.updateVideoList(new JSONArray().fluentAdd(item).toJSONString());
                        }
                    }
                }
                break;
            }
            default: {
                // 恢复播放；页面未恢复时先标记待恢复
                if (activity.isAdPlaying) {
                    AzVideoViewPager videoPager = activity.videoPager;
                    if (videoPager != null) {
                        // When the screen is not resumed, playback waits: needResumePlay is set
                        // and isAdPlaying stays true.
                        if (activity.isResumed) {
                            videoPager.play();
                            activity.isAdPlaying = false;
                            return;
                        }

                        activity.needResumePlay = true;
                        return;
                    }
                }

                // Reached when nothing was playing before the pause or the pager is null; the flag
                // is cleared either way.
                activity.isAdPlaying = false;
                break;
            }
        }
    }
}
