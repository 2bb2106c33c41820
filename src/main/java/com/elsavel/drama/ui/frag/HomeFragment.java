/*
 * Home screen of a short-drama app with three tabs: "0" is the watch record list, "1" the grouped
 * list and "2" the recommend video feed. Each tab's data comes from an ApiClient request answered
 * by a HomeCallback, which is built with this fragment and a distinct number. Tapping an item
 * plays it in PlayerActivity, or through playDrama when the item carries a shortplay_id. An ad
 * flow runs alongside: startAdFlow checks cooldowns and limits, resets the per-flow counters and
 * calls showNextAd, which alternates between two ad requests, and onAdFinished adds coins after
 * each ad. The public fields are the state shared with the helper callback classes, and the
 * lifecycle methods register and unregister Bus listeners, pause and resume the pager, and save
 * FloatBall progress to PrefsStore.
 */
package com.elsavel.drama.ui.frag;

import api.request.ApiClient;
import api.request.Callbacks;
import api.request.ConfigCallback;

import api.FavoriteApi;

import app.permission.ActivityHolder;
import app.permission.DispatchRunnable2;
import app.permission.FloatBall;
import app.permission.PermissionHelper;
import app.permission.ToastUtil;

import app.callback.AdControl;
import app.callback.AppUpdateChecker;
import app.callback.PermissionDenial;
import app.callback.ResponseDispatcher;

import app.drama.listeners.AdEventCallback;

import app.callback3.AdEventHandler;
import app.callback3.CoinFlowTimeoutTask;
import app.callback3.DramaDetailCallback;
import app.callback3.DramaInfoMergeCallback;
import app.callback3.FragmentCallback;
import app.callback3.HomeBusListener;
import app.callback3.HomeCallback;
import app.callback3.HomeClickListener;
import app.callback3.HomeResumeTask;
import app.callback3.HomeVideoEventListener;

import app.display.AppLogUtils;

import app.util3.PrefsStore;

import app.device.DeviceChannelUtils;

import tracker.AdTracker2;

import flow.FlowState;

import json.JsonBuilder;

import app.util2.ShareUtils;
import app.util.ValueHelper;

import device.DeviceIdHelper;

import app.callbacks.MultiCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.ad.AdPreloader;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.modules.video.AzVideoViewPager;
import com.elsavel.drama.ui.AdolescentActivity;
import com.elsavel.drama.ui.CoinFlowActivity;
import com.elsavel.drama.ui.PlayerActivity;

import java.util.ArrayList;

/**
 * Almost every field is public and mutable because the callback, listener and task classes built
 * with `this` read and write them directly.
 */
public class HomeFragment extends Fragment {

    /**
     * These static flags live as long as the process, not the fragment, so each one-time action
     * they guard (login prompt, update check, announcement dialog) happens once per process even
     * if the fragment is recreated.
     */
    public static boolean loginPromptShown;
    public static boolean guidePageShown;
    public static boolean announcementShown;
    public View rootView;

    /**
     * The view fields stay null until onCreateView assigns them, and setTabStyle and
     * refreshUnlockInfo use them without null checks.
     */
    public AzVideoViewPager videoPager;
    public RecyclerView recordList, groupList;
    public View recordTab, groupTab, recommendTab;
    public TextView recordTabText, groupTabText, recommendTabText;
    public View recordIndicator, groupIndicator, recommendIndicator;
    public View groupHeader;
    public View lockTipView;
    public TextView lockTipText;
    public TextView unlockButton;
    /**
     * The recommend feed's items. selectVideo, playCurrent, seekToSavedProgress and
     * reportPlayProgress index into it through currentIndex or a position, and initFragmentState
     * only triggers loadRecommend while it is empty.
     */
    public final JSONArray videoList = new JSONArray();
    /**
     * seriesInfo supplies "id" to reportAdLog and "days"/"nums" to the unlock texts, and
     * currentDetail supplies "weigh", "is_lock" and the "mid" extra. selectVideo replaces
     * seriesInfo and currentVideo with the same feed item object.
     */
    public JSONObject seriesInfo = new JSONObject();
    public JSONObject currentDetail = new JSONObject();
    public int currentIndex = 0;
    public int pageNo = 1;
    /**
     * pageSize is the "limit" for the recommend, record and grouped requests, so each returns at
     * most 15 entries per call.
     */
    public final int pageSize = 15;
    public int lockMode = 1;
    /**
     * While true, loadRecommend returns without sending, so overlapping feed requests are not
     * issued. Nothing here sets it back to false.
     */
    public boolean recommendLoading = false;
    /**
     * Default only; initFragmentState overwrites it with the configured interval before the float ball
     * starts.
     */
    public int adIntervalSeconds = 30;
    /**
     * Chosen by startAdFlow for the whole flow. It selects coding 101 over 102, pool -1, the
     * reported ad_type, and whether startAdProgress restarts the progress or starts the watch
     * cooldown.
     */
    public boolean isRewardAd = false;
    /**
     * Set by showAdByType for every non-splash type. It is cleared by onAdFinished, by showNextAd
     * when the reward ad is disabled, or by startAdFlow once more than 30 s have passed since
     * countStartTime.
     */
    public boolean adCoolingDown = false;
    /**
     * Wall-clock milliseconds at the start of the last flow. startAdFlow uses it for the 30-second
     * guard against overlapping flows.
     */
    public long countStartTime = 0;
    /**
     * These four counters are zeroed at every flow start. adWatchCount and rewardCount grow in
     * onAdFinished, switchAdCount in showNextAd, and coinCount is only read here.
     */
    public int adWatchCount = 0;
    public int coinCount = 0;
    public int rewardCount = 0;
    public int switchAdCount = 0;
    public boolean idleFlag = false;

    /**
     * Everything is posted to the main looper, so the timeout tasks run on the UI thread and can
     * touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Two instances of the same task class told apart by mode: coinFlowTimeout (0) is armed for 60
     * s in showNextAd, and idleRunnable (1) for 20 s in showAdTip.
     */
    public final CoinFlowTimeoutTask coinFlowTimeout = new CoinFlowTimeoutTask(this, 0);
    public final CoinFlowTimeoutTask idleRunnable = new CoinFlowTimeoutTask(this, 1);
    /** The same handler and timeout task under the names the ad callbacks use. */
    public final Handler mainHandler = handler;
    /**
     * Although named idleTask, this is the 60-second coinFlowTimeout, not idleRunnable.
     */
    public final CoinFlowTimeoutTask idleTask = coinFlowTimeout;
    /** Cleared when the server says the reward ad may be skipped (HomeCallback type 3). */
    public boolean isSkipAds = false;
    /** Set once the first "loginExpired" event has been handled, so later ones are ignored. */
    public boolean adReadyFlag = false;
    /**
     * Label of the pending 20-second tip timer. showAdTip sets it, and cancelAdTimeout and
     * onDestroyView reset it to empty.
     */
    public String idleRunnable_tip = "";
    /**
     * Starts at "-1". A reward flow in startAdFlow only goes on to show ads when this equals "1";
     * any other value sends reportAdLog instead.
     */
    public String adLockStatus = "-1";

