/*
 * Plays a drama's episodes in a video pager and manages the ad-unlock overlay for locked episodes.
 * onCreate reads the video id and drama JSON from the intent, sets up the pager with
 * DramaViewCallback, subscribes to the adFlowStart and adFlowFinish bus events and requests the
 * video detail. The overlay, the unlock button text and the cooldown come from playVideoDetail,
 * videoInfo, adDuration and the stored unlock_lastTime, and updateUnlockButton refreshes them. The
 * flags userPaused, playBlocked, resumeOnReturn and resumeAfterAd decide in onPause and onResume
 * whether playback restarts. onDestroy unregisters the bus listeners, cancels the countdown and
 * reports progress before destroying the pager.
 */
package com.elsavel.drama.ui;

import api.request.ApiClient;
import api.request.ApiResultHandler;

import api.FavoriteApi;

import app.permission.ToastUtil;

import app.callback.AdControl;
import app.callback.BackgroundTask;

import app.drama.listeners.DramaViewClickListener;
import app.drama.listeners.DramaViewCallback;
import app.drama.listeners.DramaViewBusListener;
import app.drama.listeners.AdRequestCallback;

import app.display.AppLogUtils;

import app.util3.PrefsStore;

import app.delegate.TaskRunner;

import config.AppConstants;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.WindowCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.modules.video.AzVideoViewPager;

import java.util.Locale;

public class DramaViewActivity extends BaseActivity {

    public AzVideoViewPager videoPager;

    public boolean resumed;

    public boolean resumeAfterAd;

    /**
     * Registered for adFlowStart in onCreate. The same final instance is passed to Bus.off in
     * onDestroy, so the field must not be replaced.
     */
    public final DramaViewBusListener adFlowStartListener = new DramaViewBusListener(this, 0);

    /**
     * Paired with adFlowStartListener. It is registered for adFlowFinish and removed with this
     * same instance in onDestroy.
     */
    public final DramaViewBusListener adFlowFinishListener = new DramaViewBusListener(this, 1);

    public View lockLayout;

    public TextView lockTipText;

    public TextView unlockButton;

    public TextView modeButton;

    /**
     * Runnable posted on unlockButton one second ahead. It is kept so it can be removed before a
     * new one is posted and when the activity is destroyed.
     */
    public TaskRunner countdownTask;

    /**
     * While true, updateUnlockButton shows the failure text and makes the button unclickable.
     * onUnlockFailed sets it to true.
     */
    public boolean unlockFailed = false;

    /**
     * Seconds shown in the failure text. onUnlockFailed sets it to at least 30, and a value of
     * zero or below switches the text to the form without a timer.
     */
    public int retryCountdown = 0;

    public final JSONArray videoList = new JSONArray();

    public JSONObject dramaObj = new JSONObject();

    public JSONObject videoInfo = new JSONObject();

    public JSONObject playVideoDetail = new JSONObject();

    public int currentIndex = 0;

    public long videoId;

    /**
     * Read once from preferences when the activity object is constructed, not on each resume.
     */
    public final String ossUrl = PrefsStore.getString("oss", "");

    /**
     * Refreshed from preferences on every onResume, so changes made while another screen was in
     * front are picked up.
     */
    public String advertisStatus = "-1";

    public float playSpeed = 1.0f;

    /**
     * Cooldown length in seconds. onCreate replaces the default of 30 with reward.ad_duration when
     * that chain exists in appChannelData. The value is used by remainingCooldown and as the base
     * for retryCountdown.
     */
    public long adDuration = 30;

    public long playPosition = 0;

    public long duration = 0;

    public boolean userPaused = false;

    public boolean playBlocked = false;

    public boolean resumeOnReturn = false;

    /**
     * "vlId_vid" key of the last play-count report, so updateLockState reports the same pair only
     * once in a row.
     */
    public String lastPlayNumKey = "";

    public String rewardSign = "";

    public boolean adRewarded = false;

    public boolean adShowing = false;

    public boolean detailLoaded = false;

    public long enterTime;

    public long adShowTime;

    public String unlockStatus = "0";

