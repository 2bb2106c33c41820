/*
 * Drives the drama playback screen from two callback sources, both writing into shared fields on
 * the activity. invoke handles reward-ad events. Show records the start time, ecpm, SDK and slot.
 * Complete, reward and skip set flags. Close reads all of these back into one report. onEvent
 * handles player UI events: like and collect toggles, progress saves, pause and page-change
 * progress reports, opening the plot details, and the paged episode picker. The ad fields must be
 * filled by onAdShow before onAdClose reads them.
 */
package app.drama.listeners;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.core.ad.AdPreloader;
import com.elsavel.drama.core.ad.AdReporter;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.modules.video.AzVideoViewPager;
import com.elsavel.drama.ui.CSJPlotDetailsActivity;
import com.elsavel.drama.ui.DramaViewActivity;

import api.FavoriteApi;
import app.permission.PopupDialog;
import app.permission.ToastUtil;
import app.util.ValueHelper;
import app.util2.ShareUtils;
import app.display.AppLogUtils;
import app.util3.PrefsStore;
import tracker.AdTracker2;
import json.JsonBuilder;

import java.util.ArrayList;

public final class DramaViewCallback implements ModuleCallback, AzVideoViewPager.EventListener {
    public final DramaViewActivity activity;

    public DramaViewCallback(DramaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void invoke(JSONObject data) {
        // Only reward ads are handled here. A missing adType fails the equals check and the event
        // is ignored.
        if (!"reward".equals(data.getString("adType"))) {
            return;
        }
        int eventIndex = -1;
        // Switching on a String throws NullPointerException when the value is null, so eventType
        // must be present.
        switch (data.getString("eventType")) {
            case "onRewardVideoAdLoad":
                eventIndex = 0;
                break;
            case "onError":
                eventIndex = 1;
                break;
            case "onVideoComplete":
                eventIndex = 2;
                break;
            case "onAdClose":
                eventIndex = 3;
                break;
            case "onRewardArrived":
                eventIndex = 4;
                break;
            case "onSkippedVideo":
                eventIndex = 5;
                break;
            case "onAdShow":
                eventIndex = 6;
                break;
            default:
                break;
        }
        switch (eventIndex) {
            case 0:
                // The reward ad is shown as soon as it finishes loading.
                AdManager.getInstance().showRewardVideoAd();
                return;
            case 1:
                ToastUtil.hideLoading();
                ToastUtil.show("广告请求失败，请稍后再试！");
                return;
            case 2:
                activity.rewardGranted = true;
                return;
            case 3:
                // Times are in whole seconds. The close time is stored as lastHeartbeat and sent
                // as end_time.
                activity.lastHeartbeat = System.currentTimeMillis() / 1000;
                ToastUtil.cancel();
                JSONObject param = new JSONObject();
                param.put("ad_type", "激励视频广告");
                // The ecpm is not sent raw. It is built from the ecpm string saved in
                // lastEpisodeId at onAdShow, together with rewardSign.
                param.put("ecpm", AppLogUtils.aesEncrypt(activity.lastEpisodeId, activity.rewardSign));
                param.put("ad_platform", activity.sourceTag);
                param.put("slot_id", activity.channelTag);
                param.put("device_id", AppLogUtils.getDeviceId(activity));
                param.put("sign", activity.rewardSign);
                param.put("start_time", activity.adShowTime);
                param.put("end_time", activity.lastHeartbeat);
                param.put("is_click", 0);
                // The three flags become 1 or 0: rewardGranted from onVideoComplete, adRewarded
                // from onRewardArrived, and isLoading from onSkippedVideo.
                param.put("is_transmit", activity.rewardGranted ? 1 : 0);
                param.put("is_award", activity.adRewarded ? 1 : 0);
                param.put("is_skip_ad", activity.isLoading ? 1 : 0);
                param.put("app_version", AppLogUtils.getAppVersionName(activity));
                param.put("device_platform", "android");
                param.put("device_type", Build.MODEL);
                param.put("device_brand", Build.BRAND);
                param.put("os_version", Build.VERSION.RELEASE);
                // The response is handled by AdRequestCallback in mode 4.
                AdTracker2.reportEcpmUpdate(param, new AdRequestCallback(activity, 4));
                return;
            case 4:
                data.getString("transId");
                // A missing isRewardValid reads as false.
                activity.adRewarded = data.getBooleanValue("isRewardValid");
                return;
            case 5:
                activity.isLoading = true;
                return;
            case 6:
                activity.adShowTime = System.currentTimeMillis() / 1000;
                // lastEpisodeId holds the ad's ecpm string here, and onAdClose later reads it
                // back.
                activity.lastEpisodeId = AdReporter.safeEcpmStr(data.get("Ecpm"));
                activity.sourceTag = data.getString("sdkName");
                activity.channelTag = data.getString("slotId");
                JSONObject reportParam = JsonBuilder.of("ad_type", "激励视频广告");
                reportParam.put("ad_platform", (Object) activity.sourceTag);
                reportParam.put("slot_id", (Object) activity.channelTag);
                reportParam.put("sign", (Object) activity.rewardSign);
                reportParam.put("start_time", (Object) activity.adShowTime);
                reportParam.put("ecpm", (Object) activity.lastEpisodeId);
                // Position 101 matches the slot code passed to the preload below.
                reportParam.put("position_coding", (Object) 101);
                AdTracker2.reportAdRecord(reportParam);
                // The next reward ad is preloaded as soon as this one is shown.
                AdPreloader.preLoadRewardVideoAd(activity, "激励视频广告", 101, true);
                return;
            default:
                break;
        }
    }

    @Override
    public void onEvent(String eventName, JSONObject data) {
        DramaViewActivity dramaViewActivity = activity;
        JSONArray episodes = dramaViewActivity.videoList;
        int eventIndex = -1;
        // As above, a null eventName makes this switch throw, and unknown names map to -1 and do
        // nothing.
        switch (eventName) {
            case "likeClick":
                eventIndex = 0;
                break;
            case "onDurationChange":
                eventIndex = 1;
                break;
            case "play":
                eventIndex = 2;
                break;
            case "pause":
                eventIndex = 3;
                break;
            case "collectClick":
                eventIndex = 4;
                break;
            case "nameClick":
                eventIndex = 5;
                break;
            case "pageChange":
                eventIndex = 6;
                break;
            case "lookAllClick":
                eventIndex = 7;
                break;
            default:
                break;
        }
        switch (eventIndex) {
            case 0: {
                JSONObject likeParam = new JSONObject();
                // vid comes from the drama's info and mid from the playing episode. Each key is
                // left out when its id is absent.
                Object videoId = dramaViewActivity.videoInfo.get("id");
                if (videoId != null) {
                    likeParam.put("vid", videoId);
                }
                Object episodeId = dramaViewActivity.playVideoDetail.get("id");
                if (episodeId != null) {
                    likeParam.put("mid", episodeId);
                }
                FavoriteApi.toggleLike(likeParam, null);
                JSONObject episode = episodes.getJSONObject(dramaViewActivity.currentIndex);
                // The local toggle goes from 1 to 2 and from anything else to 1, and the like
                // count follows it. For example, status 2 with give 10 becomes status 1 with give
                // 11. The server call has no callback, so the local change stands even if the call
                // fails.
                int newLoveStatus = episode.getIntValue("love_status") == 1 ? 2 : 1;
                episode.put("love_status", (Object) newLoveStatus);
                episode.put("give", (Object) (episode.getIntValue("give") + (newLoveStatus == 1 ? 1 : -1)));
                // Only the changed episode is passed, wrapped in a one-element array.
                dramaViewActivity.videoPager.updateVideoList(new JSONArray().fluentAdd(episode).toJSONString());
                break;
            }
            case 1: {
                dramaViewActivity.playPosition = data.getLongValue("currentTime");
                dramaViewActivity.duration = data.getLongValue("duration");
                // A zero id from the drama info falls back to the episode's id before saving.
                long id = dramaViewActivity.videoInfo.getLongValue("id");
                if (id == 0L) {
                    id = dramaViewActivity.playVideoDetail.getLongValue("id");
                }
                // Each duration-change event saves the episode number (weigh) and current
                // position, so the stored position tracks playback.
                ShareUtils.saveVideoPlayTime(dramaViewActivity.playVideoDetail.getIntValue("weigh"), id, dramaViewActivity.playPosition);
                break;
            }
            case 2:
                dramaViewActivity.userPaused = false;
                break;
            case 3:
                dramaViewActivity.userPaused = true;
                // Progress is reported on pause only after playback has moved past zero.
                if (dramaViewActivity.playPosition > 0) {
                    dramaViewActivity.reportProgress(dramaViewActivity.currentIndex);
                    break;
                }
                break;
            case 4: {
                JSONObject collectParam = new JSONObject();
                Object videoId = dramaViewActivity.videoInfo.get("id");
                if (videoId != null) {
                    collectParam.put("vid", videoId);
                }
                Object episodeId = dramaViewActivity.playVideoDetail.get("id");
                if (episodeId != null) {
                    collectParam.put("mid", episodeId);
                }
                FavoriteApi.collect(collectParam, null);
                JSONObject episode = episodes.getJSONObject(dramaViewActivity.currentIndex);
                // Follow status toggles the same way as love status: 1 becomes 2 and any other
                // value becomes 1.
                episode.put("follow_status", (Object) (episode.getIntValue("follow_status") == 1 ? 2 : 1));
                dramaViewActivity.videoPager.updateVideoList(new JSONArray().fluentAdd(episode).toJSONString());
                break;
            }
            case 5:
                dramaViewActivity.videoPager.pause();
                // The drama is both persisted under "DramaObj" and passed as a JSON string extra.
                PrefsStore.putJson("DramaObj", dramaViewActivity.dramaObj);
                Intent intent = new Intent(dramaViewActivity, CSJPlotDetailsActivity.class);
                intent.putExtra("DramaObj", dramaViewActivity.dramaObj.toJSONString());
                dramaViewActivity.startActivity(intent);
                break;
            case 6: {
                int newIndex = data.getIntValue("current");
                // Progress for the episode being left is reported before currentIndex moves. The
                // report is skipped when the user had paused, because case 3 already reported it
                // then.
                if (dramaViewActivity.playPosition > 0 && !dramaViewActivity.userPaused) {
                    dramaViewActivity.reportProgress(dramaViewActivity.currentIndex);
                }
                dramaViewActivity.currentIndex = newIndex;
                // The current episode is looked up by the new index in the same list, so the index
                // must fall within videoList.
                dramaViewActivity.playVideoDetail = episodes.getJSONObject(newIndex);
                dramaViewActivity.userPaused = false;
                dramaViewActivity.updateLockState();
                break;
            }
            case 7: {
                // With no episodes there is nothing to page through, and the later episode lookups
                // would fail.
                if (episodes.size() == 0) {
                    return;
                }
                final PopupDialog popupDialog = new PopupDialog(dramaViewActivity);
                // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape the
                // dialog uses half the size ratio.
                boolean isLandscape = dramaViewActivity.getResources().getConfiguration().orientation == 2;
                popupDialog.sizeRatio = isLandscape ? 0.5f : 1.0f;
                View contentView = dramaViewActivity.getLayoutInflater().inflate(R.layout.dialog_episode_list, null);
                popupDialog.setContentView(contentView);
                String title = dramaViewActivity.dramaObj.getString("title");
                // The title falls back from the drama's title to the video name, and then to a
                // fixed label.
                if (TextUtils.isEmpty(title)) {
                    title = dramaViewActivity.videoInfo.getString("name");
                }
                ((TextView) contentView.findViewById(R.id.tv_dialog_title)).setText(TextUtils.isEmpty(title) ? "选集" : title);
                contentView.findViewById(R.id.iv_dialog_close).setOnClickListener(new DialogDismissListener(popupDialog, 3));
                int currentEpisode = dramaViewActivity.dramaObj.getIntValue("index");
                // A non-positive drama index falls back to the current episode's weigh for marking
                // the playing episode.
                if (currentEpisode <= 0) {
                    currentEpisode = episodes.getJSONObject(dramaViewActivity.currentIndex).getIntValue("weigh");
                }
                final LinearLayout tabLayout = (LinearLayout) contentView.findViewById(R.id.ll_page_tabs);
                final RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_episodes);
                recyclerView.setLayoutManager(new GridLayoutManager(dramaViewActivity, 5));
                if (isLandscape) {
                    int min = Math.min(dramaViewActivity.getResources().getDisplayMetrics().widthPixels, dramaViewActivity.getResources().getDisplayMetrics().heightPixels);
                    int cellSize = dramaViewActivity.dpToPx(60);
                    // In landscape the list height is capped to whole 60dp rows that fit above
                    // 150dp of chrome. For example, a 1080px short side at 3x density gives cells
                    // of 180px and 1080-450=630, so 630/180=3 rows. Forty episodes fill 5 rows on
                    // the first page (25 items), so the height is min(5,3)*180=540px.
                    int max = Math.max(1, Math.max(cellSize, min - dramaViewActivity.dpToPx(150)) / cellSize);
                    int rows = (Math.min(25, episodes.size()) + 4) / 5;
                    ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                    layoutParams.height = Math.min(rows, max) * cellSize;
                    recyclerView.setLayoutParams(layoutParams);
                }
                // Episodes are grouped into pages of 25, one tab per page
                final int[] selectedPage = {0};
                // pageCount rounds up. For example, 40 episodes give 2 pages labelled "1-25" and
                // "26-40".
                final int pageCount = (episodes.size() + 24) / 25;
                ArrayList list = new ArrayList();
                // currentIndex is clamped to the list, then divided by 25 and capped at the last
                // page. For example, index 30 opens page 1.
                int initialPage = Math.min(pageCount - 1, Math.max(0, Math.min(dramaViewActivity.currentIndex, episodes.size() - 1)) / 25);
                selectedPage[0] = initialPage;
                int page = 0;
                while (page < pageCount) {
                    LinearLayout tab = new LinearLayout(dramaViewActivity);
                    // The tab is vertical and centred (Gravity.CENTER is 17), and its tag stores
                    // the page index.
                    tab.setOrientation(1);
                    tab.setGravity(17);
                    tab.setTag(Integer.valueOf(page));
                    TextView textView = new TextView(dramaViewActivity);
                    int nextPage = page + 1;
                    textView.setText(((page * 25) + 1) + "-" + Math.min(nextPage * 25, episodes.size()));
                    textView.setTextSize(14.0f);
                    textView.setTypeface(null, 1);
                    textView.setMinWidth(dramaViewActivity.dpToPx(80));
                    textView.setGravity(17);
                    tab.addView(textView);
                    // Every tab shares the same list, page holder, grid and tab row, so selecting
                    // a tab can refill the grid in place.
                    tab.setOnClickListener(new EpisodeSelectListener(dramaViewActivity, selectedPage, list, recyclerView, tabLayout, 0));
                    tabLayout.addView(tab);
                    page = nextPage;
                }
                dramaViewActivity.selectTab(tabLayout, initialPage);
                // Fill the list with the episodes of the initially selected page
                for (int startIdx = initialPage * 25; startIdx < Math.min((initialPage + 1) * 25, episodes.size()); startIdx = ValueHelper.addObjectAndSum(episodes, startIdx, list, startIdx, 1)) {}
                // lockIndex is the smallest weigh among episodes with is_lock 2. It stays
                // Integer.MAX_VALUE when none are locked.
                int lockIndex = Integer.MAX_VALUE;
                for (int m = 0; m < episodes.size(); m++) {
                    if (episodes.getJSONObject(m).getIntValue("is_lock") == 2) {
                        lockIndex = Math.min(lockIndex, episodes.getJSONObject(m).getIntValue("weigh"));
                    }
                }
                // The adapter gets the same list the tabs refill, along with the page holder and
                // the dialog.
                recyclerView.setAdapter(new DramaEpisodeAdapter(dramaViewActivity, isLandscape, list, currentEpisode, lockIndex, selectedPage, popupDialog));
                popupDialog.show();
                break;
            }
        }
    }
}