    /**
     * The recommend feed tab is selected from the start. Because selectTab ignores the current
     * tab, the feed's first load comes from initFragmentState instead.
     */
    public String currentTab = "2";
    /**
     * Keys and timestamps for deduplication. The video key limits upPlayNum to once per 60 s per
     * video, and the record key limits reportPlayProgress to once per 30 s.
     */
    public String lastVideoKey = "";
    public long lastVideoTime = 0;
    public String lastRecordedKey = "";
    public long lastRecordTime = 0;

    // 播放器状态同步
    public boolean pausedByUser = false;
    /**
     * onPause decides whether onResume should restart the feed, and onResume consumes the flag and
     * resets it to false.
     */
    public boolean resumePlayOnShow = false;
    public boolean isTouchPaused = false;
    public boolean isFragmentHidden = false;
    /**
     * Set by playCurrent, so the next onResume seeks the feed to the progress saved while the
     * player activity was open.
     */
    public boolean needClickSyncOnResume = false;
    /**
     * Copied into FloatBall by applyAdConfig. With both at their default 0, the check 0 >= 0 in
     * startAdFlow blocks every non-reward flow until they are set.
     */
    public int reportTodayVal = 0;
    public int reportAdLimit = 0;
    /**
     * Inputs to reportPlayProgress. playedMs over totalDuration gives the completion percent, and
     * currentPosition is the start time passed to the player.
     */
    public long playedMs = 0;
    public long totalDuration = 0;
    public long currentPosition = 0;
    public JSONObject currentVideo = new JSONObject();
    /**
     * Read once when the fragment is constructed, so later changes to the stored "oss" value are
     * not seen by this instance.
     */
    public final String ossBaseUrl = PrefsStore.getString("oss", "");

    /**
     * Keeps every listener registered in onCreateView, so onDestroyView can unregister the same
     * instances from all three events.
     */
    public final ArrayList<Bus.Listener> busListeners = new ArrayList<>();
    /**
     * Set once location collection starts or the permission is denied. After that, this fragment
     * instance neither asks again nor collects again.
     */
    public boolean locationRequested = false;

    /**
     * Per-ad data sent by reportAdCoin and reportAdPosition. resetAdState clears all of it except
     * adSign, which each new ad sets first.
     */
    public String adSign = "";
    public boolean adFinished = false;
    public String pendingAdCode;
    public boolean adAwarded;
    public boolean adTransmitted;
    public boolean adSkipped;
    public long adStartTime;
    public long adEndTime;
    public String adEcpm = "0";
    public String adPlatform;
    public String adSlotId;

    /**
     * Entry setup for the home screen. The test reads (!restrictedDevice &&
     * !restrictedEnvironment) || activity == null, so a restricted device only gets the notice at
     * the end while an activity is attached.
     */
    public static void initFragmentState(HomeFragment fragment) {
        if (!DeviceChannelUtils.isRestrictedDevice() && !DeviceChannelUtils.isRestrictedEnvironment() || fragment.getActivity() == null) {
            // The first call without a login shows the prompt and returns, so config, the feed
            // load and ad setup all wait for a later call.
            if (!DeviceChannelUtils.isLoggedIn() && !loginPromptShown && fragment.getActivity() != null) {
                loginPromptShown = true;
                ShareUtils.showLoginPrompt(fragment.getActivity());
                return;
            }
            JSONObject userInfo = PrefsStore.getJSONObject("userInfo");
            // A stored user with is_keep == 1 is sent to AdolescentActivity, and nothing else
            // runs.
            if (userInfo != null && userInfo.getIntValue("is_keep") == 1 && fragment.getActivity() != null) {
                ShareUtils.launch(fragment.getActivity(), AdolescentActivity.class, true);
                return;
            }
            ApiClient.sendAfterSignatureCheck("pno", "configDetail", JsonBuilder.of("key", "ad_interval"), false, new ConfigCallback(6));
            // Only the first load of the feed is done here, so a returning view with items keeps
            // its list and its position.
            if (fragment.videoList.isEmpty()) {
                fragment.loadRecommend();
            }
            // 渠道配置优先，其次取广告间隔配置
            JSONObject channelData = PrefsStore.getJSONObject("appChannelData");
            // For example, if appChannelData has dateadnumber.reward.ad_duration = 45, the
            // interval is 45. With no channel data but a stored adInterval, its "index" is used,
            // and fastjson's getIntValue gives 0 when "index" is missing. With neither, the
            // interval is 30.
            int interval;
            if (channelData != null && channelData.getJSONObject("dateadnumber") != null
                    && channelData.getJSONObject("dateadnumber").getJSONObject("reward") != null) {
                interval = channelData.getJSONObject("dateadnumber").getJSONObject("reward").getIntValue("ad_duration");
            } else {
                JSONObject adInterval = PrefsStore.getJSONObject("adInterval");
                if (adInterval != null) {
                    interval = adInterval.getIntValue("index");
                } else {
                    interval = 30;
                }
            }
            // Stored so onHiddenChanged, onResume and startAdProgress can restart the float ball
            // with the same interval.
            fragment.adIntervalSeconds = interval;
            FloatBall.getInstance().startProgress(interval);
            fragment.applyAdConfig();
            fragment.requestRoundLookCount(false);
            ApiClient.sendAfterSignatureCheck("common", "advertisingstatus", new JSONObject(), false, new HomeCallback(fragment, 2));
            AdPreloader.initPreLoadAd(fragment.getContext());
            // Location setup runs at most once per fragment instance, and only while both a
            // context and an activity are attached.
            if (!fragment.locationRequested && fragment.getContext() != null && fragment.getActivity() != null) {
                // Another component already has a location permission request open, so this one is
                // skipped rather than sent as a second request.
                if (DeviceChannelUtils.locationRequesting) {
                    Log.e("@@@",
                            "\u672c\u673a\u5b9a\u4f4d\uff1aaddChannel \u6743\u9650\u7533\u8bf7\u8fdb\u884c\u4e2d\uff0cHome \u5b9a\u4f4d\u8df3\u8fc7");
                } else {
                    // The logged permission state is "granted" when checkSelfPermission returns 0,
                    // which is PackageManager.PERMISSION_GRANTED.
                    boolean locationSwitch = DeviceChannelUtils.isSwitchOn("is_device_location_switch");
                    Log.e("@@@",
                            new StringBuilder("\u672c\u673a\u5b9a\u4f4d\u4e0a\u62a5 is_device_location_switch=")
                            .append(locationSwitch).append(" \u6743\u9650=")
                            .append(ContextCompat.checkSelfPermission(fragment.getContext(),
                            "android.permission.ACCESS_FINE_LOCATION") == 0).toString());
                    if (locationSwitch) {
                        if (ContextCompat.checkSelfPermission(fragment.getContext(),
                                "android.permission.ACCESS_FINE_LOCATION") != 0) {
                            SharedPreferences prefs = PrefsStore.prefs;
                            // 定位权限只主动申请一次
                            if (prefs == null || !prefs.getBoolean("location_permission_asked", false)) {
                                PrefsStore.putBoolean("location_permission_asked", true);
                                String[] permissions = {"android.permission.ACCESS_FINE_LOCATION",
                                        "android.permission.ACCESS_COARSE_LOCATION"};
                                FragmentActivity activity = fragment.getActivity();
                                if (activity != null) {
                                    // Only the permissions that PermissionDenial.filter leaves are
                                    // requested. An empty result means all of them are granted or
                                    // cooling down, and nothing is shown.
                                    String[] pending = PermissionDenial.filter(permissions, false);
                                    if (pending.length == 0) {
                                        Log.e("@@@",
                                                "\u6743\u9650\u7533\u8bf7\uff1a\u5168\u90e8\u5904\u4e8e\u51b7\u5374\u671f\u6216\u5df2\u6388\u6743\uff0c\u8df3\u8fc7 permission=android.permission.ACCESS_FINE_LOCATION requestCode=4001");
                                    } else {
                                        PermissionHelper.showRationale(activity,
                                                "\u5b9a\u4f4d\u6743\u9650\uff1a\u6211\u4eec\u5c06\u6839\u636e\u60a8\u7684\u533a\u57df\u63a8\u8350\u60a8\u53ef\u80fd\u559c\u7231\u7684\u77ed\u5267\u7c7b\u578b\uff0c\u786e\u4fdd\u63a8\u8350\u5185\u5bb9\u66f4\u8d34\u5408\u60a8\u7684\u5174\u8da3\u3002");
                                        // Only one runtime permission request may be open at a
                                        // time. If one is in flight, this request is queued as a
                                        // DispatchRunnable2 and sent later.
                                        if (PermissionHelper.requestInFlight) {
                                            Log.e("@@@",
                                                    "\u6743\u9650\u7533\u8bf7\uff1a\u5df2\u6709\u7533\u8bf7\u5728\u98de\uff0c\u6392\u961f\u7b49\u5f85 permission=android.permission.ACCESS_FINE_LOCATION requestCode=4001");
                                            PermissionHelper.pendingQueue.add(new DispatchRunnable2(0, fragment, pending));
                                        } else {
                                            PermissionHelper.requestInFlight = true;
                                            Log.e("@@@",
                                                    "\u6743\u9650\u7533\u8bf7\u53d1\u8d77 permission=android.permission.ACCESS_FINE_LOCATION requestCode=4001");
                                            // The answer comes back in onRequestPermissionsResult
                                            // under request code 4001.
                                            fragment.requestPermissions(pending, 4001);
                                        }
                                    }
                                }
                            }
                        } else {
                            // The permission is already granted, so collection starts directly.
                            fragment.startLocation();
                        }
                    }
                }
            }
            // The announcement is shown at most once per process and never on a finishing
            // activity. The dialog is not cancelable, so it must be dismissed with its button.
            if (!announcementShown && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                JSONObject appData = PrefsStore.getJSONObject("appData");
                String announcement;
                if (appData == null) {
                    announcement = "";
                } else {
                    announcement = appData.getString("announcement");
                }
                // The literal text "null" is treated as empty, so a JSON null turned into a string
                // does not open an empty dialog.
                if (!TextUtils.isEmpty(announcement) && !"null".equals(announcement)) {
                    announcementShown = true;
                    new AlertDialog.Builder(fragment.getActivity()).setTitle("\u6e29\u99a8\u63d0\u793a\uff01")
                            .setMessage(announcement).setCancelable(false).setPositiveButton("\u786e\u5b9a", null).show();
                }
            }
            return;
        }
        DeviceChannelUtils.showRestrictedNotice(fragment.getActivity());
    }