    public String dramaTitle;

    public String dramaCover;

    /**
     * Key and time of the last progress report. Together with lastReportTime they throttle
     * reportProgress to one report per video every 30 seconds.
     */
    public String lastReportKey = "";

    public long lastReportTime = 0;

    public static final int DEFAULT_MODE = 0;

    /**
     * Small banner area whose close button is share_btn (DramaViewClickListener 1 hides it).
     */
    public View adContainer;

    /**
     * Reward-ad report state, filled by DramaViewCallback: video completed, skipped, platform,
     * slot, ecpm and close time (seconds).
     */
    public boolean rewardGranted = false;
    public boolean isLoading = false;
    public String sourceTag = "";
    public String channelTag = "";
    public String lastEpisodeId = "";
    public long lastHeartbeat;

    public final int dpToPx(int dp) {
        return dp(dp);
    }

    public static String formatDuration(long seconds) {
        return formatTime(seconds);
    }

    public static String formatNumber(float f) {
        return formatFloat(f);
    }

    /**
     * The retry countdown ended (TaskRunner 11): the button shows the cooldown or unlock text again.
     */
    public final void resetUnlockButton() {
        updateUnlockButton();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edge-to-edge layout with a transparent status bar and a black navigation bar behind the
        // player.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        setContentView(R.layout.activity_drama_view);
        videoPager = findViewById(R.id.video_player);
        Bus.on("adFlowStart", adFlowStartListener);
        Bus.on("adFlowFinish", adFlowFinishListener);
        lockLayout = findViewById(R.id.full_lock_layout);
        lockTipText = findViewById(R.id.full_lock_text);
        unlockButton = findViewById(R.id.xu_lock_btn);
        modeButton = findViewById(R.id.xu_mode_view);
        ImageView roomBack = findViewById(R.id.back);
        roomBack.setOnClickListener(new DramaViewClickListener(this, 0));
        View shareBtn = findViewById(R.id.share_btn);
        adContainer = findViewById(R.id.ad_container);
        shareBtn.setOnClickListener(new DramaViewClickListener(this, 1));
        unlockButton.setOnClickListener(new DramaViewClickListener(this, 2));
        adjustLockLayout();
        modeButton.setOnClickListener(new DramaViewClickListener(this, 3));

        // The id may arrive as a String or as a long extra. A non-numeric string makes
        // Long.parseLong throw, and an id missing from both gives 0.
        String vid = getIntent().getStringExtra("vid");
        if (vid != null) {
            videoId = Long.parseLong(vid);
        } else {
            videoId = getIntent().getLongExtra("vid", 0);
        }

        // A parse failure is ignored, so dramaObj stays the empty object set when it was declared.
        String tmpDrama = getIntent().getStringExtra("DramaObj");
        if (tmpDrama != null) {
            try {
                dramaObj = JSON.parseObject(tmpDrama);
            } catch (Exception ignored) {
            }
        }
        // A stored DramaObj fully replaces the one from the intent extra.
        JSONObject newDrama = PrefsStore.getJSONObject("DramaObj");
        if (newDrama != null) dramaObj = newDrama;
        // The freeEpisodes extra wins. Without it the existing freeSet is kept, which is 0 when
        // absent because getIntValue returns 0 for missing keys.
        dramaObj.put("freeSet", getIntent().getIntExtra("freeEpisodes", dramaObj.getIntValue("freeSet")));
        int index = getIntent().getIntExtra("play_nums", 0);
        // The index is written only for episode 2 or later, so play_nums 0 or 1 leaves any stored
        // index untouched.
        if (index > 1) dramaObj.put("index", index);
        videoPager.setImmersiveMode(true);
        videoPager.setLookAllText("选集");
        videoPager.setHideBackBtn(true);
        videoPager.setEventListener(new DramaViewCallback(this));
        JSONObject appChannelData = PrefsStore.getJSONObject("appChannelData");
        // If any level of dateadnumber.reward is missing, adDuration keeps 30. If reward exists
        // without ad_duration, getIntValue sets it to 0.
        if (appChannelData != null && appChannelData.getJSONObject("dateadnumber") != null && appChannelData.getJSONObject("dateadnumber").getJSONObject("reward") != null) {
            adDuration = appChannelData.getJSONObject("dateadnumber").getJSONObject("reward").getIntValue("ad_duration");
        }
        updateUnlockButton();

        JSONObject dramaViewJson = new JSONObject();
        dramaViewJson.put("id", videoId);
        // The detail response is handled by AdRequestCallback in mode 0, keyed by the id parsed
        // above.
        FavoriteApi.fetchVideoDetail(dramaViewJson, new AdRequestCallback(this, 0));

    }

