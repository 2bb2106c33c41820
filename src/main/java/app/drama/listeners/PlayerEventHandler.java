/*
 * Reacts to player events from AzVideoViewPager by a type string and keeps the PlayerActivity's
 * playback state in step: current index and episode, watched and total duration, and the isPlaying
 * flag that pause sets and play clears. It also pads the player view for system insets, saves play
 * positions, opens detail screens, sends likes and posts the new like state on the event bus, and
 * builds the episode-selection popup. The popup shares a one-element page holder and an item list
 * with EpisodeSelectListener and EpisodeGridAdapter2, so tab clicks and the grid work on the same
 * page.
 */
package app.drama.listeners;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.FavoriteApi;
import app.permission.PopupDialog;
import app.util.ValueHelper;
import app.util2.ShareUtils;
import app.util3.PrefsStore;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.modules.video.AzVideoViewPager;
import com.elsavel.drama.ui.CSJPlotDetailsActivity;
import com.elsavel.drama.ui.ParticularsActivity;
import com.elsavel.drama.ui.PlayerActivity;

import java.util.ArrayList;

/**
 * 播放器事件处理器
 * 处理播放器的各种交互事件（全屏、暂停、播放、点赞、关注等）
 */
public final class PlayerEventHandler implements AzVideoViewPager.EventListener, OnApplyWindowInsetsListener {
    public final PlayerActivity activity;

    public PlayerEventHandler(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int i = PlayerActivity.DEFAULT_VALUE;
        PlayerActivity activity = this.activity;
        // In landscape an extra dp(24) is added to the right system inset; in portrait only the
        // inset itself is used, and the insets are returned unchanged.
        int dimensionPixelSize = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? activity.dp(24) : 0;
        v.setPadding(0, 0, insets.getSystemWindowInsetRight() + dimensionPixelSize, 0);
        return insets;
    }