    /**
     * Picks the ad coding for the label in adType, uses a preloaded ad when a usable sign exists,
     * and otherwise asks the server for a sign through FragmentCallback.
     */
    public static void showAdByType(HomeFragment fragment, String adType) {
        boolean isSplash = "\u5f00\u5c4f\u5e7f\u544a".equals(adType);
        // Only the splash label leaves adCoolingDown false. Every other type marks an ad flow as
        // running.
        fragment.adCoolingDown = !isSplash;
        AdTracker2.setAdShowing(false);
        // The reward label (the one reportAdCoin sends for reward ads) maps to 101 in a reward
        // flow and 102 otherwise. Every other label maps to 108.
        int coding;
        if ("\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a".equals(adType)) {
            coding = fragment.isRewardAd ? 101 : 102;
        } else {
            coding = 108;
        }
        if ("\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a".equals(adType) && AdManager.getInstance().hasPreloadedRewardAd(coding)) {
            String preloadedRewardAdSign = AdManager.getInstance().getPreloadedRewardAdSign(coding);
            // A preloaded ad is only used when its sign is non-empty and not the text "null".
            // Otherwise the code falls through to the full-screen check and then to the sign
            // request.
            if (!TextUtils.isEmpty(preloadedRewardAdSign) && !"null".equals(preloadedRewardAdSign)) {
                fragment.showRewardAd(coding, adType, preloadedRewardAdSign);
                return;
            }
        }
        boolean isFullScreen = "\u63d2\u5168\u5c4f\u5e7f\u544a".equals(adType);
        int pool = 1;
        if (isFullScreen && AdManager.getInstance().hasPreloadedFullScreenAd(coding)) {
            String preloadedFullScreenAdSign = AdManager.getInstance().getPreloadedFullScreenAdSign(coding);
            if (!TextUtils.isEmpty(preloadedFullScreenAdSign) && !"null".equals(preloadedFullScreenAdSign)) {
                fragment.adSign = preloadedFullScreenAdSign;
                // adSign is set before resetAdState because the reset clears every other ad
                // field but leaves adSign alone.
                fragment.resetAdState();
                // The slot is always the one for coding 108, while the passed coding goes on to
                // AdEventCallback.
                String slotId = AdControl.getSlotId(108);
                AdManager.getInstance().FullScreenAd(slotId, coding, new AdEventCallback(coding, 1, fragment));
                return;
            }
        }
        // 没有预加载的广告时向服务端申请签名
        JSONObject data = new JSONObject();
        // is_pool is -1 for a reward flow, 0 for any non-splash label outside one, and stays 1
        // only for the splash label outside a reward flow.
        if (fragment.isRewardAd) {
            pool = -1;
        } else if (!isSplash) {
            pool = 0;
        }
        JsonBuilder.putIntAndString(pool, data, "is_pool", "ad_type", adType);
        data.put("coding", Integer.valueOf(coding));
        AdTracker2.sendSignRequest(data, new FragmentCallback(coding, fragment, adType, 0));
    }

    /**
     * Gathers every non-zero shortplay_id, from each group's data_list when grouped or from the
     * items themselves otherwise. The ids are then passed to CSJDJModule.requestDrama, with a
     * DramaInfoMergeCallback built from the same list and flag.
     */
    public static void fetchDramaDetails(HomeFragment fragment, ArrayList list, boolean grouped, Runnable done) {
        ArrayList<Long> ids = new ArrayList<>();
        if (grouped) {
            for (Object group : list) {
                JSONArray dataList = ((JSONObject) group).getJSONArray("data_list");
                // Groups without a data_list are skipped instead of failing the whole batch.
                if (dataList == null) {
                    continue;
                }
                for (int i = 0; i < dataList.size(); i++) {
                    JSONObject item = dataList.getJSONObject(i);
                    if (item.getIntValue("shortplay_id") != 0) {
                        ids.add(Long.valueOf(item.getLongValue("shortplay_id")));
                    }
                }
            }
        } else {
            for (Object entry : list) {
                JSONObject item = (JSONObject) entry;
                if (item.getIntValue("shortplay_id") != 0) {
                    ids.add(Long.valueOf(item.getLongValue("shortplay_id")));
                }
            }
        }
        // With no ids to fetch, done runs at once, so the caller goes on with the list unchanged.
        if (ids.isEmpty()) {
            done.run();
            return;
        }
        try {
            CSJDJModule.requestDrama(ids, new DramaInfoMergeCallback(fragment, list, grouped, done));
        } catch (Throwable e) {
            Log.e("####", "\u9996\u9875 requestDrama \u5931\u8d25", e);
            done.run();
        }
    }