    /**
     * Sizes the lock overlay and unlock button for the screen shape. On a 2400x1080 landscape
     * screen at density 3, videoHeight = max(480, 780) = 780 and width = min(1344, 780*630/750 =
     * 655) = 655, so the button is min(720, 471) = 471 px wide.
     */
    public final void adjustLockLayout() {
        if (lockLayout == null) return;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lockLayout.getLayoutParams();
        if (params == null) return;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Only a portrait screen that is not wider than it is tall takes the full-width branch.
        // Everything else gets a width derived from the 630:750 video shape.
        if (!isLandscape && dm.widthPixels <= dm.heightPixels) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.leftMargin = dp(30);
            params.rightMargin = dp(30);

            LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) unlockButton.getLayoutParams();
            btnParams.width = dp(240);
            btnParams.height = dp(44);
            unlockButton.setLayoutParams(btnParams);

            unlockButton.setTextSize(18);
        } else {
            int videoHeight = Math.max(dp(160), dm.heightPixels - dp(100));
            int videoWidth = Math.min((int) (dm.widthPixels * 0.56f), (int) (videoHeight * 630f / 750f));
            params.width = videoWidth;
            params.leftMargin = 0;
            params.rightMargin = 0;

            int btnWidth = Math.min(dp(240), (int) (videoWidth * 0.72f));
            LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) unlockButton.getLayoutParams();
            btnParams.width = btnWidth;
            btnParams.height = dp(40);
            unlockButton.setLayoutParams(btnParams);

            unlockButton.setTextSize(15);
        }

        lockLayout.setLayoutParams(params);
    }

    /**
     * A lock value of 2 shows the overlay and returns before any play-count report. Any other
     * value hides the overlay and reports the current episode once per video/episode pair, and
     * only when a userInfo entry is stored.
     */
    public final void updateLockState() {


        int isLock = playVideoDetail.getIntValue("is_lock");
        if (isLock == 2) {
            lockLayout.setVisibility(View.VISIBLE);
            lockTipText.setText("*广告解锁后有效期为" + videoInfo.getString("days") + "天");
            updateUnlockButton();
            return;
        }
        lockLayout.setVisibility(View.GONE);


        JSONObject userInfo = PrefsStore.getJSONObject("userInfo");
        if (userInfo == null) return;


        // Null ids become "" so the key and the checks below never hold the text "null".
        String currentVl = String.valueOf(videoInfo.get("id") == null ? "" : videoInfo.get("id"));
        String currentVid = String.valueOf(playVideoDetail.get("id") == null ? "" : playVideoDetail.get("id"));
        // Detail objects without an id fall back to vid as the episode identifier.
        if (currentVid.isEmpty()) {
            currentVid = String.valueOf(playVideoDetail.get("vid") == null ? "" : playVideoDetail.get("vid"));
        }

        String record = currentVl + "_" +  currentVid;

        // Report each video/episode pair only once in a row
        if (record.equals(lastPlayNumKey)) return;
        lastPlayNumKey = record;
        JSONObject uploadData = new JSONObject();
        uploadData.put("vl_id", currentVl);
        if(!currentVid.isEmpty())
            uploadData.put("vid", currentVid);

        Log.e("####", "drama upPlayNum data=" + uploadData.toJSONString());
        // Empty ids are only logged. The request is still sent with whatever fields are present.
        if (currentVl.isEmpty() || currentVid.isEmpty()) {
            Log.e("####", "drama upPlayNum 参数为空 vl=" + currentVl + " vid=" + currentVid +
                    " videoInfo.id=" + videoInfo.get("id") +
                    " playVideoDetail.id=" + playVideoDetail.get("id")+
                    " playVideoDetail.vid=" + playVideoDetail.get("vid"));
        }


        FavoriteApi.upPlayNum(uploadData, new ApiResultHandler(4));
    }

    /**
     * Starts a retry countdown after a failed unlock. With adDuration 15 the countdown is 30
     * seconds, and with 60 it is 60. Any pending runnable is removed first, so only one countdown
     * ticks on the button.
     */
    public final void onUnlockFailed() {
        ToastUtil.cancel();
        unlockFailed = true;
        retryCountdown = Math.max(30, (int) adDuration);
        updateUnlockButton();
        TaskRunner existedCountDown = countdownTask;
        if (existedCountDown != null) {
            this.unlockButton.removeCallbacks(existedCountDown);
            countdownTask = null;
        }
        countdownTask = new TaskRunner(this, 11);
        this.unlockButton.postDelayed(this.countdownTask, 1000);
    }

    /**
     * Rounds to the nearest pixel. For example, 30dp at density 2.75 gives 82.5, which rounds to
     * 83.
     */
    public final int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    // Drops the fraction when the value is a whole number
    public static String formatFloat(float f) {
        // For example, 1.0f gives "1" and 1.5f gives "1.5".
        int i = (int) f;
        if (f == (float) i) return String.valueOf(i);
        return String.valueOf(f);
    }

    public static String formatTime(long seconds) {
        // Minutes are not wrapped into hours: 125 gives "02:05" and 3700 gives "61:40".
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Sends watch progress for the episode at index. Out-of-range indexes, including those into an
     * empty list, are ignored. The local videoInfo hides the field of the same name.
     */
    public final void reportProgress(int index) {
        if (index < 0 || index >= videoList.size()) return;

        JSONObject videoInfo = videoList.getJSONObject(index);

        String record = videoInfo.get("id") + "_" +  videoInfo.get("vid");

        // Skip repeated reports of the same video within 30 seconds
        if (record.equals(lastReportKey) && System.currentTimeMillis() - lastReportTime < 30 * 1000)
            return;

        lastReportKey = record;
        lastReportTime = System.currentTimeMillis();



        // The cast to double avoids long division. With 59 of 60 seconds played, 98.3% counts as
        // finished. A duration of 0 never counts and skips the division.
        boolean isFinish = duration > 0 && (double) playPosition / duration * 100.0 >= 98.0;
        JSONObject adStreamJson = new JSONObject();
        if (videoInfo.get("id") != null) adStreamJson.put("videolist_id", videoInfo.get("id"));
        Object adVid = videoInfo.get("vid");
        // Episodes without vid report their id as video_id.
        if (adVid == null) adVid = videoInfo.get("id");
        if (adVid != null) adStreamJson.put("video_id", adVid);
        adStreamJson.put("duration", duration);
        adStreamJson.put("total_viewing_rate", isFinish ? 1 : 0);

        FavoriteApi.addVidSeriesData(adStreamJson, new AdRequestCallback(this, 1));

    }

    /**
     * Each child must be a LinearLayout whose first child is a TextView, or the casts throw. The
     * scroll is posted so it runs after the next layout pass.
     */
    public final void selectTab(LinearLayout layout, int selectedIndex) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            LinearLayout itemLayout = (LinearLayout) layout.getChildAt(i);
            TextView tv = (TextView) itemLayout.getChildAt(0);
            boolean selected = i == selectedIndex;

            tv.setTextColor(selected ? 0xFFFF6400 : 0xFF666666);
            tv.setTypeface(null, Typeface.BOLD);

            if (selected) {
                View parent = (View) layout.getParent();
                if (parent instanceof HorizontalScrollView) {
                    HorizontalScrollView scrollView = (HorizontalScrollView) parent;
                    scrollView.post(new BackgroundTask(3, this, scrollView, itemLayout));
                }
            }
        }
    }

    /**
     * Three states are checked in order: failure countdown, cooldown, ready. With adDuration 30
     * and the last unlock 10 s ago, tm is 20 and the text reads "剩余：00:20". During cooldown the
     * button is dimmed but stays clickable.
     */
    public final void updateUnlockButton() {
        if (unlockFailed) {
            unlockButton.setAlpha(0.3f);
            unlockButton.setClickable(false);
            unlockButton.setText(retryCountdown > 0 ? "解锁失败，" + formatTime(retryCountdown) + "后重试" : "解锁失败，稍后重试");

            return;
        }
        unlockButton.setClickable(true);
        long tm = remainingCooldown();
        if (tm > 0) {
            this.unlockButton.setAlpha(0.3f);
            this.unlockButton.setText("剩余：" + formatTime(tm));
            return;
        }
        unlockButton.setAlpha(1f);
        unlockButton.setText("观看广告解锁" + videoInfo.getString("nums") + "集");
    }

    /**
     * The device id and sign travel as a JSON string in the reward request. userId stays "" when
     * no userInfo is stored. Results come back through a new DramaViewCallback.
     */
    public final void showRewardAd(String sign) {
        JSONObject jo = new JSONObject();
        jo.put("device_id", AppLogUtils.getDeviceId(this));
        jo.put("sign", sign);

        rewardSign = sign;

        String csj_app_id = AppConstants.value;
        String spotId = AdControl.getAdId(101);
        JSONObject userInfo = PrefsStore.getJSONObject("userInfo");
        String userId = "";
        if (userInfo != null) {
            userId = userInfo.getString("user_id");
        }
        AdManager.getInstance().RewardVideoAd(spotId, userId, jo.toJSONString(), 101, new DramaViewCallback(this));
    }

    /**
     * Returns seconds left. With adDuration 30 and unlock_lastTime 45 s ago, it returns -15, which
     * callers treat as no cooldown. A missing timestamp (0) gives a large negative value.
     */
    public final long remainingCooldown() {
        long unlocklastTime = PrefsStore.getLong("unlock_lastTime", 0L);
        long now = System.currentTimeMillis() / 1000L;
        return adDuration - (now - unlocklastTime);
    }

    public final void addAdLog() {
        JSONObject jo = new JSONObject();
        // vl_id is sent only when the current video has an id, while weigh is sent even if null.
        if (videoInfo.get("id") != null) jo.put("vl_id", videoInfo.get("id"));
        jo.put("weigh", playVideoDetail.get("weigh"));
        ApiClient.sendAfterSignatureCheck("prv", "adLogAdd", jo, false, new AdRequestCallback(this, 5));
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        AdManager.setContext(this);
        adjustLockLayout();
        advertisStatus = PrefsStore.getString("advertisStatus", "-1");
        // Returning from an ad clears playBlocked and forces playback. Otherwise playback resumes
        // only if it was running at pause and is not blocked. resumeOnReturn is cleared in both
        // cases.
        if (resumeAfterAd) {
            resumeAfterAd = false;
            playBlocked = false;
            if (videoPager != null) videoPager.play();
        } else if (resumeOnReturn) {
            if (videoPager != null && !playBlocked) videoPager.play();
        }
        resumeOnReturn = false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        // Remembers whether playback should restart, so a user pause survives leaving and
        // returning.
        resumeOnReturn = !userPaused;
        if (videoPager != null) videoPager.pause();
    }

    @Override
    public final void onDestroy() {
        // The listeners are removed first, so bus events cannot reach the activity while it is
        // being torn down.
        Bus.off("adFlowStart", adFlowStartListener);
        Bus.off("adFlowFinish", adFlowFinishListener);

        TaskRunner countDown = countdownTask;
        if (countDown != null) {
            unlockButton.removeCallbacks(countDown);
            countdownTask = null;
        }


        // Progress is reported only once something has played. It must happen before
        // videoPager.destroy.
        if (playPosition > 0) {
            reportProgress(currentIndex);
        }

        videoPager.destroy();
        super.onDestroy();
    }
}
