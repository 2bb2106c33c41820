/*
 * Plays a list of episodes in a swipeable pager and locks episodes behind an unlock button that
 * can be paid for with a reward ad. onCreate reads the video id and start position from the intent
 * and registers bus listeners. If a token is stored, it asks the server for the video detail;
 * otherwise it shows a login prompt. updateLockState either shows the lock panel or reports one
 * play count per episode. refreshUnlockButton moves the button between three states: cooldown,
 * failed with a retry countdown, and ready. The reward path runs requestRewardAd, then
 * onRewardEarned (which ends in reportAdLog) or onRewardNotEarned. The lifecycle methods pause and
 * resume the pager, and onDestroy removes every listener and delayed task.
 */
package com.elsavel.drama.ui;

import api.request.ApiClient;
import api.request.ApiResultHandler;

import api.FavoriteApi;

import app.permission.FloatBall;

import app.callback.AdControl;
import app.callback.BackgroundTask;

import app.drama.listeners.AdEventCallback;
import app.drama.listeners.CountdownTask;
import app.drama.listeners.ExitDialogListener;
import app.drama.listeners.PlaybackClickListener;
import app.drama.listeners.PlayerCallback;
import app.drama.listeners.PlayerEventHandler;
import app.drama.listeners.PlayerEventListener;

import app.display.AppLogUtils;

import app.util3.PrefsStore;

import app.util.ValueHelper;

import config.AppConstants;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import json.JsonBuilder;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.modules.video.AzVideoViewPager;

import java.util.Locale;

public class PlayerActivity extends BaseActivity {

    public AzVideoViewPager videoPager;

    // 广告相关状态
    public boolean isAdPlaying = false;
    /**
     * Kept final so that onDestroy unregisters the same instances that onCreate registered on
     * "adFlowStart" and "adFlowFinish".
     */
    public final PlayerEventListener adStartListener = new PlayerEventListener(this, 0);
    public final PlayerEventListener adFinishListener = new PlayerEventListener(this, 2);

    // 底部工具栏
    public View lockContainer;
    public TextView lockTipText;
    public TextView unlockButton;
    public boolean unlockFailed = false;
    /**
     * Seconds left in the failed state; refreshUnlockButton shows them as mm:ss while the value is
     * above zero.
     */
    public int retryCountdown = 0;
    /**
     * Both tasks are posted on unlockButton, so they must be removed through that same view before
     * they are replaced and in onDestroy.
     */
    public CountdownTask delayedRetryTask;
    public CountdownTask delayedCountdownTask;

    // 顶部工具栏
    public TextView topBar;

    // 视频列表数据
    public final JSONArray videoList = new JSONArray();
    /**
     * videoInfo supplies the series-level id, days and nums; playVideoDetail is the current
     * episode and supplies is_lock, id, vid and weigh.
     */
    public JSONObject videoInfo = new JSONObject();
    public JSONObject playVideoDetail = new JSONObject();
    public int currentIndex = 0;

    // 基础数据
    public final String ossDomain = PrefsStore.getString("oss", "");
    public long vid;
    public long currentPlayTime;
    /**
     * "1" switches the lock tip and button labels to ad wording; the value is reloaded from prefs
     * on each onResume.
     */
    public String advertisStatus = "-1";
    public int playNums;
    public float playbackRate = 1.0f;

    // 解锁数据
    public long unlockSeconds = 30;
    public boolean isVip = false;

    // 存储键
    private static final String UNLOCK_PREF_KEY = "unlock_lastTime";

    // 用户关闭广告标记
    public boolean userClosedAd = false;

    // 进度上报
    public long watchedDuration = 0;
    /**
     * The ratio of watchedDuration to totalDuration decides whether reportPlayProgress marks the
     * episode as complete.
     */
    public long totalDuration = 0;
    public boolean isPlaying = false;
    /**
     * Set in onPause or by a "forcePlay" intent extra; it is read once and cleared in onResume.
     */
    public boolean forcePlay = false;

    // 全屏
    public boolean isFullscreen = false;

    // 生命周期状态
    public boolean isResumed = false;
    public boolean needResumePlay = false;

    // 播放量上报防重
    public String lastReportKey = "";
    /**
     * lastReportKey stops duplicate upPlayNum calls; lastPlayKey and lastReportTime together limit
     * progress reports to one per episode key every 30 s.
     */
    public String lastPlayKey = "";
    public long lastReportTime = 0;