    /**
     * 2 shows the video pager and resumes it, 0 shows the record list, and 1 shows the group list
     * with its header. Each non-video tab pauses the pager so it does not play behind a list.
     */
    public final void setTabStyle(int index) {
        boolean isVideo = index == 2;
        rootView.setBackgroundColor(isVideo ? 0xFF121212 : 0xFF3D1E1E);
        videoPager.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        recordList.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        groupList.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        groupHeader.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        if (isVideo) {
            resumeFeedPlayback();
        } else {
            videoPager.pause();
        }
    }

    /**
     * Removes any pending tip timer before posting, so only one 20-second idleRunnable is ever
     * queued and it carries the latest text.
     */
    public final void showAdTip(String text) {
        handler.removeCallbacks(idleRunnable);
        idleRunnable_tip = text;
        handler.postDelayed(idleRunnable, 20000L);
    }

    /**
     * Makes the matched feed item current. A stated position outside 0..size-1 is discarded and
     * the item is looked up by its "id" compared as a string.
     */
    public final void selectVideo(JSONObject item) {
        if (item == null) {
            return;
        }
        int position = item.getIntValue("position");
        String id = item.get("id") == null ? "" : String.valueOf(item.get("id"));
        // For example, with 15 items, position 20 becomes -1 and the item is searched by id. If no
        // id matches either, the current item does not change.
        if (position < 0 || position >= videoList.size()) {
            position = -1;
        }
        if (position < 0 && !id.isEmpty()) {
            for (int i = 0; i < videoList.size(); i++) {
                if (id.equals(String.valueOf(videoList.getJSONObject(i).get("id")))) {
                    position = i;
                    break;
                }
            }
        }
        if (position >= 0) {
            JSONObject video = videoList.getJSONObject(position);
            currentIndex = position;
            seriesInfo = video;
            currentVideo = video;
        }
    }

    /**
     * Seeks the pager to the progress saved for the current feed item. Errors are logged so a
     * resume never crashes here.
     */
    public final void seekToSavedProgress() {
        try {
            if (currentIndex >= 0 && currentIndex < videoList.size() && videoPager != null) {
                JSONObject current = videoList.getJSONObject(currentIndex);
                long vid = current.getLongValue("id");
                long[] progress = ShareUtils.getPlayProgress(vid);
                long savedTime = progress[0];
                if (savedTime > 0) {
                    Log.d("HomeResume", "\u540c\u6b65\u64ad\u653e\u8fdb\u5ea6 id=" + vid + " time=" + savedTime);
                    // The saved value is multiplied by 1000 before seekTo, so 42 becomes 42000. A
                    // saved value of 0 means no seek at all.
                    videoPager.seekTo(savedTime * 1000);
                }
            }
        } catch (Throwable e) {
            Log.e("####", "\u540c\u6b65\u64ad\u653e\u8fdb\u5ea6\u5f02\u5e38", e);
        }
    }

    /**
     * Reports the finished ad's data for coin checking under HomeCallback 6. is_click is always 0,
     * and the error fields are sent as null.
     */
    public final void reportAdCoin() {
        JSONObject data = new JSONObject();
        data.put("ad_type", isRewardAd ? "\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a" : "\u63d2\u5168\u5c4f\u5e7f\u544a");
        data.put("ecpm", AppLogUtils.resolveEcpm(adEcpm, adSign));
        data.put("ad_platform", adPlatform);
        data.put("slot_id", adSlotId);
        data.put("device_id", AppLogUtils.getDeviceId(getContext()));
        data.put("sign", adSign);
        data.put("start_time", Long.valueOf(adStartTime));
        data.put("end_time", Long.valueOf(adEndTime));
        data.put("is_click", Integer.valueOf(0));
        data.put("is_transmit", Integer.valueOf(adTransmitted ? 1 : 0));
        data.put("is_award", Integer.valueOf(adAwarded ? 1 : 0));
        data.put("is_skip_ad", Integer.valueOf(adSkipped ? 1 : 0));
        data.put("errorCode", null);
        data.put("errorMsg", null);
        data.putAll(buildDeviceParams());
        // The tip timer is armed before the request, so if no answer arrives within 20 s,
        // idleRunnable runs with this label.
        showAdTip("\u63d2\u5c4f\u5e7f\u544a\u91d1\u5e01\u6821\u9a8c");
        AdTracker2.reportEcpmUpdate(data, new HomeCallback(this, 6));
    }

    /**
     * Pushes the daily count and limit into the FloatBall singleton and redraws it. Any change to
     * reportTodayVal or reportAdLimit shows only after this runs.
     */
    public final void applyAdConfig() {
        FloatBall ball = FloatBall.getInstance();
        ball.dailyCount = reportTodayVal;
        ball.dailyLimit = reportAdLimit;
        ball.refresh();
    }

    /**
     * Always asks for page 1, so each call reloads the first pageSize records instead of paging.
     */
    public final void loadRecordList() {
        JSONObject data = new JSONObject();
        data.put("page", 1);
        data.put("limit", pageSize);
        ApiClient.sendAfterSignatureCheck("prv", "videorecordList", data, false, new HomeCallback(this, 13));
    }

    /**
     * Device and version fields shared by the guest registration and coin reports, merged into
     * their payloads with putAll.
     */
    public final JSONObject buildDeviceParams() {
        JSONObject data = new JSONObject();
        data.put("dev_token", PrefsStore.getString("vlocToken", ""));
        data.put("app_version", AppLogUtils.getAppVersion(getContext()));
        data.put("device_platform", "android");
        data.put("device_type", Build.MODEL);
        data.put("device_brand", Build.BRAND);
        data.put("os_version", Build.VERSION.RELEASE);
        return data;
    }

    /**
     * Sent from startAdFlow in place of a reward flow whenever adLockStatus is not "1".
     */
    public final void reportAdLog() {
        JSONObject data = new JSONObject();
        data.put("vl_id", seriesInfo.get("id"));
        data.put("weigh", currentDetail.get("weigh"));
        ApiClient.sendAfterSignatureCheck("prv", "adLogAdd", data, false, new HomeCallback(this, 7));
    }

    /**
     * Sends coinCount as the amount with source 5, and arms the tip timer before the
     * request.
     */
    public final void addCoin() {
        JSONObject data = new JSONObject();
        data.put("coin", coinCount);
        data.put("source", 5);
        // The label is readable text and stays untranslated.
        showAdTip("金币入账");
        ApiClient.sendAfterSignatureCheck("Advertising", "addcoin", data, false, new HomeCallback(this, 8));
    }

    /**
     * Stops the 20-second tip timer and clears its label. It leaves the 60-second coinFlowTimeout
     * pending.
     */
    public final void cancelAdTimeout() {
        handler.removeCallbacks(idleRunnable);
        idleRunnable_tip = "";
    }