    @Override
    public void onEvent(String type, JSONObject params) {
        PlayerActivity activity = this.activity;
        JSONArray videoList = activity.videoList;
        switch (type) {
            case "pageChange":
                // 切换视频页面
                int current = params.getIntValue("current");
                // isPlaying is set true by the pause event, which already reports progress, so
                // leaving a page reports the episode being left only when it was not just paused
                // and something was watched.
                if (activity.watchedDuration > 0 && !activity.isPlaying) {
                    activity.reportPlayProgress(activity.currentIndex);
                }

                activity.currentIndex = current;
                activity.playVideoDetail = videoList.getJSONObject(current);
                activity.isPlaying = false;
                activity.updateLockState();
                if (current == videoList.size() - 1 && activity.playVideoDetail.getIntValue("follow_status") != 1) {
                    activity.toggleCollect();
                    return;
                }
                return;
            case "onDurationChange":
                // 视频播放进度变化
                long currentTime = params.getLongValue("currentTime");
                long duration = params.getLongValue("duration");
                activity.watchedDuration = currentTime;
                activity.totalDuration = duration;
                long videoId = activity.videoInfo.getLongValue("id");
                // fastjson's getLongValue yields 0 for a missing id, so the series id falls back
                // to the current episode's id.
                if (videoId == 0) {
                    videoId = activity.playVideoDetail.getLongValue("id");
                }

                // The position is saved on each progress update, keyed by the episode's weigh and
                // the chosen id.
                ShareUtils.saveVideoPlayTime(activity.playVideoDetail.getIntValue("weigh"), videoId, currentTime);
                return;
            case "pause":
                // 暂停时上报播放进度
                activity.isPlaying = true;
                if (activity.watchedDuration > 0) {
                    activity.reportPlayProgress(activity.currentIndex);
                    return;
                }
                return;
            case "btnBack":
                activity.finish();
                return;
            case "nameClick":
                // 点击视频名称，跳转详情或短剧
                activity.forcePlay = true;
                activity.videoPager.pause();

                // A nonzero shortplay_id with a DramaObj opens CSJPlotDetailsActivity, with
                // free_episodes copied into freeSet and the object both stored under DramaObj in
                // PrefsStore and passed as an extra; otherwise, including when DramaObj is
                // missing, ParticularsActivity opens for the series and episode.
                if (activity.playVideoDetail.getIntValue("shortplay_id") != 0) {
                    JSONObject dramaObj = activity.playVideoDetail.getJSONObject("DramaObj");
                    if (dramaObj != null) {
                        dramaObj.put("freeSet", activity.playVideoDetail.get("free_episodes"));
                        PrefsStore.putJsonObject("DramaObj", dramaObj);
                        Intent intent = new Intent(activity, CSJPlotDetailsActivity.class);
                        intent.putExtra("DramaObj", dramaObj.toJSONString());
                        activity.startActivity(intent);
                        return;
                    }
                }

                Intent detailIntent = new Intent(activity, ParticularsActivity.class);
                detailIntent.putExtra("vid", activity.vid);
                detailIntent.putExtra("play_id", activity.playVideoDetail.getLongValue("id"));
                activity.startActivity(detailIntent);
                return;
            case "play":
                // 开始播放
                activity.isPlaying = false;
                // The saved position is applied only when the play event's id equals the current
                // episode's id, compared as strings so a number and its text form match; it is
                // multiplied by 1000, and clearing it stops later plays from seeking again.
                if (activity.currentPlayTime > 0 && params != null && String.valueOf(params.get("id")).equals(String.valueOf(activity.playVideoDetail.get("id")))) {
                    activity.videoPager.seekTo(activity.currentPlayTime * 1000);
                    activity.currentPlayTime = 0;
                }

                // autoFullscreenPlayer is a one-shot flag: it is removed as soon as it is seen,
                // and fullscreen is toggled only if not already on, so this path cannot leave
                // fullscreen.
                if ("true".equals(PrefsStore.getString("autoFullscreenPlayer", ""))) {
                    PrefsStore.remove2("autoFullscreenPlayer");
                    if (!activity.isFullscreen) {
                        activity.toggleFullscreen();
                        return;
                    }
                    return;
                }
                return;
            case "fullscreenClick":
                // 点击全屏按钮
                activity.toggleFullscreen();
                return;
            case "collectClick":
                // 点击收藏按钮
                activity.toggleCollect();
                return;
            case "likeClick":
                // 点击点赞按钮
                JSONObject postParams = new JSONObject();
                // vid and mid are added only when present, so the like request omits missing ids.
                if (activity.videoInfo.get("id") != null) {
                    postParams.put("vid", activity.videoInfo.get("id"));
                }

                if (activity.playVideoDetail.get("id") != null) {
                    postParams.put("mid", activity.playVideoDetail.get("id"));
                }

                FavoriteApi.toggleLike(postParams, null);
                JSONObject videoItem = videoList.getJSONObject(activity.currentIndex);
                // The local state flips without waiting for a reply: love_status 1 becomes 2 with
                // give lowered by one, any other status becomes 1 with give raised, so status 1
                // and give 10 turn into 2 and 9.
                int lock = videoItem.getIntValue("love_status") == 1 ? 2 : 1;
                int give = videoItem.getIntValue("give") + (lock == 1 ? 1 : -1);
                videoItem.put("love_status", lock);
                videoItem.put("give", give);
                activity.videoPager.updateVideoList(new JSONArray().fluentAdd(videoItem).toJSONString());

                JSONObject event = new JSONObject();
                event.put("eventType", "upLoveStatus");
                JSONObject eventData = new JSONObject();
                eventData.put("vid", activity.videoInfo.get("id"));
                eventData.put("mid", activity.playVideoDetail.get("id"));
                eventData.put("love_status", lock);
                eventData.put("give", give);
                event.put("data", eventData);
                // The upLoveStatus event on upStatus lets bus listeners such as
                // PlayerEventListener in mode 1 apply the same love_status and give.
                Bus.post("upStatus", event);
                return;
            case "lookAllClick":
                // 弹出选集面板
                if (videoList.size() == 0) {
                    return;
                }

                int pageSize = 25;
                PopupDialog popupDialog = new PopupDialog(activity);
                boolean isFullscreenMode = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || activity.isFullscreen;
                popupDialog.dimAmount = isFullscreenMode ? 0.5f : 1.0f;
                View contentView = activity.getLayoutInflater().inflate(2131558487, null);
                popupDialog.setContentView(contentView);
                String name = activity.videoInfo.getString("name");
                TextView textView = contentView.findViewById(2131362051);
                if (TextUtils.isEmpty(name)) {
                    name = "选集";
                }
                textView.setText(name);
                contentView.findViewById(2131362046).setOnClickListener(new DialogDismissListener(popupDialog, 4));

                // The current episode number passed to the grid falls back to its 1-based position
                // when weigh is missing or not positive, so index 4 gives 5.
                int weigh = videoList.getJSONObject(activity.currentIndex).getIntValue("weigh");
                if (weigh <= 0) {
                    weigh = activity.currentIndex + 1;
                }

                LinearLayout linearLayout = contentView.findViewById(2131362048);
                RecyclerView recyclerView = contentView.findViewById(2131362047);
                recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
                if (isFullscreenMode) {
                    // In landscape or fullscreen the grid height is whole rows of dp(60): the rows
                    // needed for up to 25 episodes in 5 columns, capped by the rows fitting in the
                    // shorter screen side minus dp(150), at least one. With 12 episodes, (12+4)/5
                    // = 3 rows; if dp(60) is 180px and dp(150) is 450px, a 1080px side leaves
                    // 630px, room for 3 rows, so the height is 540px.
                    int min = Math.min(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
                    int dp = activity.dp(60);
                    int max = Math.max(dp, min - activity.dp(150));
                    ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                    layoutParams.height = Math.min((Math.min(25, videoList.size()) + 4) / 5, Math.max(1, max / dp)) * dp;
                    recyclerView.setLayoutParams(layoutParams);
                }

                // A one-element array so the tab listeners and the adapter share and change the
                // same selected page; pageItems likewise holds the episodes of that page.
                int[] selectedPage = {0};
                // Rounds up: 57 episodes give 3 tabs labelled 1-25, 26-50 and 51-57.
                int pageCount = (videoList.size() + pageSize - 1) / pageSize;
                ArrayList pageItems = new ArrayList();
                int pageIndex = 0;
                while (pageIndex < pageCount) {
                    LinearLayout tab = new LinearLayout(activity);
                    tab.setOrientation(LinearLayout.VERTICAL);
                    tab.setGravity(17);
                    tab.setTag(Integer.valueOf(pageIndex));
                    LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(-2, -2);
                    tabParams.rightMargin = activity.dp(20);
                    tab.setLayoutParams(tabParams);

                    TextView tabText = new TextView(activity);
                    tabText.setText(((pageIndex * pageSize) + 1) + "-" + Math.min((pageIndex + 1) * pageSize, videoList.size()));
                    tabText.setTextSize(14.0f);
                    tabText.setTypeface(null, Typeface.BOLD);
                    tabText.setMinWidth(activity.dp(80));
                    tabText.setGravity(17);
                    tab.addView(tabText);

                    tab.setOnClickListener(new EpisodeSelectListener(activity, selectedPage, pageItems, recyclerView, linearLayout, 1));
                    linearLayout.addView(tab);
                    pageIndex++;
                }

                // Opens on the tab containing the current episode, with currentIndex clamped to
                // the list and the page capped at the last tab; index 30 opens tab 1.
                int initialPage = Math.min(pageCount - 1, Math.max(0, Math.min(activity.currentIndex, videoList.size() - 1)) / pageSize);
                selectedPage[0] = initialPage;
                activity.highlightSelected(linearLayout, initialPage);

                // 将当前页的剧集加入列表
                for (int index = selectedPage[0] * pageSize; index < Math.min((selectedPage[0] + 1) * pageSize, videoList.size()); index = ValueHelper.addObjectAndSum(videoList, index, pageItems, index, 1)) {
                }

                // 找出加锁剧集中最小的集数
                int firstLockedWeigh = Integer.MAX_VALUE;
                // Stays Integer.MAX_VALUE when no episode has is_lock 2; locks on weigh 8 and 9
                // give 8.
                for (int i = 0; i < videoList.size(); i++) {
                    if (videoList.getJSONObject(i).getIntValue("is_lock") == 2) {
                        firstLockedWeigh = Math.min(firstLockedWeigh, videoList.getJSONObject(i).getIntValue("weigh"));
                    }
                }

                // The adapter receives the shared page holder, item list and popup along with the
                // current and first locked episode numbers.
                recyclerView.setAdapter(new EpisodeGridAdapter2(activity, isFullscreenMode, pageItems, weigh, firstLockedWeigh, selectedPage, popupDialog));
                popupDialog.show();
                return;
        }
    }
}