    // 激励视频广告
    public String rewardSign = "";
    public boolean rewardLoaded = false;
    public boolean rewardShown = false;
    public boolean rewardRewarded = false;
    public long rewardAdStartTime = 0;
    public long rewardAdEndTime = 0;
    public String rewardState = "0";
    public String rewardVideoUrl;
    public String rewardToken;

    /**
     * Holds every "upStatus" listener so that onDestroy can unregister and clear them.
     */
    public final java.util.ArrayList busListeners = new java.util.ArrayList();

    public static final int DEFAULT_VALUE = 0;

    /**
     * Reward-ad report values filled by AdEventCallback (show: ecpm, platform, slot; close:
     * skipped, video completed).
     */
    public String adEcpm = "";
    public String adPlatform = "";
    public String adSlotId = "";
    public boolean adSkipped = false;
    public boolean adTransmitted = false;

    /**
     * The ad control answered "no ad" or the request failed: the loading box goes, the ad state
     * is cleared and the button shows its current state again.
     */
    public final void closeUnlockFlow() {
        app.permission.ToastUtil.hideLoading();
        isAdPlaying = false;
        rewardShown = false;
        refreshUnlockButton();
    }

    /**
     * The reward ad granted its reward: the unlock goes to the server (prv adLogAdd), whose answer
     * (PlayerCallback 4) opens the episodes.
     */
    public final void onRewardEarned() {
        rewardRewarded = false;
        reportAdLog();
    }

    /**
     * The ad was closed without the reward: the button shows the failed state until the retry
     * countdown ends.
     */
    public final void onRewardNotEarned() {
        unlockFailed = true;
        // The floor of 1 keeps the countdown visible even when unlockSeconds is 0 or negative;
        // with 30 the button reads "00:30".
        retryCountdown = Math.max(1, (int) unlockSeconds);
        refreshUnlockButton();
        // The cooldown tick (CountdownTask 1) stops on a failed unlock, so the retry countdown
        // (CountdownTask 0) has to run the button back to usable.
        if (delayedRetryTask != null) unlockButton.removeCallbacks(delayedRetryTask);
        delayedRetryTask = new CountdownTask(this, 0);
        unlockButton.postDelayed(delayedRetryTask, 1000);
    }

    /**
     * A reward ad for adKey was preloaded with sign: it is shown through the same request path,
     * which reuses the cached ad.
     */
    public final void showPreloadedRewardAd(int adKey, String sign) {
        requestRewardAd(adKey, sign);
    }

    @SuppressLint("SetTextI18n")
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is laid out behind the system bars; the top bar's insets are handled by the
        // PlayerEventHandler attached below.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(0xFF000000);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.ac_player);
        videoPager = findViewById(R.id.video_pager);

        // 注册广告事件监听
        Bus.on("adFlowStart", adStartListener);
        Bus.on("adFlowFinish", adFinishListener);

        topBar = findViewById(R.id.topbar);
        lockContainer = findViewById(R.id.lock_container);
        lockTipText = findViewById(R.id.lock_tip_text);
        unlockButton = findViewById(R.id.unlock_button);
        ViewCompat.setOnApplyWindowInsetsListener(topBar, new PlayerEventHandler(this));

        String vidStr = getIntent().getStringExtra("vid");
        // A string extra takes priority over a long extra; Long.parseLong throws on a non-numeric
        // string.
        vid = vidStr != null ? Long.parseLong(vidStr) : getIntent().getLongExtra("vid", 0);
        currentPlayTime = getIntent().getLongExtra("currentPlayTime", 0);
        playNums = getIntent().getIntExtra("play_nums", 0);
        Log.e("####", "player 进入播放页 vid=" + vid + " play_nums=" + playNums + " currentPlayTime=" + currentPlayTime);

        topBar.setOnClickListener(new PlaybackClickListener(this, 0));
        findViewById(R.id.toolbar_back).setOnClickListener(new PlaybackClickListener(this, 1));
        unlockButton.setOnClickListener(new PlaybackClickListener(this, 2));

        adjustLayout();
        videoPager.setImmersiveMode(true);
        videoPager.setLookAllText("选集");
        videoPager.setHideBackBtn(false);
        // 监听状态更新
        PlayerEventListener statusBusListener = new PlayerEventListener(this, 1);
        busListeners.add(statusBusListener);
        Bus.on("upStatus", statusBusListener);
        videoPager.setEventListener(new PlayerEventHandler(this));

        FloatBall.getInstance().getClass();