    /**
     * A locked detail (is_lock == 2) shows the unlock tip with the days and episode count from
     * seriesInfo. Otherwise the tip is hidden and a play count is reported.
     */
    public final void refreshUnlockInfo() {
        if (currentDetail.getIntValue("is_lock") == 2) {
            lockTipView.setVisibility(View.VISIBLE);
            lockTipText.setText("*广告解锁后有效期为" + seriesInfo.getString("days") + "天");
            unlockButton.setText("观看广告解锁" + seriesInfo.getString("nums") + "集");
        } else {
            lockTipView.setVisibility(View.GONE);
            // The play count is only reported when a user is stored.
            if (PrefsStore.getJSONObject("userInfo") != null) {
                String mid = currentVideo.get("id") == null ? "" : String.valueOf(currentVideo.get("id"));
                String vid = currentVideo.get("vid") == null ? "" : String.valueOf(currentVideo.get("vid"));
                // For example, mid "12" and vid "34" give the key "12_34". A second call with that
                // key within 60 000 ms of the first sends nothing.
                String playKey = ValueHelper.concat3(mid, "_", vid);
                // 同一视频 60 秒内只上报一次播放数
                boolean duplicate = playKey.equals(lastVideoKey) && System.currentTimeMillis() - lastVideoTime < 60000;
                if (!duplicate) {
                    lastVideoKey = playKey;
                    lastVideoTime = System.currentTimeMillis();
                    JSONObject data = JsonBuilder.of("vl_id", mid);
                    // vid is added only when present, so items without one report just vl_id.
                    if (!vid.isEmpty()) data.put("vid", vid);
                    Log.e("####", "upPlayNum data=" + data.toJSONString());
                    FavoriteApi.upPlayNum(data, null);
                }
            }
        }
    }

    /**
     * Starts location collection at most once per fragment. The application context is passed so
     * the collector does not hold on to the activity, and a failure to start is logged, not
     * thrown.
     */
    public final void startLocation() {
        if (!locationRequested && getContext() != null) {
            locationRequested = true;
            Context appContext = getContext().getApplicationContext();
            try {
                new DeviceIdHelper((char) 0, 2).start(new MultiCallback(appContext, 5));
            } catch (Throwable e) {
                Log.e("####", "\u5b9a\u4f4d\u91c7\u96c6\u5f02\u5e38", e);
            }
        }
    }

    /**
     * true sends act "add" to increase the server's round count, and false sends "get" to read it.
     * HomeCallback 1 handles both answers.
     */
    public final void requestRoundLookCount(boolean increase) {
        JSONObject data = JsonBuilder.of("key", "round_look_max_nums");
        data.put("act", increase ? "add" : "get");
        AdTracker2.requestConfig(data, new HomeCallback(this, 1));
    }

    /**
     * Asks for page pageNo. The recommendLoading guard means only one request is in flight until
     * something resets it.
     */
    public final void loadRecommend() {
        if (recommendLoading) return;
        recommendLoading = true;
        JSONObject data = new JSONObject();
        data.put("page", pageNo);
        data.put("limit", pageSize);
        ApiClient.sendAfterSignatureCheck("prv", "videoRecommend", data, false, new HomeCallback(this, 10));
    }

    /**
     * Opens the current feed item. Before leaving, it notes whether the feed was playing and asks
     * onResume to seek to the saved progress.
     */
    public final void playCurrent() {
        if (videoPager != null) resumePlayOnShow = videoPager.isPlaying();
        needClickSyncOnResume = true;
        JSONObject item = videoList.getJSONObject(currentIndex);
        // Items with a shortplay_id go to playDrama, with their weigh as the episode and
        // currentPosition as the start position.
        if (item.getIntValue("shortplay_id") != 0) {
            playDrama(item, item.getIntValue("weigh"), (int) currentPosition, item.getLongValue("id"));
            return;
        }
        Intent intent = new Intent(getContext(), PlayerActivity.class);
        Object vid = item.get("id");
        // The id may arrive as a number or as text, so it is converted either way to the long the
        // player expects.
        intent.putExtra("vid", vid instanceof Number ? ((Number) vid).longValue() : Long.parseLong(String.valueOf(vid)));
        intent.putExtra("currentPlayTime", currentPosition);
        int weigh = item.getIntValue("weigh");
        // play_nums is weigh - 1 with a floor of 0, so weigh 3 gives 2 and weigh 0 gives 0.
        intent.putExtra("play_nums", weigh > 0 ? weigh - 1 : 0);
        Object mid = currentDetail.get("id");
        intent.putExtra("mid", mid == null ? "" : String.valueOf(mid));
        intent.putExtra("love_status", currentVideo.getIntValue("love_status"));
        intent.putExtra("follow_status", currentVideo.getIntValue("follow_status"));
        intent.putExtra("give", currentVideo.getIntValue("give"));
        startActivity(intent);
    }

    /**
     * Called after each ad in the flow. From the second ad on, a reward flow with
     * coinCount still 0 ends without adding coins. Otherwise coins are added, and from
     * the second addition on the server round count is increased.
     */
    public final void onAdFinished() {
        // Marks one ad of the flow as done. The pre-increment makes count the number of ads
        // finished so far, including this one.
        adCoolingDown = false;
        AdTracker2.setAdShowing(false);
        int count = ++adWatchCount;
        if (!isRewardAd) {
            rewardCount++;
            addCoin();
            if (rewardCount > 1) {
                requestRoundLookCount(true);
            }
        } else {
            // For example, in a reward flow the second finished ad with coinCount still 0 restarts
            // the ad progress, ends FlowState and resumes the feed, without adding coins.
            if (count >= 2 && coinCount == 0) {
                startAdProgress();
                FlowState.finish();
                resumeFeedPlayback();
                return;
            }
            rewardCount++;
            addCoin();
            if (rewardCount > 1) {
                requestRoundLookCount(true);
            }
        }
    }

    /**
     * Ends the flow after cancelling the tip timer. Only a non-reward flow starts the watch
     * cooldown, and the feed resumes if nothing else blocks it.
     */
    public final void finishAdFlow() {
        cancelAdTimeout();
        FlowState.finish();
        if (!isRewardAd) {
            FloatBall.getInstance().startWatchCooldown();
        }
        resumeFeedPlayback();
    }

