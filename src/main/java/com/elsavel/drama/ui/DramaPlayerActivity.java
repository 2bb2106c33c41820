/*
 * Runs a full-screen short-drama player. It embeds the DJX SDK's drama detail widget as a fragment
 * and draws its own controls over it in rootLayout: back, speed, like, favourite, title, summary,
 * episode picker, progress bar, watermark and icpText. Entry data arrives as the "outerDrama" JSON
 * extra in djxDrama, and our server's detail fills ourDrama and episodeList; most display code
 * prefers ourDrama and falls back to djxDrama. The listener objects created here receive this
 * activity, which keeps episode, position, duration and unlock state in public fields they can
 * read and change. Locked episodes go through an unlock card: startUnlockAd loads a rewarded ad,
 * onUnlockAdSuccess confirms the SDK's UnlockCallback, and showUnlockOverlay runs a retry
 * countdown whose start time is kept in preferences. Progress is saved per episode in preferences,
 * written as a local resume record, and reported to the server on pause, on destroy and on
 * periodic ticks.
 */
package com.elsavel.drama.ui;

import app.delegate.TaskRunner;

import api.request.ApiClient;
import api.request.ApiResultHandler;

import api.FavoriteApi;

import app.permission.ActivityHolder;
import app.permission.DispatchRunnable2;
import app.permission.FloatBall;
import app.permission.PopupDialog;
import app.permission.ToastUtil;

import app.callback.ActionCallback;
import app.callback.BackgroundTask;

import app.drama.listeners.ApiResponseHandler;
import app.drama.listeners.DramaPlayerClickListener;
import app.drama.listeners.DialogDismissListener;
import app.drama.listeners.DramaAdCallback;
import app.drama.listeners.DramaPlayerListener;
import app.drama.listeners.DramaPlayerTask;
import app.drama.listeners.DramaUnlockListener;
import app.drama.listeners.DualModeClickListener;
import app.drama.listeners.EpisodeGridAdapter3;
import app.drama.listeners.FallbackFavorCallback;
import app.drama.listeners.PlayerBusListener;
import app.drama.listeners.ProgressTouchListener;
import app.drama.listeners.VideoRecordCallback;

import app.util3.PrefsStore;

import locale.LocaleContextWrapper;

import app.util2.ShareUtils;

