/*
 * Turns events from the home AzVideoViewPager into HomeFragment state and actions. currentIndex
 * points into videoList and is range-checked before each lookup. pageChange is the event that
 * moves it, loads the new video's detail, and can trigger loading more recommendations. Like and
 * collect send their API toggle, flip the status locally without waiting, push the one changed
 * video back to the pager, and broadcast an upStatus event on Bus. Play, pause and duration events
 * keep the pause flag and played time used for progress reports.
 */
package app.callback3;

import android.content.Intent;
import android.util.Log;

import api.request.ApiResultHandler;
import api.FavoriteApi;
import app.util3.PrefsStore;
import app.util2.ShareUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.modules.video.AzVideoViewPager;
import com.elsavel.drama.ui.CSJPlotDetailsActivity;
import com.elsavel.drama.ui.ParticularsActivity;
import com.elsavel.drama.ui.frag.HomeFragment;

public final class HomeVideoEventListener implements AzVideoViewPager.EventListener {
    public final HomeFragment fragment;

    public HomeVideoEventListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void onEvent(String eventName, JSONObject eventData) {
        HomeFragment homeFragment = this.fragment;
        JSONArray videoList = homeFragment.videoList;
        switch (eventName) {
            case "fullscreenClick":
                // An index outside videoList, such as -1, ignores the click.
                if (homeFragment.currentIndex < 0 || homeFragment.currentIndex >= videoList.size())
                    return;
                // The stored flag asks the player for full screen before the current video plays.
                PrefsStore.putString("autoFullscreenPlayer", "true");
                homeFragment.playCurrent();
                return;
            case "likeClick": {
                // selectVideo runs before currentIndex is read, so the range check below sees any
                // index it sets.
                homeFragment.selectVideo(eventData);
                Log.e("####", "home userChangeLike swiperCurrent=" + homeFragment.currentIndex + " size=" + videoList.size());
                if (homeFragment.currentIndex >= 0 && homeFragment.currentIndex < videoList.size()) {
                    JSONObject video = videoList.getJSONObject(homeFragment.currentIndex);
                    JSONObject request = new JSONObject();
                    Object vid;
                    // The vid prefers currentVideo's id and falls back to the list item's id.
                    if (homeFragment.currentVideo.get("id") != null) {
                        vid = homeFragment.currentVideo.get("id");
                    } else {
                        vid = video.get("id");
                    }
                    if (vid != null)
                        request.put("vid", vid);
                    // mid is the series id unless that is missing or "0", then the video's mid,
                    // then the video's id. For example, series id 0 on a video with no mid and id
                    // 42 gives mid 42.
                    Object mid = homeFragment.seriesInfo.get("id");
                    if (mid == null || "0".equals(String.valueOf(mid))) {
                        if (video.containsKey("mid")) {
                            mid = video.get("mid");
                        } else {
                            mid = video.get("id");
                        }
                    }
                    if (mid != null)
                        request.put("mid", mid);
                    // The request is sent before the local flip, and the UI does not wait for the
                    // ApiResultHandler response.
                    FavoriteApi.toggleLike(request, new ApiResultHandler(7));
                    int loveStatus;
                    // A status of 1 (liked) becomes 2, and any other value becomes 1.
                    if (video.getIntValue("love_status") == 1) {
                        loveStatus = 2;
                    } else {
                        loveStatus = 1;
                    }
                    // Likes move with the new status: give 10 at status 1 becomes 9 at status 2,
                    // and give 10 at status 0 becomes 11 at status 1.
                    int give = video.getIntValue("give") + (loveStatus == 1 ? 1 : -1);
                    video.put("love_status", Integer.valueOf(loveStatus));
                    video.put("give", Integer.valueOf(give));
                    // The pager receives a one-element array holding only the changed video.
                    homeFragment.videoPager.updateVideoList((new JSONArray()).fluentAdd(video).toJSONString());
                    JSONObject statusEvent = new JSONObject();
                    statusEvent.put("eventType", "upLoveStatus");
                    JSONObject statusData = new JSONObject();
                    if (vid != null)
                        statusData.put("vid", vid);
                    if (mid != null)
                        statusData.put("mid", mid);
                    statusData.put("love_status", Integer.valueOf(loveStatus));
                    statusData.put("give", Integer.valueOf(give));
                    statusEvent.put("data", statusData);
                    // Other Bus listeners learn the new like state keyed by vid and mid.
                    Bus.post("upStatus", statusEvent);
                }
                return;
            }
            case "play":
                homeFragment.pausedByUser = false;
                // A play event while the fragment is hidden is paused at once, after pausedByUser
                // has already been cleared.
                if (homeFragment.isFragmentHidden) {
                    homeFragment.videoPager.pause();
                    return;
                }
                return;
            case "onDurationChange": {
                // Times are stored as sent, and playedMs mirrors the current position for the
                // progress reports below.
                long currentTime = eventData.getLongValue("currentTime");
                long duration = eventData.getLongValue("duration");
                homeFragment.currentPosition = currentTime;
                homeFragment.playedMs = currentTime;
                homeFragment.totalDuration = duration;
                // Progress is saved under type 1 with the current video's id.
                ShareUtils.saveVideoPlayTime(1, homeFragment.currentVideo.getLongValue("id"), currentTime);
                return;
            }
            case "pause":
                homeFragment.pausedByUser = true;
                // Progress is reported only when some playback time has been recorded.
                if (homeFragment.playedMs > 0L)
                    homeFragment.reportPlayProgress(homeFragment.currentIndex);
                return;
            case "lookAllClick":
                if (homeFragment.currentIndex < 0 || homeFragment.currentIndex >= videoList.size())
                    return;
                homeFragment.playCurrent();
                return;
            case "pageChange": {
                int current = eventData.getIntValue("current");
                // More recommendations load when the last item becomes current and pageNo is at
                // most lockMode; for example, a size of 10 with current 9.
                if (current == videoList.size() - 1 && homeFragment.pageNo <= homeFragment.lockMode)
                    homeFragment.loadRecommend();
                // This reports the page being left, so it must run before currentIndex is
                // overwritten.
                if (homeFragment.playedMs > 0L && !homeFragment.pausedByUser)
                    homeFragment.reportPlayProgress(homeFragment.currentIndex);
                homeFragment.currentIndex = current;
                if (current >= 0 && current < videoList.size()) {
                    // currentVideo and currentDetail point to the same list object.
                    homeFragment.currentVideo = videoList.getJSONObject(current);
                    homeFragment.currentDetail = videoList.getJSONObject(current);
                    homeFragment.pausedByUser = false;
                    homeFragment.refreshUnlockInfo();
                    JSONObject request = new JSONObject();
                    request.put("id", homeFragment.currentVideo.get("id"));
                    // The detail for the new video is fetched and handled by HomeCallback mode 11.
                    FavoriteApi.fetchVideoDetail(request, new HomeCallback(homeFragment, 11));
                }
                return;
            }
            case "nameClick": {
                AzVideoViewPager videoPager = homeFragment.videoPager;
                if (videoPager != null)
                    homeFragment.resumePlayOnShow = videoPager.isPlaying();
                if (homeFragment.currentIndex < 0 || homeFragment.currentIndex >= videoList.size())
                    return;
                JSONObject video = videoList.getJSONObject(homeFragment.currentIndex);
                // A non-zero shortplay_id takes the drama path; any other video opens
                // ParticularsActivity.
                if (video.getIntValue("shortplay_id") != 0) {
                    JSONObject dramaObj = video.getJSONObject("DramaObj");
                    if (dramaObj == null) {
                        // Without a cached DramaObj, playback starts from the item's weigh and the
                        // current position cast to int.
                        homeFragment.playDrama(video, video.getIntValue("weigh"), (int) homeFragment.currentPosition, video.getLongValue("id"));
                        return;
                    }
                    // The cached drama gets freeSet from free_episodes, is saved to PrefsStore,
                    // and is passed to the activity as JSON text.
                    dramaObj.put("freeSet", video.get("free_episodes"));
                    PrefsStore.putJson("DramaObj", dramaObj);
                    Intent intent = new Intent(homeFragment.getContext(), CSJPlotDetailsActivity.class);
                    intent.putExtra("DramaObj", dramaObj.toJSONString());
                    homeFragment.startActivity(intent);
                    return;
                }
                Intent intent = new Intent(homeFragment.getContext(), ParticularsActivity.class);
                // Both extras carry the same video id.
                intent.putExtra("vid", video.getLongValue("id"));
                intent.putExtra("play_id", video.getLongValue("id"));
                homeFragment.startActivity(intent);
                return;
            }
            case "collectClick": {
                // Works like likeClick, but only follow_status flips (1 to 2, anything else to 1)
                // and no counter changes.
                homeFragment.selectVideo(eventData);
                Log.e("####", "home userChangeStar swiperCurrent=" + homeFragment.currentIndex + " size=" + videoList.size());
                if (homeFragment.currentIndex < 0 || homeFragment.currentIndex >= videoList.size())
                    return;
                JSONObject video = videoList.getJSONObject(homeFragment.currentIndex);
                JSONObject request = new JSONObject();
                Object vid;
                if (homeFragment.currentVideo.get("id") != null) {
                    vid = homeFragment.currentVideo.get("id");
                } else {
                    vid = video.get("id");
                }
                if (vid != null)
                    request.put("vid", vid);
                Object mid = homeFragment.seriesInfo.get("id");
                if (mid == null || "0".equals(String.valueOf(mid))) {
                    if (video.containsKey("mid")) {
                        mid = video.get("mid");
                    } else {
                        mid = video.get("id");
                    }
                }
                if (mid != null)
                    request.put("mid", mid);
                FavoriteApi.collect(request, new ApiResultHandler(8));
                int followStatus;
                if (video.getIntValue("follow_status") == 1) {
                    followStatus = 2;
                } else {
                    followStatus = 1;
                }
                video.put("follow_status", Integer.valueOf(followStatus));
                homeFragment.videoPager.updateVideoList((new JSONArray()).fluentAdd(video).toJSONString());
                JSONObject statusEvent = new JSONObject();
                statusEvent.put("eventType", "upCollectStatus");
                JSONObject statusData = new JSONObject();
                if (vid != null)
                    statusData.put("vid", vid);
                if (mid != null)
                    statusData.put("mid", mid);
                statusData.put("follow_status", Integer.valueOf(followStatus));
                statusEvent.put("data", statusData);
                Bus.post("upStatus", statusEvent);
                return;
            }
            default:
                break;
        }
    }
}