    /**
     * Each call re-arms the 60-second coinFlowTimeout and clears the tip timer, so the timeout
     * measures time since the latest ad request.
     */
    public final void showNextAd() {
        AdTracker2.setAdShowing(false);
        handler.removeCallbacks(coinFlowTimeout);
        cancelAdTimeout();
        idleFlag = false;
        handler.postDelayed(coinFlowTimeout, 60000L);
        int count = switchAdCount;
        // 激励视频与插全屏广告交替展示
        boolean showReward = count % 2 == 0;
        switchAdCount = count + 1;
        if (showReward) {
            // If reward ads (102) are disabled, the whole flow ends here.
            if (!AdControl.isEnabled(102)) {
                adCoolingDown = false;
                AdTracker2.setAdShowing(false);
                finishAdFlow();
                return;
            }
            AdControl.request("105", new HomeCallback(this, 3));
            return;
        }
        // If full-screen ads (108) are disabled, that turn counts as a finished ad through
        // onAdFinished, so coins are still added.
        if (!AdControl.isEnabled(108)) {
            onAdFinished();
            return;
        }
        AdControl.request("104", new HomeCallback(this, 4));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views by resource id. The int literals are resource ids and must match the
        // layout.
        View view = inflater.inflate(2131558571, container, false);
        rootView = view;
        videoPager = (AzVideoViewPager) view.findViewById(2131363840);
        videoPager.setLookAllText("\u770b\u5168\u96c6");
        videoPager.setAvoidBottomInset(false);
        recordList = (RecyclerView) view.findViewById(2131363236);
        groupList = (RecyclerView) view.findViewById(2131363237);
        recordTab = view.findViewById(2131363666);
        groupTab = view.findViewById(2131363675);
        recommendTab = view.findViewById(2131363672);
        recordTabText = (TextView) view.findViewById(2131363668);
        groupTabText = (TextView) view.findViewById(2131363677);
        recommendTabText = (TextView) view.findViewById(2131363674);
        recordIndicator = view.findViewById(2131363667);
        groupIndicator = view.findViewById(2131363676);
        recommendIndicator = view.findViewById(2131363673);
        groupHeader = view.findViewById(2131361988);
        groupHeader.setOnClickListener(new HomeClickListener(this, 0));
        lockTipView = view.findViewById(2131363826);
        lockTipText = (TextView) view.findViewById(2131363825);
        unlockButton = (TextView) view.findViewById(2131362013);
        int statusBarHeight = AppLogUtils.getStatusBarHeight(getContext());
        // The top bar is padded by the status bar height plus 10 px, so the tabs sit below the
        // status bar.
        view.findViewById(2131363750).setPadding(0, statusBarHeight + 10, 0, 0);
        // Each HomeClickListener gets the same fragment and a distinct number for its view.
        recordTab.setOnClickListener(new HomeClickListener(this, 1));
        groupTab.setOnClickListener(new HomeClickListener(this, 2));
        recommendTab.setOnClickListener(new HomeClickListener(this, 3));
        view.findViewById(2131361975).setOnClickListener(new HomeClickListener(this, 4));
        unlockButton.setOnClickListener(new HomeClickListener(this, 5));
        videoPager.setEventListener(new HomeVideoEventListener(this));
        // Each listener is kept in busListeners before Bus.on, so onDestroyView can remove exactly
        // these instances.
        HomeBusListener deleteRecordListener = new HomeBusListener(this, 1);
        HomeBusListener statusListener = new HomeBusListener(this, 2);
        HomeBusListener loginExpiredListener = new HomeBusListener(this, 0);
        busListeners.add(deleteRecordListener);
        busListeners.add(statusListener);
        busListeners.add(loginExpiredListener);
        Bus.on("delCollectRecord", deleteRecordListener);
        Bus.on("upStatus", statusListener);
        Bus.on("loginExpired", loginExpiredListener);
        // The update check runs once per process, from the first view created while an activity is
        // attached.
        if (!guidePageShown && getActivity() != null) {
            guidePageShown = true;
            AppUpdateChecker.check(getActivity());
        }
        return view;
    }

    @Override
    public final void onDestroyView() {
        // Each stored listener is removed from all three events, which also covers the two events
        // it was never registered for.
        for (Bus.Listener listener : busListeners) {
            Bus.off("delCollectRecord", listener);
            Bus.off("upStatus", listener);
            Bus.off("loginExpired", listener);
        }
        busListeners.clear();
        handler.removeCallbacks(coinFlowTimeout);
        handler.removeCallbacks(idleRunnable);
        idleRunnable_tip = "";
        // Progress is reported only if something was played. The 30-second dedup in
        // reportPlayProgress still applies.
        if (playedMs > 0L) {
            reportPlayProgress(currentIndex);
        }
        FloatBall ball = FloatBall.getInstance();
        // The float ball's tick stops with this view. Its retry task is dropped only if it was
        // built for this fragment, so another fragment's task stays.
        ball.handler.removeCallbacks(ball.tickTask);
        if (ball.retryTask instanceof CoinFlowTimeoutTask && ((CoinFlowTimeoutTask) ball.retryTask).fragment == this) ball.retryTask = null;
        // The ball's progress is saved so the next session can pick it up from "adProcess".
        PrefsStore.putInt("adProcess", ball.process);
        super.onDestroyView();
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            isFragmentHidden = true;
            if (videoPager != null) videoPager.pause();
        } else {
            isFragmentHidden = false;
            if (videoPager != null && "2".equals(currentTab)) {
                resumeFeedPlayback();
            }
            applyAdConfig();
            FloatBall.getInstance().startProgress(adIntervalSeconds);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Resume later if the feed was playing or the user had not paused it by hand, and always
        // when an ad flow is active.
        resumePlayOnShow = videoPager != null && videoPager.isPlaying() || !pausedByUser;
        if (FlowState.isActive()) resumePlayOnShow = true;
        StringBuilder builder = new StringBuilder("onPause \u8bb0\u5f55 resumePlayOnShow=").append(resumePlayOnShow)
                .append(" pausedByUser=").append(pausedByUser).append(" feedPlaying=");
        Log.d("HomeResume", builder.append(videoPager != null && videoPager.isPlaying()).toString());
        // Marked hidden before pausing, so resumeFeedPlayback does nothing until onResume or
        // onHiddenChanged clears the flag.
        isFragmentHidden = true;
        videoPager.pause();
        FloatBall ball = FloatBall.getInstance();
        ball.handler.removeCallbacks(ball.tickTask);
        PrefsStore.putInt("adProcess", ball.process);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result goes to PermissionHelper first, whatever the request code.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4001) {
            // A grant of the first requested permission (fine location) starts collection.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                startLocation();
                return;
            }
            // A denial sets locationRequested, so this instance does not ask or collect again, and
            // the denial is handed to DeviceChannelUtils.
            locationRequested = true;
            if (getActivity() != null) {
                DeviceChannelUtils.onLocationDenied(getActivity());
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        isFragmentHidden = false;
        if (getActivity() != null) AdManager.setContext(getActivity());
        // Playback comes back only on the video tab when onPause chose to resume. The pager plays
        // first, and then seeks if playCurrent asked for it.
        if (videoPager != null && "2".equals(currentTab) && resumePlayOnShow) {
            Log.d("HomeResume", "onResume \u6062\u590d\u64ad\u653e resumePlayOnShow=" + resumePlayOnShow);
            resumeFeedPlayback();
            boolean needSync = needClickSyncOnResume;
            needClickSyncOnResume = false;
            if (needSync) seekToSavedProgress();
            boolean willResume = resumePlayOnShow;
            View rootView = getView();
            if (rootView != null) {
                // After 500 ms, HomeResumeTask runs with copies of both flags, since the fields
                // themselves are reset right below.
                rootView.postDelayed(new HomeResumeTask(this, willResume, needSync), 500L);
            }
        }
        // The record tab reloads on each resume, so records added in the player show up.
        if ("0".equals(currentTab)) loadRecordList();
        resumePlayOnShow = false; isFragmentHidden = false;
        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // A fresh mode-2 task is given to the float ball on each resume. onDestroyView only clears
        // it while it still belongs to this fragment.
        FloatBall.getInstance().retryTask = new CoinFlowTimeoutTask(this, 2);
        FloatBall.getInstance().startProgress(adIntervalSeconds);
        applyAdConfig();
        // When the stored baseUrl differs from the current backend, all of PrefsStore is wiped,
        // user and token included, and the new URL is saved. The userInfo read that follows then
        // finds nothing and registers a guest.
        if (!ApiClient.backendUrl("https://backend.example").equals(PrefsStore.getString("baseUrl", null))) {
            PrefsStore.clear();
            PrefsStore.putString("baseUrl", ApiClient.backendUrl("https://backend.example"));
        }
        JSONObject userInfo = PrefsStore.getJSONObject("userInfo");
        // Without a stored user id a guest account is registered. Otherwise the device info, plus
        // any saved wxcode, is sent with the current token to refresh the user record.
        if (userInfo == null || userInfo.get("id") == null) {
            registerGuest();
        } else {
            JSONObject data = ShareUtils.buildDeviceInfo(requireContext());
            String wxToken = PrefsStore.getString("wxcode", "");
            if (!TextUtils.isEmpty(wxToken)) data.put("wxcode", wxToken);
            Log.e("#### userInfo 参数", data.toJSONString());
            String currentToken = PrefsStore.getString("token", "");
            ShareUtils.saveUserInfo(data, new ResponseDispatcher(this, currentToken, 3));
        }
        // Listeners are told whether a token exists after the requests above are sent, not after
        // they are answered.
        if (!PrefsStore.getString("token", "").isEmpty()) Callbacks.notifyLogin(true, null);
        else Callbacks.notifyLogin(false, null);
    }