import app.util.ValueHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.djx.core.vod.DJXPlayerView;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod;
import com.bytedance.sdk.djx.model.DJXUnlockModeType;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.modules.drama.DefaultAdListener;
import com.elsavel.drama.modules.drama.DefaultDramaListener;
import com.elsavel.drama.modules.video.BottomProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DramaPlayerActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE;

    /**
     * Only rootLayout and playerContainer come from the inflated layout. onCreate builds every
     * other control in code, and layoutControls adds or re-places most of them, so any new control
     * must be handled in both places.
     */
    public FrameLayout rootLayout;
    public View playerContainer;
    public ImageView backButton, likeIcon, favorIcon;
    public TextView speedButton, likeCount, favorText, titleText, summaryText, episodeButton, icpText, watermarkText;
    public LinearLayout likeButton, favorButton;
    /**
     * Null until the first layoutControls call creates it, so getControlViews and reportProgress
     * check for null before using it.
     */
    public BottomProgressBar progressBar;
    /**
     * Child order inside the overlay is fixed by onCreate: banner, hint, button, close.
     * layoutControls casts getChildAt(0) to the banner ImageView, so inserting a view in front of
     * the banner would break that cast.
     */
    public FrameLayout unlockOverlay;
    public ImageView unlockCloseButton;
    public TextView unlockHintText;
    public TextView unlockButton;

    /**
     * Stays null when the SDK has not started or createDramaDetail returns nothing. Every pause,
     * resume and seek helper checks both the widget and its fragment before touching them.
     */
    public IDJXWidget dramaWidget;
    public PopupDialog episodeDialog;
    /**
     * Starts as an empty object, so every getter returns its default (0, null, false) when the
     * extra is missing or fails to parse, and no caller needs a null check.
     */
    public JSONObject djxDrama = new JSONObject();
    /**
     * Filled by the detail response handler after onCreate. Until then it is empty, and
     * getRecordId, updateEpisodeInfo and showEpisodePanel fall back to ourDramaId or djxDrama.
     */
    public JSONObject ourDrama = new JSONObject();
    /**
     * Holds JSONObject episodes. They are matched to the 1-based currentIndex through their
     * "weigh" field, not by list position.
     */
    public final ArrayList episodeList = new ArrayList<>();
    /**
     * currentIndex is the 1-based episode number shared with the SDK widget; onCreate replaces
     * freeEpisodes through a chain of fallbacks.
     */
    public int freeEpisodes = 5, currentIndex = 1;
    public float playbackSpeed = 1.0f, startX, startY, scaleRatio, scaleFactor;
    /**
     * playPosition and durationMs are milliseconds: reportProgress divides one by the other, and
     * saveResumeRecord divides by 1000 to get seconds. lastReportTime pairs with lastReportKey to
     * throttle reportWatchProgress.
     */
    public long playPosition, durationMs, ourDramaId, unlockDramaId, lastReportTime = 0;
    public String lastReportKey = "";
    /**
     * Tri-state flags. Null means not yet known, and a null value is what triggers the one-time
     * fallback fetches in updateActionButtons.
     */
    public Boolean favorite, likeState, ourFollowed;
    /**
     * Indexed by weigh minus one. showEpisodePanel reads it only when episodeList is empty and it
     * has to build the items from a total.
     */
    public JSONArray episodeLockInfo;
    /**
     * followStatus below 0 means "use the episode's own follow_status". likedIndex ties likeState
     * to the episode where it was set, so a like is not shown on other episodes.
     */
    public int followStatus = -1, likedIndex = -1;
    public long giveCount = -1;
    /**
     * Each of the two request flags lets its fallback fetch in updateActionButtons run at most
     * once per activity instance.
     */
    public boolean favorRequested = false, recordRequested = false, floatAdFlowActive;
    public boolean isDragging;
    public long touchDownTime;
    public int textMaxWidth;
    public boolean controlsVisible = true, autoHideEnabled;

    /**
     * In-memory cache of weigh to millisecond position for the drama in positionsDramaId.
     * savePositions writes the whole map back under one preferences key.
     */
    public final HashMap episodePositions = new HashMap<>();
    /**
     * positionsDramaId starts at -1, which no record id equals, so the first loadEpisodePositions
     * call always reads preferences.
     */
    public long positionsDramaId = -1, lastRecordId = -1, lastUpdateTime = 0, lastPosition = -1;
    public int lastSavedIndex = -1, lastLoggedIndex = -1;

    /**
     * Runs on the main looper, so posted tasks can touch views. Everything posted here is removed
     * in onDestroy or in the cancel helpers.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DramaPlayerTask hideControlsTask = new DramaPlayerTask(this, 0);
    /**
     * A non-null value means a retry countdown is running. showUnlockOverlay and resetUnlockState
     * use this to avoid starting a second countdown or re-enabling the button.
     */
    public TaskRunner countdownTask;

    /**
     * unlockEpisodeNum is how many episodes one rewarded ad unlocks. It goes into
     * DJXDramaUnlockInfo and into the button label.
     */
    public int unlockEpisodeNum = 2, unlockRequestCount = 0, lockedEpisodeIndex = -1;
    public boolean unlockPaused = false, wasPausedForAd;
    public int unlockPauseIndex = -1, videoWidth, videoHeight;
    public long unlockPausePosition = 0;
    public boolean overlayDismissed = false, unlockCheckDone, tipShown = false;
    /**
     * Weighs unlocked on this device, restored in onCreate from "djx_unlocked_episodes_" plus
     * getDramaId(). In showEpisodePanel they override any lock flag.
     */
    public final HashSet unlockedEpisodes = new HashSet<>();
    /**
     * startUnlockAd proceeds only when this is 2. onUnlockAdSuccess and cancelUnlock set it back
     * to 0.
     */
    public int unlockStatus = 0;
    public boolean unlockSucceeded = false;
    public int unlockCountdownSeconds = 0;
    public long unlockRetryAt = 0;
    /**
     * Handed over by the SDK's unlock listener. onUnlockAdSuccess takes it and nulls it before
     * confirming, so one callback is confirmed at most once.
     */
    public IDJXDramaUnlockListener.UnlockCallback unlockCallback;
    public IDJXDramaUnlockListener.CustomAdCallback customAdCallback;
    public String rewardAdId = "";
    public boolean loadingShown = false, prewarmTriggered, pendingVideoReady;
    /**
     * Posted for 20 s when an ad load starts. setLoading(false), resetUnlockState and
     * cancelUnlockAd remove it, so it only fires if none of these runs first.
     */
    public DramaPlayerTask loadingTimeoutTask;

    /**
     * The episode and millisecond offset passed to createDramaDetail, kept so they can be read
     * after the widget is built.
     */
    public int startIndex = -1;
    public long startDurationMs = 0;
    public final DramaPlayerTask retryTask = new DramaPlayerTask(this, 5);

    /**
     * Written by pauseVideo and read by resumeVideo. A value of 0 means "do not restore" for
     * either field.
     */
    public int pausedIndex = 0;
    public long pausedPosition = 0;

    /**
     * The same two instances have to be passed to Bus.off in onDestroy, so they are final fields
     * and not created on each call.
     */
    public final PlayerBusListener busStartListener = new PlayerBusListener(this, 0);
    public final PlayerBusListener busFinishListener = new PlayerBusListener(this, 1);
    public boolean resumed, restorePending;

    /**
     * Cached system bottom inset. layoutControls keeps using the last value whenever the root
     * window insets are not available yet.
     */
    public int bottomInset = 0;
    /**
     * ourDetailRequested is set before the detail request goes out. It stops updateEpisodeInfo
     * from sending the fallback record, and stops updateActionButtons from drawing like state,
     * while that detail is still on its way.
     */
    public boolean fallbackReported = false, ourDetailRequested = false;
    public final DramaPlayerListener playerListener = new DramaPlayerListener(this);
    public final DramaUnlockListener unlockListener = new DramaUnlockListener(this);

    /**
     * Unused markers read by listeners that were written against the decompiled constants.
     */
    public static final int DEFAULT_INDEX = 0, defaultCode = 0, PAUSE_EVENT = 0;
    /**
     * Unlock count cached from our detail's "nums"; the unlock card falls back to it.
     */
    public int fallbackUnlockCount = 0;
    /**
     * Restore seek waiting to land: cleared once playback gets within 1.5 s of it.
     */
    public int pendingSeekIndex = -1;
    public long pendingSeekPosMs = 0;
    public long lastReportSec = 0, lastDurationSec = -1;
    public JSONObject playInfo;
    public int playInfoIndex = -1;
    public int unlockStartIndex = -1;
    public boolean autoUnlockPending;
    public boolean actionPending;
    public PopupDialog speedDialog;
    public long seekTargetMs;
    public float maskDownX, maskDownY;
    public boolean forwardingSwipe;

    static {
        // The only assignment of DEFAULT_VALUE, which is final and therefore has to be set exactly
        // once here.
        DEFAULT_VALUE = 0;
    }

    /**
     * Saves where playback stood and drives the SDK fragment through onPause then onStop, so the
     * video halts while an unlock ad is on screen. unlockPaused is set before the fragment calls,
     * so it stays true even if one of them throws and the error is only logged.
     */
    public final void pauseForUnlockAd() {
        if (dramaWidget == null || dramaWidget.getFragment() == null) return;
        try {
            unlockPauseIndex = currentIndex;
            unlockPausePosition = playPosition;
            unlockPaused = true;
            Log.e("####", "DJX 解锁广告暂停视频 index=" + unlockPauseIndex + " pos=" + unlockPausePosition);
            dramaWidget.getFragment().onPause();
            dramaWidget.getFragment().onStop();
        } catch (Throwable LogException) {
            Log.e("####", "DJX 解锁广告暂停失败", LogException);
        }
    }

    /**
     * Acts only after pauseForUnlockAd. The flag is cleared first, so a second call does nothing.
     * Only the position is restored, by a seek when it is positive; the episode index is left as
     * the SDK has it.
     */
    public final void resumeAfterUnlockAd() {
        if (unlockPaused && dramaWidget != null && dramaWidget.getFragment() != null) {
            unlockPaused = false;
            try {
                Log.e("####", "DJX 解锁成功恢复视频 index=" + unlockPauseIndex + " pos=" + unlockPausePosition + " keep=true");
                dramaWidget.getFragment().onResume();
                if (unlockPausePosition > 0) dramaWidget.seekTo(unlockPausePosition);
            } catch (Throwable LogException) {
                Log.e("####", "DJX 解锁恢复失败", LogException);
            }
        }
    }

    /**
     * Used while a floating ad flow is active (see onResume). It snapshots index and position into
     * pausedIndex and pausedPosition, which resumeVideo reads back.
     */
    public final void pauseVideo() {
        if (dramaWidget == null || dramaWidget.getFragment() == null) return;
        try {
            Log.e("####", "DJX 暂停视频（onPause+onStop）floatAdFlowActive=" + floatAdFlowActive);
            pausedIndex = currentIndex;
            pausedPosition = playPosition;
            dramaWidget.getFragment().onPause();
            dramaWidget.getFragment().onStop();
        } catch (Throwable LogException) {
            Log.e("####", "DJX 暂停失败", LogException);
        }
    }

    /**
     * The fragment is resumed first, then the episode is switched, then the position is sought, so
     * the seek applies to the restored episode. Zero values skip their step.
     */
    public final void resumeVideo() {
        if (dramaWidget == null || dramaWidget.getFragment() == null) return;
        try {
            Log.e("####", "DJX 恢复视频（onResume+回原集原位置）");
            dramaWidget.getFragment().onResume();
            if (pausedIndex > 0) dramaWidget.setCurrentDramaIndex(pausedIndex);
            if (pausedPosition > 0) dramaWidget.seekTo(pausedPosition);
        } catch (Throwable LogException) {
            Log.e("####", "DJX 恢复失败", LogException);
        }
    }

    /**
     * Prefers ourDrama's "id" whenever that key exists, even if its value converts to 0; otherwise
     * it uses ourDramaId. Example: {"id":42} gives 42; an empty ourDrama with ourDramaId 7 gives
     * 7.
     */
    public final long getRecordId() {
        return ourDrama.get("id") != null ? ourDrama.getLongValue("id") : ourDramaId;
    }

    /**
     * Serialises the whole cache as a JSON object keyed by weigh as a string, e.g. {3=45000}
     * becomes {"3":45000}. It does nothing when no record id is known. It overwrites the stored
     * key, so the cache must already hold that drama's saved entries.
     */
    public final void savePositions() {
        long dramaId = getRecordId();
        String key = dramaId > 0 ? ValueHelper.prefixLong(dramaId, "djx_episode_positions_") : null;
        if (key == null) return;
        JSONObject json = new JSONObject();
        for (Map.Entry entry : (Set<Map.Entry>) episodePositions.entrySet()) {
            // Null and non-positive positions are left out, and loadEpisodePositions drops them
            // too, so 0 never comes back as a saved position.
            if (entry.getKey() != null && entry.getValue() != null && (Long) entry.getValue() > 0)
                json.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        PrefsStore.putString(key, json.toJSONString());
    }

    /**
     * Looks up the episode by weigh to get its server id, then sends drama id, episode id,
     * durationMs and a completion flag to addVidSeriesData. Before our detail arrives episodeList
     * is empty, so nothing is sent.
     */
    public final void reportWatchProgress(int weigh, long timeMs) {
        Object videolistId = ourDrama.get("id") != null ? ourDrama.get("id") : (ourDramaId > 0 ? Long.valueOf(ourDramaId) : null);
        JSONObject episode = null;
        Iterator iterator = episodeList.iterator();
        while (iterator.hasNext()) {
            JSONObject item = (JSONObject) iterator.next();
            if (item.getIntValue("weigh") == weigh) {
                episode = item;
                break;
            }
        }
        if (videolistId == null || episode == null || episode.get("id") == null) return;
        String reportKey = videolistId + "_" + episode.get("id");
        // The same episode is reported at most once every 30 seconds
        if (reportKey.equals(lastReportKey) && System.currentTimeMillis() - lastReportTime < 30000) return;
        // Key and time are updated before the request is made, so a failed request still counts
        // toward the 30 s window.
        lastReportKey = reportKey;
        lastReportTime = System.currentTimeMillis();
        int viewingRate = 0;
        // The completion flag is 1 at 98% or more. Example: durationMs 60000 and timeMs 59000 give
        // 98.3, so 1; timeMs 58000 gives 96.7, so 0. With an unknown duration it stays 0.
        if (durationMs > 0 && (double) timeMs / durationMs * 100.0 >= 98.0) viewingRate = 1;
        JSONObject reportData = new JSONObject();
        reportData.put("videolist_id", videolistId);
        reportData.put("video_id", episode.get("id"));
        reportData.put("duration", durationMs);
        reportData.put("total_viewing_rate", viewingRate);
        Log.e("####", "DJX播放器 addvidseriesdata data=" + reportData.toJSONString());
        FavoriteApi.addVidSeriesData(reportData, new ApiResultHandler(3));
    }

    /**
     * loadEpisodePositions runs before the put so the cache belongs to the current drama and holds
     * its stored entries. Without it, savePositions could write another drama's positions or drop
     * entries saved earlier, because it replaces the whole key.
     */
    public final void saveCurrentPosition() {
        if (currentIndex > 0 && playPosition > 0) {
            loadEpisodePositions();
            episodePositions.put(currentIndex, playPosition);
            savePositions();
        }
    }

    /**
     * Builds the episode picker: a title, a row of page buttons, and a 5-column grid whose adapter
     * gets the items, the current episode and the first locked weigh. Any picker already showing
     * is dismissed first, and the new one takes half the width in landscape.
     */
    public final void showEpisodePanel() {
        if (dramaWidget == null) return;
        if (episodeDialog != null && episodeDialog.isShowing()) {
            episodeDialog.dismiss();
            episodeDialog = null;
        }
        PopupDialog dialog = new PopupDialog(this);
        episodeDialog = dialog;
        dialog.widthRatio = getResources().getConfiguration().orientation == 2 ? 0.5f : 1.0f;
        View view = getLayoutInflater().inflate(2131558487, null);
        dialog.setContentView(view);
        String name = ourDrama.getString("name");
        // The literal string "null" counts as missing as well as an empty string, so the chain
        // moves on to djxDrama's title and then its name.
        if (TextUtils.isEmpty(name) || "null".equals(name)) name = djxDrama.getString("title");
        if (TextUtils.isEmpty(name) || "null".equals(name)) name = djxDrama.getString("name");
        if (TextUtils.isEmpty(name)) name = "";
        ((TextView) view.findViewById(2131362051)).setText(TextUtils.isEmpty(name) || " >".equals(name) ? "选集" : name);
        view.findViewById(2131362046).setOnClickListener(new DialogDismissListener(dialog, 1));
        ArrayList itemList = new ArrayList<>();
        int total = ourDrama.getIntValue("sum");
        if (total <= 0) total = djxDrama.getIntValue("total");
        // With no list and no total there is nothing to page, so the method returns before show().
        // episodeDialog is already set to the new, unshown dialog at this point.
        if (episodeList.isEmpty() && total <= 0) return;
        if (episodeList.isEmpty()) {
            // Items are made from the total. An episode past freeEpisodes is locked (2), otherwise
            // open (1). Example: freeEpisodes 5, total 8, no lock info gives 1 for 1..5 and 2 for
            // 6..8. When episodeLockInfo covers a position, its "locked" or "isLocked" flag
            // decides instead.
            for (int position = 1; position <= total; position++) {
                JSONObject item = new JSONObject();
                item.put("weigh", position);
                int lockVal = position > freeEpisodes ? 2 : 1;
                if (episodeLockInfo != null && position <= episodeLockInfo.size()) {
                    JSONObject lock = episodeLockInfo.getJSONObject(position - 1);
                    lockVal = (!lock.getBooleanValue("locked") && !lock.getBooleanValue("isLocked")) || unlockedEpisodes.contains(position) ? 1 : 2;
                }
                if (unlockedEpisodes.contains(position)) lockVal = 1;
                item.put("is_lock", Integer.valueOf(lockVal));
                itemList.add(item);
            }
        } else {
            // addAll copies references, so the is_lock writes below also change the JSONObjects
            // held in episodeList.
            itemList.addAll(episodeList);
        }
        if (!unlockedEpisodes.isEmpty()) {
            for (Object obj : itemList) {
                JSONObject item = (JSONObject) obj;
                int weigh = item.getIntValue("weigh");
                if (weigh > 0 && unlockedEpisodes.contains(weigh))
                    item.put("is_lock", Integer.valueOf(1));
            }
        }
        // lockedFrom is the smallest weigh still marked 2, or 0 when nothing is locked. Example:
        // locks at 6, 7, 8 give 6.
        int idx = currentIndex;
        int minLocked = Integer.MAX_VALUE;
        for (Object obj : itemList) {
            JSONObject item = (JSONObject) obj;
            if (item.getIntValue("is_lock") == 2)
                minLocked = Math.min(minLocked, item.getIntValue("weigh"));
        }
        int lockedFrom = minLocked == Integer.MAX_VALUE ? 0 : minLocked;
        LinearLayout pageLayout = view.findViewById(2131362048);
        RecyclerView recyclerView = view.findViewById(2131362047);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        // In landscape the grid height is capped at the number of 60 dp rows that fit. Example at
        // density 3 with a 1080 px short side: cell 180, (1080 - 450) / 180 = 3 rows allowed; 25
        // items need 5 rows, so the height is 3 × 180 = 540 px.
        if (getResources().getConfiguration().orientation == 2) {
            int screenSize = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
            int cellSize = dp(60);
            int maxCols = Math.max(1, Math.max(cellSize, screenSize - dp(150)) / cellSize);
            int rows = (Math.min(25, itemList.size()) + 4) / 5;
            int height = Math.min(rows, maxCols) * cellSize;
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            params.height = height;
            recyclerView.setLayoutParams(params);
        }
        // Episodes are paged in groups of 25
        int pageCount = (itemList.size() + 24) / 25;
        // Defaults to the list slot idx - 1, clamped into range; an item whose weigh equals idx
        // replaces it. Example: 53 items and idx 31 give slot 30 and page 30 / 25 = 1, labelled
        // "26-50".
        int targetPos = Math.max(0, Math.min(idx - 1, itemList.size() - 1));
        for (int i = 0; i < itemList.size(); i++) {
            if (((JSONObject) itemList.get(i)).getIntValue("weigh") == idx) {
                targetPos = i;
                break;
            }
        }
        int currentPage = Math.min(pageCount - 1, targetPos / 25);
        // A one-element array used as a mutable holder. The page click listener and the adapter
        // share it, so a page switch is seen by both.
        int[] pageHolder = {currentPage};
        for (int page = 0; page < pageCount; page++) {
            LinearLayout groupLayout = new LinearLayout(this);
            groupLayout.setOrientation(0);
            groupLayout.setGravity(16);
            LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(-2, -2);
            groupParams.rightMargin = dp(10);
            groupLayout.setLayoutParams(groupParams);
            TextView tv = new TextView(this);
            // The last page label is cut at the list size. Example: 53 items give the labels 1-25,
            // 26-50 and 51-53.
            tv.setText((page * 25 + 1) + "-" + Math.min((page + 1) * 25, itemList.size()));
            tv.setTextSize(14.0f);
            tv.setTypeface(null, 1);
            tv.setPadding(dp(12), 0, dp(12), 0);
            groupLayout.addView(tv);
            groupLayout.setOnClickListener(new DualModeClickListener(this, pageHolder, page, pageLayout, recyclerView));
            pageLayout.addView(groupLayout);
        }
        highlightEpisodeGroup(pageLayout, currentPage);
        recyclerView.setAdapter(new EpisodeGridAdapter3(this, getResources().getConfiguration().orientation == 2, pageHolder, itemList, idx, lockedFrom, dialog));
        dialog.show();
    }

    /**
     * Expects every child to be a LinearLayout whose first child is the label TextView, as
     * showEpisodePanel builds them. The selected label gets one colour and the rest another.
     * Scrolling to it is posted to the scroll view rather than run at once.
     */
    public final void highlightEpisodeGroup(LinearLayout groupLayout, int selectedIndex) {
        for (int i = 0; i < groupLayout.getChildCount(); i++) {
            LinearLayout groupItem = (LinearLayout) groupLayout.getChildAt(i);
            TextView tv = (TextView) groupItem.getChildAt(0);
            boolean isSelected = i == selectedIndex;
            tv.setTextColor(isSelected ? -39936 : -13421773);
            tv.setTypeface(null, 1);
            if (isSelected) {
                View parent = (View) groupLayout.getParent();
                if (parent instanceof HorizontalScrollView) {
                    HorizontalScrollView scrollView = (HorizontalScrollView) parent;
                    scrollView.post(new BackgroundTask(2, this, scrollView, groupItem));
                }
            }
        }
    }

    /**
     * Sends a play record with only vl_id, with no episode id. It runs at most once per activity,
     * needs ourDramaId, and is skipped when no "userInfo" is stored.
     */
    public final void addPlayRecordFallback() {
        if (fallbackReported || ourDramaId <= 0) return;
        if (PrefsStore.getJson("userInfo") == null) {
            Log.e("####", "DJX播放器 兜底上报跳过：未登录");
            return;
        }
        // The flag is set before the request, so later unmatched episodes do not repeat it even if
        // this request fails.
        fallbackReported = true;
        JSONObject reportData = new JSONObject();
        reportData.put("vl_id", Long.valueOf(ourDramaId));
        Log.e("####", "DJX播放器 addPlayRecord(兜底 vl_id) data=" + reportData.toJSONString());
        FavoriteApi.addPlayRecord(reportData, new ApiResultHandler(1));
    }

    /**
     * Falls through djx "id", then "shortplay_id", then ourDramaId. onCreate uses it for the
     * unlocked-episodes preference key.
     */
    public final long getDramaId() {
        long id = djxDrama.getLongValue("id");
        if (id <= 0L) id = djxDrama.getLongValue("shortplay_id");
        return id <= 0L ? ourDramaId : id;
    }

    /**
     * Example: unlockDramaId 0, djx id 0 and shortplay_id 55 give "djxUnlockRetryTime_55".
     */
    public final String getUnlockRetryKey() {
        return "djxUnlockRetryTime_" + getUnlockDramaId();
    }

    /**
     * Same chain as getDramaId, but led by unlockDramaId, so the retry key follows the drama the
     * SDK asked to unlock.
     */
    public final long getUnlockDramaId() {
        long id = unlockDramaId;
        if (id <= 0L) id = djxDrama.getLongValue("id");
        if (id <= 0L) id = djxDrama.getLongValue("shortplay_id");
        return id <= 0L ? ourDramaId : id;
    }

    /**
     * Starts only while an unlock is pending (unlockStatus 2), not yet rewarded, and with the
     * SDK's ad callback present. Card flags are reset, the loading box appears, and a 20 s timeout
     * is armed before the ad request goes out.
     */
    public final void startUnlockAd() {
        if (unlockSucceeded || unlockStatus != 2 || customAdCallback == null) return;
        overlayDismissed = false;
        unlockCheckDone = false;
        tipShown = false;
        setLoading(true);
        // The old timeout is removed before it is replaced, so only one can be pending and an
        // older one cannot fire during the new load.
        if (loadingTimeoutTask != null) handler.removeCallbacks(loadingTimeoutTask);
        loadingTimeoutTask = new DramaPlayerTask(this, 1);
        handler.postDelayed(loadingTimeoutTask, 20000);
        DramaAdCallback adCallback = new DramaAdCallback(this);
        // A registered unlock-ad provider takes precedence; otherwise AdManager's general
        // rewarded-video call is used with the same ad id and callback.
        if (AdManager.getDJXUnlockAdProvider() != null) {
            AdManager.getDJXUnlockAdProvider().loadRewardVideoAd(rewardAdId, adCallback);
        } else {
            AdManager.getInstance().RewardVideoAd(rewardAdId, "", "{}", 101, adCallback);
        }
    }

    /**
     * Marks the reward, clears the pause and loading state, stops any countdown, and confirms the
     * SDK callback with unlockDramaId and unlockEpisodeNum through the ad method. The callback is
     * nulled before onConfirm, so a repeated success cannot confirm twice.
     */
    public final void onUnlockAdSuccess() {
        unlockSucceeded = true;
        unlockStatus = 0;
        overlayDismissed = false;
        wasPausedForAd = false;
        unlockPaused = false;
        setLoading(false);
        cancelCountdown();
        if (unlockCallback != null) {
            IDJXDramaUnlockListener.UnlockCallback cb = unlockCallback;
            unlockCallback = null;
            cb.onConfirm(new DJXDramaUnlockInfo(unlockDramaId, unlockEpisodeNum, DJXDramaUnlockMethod.METHOD_AD, false, "", true, DJXUnlockModeType.UNLOCKTYPE_DEFAULT));
        }
        unlockButton.setText("观看广告解锁" + unlockEpisodeNum + "集");
        setUnlockButtonEnabled(true);
    }

    public final void clearUnlockRetryTime() {
        if (getUnlockDramaId() > 0) PrefsStore.remove(getUnlockRetryKey());
    }

    public final void setUnlockButtonEnabled(boolean enabled) {
        unlockButton.setClickable(enabled);
        unlockButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Nulling the field matters: other methods treat a null countdownTask as "no countdown
     * running".
     */
    public final void cancelCountdown() {
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
            countdownTask = null;
        }
    }

    /**
     * Rounds the remaining time up to whole seconds. Example: 61,500 ms left gives (61500 + 999) /
     * 1000 = 62, shown as "01:02". A past deadline clamps to 0 and leaves the text unchanged.
     */
    public final void updateCountdownText() {
        unlockCountdownSeconds = (int) Math.max(0L, (unlockRetryAt - System.currentTimeMillis() + 999L) / 1000L);
        if (unlockCountdownSeconds > 0) {
            unlockButton.setText("解锁失败，" + String.format(Locale.CHINA, "%02d:%02d", unlockCountdownSeconds / 60, unlockCountdownSeconds % 60) + "后重试");
        }
    }

    /**
     * Any earlier countdown is cancelled first. The button is disabled at alpha 0.3, dimmer than
     * the 0.5 of setUnlockButtonEnabled(false). The text is drawn at once, and the first tick is
     * scheduled 250 ms later.
     */
    public final void startCountdown(long retryAt) {
        cancelCountdown();
        unlockRetryAt = retryAt;
        unlockButton.setClickable(false);
        unlockButton.setAlpha(0.3f);
        updateCountdownText();
        countdownTask = new TaskRunner(this, 10);
        handler.postDelayed(countdownTask, 250);
    }

    /**
     * Shows the card above every other child. A countdown is started only when none is running,
     * using at least 10 s. Example: a configured 5 s becomes 10 s, so retryAt is now + 10000. The
     * current time is stored under the retry key when a drama id is known. The message toast
     * appears once per card.
     */
    public final void showUnlockOverlay(String message) {
        setLoading(false);
        overlayDismissed = false;
        unlockOverlay.setVisibility(0);
        rootLayout.bringChildToFront(unlockOverlay);
        if (countdownTask == null) {
            int retrySeconds = Math.max(10, FloatBall.getInstance().getUnlockRetrySeconds());
            if (getUnlockDramaId() > 0L) {
                PrefsStore.putLong(getUnlockRetryKey(), System.currentTimeMillis());
            }
            startCountdown(retrySeconds * 1000L + System.currentTimeMillis());
        }
        if (!TextUtils.isEmpty(message) && !tipShown) {
            ToastUtil.showToast(message);
            tipShown = true;
        }
    }

    /**
     * Returns milliseconds, or 0 for a null map or when nothing usable is found. A positive
     * "video_duration" wins: 90 becomes 90000 and 95000 stays. Otherwise any key containing
     * "duration", in any letter case, with a numeric value above 1000 is returned as milliseconds;
     * when several match, the map's iteration order decides.
     */
    public static long extractDuration(Map params) {
        long videoDuration;
        Object value;
        if (params == null) return 0L;
        Object duration = params.get("video_duration");
        if (duration instanceof Number && (videoDuration = ((Number) duration).longValue()) > 0) {
            // Values up to 1000 are taken as seconds
            return videoDuration > 1000L ? videoDuration : videoDuration * 1000L;
        }
        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
            String key = entry.getKey() == null ? "" : ((String) entry.getKey()).toLowerCase();
            value = entry.getValue();
            if (key.contains("duration") && value instanceof Number) {
                long d = ((Number) value).longValue();
                if (d > 1000) return d;
            }
        }
        return 0L;
    }

    /**
     * Depth-first search that returns the first DJXPlayerView in child order, or null when the
     * tree has none.
     */
    public static DJXPlayerView findPlayerView(View view) {
        if (view == null) return null;
        if (view instanceof DJXPlayerView) return (DJXPlayerView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DJXPlayerView found = findPlayerView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Numbers are truncated, so 3.9 gives 3. Strings must parse whole: "12" gives 12, while "12a"
     * and " 12" give 0. Everything else, null included, gives 0.
     */
    public static long toLong(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * The fragment's view is null until the fragment has created it, so this can be called early
     * without effect.
     */
    public final void applyVideoSdkHide() {
        if (dramaWidget == null || dramaWidget.getFragment() == null) return;
        View v = dramaWidget.getFragment().getView();
        if (v != null) hideSdkProgressViews(v);
    }

    /**
     * A visible SeekBar, or a visible view whose simple class name contains "seek", or "progress"
     * but not "loading", is made invisible and keeps its space. Example: VideoProgressView is
     * hidden and LoadingProgressView is kept. The walk goes into every child, whatever the
     * parent's state, and skips BottomProgressBar.
     */
    public static void hideSdkProgressViews(View view) {
        if (view.getVisibility() == 0) {
            String className = view.getClass().getSimpleName().toLowerCase();
            if (view instanceof SeekBar || className.contains("seek") || (className.contains("progress") && !className.contains("loading"))) {
                if (!(view instanceof BottomProgressBar)) {
                    view.setVisibility(4);
                    Log.e("####", "隐藏SDK进度条视图: " + view.getClass().getName());
                }
            }
        }
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) hideSdkProgressViews(group.getChildAt(i));
    }

    /**
     * Makes every control visible. The argument only ever sets controlsVisible to true; false
     * leaves it as it was. The hide task is removed before it is re-posted, so at most one 5 s
     * hide is pending.
     */
    public final void showControls(boolean _isControlsVisible) {
        for (Object item : getControlViews()) {
            View view = (View) item;
            if (view != null) view.setVisibility(0);
        }
        if (_isControlsVisible) controlsVisible = true;
        updateSubtitleVisibility();
        handler.removeCallbacks(hideControlsTask);
        if (autoHideEnabled) handler.postDelayed(hideControlsTask, 5000);
    }

    /**
     * Enabling shows the controls, and showControls then starts the 5 s hide timer. Disabling
     * drops any pending hide before showing them.
     */
    public static void setAutoHideEnabled(DramaPlayerActivity activity, boolean enabled) {
        activity.autoHideEnabled = enabled;
        if (enabled) {
            activity.showControls(false);
        } else {
            activity.handler.removeCallbacks(activity.hideControlsTask);
            activity.showControls(false);
        }
    }

    /**
     * icpText is not in getControlViews, so its visibility is set here. In landscape it stays
     * invisible until the video size is known, because its position depends on that size.
     */
    public final void updateSubtitleVisibility() {
        if (icpText == null) return;
        boolean isLandscape = getResources().getConfiguration().orientation == 2;
        if (isLandscape && (videoWidth <= 0 || videoHeight <= 0)) {
            icpText.setVisibility(4);
        } else {
            icpText.setVisibility(controlsVisible ? 0 : 4);
        }
    }

    /**
     * The icon is attached only when icpText has text. Its width is dp(14), since 13.5 rounds to
     * 14, and its height is width × 2573 / 3000; for example a 42 px width gives 36 px. The alpha
     * is 153 of 255. The text is then refitted, because the drawable changes the compound padding.
     */
    public final void setAiLabel(boolean isAi) {
        if (icpText == null) return;
        if (isAi && !TextUtils.isEmpty(icpText.getText())) {
            Drawable drawable = getResources().getDrawable(2131230813).mutate();
            if (drawable != null) {
                int width = dp(Math.round(27.0f / 2.0f));
                drawable.setBounds(0, 0, width, Math.round(width * 2573 / 3000.0f));
                drawable.setAlpha(153);
            }
            icpText.setCompoundDrawables(drawable, null, null, null);
            icpText.setCompoundDrawablePadding(dp(5));
            fitSubtitleText(textMaxWidth);
        } else {
            icpText.setCompoundDrawables(null, null, null, null);
            icpText.setCompoundDrawablePadding(0);
            fitSubtitleText(textMaxWidth);
        }
    }

    /**
     * The width is stored so setAiLabel can refit later. Empty text goes back to 14sp. The loop
     * tries 14, 13, … and stops at the first size that fits; if 9sp still does not fit, it ends at
     * 8sp without measuring again. When padding leaves no room, the size is left alone.
     */
    public final void fitSubtitleText(int maxWidth) {
        if (icpText == null || maxWidth <= 0) return;
        textMaxWidth = maxWidth;
        icpText.setSingleLine(true);
        icpText.setEllipsize(null);
        icpText.setMaxWidth(maxWidth);
        CharSequence text = icpText.getText();
        if (text == null || text.length() == 0) {
            icpText.setTextSize(14.0f);
            return;
        }
        int availableWidth = maxWidth - icpText.getCompoundPaddingLeft() - icpText.getCompoundPaddingRight();
        if (availableWidth <= 0) return;
        // Shrink the text until it fits, down to 8sp
        float textSize = 14.0f;
        while (textSize > 8.0f) {
            icpText.setTextSize(textSize);
            if (icpText.getPaint().measureText(text.toString()) <= availableWidth) break;
            textSize -= 1.0f;
        }
        icpText.setTextSize(textSize);
        icpText.requestLayout();
    }

    /**
     * Recomputes every overlay position from the screen size, the bottom inset and, when the
     * player reports it, the video size. Landscape puts the like/favourite pair at top-right and
     * keeps text clear of the letterboxed video. Portrait uses fixed bottom offsets. The unlock
     * card is then sized and the overlay is brought to the front.
     */
    public final void layoutControls() {
        DJXPlayerView fv = findPlayerView(playerContainer);
        if (fv != null) {
            int[] videoSize = fv.getVideoSize();
            if (videoSize != null && videoSize.length >= 2 && videoSize[0] > 0 && videoSize[1] > 0) {
                videoWidth = videoSize[0];
                videoHeight = videoSize[1];
            }
        }
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int inset = bottomInset;
        // Reading the insets here updates the cached bottomInset. When the root insets are not
        // ready, the last cached value is used.
        if (ViewCompat.getRootWindowInsets(getWindow().getDecorView()) != null) {
            bottomInset = inset = ViewCompat.getRootWindowInsets(getWindow().getDecorView()).getSystemWindowInsetBottom();
        }
        boolean isLandscape = screenWidth > screenHeight;
        int itemHeight2 = dp(12) + inset;
        // In landscape, the width of the area beside the video on the right
        int rightSafeWidth;
        if (isLandscape && screenWidth > 0 && screenHeight > 0 && videoWidth > 0 && videoHeight > 0) {
            float videoAspect = (float) videoWidth / videoHeight;
            float width = screenWidth;
            float height = screenHeight;
            // Letterbox width. Example: a 2400 × 1080 screen (ratio 2.22) with a 1080 × 1920 video
            // (ratio 0.5625) is height-bound, so the video shows 1080 × 0.5625 = 607.5 px wide.
            float videoDisplayWidth = Math.min(width / height > videoAspect ? height * videoAspect : width, width);
            rightSafeWidth = Math.max(0, screenWidth - (int) ValueHelper.halfDiffPlus(width, videoDisplayWidth, 2.0F, videoDisplayWidth));
        } else {
            rightSafeWidth = 0;
        }
        boolean watermarkVisible = videoWidth > 0 && videoHeight > 0;
        if (watermarkText != null) {
            boolean watermarkHasText = watermarkText.getText() != null && watermarkText.getText().length() > 0;
            int visibility;
            // In landscape the watermark shows only with text and a known video size; otherwise it
            // is invisible and keeps its space. In portrait it shows whenever it has text and is
            // gone otherwise.
            if (isLandscape) {
                visibility = (!watermarkVisible || !watermarkHasText) ? 4 : 0;
            } else {
                visibility = watermarkHasText ? 0 : 8;
            }
            watermarkText.setVisibility(visibility);
        }
        updateSubtitleVisibility();
        int titleBottom = dp(90) + itemHeight2;
        int titleHeight = dp(22);
        int subtitleTextHeight = watermarkText != null && watermarkText.getHeight() > 0 ? watermarkText.getHeight() : dp(18);
        // Example at density 1 with a 400 px height and no inset: itemHeight2 12, titleBottom 102,
        // so playTop = 400 - 102 - 11 - 9 = 278, middleTop 274 and icpTop 254.
        int playTop = screenHeight - titleBottom - titleHeight / 2 - subtitleTextHeight / 2;
        int icpHeight = dp(20);
        int middleTop = playTop - dp(4);
        int icpTop = middleTop - icpHeight;
        FrameLayout.LayoutParams likeParams = new FrameLayout.LayoutParams(dp(44), dp(52));
        FrameLayout.LayoutParams favorParams = new FrameLayout.LayoutParams(dp(44), dp(52));
        if (isLandscape) {
            int itemHeight = dp(52);
            int itemGap = dp(18);
            int groupHeight = itemHeight * 2 + itemGap;
            int minTop = dp(86);
            int space = icpTop - dp(8) - minTop;
            // The 122 dp pair is centred in the space between 86 dp and icpTop - 8 dp. With the
            // numbers above, space = 160, so groupTop = (160 - 122) / 2 + 86 = 105, and favourite
            // sits at 105 + 52 + 18 = 175. When the space is too small, the pair starts at 86 dp.
            int groupTop = Math.max(minTop, space > groupHeight ? (space - groupHeight) / 2 + minTop : minTop);
            likeParams.gravity = 8388661;
            likeParams.topMargin = groupTop;
            likeParams.rightMargin = dp(16);
            likeParams.bottomMargin = 0;
            favorParams.gravity = 8388661;
            favorParams.topMargin = groupTop + itemHeight + itemGap;
            favorParams.rightMargin = dp(16);
            favorParams.bottomMargin = 0;
        } else {
            likeParams.gravity = 8388693;
            likeParams.rightMargin = dp(16);
            likeParams.bottomMargin = dp(318) + inset;
            favorParams.gravity = 8388693;
            favorParams.rightMargin = dp(16);
            favorParams.bottomMargin = dp(242) + inset;
        }
        addOrUpdateView(likeButton, likeParams);
        addOrUpdateView(favorButton, favorParams);
        FrameLayout.LayoutParams episodeParams = new FrameLayout.LayoutParams(dp(62), dp(25));
        episodeParams.gravity = 8388693;
        episodeParams.rightMargin = dp(16);
        episodeParams.bottomMargin = dp(48) + itemHeight2;
        addOrUpdateView(episodeButton, episodeParams);
        int textViewWidth = screenWidth - dp(130);
        if (isLandscape && watermarkText != null) {
            int watermarkWidth;
            int availableWatermarkWidth = screenWidth - rightSafeWidth;
            if (watermarkText.getMeasuredWidth() > 0) {
                watermarkWidth = watermarkText.getMeasuredWidth();
            } else {
                watermarkWidth = (int) Math.ceil(watermarkText.getPaint().measureText(String.valueOf(watermarkText.getText())));
            }
            // In landscape the title narrows so it does not run under the watermark. The width is
            // at least 80 dp, otherwise the free width minus the watermark width minus 24 dp; the
            // measured width is used when there is one, else the text's painted width.
            textViewWidth = Math.max(dp(80), (availableWatermarkWidth - watermarkWidth) - dp(8) - dp(16));
        }
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(textViewWidth, dp(22));
        titleParams.gravity = 8388691;
        titleParams.leftMargin = dp(16);
        titleParams.bottomMargin = dp(90) + itemHeight2;
        addOrUpdateView(titleText, titleParams);
        FrameLayout.LayoutParams summaryParams = new FrameLayout.LayoutParams(screenWidth - dp(130), dp(40));
        summaryParams.gravity = 8388691;
        summaryParams.leftMargin = dp(16);
        summaryParams.bottomMargin = dp(48) + itemHeight2;
        addOrUpdateView(summaryText, summaryParams);
        if (watermarkText != null) {
            FrameLayout.LayoutParams watermarkParams = new FrameLayout.LayoutParams(-2, -2);
            if (isLandscape) {
                watermarkParams.gravity = 8388661;
                watermarkParams.rightMargin = rightSafeWidth;
                watermarkParams.topMargin = playTop;
            } else {
                watermarkParams.gravity = 49;
                watermarkParams.topMargin = Math.max(0, (dp(21) - subtitleTextHeight) / 2 + dp(80));
            }
            addOrUpdateView(watermarkText, watermarkParams);
        }
        FrameLayout.LayoutParams icpParams = new FrameLayout.LayoutParams(-2, dp(20));
        if (isLandscape) {
            icpParams.gravity = 8388693;
            icpParams.rightMargin = rightSafeWidth;
            icpParams.bottomMargin = Math.max(0, screenHeight - middleTop);
        } else {
            icpParams.gravity = 8388661;
            icpParams.rightMargin = dp(15);
            icpParams.topMargin = dp(122);
        }
        addOrUpdateView(icpText, icpParams);
        int availableWidth = (isLandscape ? (screenWidth - rightSafeWidth) - dp(15) : screenWidth - dp(30));
        int maxAllowedWidth = Math.round(getResources().getDisplayMetrics().widthPixels * 0.75f);
        // The licence text may use at most three quarters of the screen width and at least 40 dp,
        // then fitSubtitleText shrinks its font to that width.
        fitSubtitleText(Math.max(dp(40), Math.min(availableWidth, maxAllowedWidth)));
        // Created once and kept, so later calls only move it. Its 0–100 range matches the
        // percentages from reportProgress.
        if (progressBar == null) {
            progressBar = new BottomProgressBar(this);
            progressBar.setMax(100);
            progressBar.setOnTouchListener(new ProgressTouchListener(this, 0));
        }
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(screenWidth - dp(24), -2);
        progressParams.gravity = 8388691;
        progressParams.leftMargin = dp(12);
        progressParams.bottomMargin = dp(10) + itemHeight2;
        addOrUpdateView(progressBar, progressParams);
        if (unlockOverlay != null) {
            int screenWidth2 = getResources().getDisplayMetrics().widthPixels;
            int screenHeight2 = getResources().getDisplayMetrics().heightPixels;
            boolean landscape = screenWidth2 > screenHeight2;
            int bannerWidth;
            if (landscape) {
                int widthLimit = (int) (screenWidth2 * 0.56f);
                int heightLimit = (int) (Math.max(dp(160), screenHeight2 - dp(100)) * 630.0f / 750.0f);
                bannerWidth = Math.min(widthLimit, heightLimit);
            } else {
                bannerWidth = (int) (screenWidth2 * 0.84f);
            }
            // The banner keeps a 630:750 width-to-height ratio. Example in portrait on a 1080 px
            // wide screen: width 907, height 907 × 750 / 630 = 1079, and the button width is 907 ×
            // 512 / 630 = 737.
            int bannerHeight = (int) (bannerWidth * 750.0f / 630.0f);
            int bannerLeft = (screenWidth2 - bannerWidth) / 2;
            int bannerTop = (screenHeight2 - bannerHeight) / 2;
            if (landscape) {
                // In landscape the top is clamped to leave 16 dp below the banner, and the 56 dp
                // minimum is applied last, so it wins when the two limits conflict.
                bannerTop = Math.max(dp(56), Math.min(bannerTop, (screenHeight2 - bannerHeight) - dp(16)));
            }
            ImageView bannerView = (ImageView) unlockOverlay.getChildAt(0);
            FrameLayout.LayoutParams bannerParams = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
            bannerParams.width = bannerWidth;
            bannerParams.height = bannerHeight;
            bannerParams.leftMargin = bannerLeft;
            bannerParams.topMargin = bannerTop;
            bannerView.setLayoutParams(bannerParams);
            FrameLayout.LayoutParams hintParams = (FrameLayout.LayoutParams) unlockHintText.getLayoutParams();
            hintParams.width = bannerWidth - dp(40);
            hintParams.leftMargin = bannerLeft + dp(20);
            hintParams.topMargin = bannerTop + bannerHeight - dp(130);
            hintParams.height = dp(20);
            unlockHintText.setLayoutParams(hintParams);
            int buttonWidth;
            if (landscape) {
                buttonWidth = Math.min(dp(240), (int) (bannerWidth * 0.72f));
            } else {
                buttonWidth = (int) (bannerWidth * 512.0f / 630.0f);
            }
            int buttonHeight = landscape ? dp(40) : dp(44);
            unlockButton.setTextSize(landscape ? 15.0f : 18.0f);
            FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams) unlockButton.getLayoutParams();
            buttonParams.width = buttonWidth;
            buttonParams.height = buttonHeight;
            buttonParams.leftMargin = bannerLeft + ((bannerWidth - buttonWidth) / 2);
            buttonParams.topMargin = (bannerTop + bannerHeight) - dp(landscape ? 78 : 86);
            unlockButton.setLayoutParams(buttonParams);
            FrameLayout.LayoutParams closeParams = (FrameLayout.LayoutParams) unlockCloseButton.getLayoutParams();
            closeParams.leftMargin = bannerLeft + bannerWidth - dp(40);
            closeParams.topMargin = Math.max(dp(8), bannerTop - dp(48));
            unlockCloseButton.setLayoutParams(closeParams);
        }
        // Views added above by addOrUpdateView go on top, so the overlay is brought forward again
        // to stay above them.
        if (unlockOverlay != null) rootLayout.bringChildToFront(unlockOverlay);
    }

    /**
     * The controls that showControls toggles. icpText and the watermark are handled separately,
     * and the progress bar is included only once it exists.
     */
    public final ArrayList getControlViews() {
        ArrayList controls = new ArrayList<>();
        controls.add(backButton);
        controls.add(speedButton);
        controls.add(likeButton);
        controls.add(favorButton);
        controls.add(titleText);
        controls.add(summaryText);
        controls.add(episodeButton);
        if (progressBar != null) controls.add(progressBar);
        return controls;
    }

    /**
     * Callers read child 0 as the ImageView and child 1 as the TextView, so the add order here
     * must not change.
     */
    public final LinearLayout createIconLayout() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(1);
        layout.setGravity(1);
        ImageView iconView = new ImageView(this);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(iconView, new LinearLayout.LayoutParams(dp(34), dp(30)));
        TextView textView = new TextView(this);
        textView.setTextColor(-1);
        textView.setTextSize(12.0f);
        textView.setTypeface(null, 1);
        textView.setGravity(17);
        layout.addView(textView, new LinearLayout.LayoutParams(dp(44), dp(18)));
        return layout;
    }

    /**
     * A call with the current state does nothing, so repeated calls are harmless. Hiding also
     * removes the unlock timeout, so any path that hides the loading box stops the 20 s timer.
     */
    public final void setLoading(boolean loading) {
        if (loadingShown == loading) return;
        loadingShown = loading;
        if (loading) {
            ToastUtil.showLoading("加载中···");
        } else {
            ToastUtil.hideLoading();
            if (loadingTimeoutTask != null) {
                handler.removeCallbacks(loadingTimeoutTask);
                loadingTimeoutTask = null;
            }
        }
    }

    /**
     * Stores the position in whole seconds through ShareUtils; for example 65400 ms is stored as
     * 65. It needs a record id and an episode, and it logs only when the episode changes, because
     * it runs on every tick.
     */
    public final void saveResumeRecord(long positionMs) {
        long recordId = getRecordId();
        if (recordId > 0L && currentIndex > 0) {
            if (currentIndex != lastLoggedIndex) {
                lastLoggedIndex = currentIndex;
                Log.e("####", ValueHelper.builderWithLong(recordId, "DJX播放器 写本地续播记录 tempVid=", " weigh=")
                        .append(currentIndex).append(" time=").append(positionMs / 1000L).append("秒").toString());
            }
            ShareUtils.saveVideoPlayTime(currentIndex, recordId, positionMs / 1000L);
        }
    }

    /**
     * Reloads only when the record id differs from positionsDramaId, clearing the cache first.
     * Entries with bad keys or non-positive values are skipped one by one. If the whole parse
     * fails, the cache stays empty and is not reread, because positionsDramaId is already set.
     */
    public final void loadEpisodePositions() {
        long dramaId = getRecordId();
        if (dramaId > 0L && positionsDramaId != dramaId) {
            HashMap positions = episodePositions;
            positions.clear();
            positionsDramaId = dramaId;
            long recordId = getRecordId();
            String key = recordId > 0L ? ValueHelper.prefixLong(recordId, "djx_episode_positions_") : null;
            if (key != null) {
                String saved = PrefsStore.getString(key, "");
                if (!TextUtils.isEmpty(saved)) {
                    try {
                        JSONObject json = JSON.parseObject(saved);
                        if (json != null) {
                            for (Map.Entry<String, Object> entry : json.entrySet()) {
                                try {
                                    int weigh = Integer.parseInt(entry.getKey());
                                    long position = toLong(entry.getValue());
                                    if (weigh > 0 && position > 0L) positions.put(weigh, position);
                                } catch (Throwable ignored) {
                                }
                            }
                            Log.e("####", "DJX播放器 载入按集进度 dramaId=" + dramaId + " count=" + positions.size());
                        }
                    } catch (Throwable e) {
                        Log.e("####", "DJX播放器 载入按集进度失败", e);
                    }
                }
            }
        }
    }

    /**
     * Linear search by weigh. It returns null while episodeList is empty, which is the state
     * before our detail arrives.
     */
    public final JSONObject findCurrentEpisode() {
        for (Object obj : episodeList) {
            JSONObject episode = (JSONObject) obj;
            if (episode.getIntValue("weigh") == currentIndex) return episode;
        }
        return null;
    }

    /**
     * Unlike getDramaId, this never falls back to ourDramaId and can return 0.
     */
    public final long getDjxDramaId() {
        long id = djxDrama.getLongValue("id");
        return id <= 0L ? djxDrama.getLongValue("shortplay_id") : id;
    }

    /**
     * Draws title, summary and licence text from djxDrama alone. With total 0 the current index
     * stands in for it. Example: episode 3 with total 0 gives "第3集/全3集：". The title gets the " >"
     * suffix that showEpisodePanel checks for.
     */
    public final void showDjxInfo() {
        String title = djxDrama.getString("title");
        if (TextUtils.isEmpty(title)) title = djxDrama.getString("name");
        String story = djxDrama.getString("desc");
        if (TextUtils.isEmpty(story)) story = djxDrama.getString("story");
        int total = djxDrama.getIntValue("total");
        titleText.setText(TextUtils.isEmpty(title) ? "" : ValueHelper.concat2(title, " >"));
        summaryText.setText(new StringBuilder("第").append(currentIndex).append("集/全").append(total <= 0 ? currentIndex : total)
                .append("集：").append(story == null ? "" : story).toString());
        String icpName = djxDrama.getString("icpName");
        if (TextUtils.isEmpty(icpName)) icpName = djxDrama.getString("icp_name");
        icpText.setText(icpName != null ? icpName : "");
        setAiLabel(djxDrama.getIntValue("is_ai") == 1);
    }

    /**
     * When no episode matches, it shows the djxDrama texts, updates the buttons and, unless our
     * detail was requested, sends the fallback record. Otherwise it fills the texts from ourDrama
     * with djxDrama fallbacks and, for a logged-in user with a drama id, reports a play record
     * with vl_id and, when the episode has one, vid.
     */
    public final void updateEpisodeInfo() {
        JSONObject episode = findCurrentEpisode();
        if (episode == null) {
            Log.e("####", "DJX播放器 未匹配到当前集 weigh=" + currentIndex + " episodes=" + episodeList.size());
            if (!ourDetailRequested) addPlayRecordFallback();
            showDjxInfo();
            updateActionButtons();
            return;
        }
        int total = ourDrama.getIntValue("sum");
        if (total <= 0) total = djxDrama.getIntValue("total");
        String name = ourDrama.getString("name");
        if (TextUtils.isEmpty(name)) name = djxDrama.getString("title");
        titleText.setText(TextUtils.isEmpty(name) ? "" : ValueHelper.concat2(name, " >"));
        String story = episode.getString("story");
        if (TextUtils.isEmpty(story)) story = ourDrama.getString("story");
        summaryText.setText(new StringBuilder("第").append(currentIndex).append("集/全").append(total <= 0 ? currentIndex : total)
                .append("集：").append(story == null ? "" : story).toString());
        String icpName = ourDrama.getString("icp_name");
        if (TextUtils.isEmpty(icpName)) icpName = djxDrama.getString("icpName");
        icpText.setText(icpName != null ? icpName : "");
        int isAi = ourDrama.getIntValue("is_ai");
        // Tests whether the key exists rather than its value, so an explicit is_ai of 0 in
        // ourDrama overrides a 1 from djxDrama.
        setAiLabel((ourDrama.get("is_ai") == null ? djxDrama.getIntValue("is_ai") : isAi) == 1);
        updateActionButtons();
        if (PrefsStore.getJson("userInfo") == null) {
            Log.e("####", "DJX播放器 上报跳过：未登录");
            return;
        }
        Object vlId;
        if (ourDrama.get("id") != null) {
            vlId = ourDrama.get("id");
        } else if (ourDramaId > 0L) {
            vlId = ourDramaId;
        } else {
            vlId = null;
        }
        if (vlId == null) {
            Log.e("####", "DJX播放器 上报跳过：vl_id 缺失");
            return;
        }
        JSONObject reportData = new JSONObject();
        reportData.put("vl_id", vlId);
        if (episode.get("id") != null) reportData.put("vid", episode.get("id"));
        Log.e("####", "DJX播放器 addPlayRecord data=" + reportData.toJSONString() + " 第" + currentIndex + "集");
        FavoriteApi.addPlayRecord(reportData, new ApiResultHandler(2));
    }

    /**
     * Without any djx id, onDone runs at once, so callers chaining on it still continue.
     */
    public final void refreshEpisodeStatus(DramaPlayerTask onDone) {
        long id = djxDrama.getLongValue("id");
        if (id <= 0L) id = djxDrama.getLongValue("shortplay_id");
        if (id <= 0L) {
            if (onDone != null) onDone.run();
            return;
        }
        CSJDJModule.getEpisodesStatus(id, freeEpisodes, new ActionCallback(5, this, onDone));
    }

    /**
     * With a matched episode, like, count and follow come from it, and a non-negative followStatus
     * overrides follow_status. Without one, the activity's Boolean state is used, and each of the
     * two missing values triggers one fetch: the record list, page 1 of 50, for follow state, and
     * an SDK drama request for favourite.
     */
    public final void updateActionButtons() {
        JSONObject episode = findCurrentEpisode();
        if (episode == null) {
            boolean followed = (ourFollowed != null && ourFollowed) || (favorite != null && favorite);
            favorIcon.setImageResource(followed ? 2131230886 : 2131230885);
            favorText.setText(followed ? "已收藏" : "收藏");
            // While our detail is pending and no like state is known, the like icon and count are
            // left as they are rather than reset.
            if (!ourDetailRequested || likeState != null) {
                boolean liked = likeState != null && likedIndex == currentIndex && likeState;
                likeIcon.setImageResource(liked ? 2131230848 : 2131230847);
                likeCount.setText(giveCount > 0L ? String.valueOf(giveCount) : "");
            }
            if (ourFollowed == null && !recordRequested) {
                recordRequested = true;
                if (PrefsStore.getJson("userInfo") != null) {
                    long vlId = ourDramaId <= 0L ? ourDrama.getLongValue("id") : ourDramaId;
                    long djxId = getDjxDramaId();
                    if (vlId > 0L || djxId > 0L) {
                        JSONObject params = new JSONObject();
                        params.put("page", Integer.valueOf(1));
                        params.put("limit", Integer.valueOf(50));
                        ApiClient.request("prv", "videorecordList", params, false, new VideoRecordCallback(this, vlId, djxId));
                    }
                }
            }
            if (favorite == null && !favorRequested) {
                long djxId = getDjxDramaId();
                if (djxId > 0L && !favorRequested) {
                    favorRequested = true;
                    ArrayList<Long> ids = new ArrayList<>();
                    ids.add(Long.valueOf(djxId));
                    try {
                        CSJDJModule.requestDrama(ids, new FallbackFavorCallback(this, djxId));
                    } catch (Throwable e) {
                        Log.e("####", "DJX播放器 兜底收藏态拉取失败", e);
                    }
                }
            }
            return;
        }
        boolean liked = episode.getIntValue("love_status") == 1;
        likeIcon.setImageResource(liked ? 2131230848 : 2131230847);
        likeCount.setText(String.valueOf(Math.max(0, episode.getIntValue("give"))));
        boolean followed = (followStatus < 0 ? episode.getIntValue("follow_status") : followStatus) == 1;
        favorIcon.setImageResource(followed ? 2131230886 : 2131230885);
        favorText.setText(followed ? "已收藏" : "收藏");
    }

    /**
     * The first call adds the view to rootLayout, which also puts it on top; later calls only
     * replace its params. The view is expected either to have no parent or to be a child of
     * rootLayout.
     */
    public final void addOrUpdateView(View view, FrameLayout.LayoutParams params) {
        if (view.getParent() == null) {
            rootLayout.addView(view, params);
            return;
        }
        view.setLayoutParams(params);
    }

    @Override
    public final void attachBaseContext(Context context) {
        // All resources and strings of this activity resolve through the context returned by
        // LocaleContextWrapper.wrap.
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A weak reference lets other code reach the current activity without keeping it alive;
        // onResume sets it again and onDestroy clears it.
        ActivityHolder.activityRef = new WeakReference<>(this);
        // Content draws behind the system bars, which is why layoutControls adds the bottom inset
        // to its offsets.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(0);
        getWindow().setNavigationBarColor(-16777216);
        getWindow().getDecorView().setSystemUiVisibility(1280);
        getWindow().addFlags(128);
        setContentView(2131558441);
        rootLayout = (FrameLayout) findViewById(2131362350);
        playerContainer = findViewById(2131362463);
        // Both bus registrations are undone in onDestroy with the same listener instances.
        Bus.on("adFlowStart", busStartListener);
        Bus.on("adFlowFinish", busFinishListener);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new DramaAdCallback(this));
        String outerDrama = getIntent().getStringExtra("outerDrama");
        if (outerDrama != null) {
            try {
                // A parse failure leaves the empty object from the field initialiser in place.
                djxDrama = JSON.parseObject(outerDrama);
            } catch (Exception ignored) {
            }
        }
        // Fallback chain. Example: extra 0, free_episodes 0 and freeSet 8 give 8; when all are 0
        // the value is 5.
        freeEpisodes = getIntent().getIntExtra("key_drama_free_set", 0);
        if (freeEpisodes <= 0) freeEpisodes = djxDrama.getIntValue("free_episodes");
        if (freeEpisodes <= 0) freeEpisodes = djxDrama.getIntValue("freeSet");
        if (freeEpisodes <= 0) freeEpisodes = 5;
        Object ourId = djxDrama.get("ourDramaId");
        // ourDramaId may arrive as a number or a numeric string. Anything else is logged and
        // leaves 0, which turns off the detail fetch and the fallback record.
        ourDramaId = toLong(ourId);
        if (ourDramaId <= 0L && ourId != null) {
            Log.e("####", "DJX播放器 ourDramaId 无法解析为数字: " + ourId);
        }
        // favorite stays null when the key is absent, so updateActionButtons fetches it later.
        // ourFollowed is only ever set to TRUE here.
        if (djxDrama.containsKey("isFavor")) favorite = djxDrama.getBooleanValue("isFavor");
        if (djxDrama.getIntValue("ourFollowed") == 1) ourFollowed = Boolean.TRUE;
        int index = djxDrama.getIntValue("index");
        Log.e("####", ValueHelper.buildWith(index, "DJX播放器 入口 index=", " dramaId=")
                .append(djxDrama.getLongValue("id")).append(" ourDramaId=").append(ourDramaId).toString());
        // A missing or non-positive index keeps the default first episode.
        if (index > 0) currentIndex = index;

        ImageView.ScaleType fitCenter = ImageView.ScaleType.FIT_CENTER;
        backButton = new ImageView(this);
        backButton.setImageResource(2131230846);
        backButton.setScaleType(fitCenter);
        backButton.setOnClickListener(new DramaPlayerClickListener(this, 6));
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(dp(30), dp(30));
        backParams.gravity = 8388659;
        backParams.leftMargin = dp(15);
        backParams.topMargin = dp(50);
        rootLayout.addView(backButton, backParams);

        ImageView logoView = new ImageView(this);
        logoView.setImageResource(2131231645);
        logoView.setScaleType(fitCenter);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(dp(88), dp(21));
        logoParams.gravity = 8388659;
        logoParams.leftMargin = dp(15);
        logoParams.topMargin = dp(80);
        rootLayout.addView(logoView, logoParams);

        speedButton = new TextView(this);
        speedButton.setText("倍数");
        speedButton.setTextColor(-1);
        speedButton.setTextSize(13.0f);
        speedButton.setGravity(17);
        speedButton.setBackgroundResource(2131231025);
        speedButton.setOnClickListener(new DramaPlayerClickListener(this, 7));
        FrameLayout.LayoutParams speedParams = new FrameLayout.LayoutParams(dp(55), dp(24));
        speedParams.gravity = 8388661;
        speedParams.rightMargin = dp(15);
        speedParams.topMargin = dp(50);
        rootLayout.addView(speedButton, speedParams);

        // Like, favourite, title, summary and episode buttons are not added here; layoutControls
        // adds them through addOrUpdateView.
        likeButton = createIconLayout();
        likeIcon = (ImageView) likeButton.getChildAt(0);
        likeCount = (TextView) likeButton.getChildAt(1);
        likeButton.setOnClickListener(new DramaPlayerClickListener(this, 0));
        favorButton = createIconLayout();
        favorIcon = (ImageView) favorButton.getChildAt(0);
        favorText = (TextView) favorButton.getChildAt(1);
        favorButton.setOnClickListener(new DramaPlayerClickListener(this, 1));

        titleText = new TextView(this);
        titleText.setTextColor(-1);
        titleText.setTextSize(16.0f);
        titleText.setTypeface(null, 1);
        titleText.setMaxLines(1);
        TextUtils.TruncateAt end = TextUtils.TruncateAt.END;
        titleText.setEllipsize(end);
        titleText.setOnClickListener(new DramaPlayerClickListener(this, 2));

        summaryText = new TextView(this);
        summaryText.setTextColor(-1);
        summaryText.setTextSize(14.0f);
        summaryText.setMaxLines(2);
        summaryText.setEllipsize(end);

        episodeButton = new TextView(this);
        episodeButton.setText("选集");
        episodeButton.setTextColor(-1);
        episodeButton.setTextSize(12.0f);
        episodeButton.setGravity(17);
        GradientDrawable episodeBackground = new GradientDrawable();
        episodeBackground.setColor(-39936);
        episodeBackground.setCornerRadius(dp(13));
        episodeButton.setBackground(episodeBackground);
        episodeButton.setOnClickListener(new DramaPlayerClickListener(this, 3));

        icpText = new TextView(this);
        icpText.setTextColor(-1711276033);
        icpText.setTextSize(14.0f);
        icpText.setGravity(8388613);
        icpText.setSingleLine(true);
        icpText.setEllipsize(null);

        // The overlay starts gone and fills the root. Its children are added below in the order
        // layoutControls depends on.
        unlockOverlay = new FrameLayout(this);
        unlockOverlay.setBackgroundColor(-1946157056);
        unlockOverlay.setVisibility(8);
        unlockOverlay.setOnTouchListener(new ProgressTouchListener(this, 1));
        rootLayout.addView(unlockOverlay, new FrameLayout.LayoutParams(-1, -1));
        unlockCloseButton = new ImageView(this);
        unlockCloseButton.setImageResource(2131230850);
        unlockCloseButton.setScaleType(fitCenter);
        unlockCloseButton.setOnClickListener(new DramaPlayerClickListener(this, 4));
        ImageView bannerView = new ImageView(this);
        bannerView.setImageResource(2131230849);
        bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
        unlockHintText = new TextView(this);
        unlockHintText.setTextColor(-11263744);
        unlockHintText.setTextSize(11.0f);
        unlockHintText.setGravity(17);
        unlockButton = new TextView(this);
        unlockButton.setTextColor(-1);
        unlockButton.setTextSize(18.0f);
        unlockButton.setGravity(17);
        GradientDrawable unlockBackground = new GradientDrawable();
        unlockBackground.setColor(-40192);
        unlockBackground.setCornerRadius(dp(22));
        unlockButton.setBackground(unlockBackground);
        unlockButton.setOnClickListener(new DramaPlayerClickListener(this, 5));
        unlockOverlay.addView(bannerView, new FrameLayout.LayoutParams(-2, -2));
        unlockOverlay.addView(unlockHintText, new FrameLayout.LayoutParams(-2, -2));
        unlockOverlay.addView(unlockButton, new FrameLayout.LayoutParams(-2, dp(44)));
        unlockOverlay.addView(unlockCloseButton, new FrameLayout.LayoutParams(dp(40), dp(40)));

        String watermark = djxDrama.getString("watermark");
        // The literal "(null)" and "<null>" count as missing. In that case watermarkText stays
        // null, and every user of it checks for null.
        if (!TextUtils.isEmpty(watermark) && !"(null)".equals(watermark) && !"<null>".equals(watermark)) {
            watermarkText = new TextView(this);
            watermarkText.setText(watermark);
            watermarkText.setTextColor(1728053247);
            watermarkText.setTextSize(13.0f);
            watermarkText.setGravity(1);
            watermarkText.setClickable(false);
            watermarkText.setFocusable(false);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            FrameLayout.LayoutParams watermarkParams = new FrameLayout.LayoutParams(-2, -2);
            watermarkParams.gravity = 49;
            watermarkParams.topMargin = dp(80);
            rootLayout.addView(watermarkText, watermarkParams);
            watermarkText.setMaxWidth(screenWidth - dp(160));
            rootLayout.post(new DispatchRunnable2(4, this, watermarkParams));
        }
        // The djxDrama texts are shown before the widget exists, so the labels appear without
        // waiting for the player.
        showDjxInfo();
        if (DJXSdk.isStartSuccess()) {
            HashSet unlocked = unlockedEpisodes;
            try {
                // Restores the locally unlocked weighs. Entries of 0 or less are skipped; the set
                // is cleared only after a successful parse, and a failure is logged.
                String saved = PrefsStore.getString("djx_unlocked_episodes_" + getDramaId(), "");
                if (!TextUtils.isEmpty(saved)) {
                    JSONArray array = JSON.parseArray(saved);
                    if (array != null) {
                        unlocked.clear();
                        for (int i = 0; i < array.size(); i++) {
                            int weigh = array.getIntValue(i);
                            if (weigh > 0) unlocked.add(weigh);
                        }
                        Log.e("####", "DJX 恢复本地解锁状态 count=" + unlocked.size() + " id=" + getDramaId());
                    }
                }
            } catch (Throwable e) {
                Log.e("####", "DJX 恢复本地解锁状态失败", e);
            }
            long djxId = djxDrama.getLongValue("id");
            if (djxId <= 0L) djxId = djxDrama.getLongValue("shortplay_id");
            // The extra is in seconds and becomes milliseconds; for example 42 becomes 42000.
            int startDuration = getIntent().getIntExtra("key_drama_play_duration", 0) * 1000;
            // The SDK's own like, favourite, info, back and more controls are hidden, since this
            // activity draws its own. Unlocking is routed to unlockListener with freeEpisodes
            // free.
            DJXDramaDetailConfig config = DJXDramaDetailConfig.obtain(DJXDramaUnlockAdMode.MODE_SPECIFIC, freeEpisodes, unlockListener);
            config.hideLikeButton(true).hideFavorButton(true).hideRewardDialog(true).hideBack(true, null)
                    .hideTopInfo(true).hideBottomInfo(true).hideMore(true).hideCellularToast(true).hideDoubleClick(true)
                    .infiniteScrollEnabled(false).listener(new DefaultDramaListener(playerListener))
                    .adListener(new DefaultAdListener(null));
            // The start index is at least 1, so the widget never opens at episode 0.
            startIndex = Math.max(1, currentIndex);
            startDurationMs = startDuration;
            dramaWidget = DJXSdk.factory()
                    .createDramaDetail(DJXWidgetDramaDetailParams.obtain(djxId, Math.max(1, currentIndex), config)
                            .currentDuration(startDuration).fromGid("2605").from(DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DRAMA_CARD));
            Log.e("####", ValueHelper.builderWithLong(djxId, "DJX播放器 创建widget djxId=", " 起播index=")
                    .append(Math.max(1, currentIndex)).append(" currentDurationMs=").append(startDuration).toString());
            if (dramaWidget == null) {
                finish();
            } else {
                // The fragment goes into the same container id that playerContainer was looked up
                // with.
                getSupportFragmentManager().beginTransaction().replace(2131362463, dramaWidget.getFragment()).commit();
                rootLayout.postDelayed(new DramaPlayerTask(this, 7), 600L);
                rootLayout.postDelayed(new DramaPlayerTask(this, 7), 1800L);
                // Called once at once so the controls not added in onCreate join the layout.
                layoutControls();
                refreshEpisodeStatus(null);
            }
            if (ourDramaId > 0L) {
                JSONObject params = new JSONObject();
                params.put("id", Long.valueOf(ourDramaId));
                Log.e("####", "DJX播放器 loadOurDetail ourDramaId=" + ourDramaId);
                // Set before the request, so updateEpisodeInfo and updateActionButtons know the
                // detail is on its way.
                ourDetailRequested = true;
                FavoriteApi.fetchVideoDetail(params, new ApiResponseHandler(this, 4));
            }
        } else {
            // Without a started SDK there is no widget, so the activity shows a notice and closes.
            Toast.makeText(this, "短剧模块初始化中，请稍后重试", 0).show();
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        ActivityHolder.clear(this);
        // Progress is saved and reported before the widget is destroyed, while playPosition and
        // currentIndex still hold the last values.
        saveCurrentPosition();
        if (playPosition > 0L) reportWatchProgress(currentIndex, playPosition);
        saveResumeRecord(playPosition);
        Bus.off("adFlowStart", busStartListener);
        Bus.off("adFlowFinish", busFinishListener);
        // Removing every posted task keeps them from running against a destroyed activity.
        handler.removeCallbacks(retryTask);
        handler.removeCallbacks(hideControlsTask);
        cancelCountdown();
        cancelUnlockAd();
        if (dramaWidget != null) dramaWidget.destroy();
        if (episodeDialog != null && episodeDialog.isShowing()) episodeDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras.
        setIntent(intent);
        String outerDrama = intent.getStringExtra("outerDrama");
        if (outerDrama != null) {
            try {
                JSONObject parsed = JSON.parseObject(outerDrama);
                // Only a non-empty parse replaces djxDrama; otherwise the previous drama data
                // stays.
                if (parsed != null && !parsed.isEmpty()) djxDrama = parsed;
            } catch (Exception ignored) {
            }
        }
        // Recomputed from the current djxDrama, so a value that cannot be read resets ourDramaId
        // to 0.
        ourDramaId = toLong(djxDrama.get("ourDramaId"));
        if (djxDrama.containsKey("isFavor")) favorite = djxDrama.getBooleanValue("isFavor");
        if (djxDrama.getIntValue("ourFollowed") == 1) ourFollowed = Boolean.TRUE;
        int index = djxDrama.getIntValue("index");
        // The existing widget is kept and only the index is passed to it. Even when the index is
        // unchanged, texts and controls are refreshed.
        if (index > 0 && dramaWidget != null) {
            if (index != currentIndex) {
                currentIndex = index;
                dramaWidget.setCurrentDramaIndex(index);
            }
            updateEpisodeInfo();
            showControls(true);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Every pause stores the per-episode position and the resume record, and reports progress
        // to the server when a position exists.
        resumed = false;
        saveCurrentPosition();
        if (playPosition > 0L) reportWatchProgress(currentIndex, playPosition);
        saveResumeRecord(playPosition);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityHolder.activityRef = new WeakReference<>(this);
        resumed = true;
        AdManager.setContext(this);
        // Order matters: a pending restore resumes the video and stops here. Otherwise an active
        // floating ad flow pauses it again, and an unfinished unlock ad pauses it again.
        if (restorePending) {
            restorePending = false;
            resumeVideo();
            return;
        }
        if (floatAdFlowActive) {
            pauseVideo();
            return;
        }
        if (wasPausedForAd) pauseForUnlockAd();
    }

    /**
     * Public alias of dp for callers outside this class.
     */
    public final int dpToPx(int dp) {
        return dp(dp);
    }

    /**
     * Our detail (prv getVideoListDetail) has arrived or failed; ourDrama and episodeList are
     * filled. Redraws the texts and buttons, and asks the SDK for the lock states again so
     * episodeList gets is_lock.
     */
    public final void onDetailReady() {
        // The detail response can arrive after the activity has started finishing, and updating
        // views then would be wasted.
        if (isFinishing() || isDestroyed()) return;
        updateEpisodeInfo();
        refreshEpisodeStatus(null);
    }

    /**
     * The SDK reports a position each tick: the local resume record follows it.
     */
    public final void syncProgress() {
        saveResumeRecord(playPosition);
    }

    /**
     * Once per whole second of playback: the per-episode positions are written at most every
     * 5 seconds.
     */
    public final void onDurationSecChanged() {
        long now = System.currentTimeMillis();
        if (now - lastUpdateTime >= 5000L) {
            lastUpdateTime = now;
            saveCurrentPosition();
        }
    }

    /**
     * Moves the bottom progress bar to positionMs (0 while the duration is unknown).
     */
    public final void reportProgress(long positionMs) {
        if (progressBar == null || isDragging) return;
        // Example: 30000 ms of 120000 gives 25. Values are clamped to 0–100, and updates are
        // skipped while the user drags the bar.
        int percent = durationMs > 0 ? (int) Math.max(0, Math.min(100, positionMs * 100L / durationMs)) : 0;
        progressBar.setProgress(percent);
    }

    /**
     * Same as saveCurrentPosition but for an explicit episode and position; non-positive values
     * are ignored.
     */
    public final void saveEpisodeProgress(int index, long positionMs) {
        if (index <= 0 || positionMs <= 0) return;
        loadEpisodePositions();
        episodePositions.put(index, positionMs);
        savePositions();
    }

    /**
     * A new unlock card starts clean: no reward yet, no pending ad, button usable unless a retry
     * countdown is running.
     */
    public final void resetUnlockState() {
        unlockSucceeded = false;
        overlayDismissed = false;
        unlockCheckDone = false;
        tipShown = false;
        if (loadingTimeoutTask != null) {
            handler.removeCallbacks(loadingTimeoutTask);
            loadingTimeoutTask = null;
        }
        // The button is re-enabled only when no countdown is running, so a running retry wait
        // keeps it disabled.
        if (countdownTask == null) setUnlockButtonEnabled(true);
    }

    /**
     * The retry wait is over (or the unlock succeeded): the stored start time goes and the button
     * is usable again.
     */
    public final void expireUnlock() {
        clearUnlockRetryTime();
        cancelCountdown();
        unlockCountdownSeconds = 0;
        unlockButton.setText("观看广告解锁" + unlockEpisodeNum + "集");
        setUnlockButtonEnabled(true);
    }

    /**
     * The timeout is removed here as well as in setLoading, because setLoading(false) returns
     * early when the loading box is already hidden.
     */
    public final void cancelUnlockAd() {
        if (loadingTimeoutTask != null) {
            handler.removeCallbacks(loadingTimeoutTask);
            loadingTimeoutTask = null;
        }
        setLoading(false);
    }

    public final void showUnlockLayer(boolean show) {
        // Hiding uses gone, so the overlay takes no layout space; showing also raises it above the
        // other children.
        unlockOverlay.setVisibility(show ? 0 : 8);
        if (show) rootLayout.bringChildToFront(unlockOverlay);
    }

    /**
     * A swipe away from the unlock card drops the running unlock: the SDK asks again when the
     * locked episode comes back.
     */
    public final void cancelUnlock() {
        cancelUnlockAd();
        unlockStatus = 0;
        unlockCallback = null;
        customAdCallback = null;
        wasPausedForAd = false;
    }

    /**
     * Closes the episode and speed dialogs and any loading box before the unlock card goes.
     */
    public final void dismissOverlays() {
        overlayDismissed = true;
        if (episodeDialog != null && episodeDialog.isShowing()) episodeDialog.dismiss();
        if (speedDialog != null && speedDialog.isShowing()) speedDialog.dismiss();
        cancelUnlockAd();
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel. Example: 13 dp at density 2.75 is
     * 35.75, so 36 px.
     */
    public final int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

}