        long adDurationSeconds = FloatBall.getAdDuration();
        // This must be set before refreshUnlockButton, because getRemainingUnlockTime subtracts
        // from unlockSeconds.
        unlockSeconds = adDurationSeconds;
        refreshUnlockButton();

        // 判断用户是否已登录并向服务器查询视频播放详情
        JSONObject userInfo = PrefsStore.getJson("userInfo");
        // A user counts as logged in only when the stored userInfo has a token; only then is the
        // detail fetched, with PlayerCallback 1 handling the answer.
        boolean isLoggedIn = userInfo != null && userInfo.get("token") != null;
        if (isLoggedIn) {
            JSONObject query = new JSONObject();
            query.put("id", vid);
            FavoriteApi.fetchVideoDetail(query, new PlayerCallback(this, 1));
        } else {
            // The page path is stored before the dialog appears; the OK and Cancel buttons go to
            // ExitDialogListener 0 and 1.
            PrefsStore.putString("loginPage", "pages/App_player/Player_lemon");
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("请登录后再进行操作")
                    .setPositiveButton("确定", new ExitDialogListener(this, 0))
                    .setNegativeButton("取消", new ExitDialogListener(this, 1))
                    .show();
        }
    }

    public final void adjustLayout() {
        // Called from onCreate, onResume and onConfigurationChanged; it returns early if the views
        // or params are missing. The casts need a FrameLayout parent for lockContainer and a
        // LinearLayout parent for the button.
        if (lockContainer == null) return;
        FrameLayout.LayoutParams lockParams =
                (FrameLayout.LayoutParams) lockContainer.getLayoutParams();
        if (lockParams == null) return;

        android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isLandscape = getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        boolean isWideScreen = dm.widthPixels > dm.heightPixels;

        if (isLandscape || isWideScreen) {
            // Example in landscape at 2400×1080 px, density 3: viewerHeight = max(480, 780) = 780.
            // posterWidth = 780·630/750 = 655 and posterHeight = 2400·0.56 = 1344, so the panel is
            // 655 wide. The button is min(720, 471) = 471 px wide.
            int viewerHeight = Math.max(dp(160), dm.heightPixels - dp(100));
            int posterWidth = (int)(viewerHeight * 630f / 750f);
            int posterHeight = (int)(dm.widthPixels * 0.56f);
            int posterWidthFinal = Math.min(posterHeight, posterWidth);
            lockParams.width = posterWidthFinal;
            lockParams.leftMargin = 0;
            lockParams.rightMargin = 0;
            LinearLayout.LayoutParams btnParams =
                    (LinearLayout.LayoutParams) unlockButton.getLayoutParams();
            btnParams.width = Math.min(dp(240), (int)(posterWidthFinal * 0.72f));
            btnParams.height = dp(40);
            unlockButton.setLayoutParams(btnParams);
            unlockButton.setTextSize(15);
        } else {
            // The MATCH_PARENT value (-1) is the same on every LayoutParams class, so it is valid
            // for the FrameLayout params here.
            lockParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lockParams.leftMargin = dp(30);
            lockParams.rightMargin = dp(30);
            LinearLayout.LayoutParams btnParams =
                    (LinearLayout.LayoutParams) unlockButton.getLayoutParams();
            btnParams.width = dp(240);
            btnParams.height = dp(44);
            unlockButton.setLayoutParams(btnParams);
            unlockButton.setTextSize(18);
        }
        lockContainer.setLayoutParams(lockParams);
    }

    /** 根据当前视频信息切换锁定/解锁状态 */
    public final void updateLockState() {
        // getIntValue gives 0 for a missing key, so an episode without is_lock is treated as
        // unlocked.
        int isLock = playVideoDetail.getIntValue("is_lock");

        if (isLock == 2) {
            lockContainer.setVisibility(View.VISIBLE);
            // Stops the user from swiping past a locked episode.
            if (videoPager != null) videoPager.setBlockScrollForward(true);
            String adTip = "1".equals(advertisStatus) ? "广告" : "";
            lockTipText.setText("*" + adTip + "解锁后有效期为" + videoInfo.getString("days") + "天");
            refreshUnlockButton();
        } else {
            lockContainer.setVisibility(View.GONE);
            if (videoPager != null) videoPager.setBlockScrollForward(false);
            JSONObject userInfo = PrefsStore.getJson("userInfo");
            if (userInfo != null) {
                Object videoInfoId = videoInfo.get("id");
                String vlId = videoInfoId == null ? "" : String.valueOf(videoInfoId);
                Object playVideoId = playVideoDetail.get("id");
                // This local vid shadows the field; it holds the episode id and falls back to the
                // episode's "vid" when id is absent.
                String vid = playVideoId == null ? "" : String.valueOf(playVideoId);
                if (vid.isEmpty() && playVideoDetail.get("vid") != null)
                    vid = String.valueOf(playVideoDetail.get("vid"));
                String reportKey = ValueHelper.join3(vlId, "_", vid);
                // The key is built from the series id and episode id, so re-entering the same
                // unlocked episode sends upPlayNum only once.
                if (!reportKey.equals(lastReportKey)) {
                    lastReportKey = reportKey;
                    JSONObject upPlayNum = JsonBuilder.of("vl_id", vlId);
                    if (!vid.isEmpty()) upPlayNum.put("vid", vid);
                    Log.e("####", "player upPlayNum data=" + upPlayNum.toJSONString());
                    // Empty ids are only logged; the request is still sent.
                    if (vlId.isEmpty() || vid.isEmpty()) {
                        Log.e("####", ValueHelper.newBuilder5("player upPlayNum 参数为空 vl=", vlId, " vid=", vid, " videoInfo.id=").toString() + videoInfo.get("id") + " playVideoDetail.id=" + playVideoDetail.get("id") + " playVideoDetail.vid=" + playVideoDetail.get("vid"));
                    }
                    FavoriteApi.upPlayNum(upPlayNum, new ApiResultHandler(5));
                }
            }
        }
    }

    /** 广告未加载成功，开始倒计时重试 */
    @SuppressLint("SetTextI18n")
    public final void startRetryCountdown() {
        // Does nothing unless isVip. Unlike onRewardNotEarned, it also cancels the pending
        // cooldown task.
        if (!isVip) return;
        unlockFailed = true;
        retryCountdown = Math.max(1, (int) unlockSeconds);
        refreshUnlockButton();
        if (delayedRetryTask != null) {
            unlockButton.removeCallbacks(delayedRetryTask);
            delayedRetryTask = null;
        }
        if (delayedCountdownTask != null) {
            unlockButton.removeCallbacks(delayedCountdownTask);
            delayedCountdownTask = null;
        }
        delayedRetryTask = new CountdownTask(this, 0);
        unlockButton.postDelayed(delayedRetryTask, 1000);
    }

    /**
     * Converts a dp value to pixels with rounding; 30 at density 2.75 gives round(82.5) = 83.
     */
    public final int dp(int px) {
        return Math.round(px * getResources().getDisplayMetrics().density);
    }

    public final void reportPlayProgress(int index) {
        // An index outside the list is ignored.
        if (index < 0 || index >= videoList.size()) return;
        JSONObject video = videoList.getJSONObject(index);
        String currentKey = video.get("id") + "_" + video.get("vid");
        // The same episode key within 30000 ms is dropped; switching to another episode reports at
        // once.
        if (currentKey.equals(lastPlayKey)
                && System.currentTimeMillis() - lastReportTime < 30000) return;
        lastPlayKey = currentKey;
        lastReportTime = System.currentTimeMillis();
        // Example: 590 of 600 watched is 98.3 %, so total_viewing_rate is 1. The totalDuration > 0
        // check avoids dividing by zero.
        boolean isComplete = totalDuration > 0 && (double) watchedDuration / totalDuration * 100 >= 98;
        JSONObject params = new JSONObject();
        if (video.get("id") != null) params.put("videolist_id", video.get("id"));
        // video_id falls back to the episode's id when it has no vid.
        Object videoId = video.get("vid") != null ? video.get("vid") : video.get("id");
        if (videoId != null) params.put("video_id", videoId);
        params.put("duration", totalDuration);
        params.put("total_viewing_rate", isComplete ? 1 : 0);
        FavoriteApi.addVidSeriesData(params, new PlayerCallback(this, 2));
    }

    @Override public final void onConfigurationChanged(@NonNull android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // isFullscreen follows the real orientation, so a sensor rotation also counts as entering
        // or leaving fullscreen.
        isFullscreen = newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;

        adjustLayout();
        if (videoPager != null) {
            videoPager.requestLayout();
            videoPager.invalidate();
        }
    }


    @Override public final void onResume() {
        super.onResume();
        isResumed = true;
        AdManager.setContext(this);
        adjustLayout();
        advertisStatus = PrefsStore.getString("advertisStatus", "-1");

        // A pending needResumePlay wins and clears isAdPlaying; otherwise forcePlay starts
        // playback only while no ad is playing.
        if (needResumePlay) {
            needResumePlay = false;
            isAdPlaying = false;
            if (videoPager != null) videoPager.play();
        } else if (forcePlay && videoPager != null && !isAdPlaying) {
            videoPager.play();
        }
        forcePlay = false;
    }

    @Override public final void onPause() {
        super.onPause();
        isResumed = false;
        // An earlier request is kept, and a new one is added when isPlaying is false at pause
        // time.
        forcePlay = forcePlay || !isPlaying;
        if (videoPager != null) videoPager.pause();
    }

    @Override public final void onDestroy() {
        if (delayedRetryTask != null) {
            unlockButton.removeCallbacks(delayedRetryTask);
            delayedRetryTask = null;
        }
        if (delayedCountdownTask != null) {
            unlockButton.removeCallbacks(delayedCountdownTask);
            delayedCountdownTask = null;
        }
        // The same listener instances are removed so the bus keeps no references to this activity.
        Bus.off("adFlowStart", adStartListener);
        Bus.off("adFlowFinish", adFinishListener);
        for (Object listener : busListeners) {
            Bus.off("upStatus", (Bus.Listener) listener);
        }
        busListeners.clear();
        // A final progress report is made only if something was watched, and the 30 s limit in
        // reportPlayProgress can still skip it. It runs before the pager is destroyed.
        if (watchedDuration > 0) reportPlayProgress(currentIndex);
        videoPager.destroy();
        super.onDestroy();
    }

    @Override public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {
            // A default of -1 means no extra was given; only an index inside the loaded list moves
            // the pager and re-evaluates the lock.
            int newPlayNums = intent.getIntExtra("play_nums", -1);
            if (newPlayNums >= 0 && videoPager != null && !videoList.isEmpty()
                    && newPlayNums < videoList.size()) {
                videoPager.setCurrentIndex(newPlayNums);
                currentIndex = newPlayNums;
                playVideoDetail = videoList.getJSONObject(currentIndex);
                updateLockState();
            }
            if (intent.getBooleanExtra("forcePlay", false)) forcePlay = true;
        }
    }

    @Override public final void onBackPressed() {
        // Back leaves fullscreen first and closes the page only in portrait.
        if (isFullscreen) {
            toggleFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    public final void toggleFullscreen() {
        if (!isFullscreen) {
            isFullscreen = true;
            // Landscape follows the sensor, and the sticky immersive flags hide both system bars.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            isFullscreen = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public final void requestRewardAd(int userType, String sign) {
        // All reward state is reset before each request so that values from an earlier ad cannot
        // carry into this one.
        rewardSign = sign;
        rewardLoaded = false;
        rewardShown = false;
        rewardRewarded = false;
        adSkipped = false;
        rewardAdStartTime = 0;
        rewardAdEndTime = 0;
        rewardState = "0";
        rewardVideoUrl = null;
        rewardToken = null;
        JSONObject extra = new JSONObject();
        extra.put("device_id", AppLogUtils.getDeviceId(this));
        extra.put("sign", sign);
        // The ad slot base is 101 for VIP users and 102 for others, and AdControl.getAdId resolves
        // it.
        int adBaseId = isVip ? 101 : 102;
        String appId = AppConstants.value;
        String adId = AdControl.getAdId(adBaseId);
        JSONObject userInfo = PrefsStore.getJson("userInfo");
        // No stored userInfo means an empty user id is sent.
        String userId = userInfo == null ? "" : userInfo.getString("user_id");
        AdManager.getInstance().RewardVideoAd(
            adId,
            userId,
                extra.toJSONString(),
            userType,
                new AdEventCallback(userType, 0, this)
        );
    }

    public final void reportAdLog() {
        JSONObject adLogParams = new JSONObject();
        // vl_id is added only when present, while weigh is always put, even when it is null.
        if (videoInfo.get("id") != null) adLogParams.put("vl_id", videoInfo.get("id"));
        adLogParams.put("weigh", playVideoDetail.get("weigh"));
        ApiClient.sendAfterSignatureCheck("prv", "adLogAdd", adLogParams, false, new PlayerCallback(this, 4));
    }

    @SuppressLint("SetTextI18n")
    /** 高亮当前集数项 */
    public final void highlightSelected(LinearLayout rowLayout, int selectedIndex) {
        for (int i = 0; i < rowLayout.getChildCount(); i++) {
            // Each row child must be a LinearLayout whose first child is a TextView; the selected
            // label turns orange and the others grey, and all are bold.
            LinearLayout item = (LinearLayout) rowLayout.getChildAt(i);
            TextView numLabel = (TextView) item.getChildAt(0);
            boolean isSelected = (i == selectedIndex);
            numLabel.setTextColor(isSelected ? 0xFFFF6400 : 0xFF666666);
            numLabel.setTypeface(null, Typeface.BOLD);
            if (isSelected) {
                View parent = (View) rowLayout.getParent();
                if (parent instanceof HorizontalScrollView) {
                    final HorizontalScrollView scrollView = (HorizontalScrollView) parent;
                    final View selectedItem = item;
                    // Scrolling to the selected item is queued on the scroll view rather than run
                    // inline.
                    scrollView.post(new BackgroundTask(5, this, scrollView, selectedItem));
                }
            }
        }
    }

    /** 格式化浮点数 */
    public static String formatFloat(float value) {
        // Whole values drop the decimal: 1.0f gives "1" and 1.5f gives "1.5".
        if (value == (int) value) return String.valueOf((int) value);
        return String.valueOf(value);
    }

    /** 格式化秒数为 mm:ss */
    public static String formatDuration(long seconds) {
        // Minutes are not capped at 59: 125 gives "02:05" and 3700 gives "61:40".
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 读取已保存的解锁时间戳，返回剩余可解锁时间 */
    public final long getRemainingUnlockTime() {
        // With no stored timestamp, lastUnlock is 0, so elapsed is huge and the result is negative
        // (ready). With 30 s configured and an unlock stored 10 s ago, it returns 20.
        long lastUnlock = PrefsStore.getLong(UNLOCK_PREF_KEY, 0L);
        long elapsed = System.currentTimeMillis() / 1000 - lastUnlock;
        return unlockSeconds - elapsed;
    }

    /** 刷新解锁按钮文字与状态 */
    @SuppressLint("SetTextI18n")
    public final void refreshUnlockButton() {
        // The failed state takes precedence over the cooldown, and the cooldown over the ready
        // state; both waiting states dim the button and make it unclickable.
        if (unlockFailed) {
            unlockButton.setAlpha(0.3f);
            unlockButton.setClickable(false);
            unlockButton.setText(retryCountdown > 0
                    ? "解锁失败，" + formatDuration(retryCountdown) + "后重试"
                    : "解锁失败，稍后重试");
        } else {
            long remaining = getRemainingUnlockTime();
            if (remaining > 0) {
                unlockButton.setAlpha(0.3f);
                unlockButton.setClickable(false);
                unlockButton.setText("剩余：" + formatDuration(remaining));
            } else {
                unlockButton.setAlpha(1f);
                unlockButton.setClickable(true);
                String adLabel = "1".equals(advertisStatus) ? "观看广告" : "立即";
                unlockButton.setText(adLabel + "解锁" + videoInfo.getString("nums") + "集");
            }
        }
    }

    /** 切换追剧状态，同步到所有集并广播 */
    public final void toggleCollect() {
        JSONObject collectParams = new JSONObject();
        if (videoInfo.get("id") != null) collectParams.put("vid", videoInfo.get("id"));
        if (playVideoDetail.get("id") != null) collectParams.put("mid", playVideoDetail.get("id"));
        // The request has no callback, so the local follow state flips whatever the server
        // answers.
        FavoriteApi.collect(collectParams, null);
        int followStatus = videoList.getJSONObject(currentIndex).getIntValue("follow_status");
        // 1 becomes 2 and any other value, including 0, becomes 1.
        int newStatus = followStatus == 1 ? 2 : 1;
        for (int i = 0; i < videoList.size(); i++) {
            videoList.getJSONObject(i).put("follow_status", newStatus);
        }
        // The pager is rebuilt from the whole list serialized as JSON.
        videoPager.updateVideoList(videoList.toJSONString());
        JSONObject event = new JSONObject();
        event.put("eventType", "upCollectStatus");
        JSONObject eventData = new JSONObject();
        eventData.put("vid", videoInfo.get("id"));
        eventData.put("mid", playVideoDetail.get("id"));
        eventData.put("follow_status", newStatus);
        event.put("data", eventData);
        // The event goes out on "upStatus", which this activity also listens to through
        // statusBusListener.
        Bus.post("upStatus", event);
    }

}