    /**
     * Ends a round of progress. A non-reward flow starts the watch cooldown, and a reward flow
     * stores a new start time, sets the ball's progress to 0 and starts it again.
     */
    public final void startAdProgress() {
        if (!isRewardAd) {
            FloatBall.getInstance().startWatchCooldown();
        } else {
            FloatBall ball = FloatBall.getInstance();
            PrefsStore.putLong("progressStartTime", System.currentTimeMillis());
            ball.process = 0;
            PrefsStore.putInt("adProcess", 0);
            ball.refresh();
            FloatBall.getInstance().startProgress(adIntervalSeconds);
        }
        applyAdConfig();
    }

    /**
     * Selecting the current tab does nothing. Otherwise the pane is switched and its data
     * requested: the feed, the first page of records, or the grouped list under HomeCallback 0.
     */
    public final void selectTab(String tab) {
        if (tab.equals(currentTab)) return;
        currentTab = tab;
        if ("2".equals(tab)) {
            setTabStyle(2);
            loadRecommend();
        } else if ("0".equals(tab)) {
            setTabStyle(0);
            loadRecordList();
        } else {
            setTabStyle(1);
            JSONObject data = new JSONObject();
            data.put("limit", pageSize);
            ApiClient.sendAfterSignatureCheck("pno", "videolistGroup", data, false, new HomeCallback(this, 0));
        }
        // The selected tab's text is -1, which is opaque white as an ARGB int, and its indicator
        // is visible. The other tabs use the other color and INVISIBLE, so the layout does not
        // shift.
        recordTabText.setTextColor("0".equals(tab) ? -1 : -4997206);
        groupTabText.setTextColor("1".equals(tab) ? -1 : -4997206);
        recommendTabText.setTextColor("2".equals(tab) ? -1 : -4997206);
        recordIndicator.setVisibility("0".equals(tab) ? View.VISIBLE : View.INVISIBLE);
        groupIndicator.setVisibility("1".equals(tab) ? View.VISIBLE : View.INVISIBLE);
        recommendIndicator.setVisibility("2".equals(tab) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * useVid picks whether "vid" or "id" identifies the video. With neither present, nothing
     * opens.
     */
    public final void onItemSelected(JSONObject item, boolean useVid) {
        Object vidObj = useVid ? item.get("vid") : item.get("id");
        if (vidObj == null) return;
        long vid = vidObj instanceof Number ? ((Number) vidObj).longValue() : Long.parseLong(String.valueOf(vidObj));
        long[] pair = ShareUtils.getPlayProgress(vid);
        long savedTime = pair[0];
        long weigh = pair[1];
        int top = 1;
        // The saved pair holds the start time and the episode. The episode defaults to 1 when
        // nothing is saved, and play_nums is one less, with a floor of 0.
        if (weigh > 0) top = (int) weigh;
        if (item.getIntValue("shortplay_id") != 0) {
            playDrama(item, top, (int) savedTime, vid);
            return;
        }
        Intent intent = new Intent(getContext(), PlayerActivity.class);
        intent.putExtra("vid", vid);
        // Items opened from a list pass mid 0, unlike playCurrent, which passes the detail's id as
        // text.
        intent.putExtra("mid", 0);
        intent.putExtra("play_nums", Math.max(0, top - 1));
        intent.putExtra("currentPlayTime", savedTime);
        startActivity(intent);
    }

    /**
     * Opens a drama item. weigh sets the episode and ourDramaId links it to this app's id, and
     * each is written into DramaObj only when greater than 0.
     */
    public final void playDrama(JSONObject item, int weigh, int startPosition, long ourDramaId) {
        JSONObject dramaObj = item.getJSONObject("DramaObj");
        if (dramaObj != null) {
            if (weigh > 0) dramaObj.put("index", weigh);
            if (ourDramaId > 0) dramaObj.put("ourDramaId", ourDramaId);
            // The updated DramaObj is saved to PrefsStore before the detail screen opens.
            PrefsStore.putJSONObject("DramaObj", dramaObj);
            ShareUtils.openDramaDetail(getContext(), dramaObj, item.getIntValue("free_episodes"), false, startPosition);
            return;
        }
        long shortplayId = item.getLongValue("shortplay_id");
        // An item with neither a DramaObj nor a shortplay_id cannot be opened and is ignored.
        if (shortplayId == 0) return;
        // 本地没有短剧对象时按需补拉
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(shortplayId);
        try {
            // The missing drama object is fetched, and DramaDetailCallback gets the same arguments
            // so it can go on opening the drama. A failure is logged and a toast is shown.
            CSJDJModule.requestDrama(ids, new DramaDetailCallback(this, item, ourDramaId, weigh, startPosition));
        } catch (Throwable e) {
            Log.e("####", "按需补拉短剧失败", e);
            ToastUtil.show("短剧数据加载失败，请稍后再试");
        }
    }

    /**
     * The feed stays paused during an ad flow, or while a different non-finishing activity is in
     * front. It plays only on the video tab while the fragment is visible by both isHidden and the
     * local flag.
     */
    public final void resumeFeedPlayback() {
        if (FlowState.isActive()) return;
        Activity current = ActivityHolder.getActivity();
        if (current != getActivity() && current != null && !current.isFinishing()) return;
        if (currentTab.equals("2") && !isHidden() && !isFragmentHidden && videoPager != null) {
            videoPager.play();
        }
    }

    /**
     * Reports watch progress for one feed item. Out-of-range positions are ignored, and the same
     * id_vid key is sent at most once per 30 s.
     */
    public final void reportPlayProgress(int position) {
        if (position < 0 || position >= videoList.size()) return;
        JSONObject video = videoList.getJSONObject(position);
        String recordKey = video.get("id") + "_" + video.get("vid");
        if (recordKey.equals(lastRecordedKey) && System.currentTimeMillis() - lastRecordTime < 30000) return;
        lastRecordedKey = recordKey;
        lastRecordTime = System.currentTimeMillis();
        int isTop = 0;
        // For example, playedMs 59000 of totalDuration 60000 is about 98.3 %, which sets
        // total_viewing_rate to 1. A zero duration leaves it 0.
        if (totalDuration > 0) {
            double percent = ((double) playedMs / totalDuration) * 100.0;
            if (percent >= 98) isTop = 1;
        }
        JSONObject data = new JSONObject();
        if (video.get("id") != null) data.put("videolist_id", video.get("id"));
        // video_id falls back to the item's id when the item has no vid.
        Object vid2 = video.get("vid") != null ? video.get("vid") : video.get("id");
        if (vid2 != null) data.put("video_id", vid2);
        data.put("duration", totalDuration);
        data.put("total_viewing_rate", isTop);
        FavoriteApi.addVidSeriesData(data, new HomeCallback(this, 12));
    }

    /**
     * The clipboard invite code is read and then cleared before sending, so it is used only once.
     * When the stored source is "p" it is sent as agent_invite, otherwise as user_invite.
     */
    public final void registerGuest() {
        String temp = PrefsStore.getString("Clipboard_invite", null);
        String tempSource = PrefsStore.getString("Clipboard_isAgent", null);
        PrefsStore.putString("Clipboard_invite", "");
        JSONObject data = JsonBuilder.of("agent_invite", "p".equals(tempSource) ? temp : null, "user_invite", !"p".equals(tempSource) ? temp : null);
        data.put("device_id", AppLogUtils.getDeviceId(getContext()));
        data.put("device_type", Build.MODEL);
        // buildDeviceParams is merged last, so its keys overwrite any with the same name above;
        // device_type gets the same model value.
        data.putAll(buildDeviceParams());
        ApiClient.sendAfterSignatureCheck("account", "register", data, false, new HomeCallback(this, 9));
    }

    /**
     * Records where an ad was placed. type becomes position_coding, and the ad fields come from
     * the current ad's state.
     */
    public final void reportAdPosition(int type, String adType) {
        JSONObject data = JsonBuilder.of("ad_type", adType);
        data.put("ad_platform", adPlatform);
        data.put("slot_id", adSlotId);
        data.put("sign", adSign);
        data.put("start_time", adStartTime);
        data.put("ecpm", adEcpm);
        data.put("position_coding", type);
        AdTracker2.reportAdRecord(data);
    }

    /**
     * Clears all per-ad fields except adSign. Callers must set adSign first and call this after.
     */
    public final void resetAdState() {
        pendingAdCode = null; adFinished = false; adAwarded = false; adTransmitted = false; adSkipped = false;
        adStartTime = 0; adEndTime = 0; adEcpm = "0"; adPlatform = null; adSlotId = null;
    }

    /**
     * Shows a reward ad under the given sign. The JSON extra string carries the device id and the
     * sign.
     */
    public final void showRewardAd(int coding, String adType, String sign) {
        this.adSign = sign;
        resetAdState();
        JSONObject extra = new JSONObject();
        extra.put("device_id", AppLogUtils.getDeviceId(getContext()));
        extra.put("sign", sign);
        // The slot comes from isRewardAd (101 or 102), while the coding passed in goes to
        // AdManager and AdEventHandler unchanged.
        int slotCoding = isRewardAd ? 101 : 102;
        String slotId = AdControl.getSlotId(slotCoding);
        JSONObject userInfo = PrefsStore.getJSONObject("userInfo");
        String userId = userInfo == null ? "" : userInfo.getString("user_id");
        AdManager.getInstance().RewardVideoAd(slotId, userId, extra.toJSONString(), coding, new AdEventHandler(this, coding, adType));
    }

    /**
     * Starts an ad flow. It stops early on a running flow, on no login, on the reward and unlock
     * intervals, on adLockStatus, or on a full ball that has reached the daily limit.
     */
    public final void startAdFlow(boolean reward) {
        if (adCoolingDown) {
            // 上一轮广告流程 30 秒内仍视为进行中
            if (System.currentTimeMillis() - countStartTime <= 30000L) {
                return;
            }
            adCoolingDown = false;
        }
        if (!DeviceChannelUtils.isLoggedIn()) {
            DeviceChannelUtils.openLogin(getContext());
            return;
        }
        isRewardAd = reward;
        JSONObject adInterval = PrefsStore.getJSONObject("adInterval");
        if (adInterval == null) {
            adInterval = new JSONObject();
        }
        if (reward) {
            long now = System.currentTimeMillis() / 1000L;
            // Both sides are in seconds. For example, drama_ad_time 10, last stamp 1000 and now
            // 1005 gives 5 < 10, so the busy dialog shows. A missing drama_ad_time reads as 0 and
            // never blocks.
            if (now - PrefsStore.getLong("LOCK_LAST_TIMESTAMP", 0L) < adInterval.getIntValue("drama_ad_time")) {
                new AlertDialog.Builder(getContext()).setTitle("\u6e29\u99a8\u63d0\u793a")
                        .setMessage("\u7cfb\u7edf\u7e41\u5fd9\uff0c\u4f11\u606f\u4e00\u4f1a\u518d\u770b\uff01")
                        .setPositiveButton("\u786e\u5b9a", null).show();
                return;
            }
            // The timestamp is saved before the lock check, so a reward attempt that ends in
            // reportAdLog still starts the wait.
            PrefsStore.putLong("LOCK_LAST_TIMESTAMP", now);
            if (!"1".equals(adLockStatus)) {
                reportAdLog();
                return;
            }
        }
        // A non-reward flow also needs the ball's progress at exactly 100. Below that, the call
        // does nothing at all.
        if (reward || FloatBall.getInstance().process == 100) {
            if (!reward && reportTodayVal >= reportAdLimit) {
                ToastUtil.show("\u4eca\u65e5\u5e7f\u544a\u5df2\u8fbe\u4e0a\u9650\uff0c\u66f4\u591a\u798f\u5229\u660e\u5929\u7ee7\u7eed\u54e6~");
                return;
            }
            if (reward) {
                long now = System.currentTimeMillis() / 1000L;
                // A second wait, from UnlockTheSeries and the "unlock" interval, applies only to
                // reward flows and is also stamped once passed.
                if (now - PrefsStore.getLong("UnlockTheSeries", 0L) < adInterval.getIntValue("unlock")) {
                    new AlertDialog.Builder(getContext()).setTitle("\u6e29\u99a8\u63d0\u793a")
                            .setMessage("\u7cfb\u7edf\u7e41\u5fd9\uff0c\u4f11\u606f\u4e00\u4f1a\u518d\u770b")
                            .setPositiveButton("\u786e\u5b9a", null).show();
                    return;
                }
                PrefsStore.putLong("UnlockTheSeries", now);
            }
            // The per-flow counters are reset and FlowState is set active before the first ad.
            // From here on resumeFeedPlayback does nothing until the flow ends.
            adWatchCount = 0;
            coinCount = 0;
            rewardCount = 0;
            switchAdCount = 0;
            countStartTime = System.currentTimeMillis();
            FlowState.active = true;
            FlowState.completed = false;
            Bus.post("adFlowStart", null);
            if (videoPager != null) {
                videoPager.pause();
            }
            // A non-reward flow starts the watch cooldown and opens CoinFlowActivity on top,
            // unless the activity is gone or finishing.
            if (!reward) {
                FloatBall.getInstance().startWatchCooldown();
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.startActivity(new Intent(activity, CoinFlowActivity.class));
                }
            }
            showNextAd();
        }
    }
}
