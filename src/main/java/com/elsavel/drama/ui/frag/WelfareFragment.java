/*
 * Runs a rewards screen that shows coin totals, sign-in and rank lists, and a timed "watch"
 * button, and drives an ad-watching flow that can end in a coin grant request. On resume it
 * reloads cached user data and sends requests whose results go to WelfareDataCallback objects,
 * each built with this fragment and an integer selector. startAdFlow resets the flow fields and
 * calls runAdStep. From there, handleAdFailure, grantCoinReward and finishAdFlow read and update
 * those same fields. A watch countdown read from FloatBall is redrawn by startCountdown, and the
 * lifecycle methods stop or restart it and show or hide the floating ball.
 */
package com.elsavel.drama.ui.frag;

import app.delegate.TaskRunner;

import api.request.ApiClient;

import app.permission.DeferredTask;
import app.permission.DispatchRunnable;
import app.permission.FloatBall;
import app.permission.ActivityHolder;
import app.permission.ToastUtil;

import app.callback.AdControl;

import app.drama.listeners.AppStartEventListener;

import app.callback3.WelfareTask;
import app.callback3.AdEventCallback;
import app.callback3.WelfareClickListener;
import app.callback3.WelfareRequestCallback;
import app.callback3.WelfareDataCallback;
import app.callback3.ScrollAlphaListener;

import app.display.AppLogUtils;

import app.util2.ShareUtils;

import json.JsonBuilder;
import tracker.AdTracker2;
import app.util3.PrefsStore;
import config.AppConstants;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.App;
import com.elsavel.drama.R;
import com.elsavel.drama.core.ad.FeedAdHelper;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.modules.ad.AdManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.device.DeviceChannelUtils;

public class WelfareFragment extends Fragment {

    public TextView coinCountText;
    public TextView cashCountText;
    public TextView totalCoinText;
    public LinearLayout signListLayout;
    public LinearLayout coinRankLayout;
    public TextView coinTipText;
    public TextView cashTipText;
    public TextView bonusText;
    public View watchButton;
    public TextView watchButtonText;
    /**
     * Seconds left on the watch button; any value above 0 disables and dims it in
     * updateWatchButton.
     */
    public int watchCountdown = 0;
    /**
     * Replaced on each startCountdown and removed from mainHandler first, and also in onPause and
     * onDestroyView, so at most one instance created here stays queued.
     */
    public TaskRunner countdownTask;
    public FeedAdHelper feedAdHelper;
    public View topInsetView;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stamped when a flow starts; startAdFlow treats an adLoading flag older than 30 000 ms as
     * stale.
     */
    public long lastAdRequestTime = 0;
    /**
     * Registered in onCreateView and removed in onDestroyView; the same final instance must be
     * passed to both Bus calls for the removal to match.
     */
    public final AppStartEventListener cooldownListener = new AppStartEventListener(this, 1);

    public JSONObject extraData = new JSONObject();
    /**
     * Searched by findCoinById; each entry is read through its int "id" and "coin" keys.
     */
    public final JSONArray coinRules = new JSONArray();
    public JSONObject shareData = new JSONObject();
    public JSONObject userInfo = new JSONObject();
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public int taskStep = 0;
    public int cycleCount = 0;
    public int adStepCount = 0;
    public int pendingStep = 0;
    /**
     * Defaults to 60; loadAdInterval and refreshAdSettings never let it drop below 10.
     */
    public int cooldownSeconds = 60;
    /**
     * While true, submitSign and startAdFlow return early; grantCoinReward, handleAdFailure and
     * the switched-off path in runAdStep clear it.
     */
    public boolean adLoading = false;
    /**
     * Chooses the ad codes in runAdStep; the value 2 also makes grantCoinReward send the combined
     * bonus coin form.
     */
    public int adMode = 0;
    /**
     * Reset to 0 when a flow starts; only a value above 0 makes grantCoinReward send an addcoin
     * request.
     */
    public int pendingCoinReward = 0;
    public int currentCoinId = -1;
    /**
     * retryCount and skipCount are reset only in startAdFlow, so they count failures across all
     * steps of one flow.
     */
    public int retryCount = 0;
    public int skipCount = 0;
    public int flowToggle = 0;

    /**
     * Per-ad fields; both play methods reset them before each ad, and reportAdEvent reads several
     * of them.
     */
    public String adSign = "";
    public String adRequestId = null;
    public boolean adShown = false;
    public boolean adRewarded = false;
    public boolean adClicked = false;
    public boolean adClosed = false;
    public boolean adFailed = false;
    public String adPlatform = "";
    public String slotId = "";
    public long adStartTime = 0;
    public long adEndTime = 0;
    public String ecpm = "0";
    public String adSource = "";
    public String adLog = "";
    /**
     * startAdFlow replaces this with a DispatchRunnable that wraps the caller's callback.
     */
    public Runnable afterAdCallback = new DeferredTask(5);

    /**
     * Plays a preloaded ad directly when AdManager has a usable sign for the coding; otherwise it
     * sends a sign request and passes the coding and selector 0 to WelfareRequestCallback.
     */
    public static void showFullScreenAd(final WelfareFragment fragment, final int coding) {
        if (AdManager.getInstance().hasPreloadedFullScreenAd(coding)) {
            String sign = AdManager.getInstance().getPreloadedFullScreenAdSign(coding);
            // The literal text "null" is rejected as well as an empty sign, so a null stored as
            // text falls through to a new sign request.
            if (!TextUtils.isEmpty(sign) && !"null".equals(sign)) {
                fragment.playFullScreenAd(coding, sign);
                return;
            }
        }

        JSONObject request = new JSONObject();
        JsonBuilder.putIntAndString(0, request, "is_pool", "ad_type", "插全屏广告");
        request.put("coding", coding);

        AdTracker2.sendSignRequest(request, new WelfareRequestCallback(coding, 0, fragment));
    }

    /**
     * Same path as showFullScreenAd, but it plays through playRewardAd and hands a failed lookup
     * to WelfareRequestCallback with selector 4.
     */
    public static void showRewardAd(final WelfareFragment fragment, final int coding) {
        if (AdManager.getInstance().hasPreloadedRewardAd(coding)) {
            String sign = AdManager.getInstance().getPreloadedRewardAdSign(coding);
            if (!TextUtils.isEmpty(sign) && !"null".equals(sign)) {
                fragment.playRewardAd(coding, sign);
                return;
            }
        }
        JSONObject request = new JSONObject();
        JsonBuilder.putIntAndString(0, request, "is_pool", "ad_type", "激励视频广告");
        request.put("coding", coding);

        AdTracker2.sendSignRequest(request, new WelfareRequestCallback(coding, 4, fragment));
    }

    /**
     * Prefers the top activity from ActivityHolder when it is a FragmentActivity that is not
     * finishing; otherwise it uses this fragment's own activity, which is null once detached.
     */
    public static FragmentActivity resolveActivity(WelfareFragment fragment) {
        Activity topActivity = ActivityHolder.getActivity();
        if (topActivity instanceof FragmentActivity && !topActivity.isFinishing()) {
            return (FragmentActivity) topActivity;
        }
        return fragment.getActivity() != null ? fragment.getActivity() : null;
    }

    // Keeps only the first character and hides the rest
    public static String maskName(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text.length() > 1 ? text.substring(0, 1) + "***" : text;
    }

    /**
     * Takes the duration from FloatBall with a floor of 10, restarts FloatBall's cooldown, and
     * calls startCountdown last so the button shows the remaining time FloatBall reports after the
     * restart.
     */
    public final void refreshAdSettings() {
        cooldownSeconds = Math.max(10, FloatBall.getAdDuration());
        FloatBall.getInstance().startWatchCooldown();
        startCountdown();
    }

    public final void submitSign(int id) {
        // A sign-in tap is ignored while an ad flow holds adLoading.
        if (adLoading) {
            return;
        }

        JSONObject data = new JSONObject();
        data.put("id", id);

        ApiClient.sendAfterSignatureCheck("prv", "sign", data, false, new WelfareRequestCallback(id, 1, this));
    }

    /**
     * Rounds rather than truncates; for example, 16 dp at density 2.75 gives 44 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Linear scan where the first matching id wins among duplicates; an unknown id, including the
     * default -1, gives 0.
     */
    public final int findCoinById(int id) {
        for (int i = 0; i < coinRules.size(); i++) {
            JSONObject rule = coinRules.getJSONObject(i);
            if (rule.getIntValue("id") == id) {
                return rule.getIntValue("coin");
            }
        }
        return 0;
    }

    public final void grantCoinReward() {
        adLoading = false;
        // requireContext throws IllegalStateException when the fragment is detached, so a late
        // callback stops here before it touches AdTracker2 or sends a request.
        requireContext();
        AdTracker2.setLoading(false);

        if (pendingCoinReward > 0) {
            JSONObject params = new JSONObject();
            // In mode 2 the coin is sent as text joining the rule bonus and the pending amount;
            // for example, bonus 50 and pending 20 send "50+20" with source 1. Other modes send
            // the plain integer with source 5.
            if (adMode == 2) {
                int bonusCoin = findCoinById(currentCoinId);
                params.put("coin", bonusCoin + "+" + pendingCoinReward);
                params.put("source", 1);
            } else {
                params.put("coin", pendingCoinReward);
                params.put("source", 5);
            }
            Log.e("####", "[Welfare] addCoin 请求=" + params.toJSONString());
            ApiClient.sendAfterSignatureCheck("Advertising", "addcoin", params, false, new WelfareDataCallback(this, 1));
        } else {
            // With nothing to grant, the flow's callback runs and user data is reloaded at once,
            // with no addcoin request.
            afterAdCallback.run();
            refreshUserData();
        }
    }

    /**
     * Asks for the round_look_max_nums config value; the reply goes to WelfareDataCallback
     * selector 9.
     */
    public final void fetchRoundLookLimit() {
        JSONObject req = JsonBuilder.build("key", "round_look_max_nums", "act", "get");
        AdTracker2.requestConfig(req, new WelfareDataCallback(this, 9));
    }

    /**
     * Same as fetchRoundLookLimit but for coin_look_max_nums, with selector 8.
     */
    public final void fetchCoinLookLimit() {
        JSONObject req = JsonBuilder.build("key", "coin_look_max_nums", "act", "get");
        AdTracker2.requestConfig(req, new WelfareDataCallback(this, 8));
    }

    public final void finishAdFlow() {
        // Posts the adFlowFinish event before the cooldown and button are refreshed.
        Bus.post("adFlowFinish", null);
        refreshAdSettings();
    }

    /**
     * Takes the cooldown from dateadnumber.reward.ad_duration in the channel data when that object
     * exists, otherwise from the cached adInterval index when it is above 0, otherwise 60.
     */
    public final void loadAdInterval() {
        JSONObject channelData = PrefsStore.getJsonObject("appChannelData");
        int cooldown = 60;
        if (channelData != null && channelData.getJSONObject("dateadnumber") != null && channelData.getJSONObject("dateadnumber").getJSONObject("reward") != null) {
            cooldown = channelData.getJSONObject("dateadnumber").getJSONObject("reward").getIntValue("ad_duration");
        } else {
            JSONObject cached = PrefsStore.getJsonObject("adInterval");
            if (cached != null && cached.getIntValue("index") > 0) {
                cooldown = cached.getIntValue("index");
            }
        }
        // fastjson's getIntValue gives 0 for a missing ad_duration key, which this floor turns
        // into 10.
        cooldownSeconds = Math.max(10, cooldown);
        FloatBall.getInstance().startProgress(cooldownSeconds);
        fetchRoundLookLimit();
    }

    public final void startCountdown() {
        mainHandler.removeCallbacks(countdownTask);
        int remain = FloatBall.getWatchCountdown();
        // With no time left, the persisted cooldown flags are cleared and the button is enabled.
        // Otherwise the button shows the remaining seconds and a TaskRunner is posted 250 ms
        // later.
        if (remain <= 0) {
            PrefsStore.putBoolean("shouldGoWatchCountdown", false);
            PrefsStore.putLong("goWatchCooldownStart", 0L);
            watchCountdown = 0;
            updateWatchButton();
        } else {
            watchCountdown = remain;
            updateWatchButton();
            countdownTask = new TaskRunner(this, 17);
            mainHandler.postDelayed(countdownTask, 250L);
        }
    }

    // Alternates between the two ad slots on each step of the flow
    public final void runAdStep() {
        // The post-increment makes step 0 take the first branch, step 1 the second, step 2 the
        // first again, and so on.
        boolean useRewardVideo = (flowToggle++ % 2) == 0;

        if (useRewardVideo) {
            int adCode;
            if (adMode == 0) {
                adCode = 102;
            } else if (adMode == 1) {
                adCode = 104;
            } else {
                adCode = 103;
            }
            // If the first kind of ad is switched off, the whole flow ends through finishAdFlow
            // without any grant or retry.
            if (!AdControl.isSwitchOn(adCode)) {
                adLoading = false;
                requireContext();
                AdTracker2.setLoading(false);
                finishAdFlow();
                return;
            }
            AdControl.loadAdControl("105", new WelfareRequestCallback(adCode, 2, this));
        } else {
            int adCode;
            if (adMode == 1) {
                adCode = 107;
            } else {
                adCode = 108;
            }
            // If the second kind is switched off, it counts as a failure, so retry and skip
            // counting still applies.
            if (!AdControl.isSwitchOn(adCode)) {
                handleAdFailure();
                return;
            }
            AdControl.loadAdControl("104", new WelfareRequestCallback(adCode, 3, this));
        }
    }

    /**
     * A single failure only raises both counters. On the second failure, with no pending coins the
     * flow callback runs; with pending coins skipCount reaches 2 and grantCoinReward sends them.
     */
    public final void handleAdFailure() {
        adLoading = false;
        requireContext();
        AdTracker2.setLoading(false);
        retryCount++;
        if (retryCount >= 2 && pendingCoinReward == 0) {
            afterAdCallback.run();
        } else {
            skipCount++;
            if (skipCount > 1) {
                grantCoinReward();
            }
        }
    }

    /**
     * Falls back to an empty object when no user is cached, then sends the share-utility request
     * and the signList, coinRank and shareData requests with selectors 4 to 7. It then fetches the
     * config limit, loads the cooldown and redraws the countdown.
     */
    public final void refreshUserData() {
        JSONObject cachedUser = PrefsStore.getJsonObject("userInfo");
        if (cachedUser == null) {
            cachedUser = new JSONObject();
        }
        userInfo = cachedUser;

        ShareUtils.saveUserInfoExtends(new JSONObject(), new WelfareDataCallback(this, 4));
        ApiClient.sendAfterSignatureCheck("prv", "signList", new JSONObject(), false, new WelfareDataCallback(this, 5));
        ApiClient.sendAfterSignatureCheck("prv", "coinRank", new JSONObject(), false, new WelfareDataCallback(this, 6));
        ApiClient.sendAfterSignatureCheck("prv", "shareData", new JSONObject(), false, new WelfareDataCallback(this, 7));
        fetchCoinLookLimit();
        loadAdInterval();
        startCountdown();
    }

    /**
     * eventType goes under position_coding and content under ad_type; the other values come from
     * the per-ad fields, so this reports whatever the current ad has recorded.
     */
    public final void reportAdEvent(int eventType, String content) {
        JSONObject event = JsonBuilder.of("ad_type", content);
        event.put("ad_platform", adPlatform);
        event.put("slot_id", slotId);
        event.put("sign", adSign);
        event.put("start_time", adStartTime);
        event.put("ecpm", ecpm);
        event.put("position_coding", eventType);
        AdTracker2.reportAdRecord(event);
    }

    public final void playFullScreenAd(final int coding, String sign) {
        // Clears every per-ad field so values left from a previous ad cannot show up in
        // reportAdEvent for this one.
        adSign = sign;
        adRequestId = null;
        adShown = false;
        adRewarded = false;
        adClicked = false;
        adClosed = false;
        adFailed = false;
        adPlatform = "";
        slotId = "";
        adStartTime = 0L;
        adEndTime = 0L;
        ecpm = "0";
        adSource = "";
        adLog = "";

        String appId = AppConstants.value;
        String adId = AdControl.getAdId(coding);
        // The last argument 1 marks the full-screen path; playRewardAd passes 0.
        AdEventCallback callback = new AdEventCallback(this, coding, 1);
        AdManager.getInstance().FullScreenAd(adId, coding, callback);
    }

    public final void playRewardAd(final int coding, String sign) {
        adSign = sign;
        adRequestId = null;
        adShown = false;
        adRewarded = false;
        adClicked = false;
        adClosed = false;
        adFailed = false;
        adPlatform = "";
        slotId = "";
        adStartTime = 0L;
        adEndTime = 0L;
        ecpm = "0";
        adSource = "";
        adLog = "";

        JSONObject customData = new JSONObject();
        // requireContext throws when the fragment is detached, so the reward ad is never requested
        // from a detached fragment.
        customData.put("device_id", AppLogUtils.getDeviceId(requireContext()));
        customData.put("sign", sign);

        String appId = AppConstants.value;
        String adId = AdControl.getAdId(coding);
        String userId = "";
        // userId stays empty when no user is cached; fastjson's getString gives null if user_id is
        // absent.
        JSONObject userInfo = PrefsStore.getJsonObject("userInfo");
        if (userInfo != null) {
            userId = userInfo.getString("user_id");
        }
        // The device id and sign are serialized into one JSON string passed as the ad's extra
        // data.
        String extra = customData.toJSONString();
        AdEventCallback callback = new AdEventCallback(this, coding, 0);
        AdManager.getInstance().RewardVideoAd(adId, userId, extra, coding, callback);
    }

    /**
     * An adLoading flag set 10 s ago makes this return silently; one set 31 s ago is cleared and
     * the checks go on. The remaining gates run in order: active cooldown, unbound user, then ad
     * status.
     */
    public final void startAdFlow(int mode, Runnable callback) {
        if (adLoading) {
            long elapsed = System.currentTimeMillis() - lastAdRequestTime;
            if (elapsed > 30000L) {
                adLoading = false;
            } else {
                return;
            }
        }
        int remain = FloatBall.getWatchCountdown();
        if (remain > 0) {
            ToastUtil.show("广告冷却中，请" + remain + "秒后再试");
        } else if (!DeviceChannelUtils.isUserBound()) {
            DeviceChannelUtils.initAdSdkWithGuestCheck(requireContext());
        } else if (!"1".equals(PrefsStore.getString("advertisStatus", "-1"))) {
            ToastUtil.show("广告暂未开启");
        } else {
            adMode = mode;
            pendingCoinReward = 0;
            retryCount = 0;
            skipCount = 0;
            flowToggle = 0;
            afterAdCallback = new DispatchRunnable(callback, 9);
            lastAdRequestTime = System.currentTimeMillis();
            FloatBall.getInstance().startWatchCooldown();
            Bus.post("adFlowStart", null);
            // setAdShowing(false) is called just before the first step of the flow.
            AdTracker2.setAdShowing(false);
            runAdStep();
        }
    }

    public final void updateWatchButton() {
        // Does nothing before onCreateView has bound both views.
        if (watchButton == null || watchButtonText == null) {
            return;
        }
        if (watchCountdown > 0) {
            watchButton.setEnabled(false);
            watchButton.setAlpha(0.3f);
            watchButtonText.setText("去看看(" + watchCountdown + ")");
        } else {
            watchButton.setEnabled(true);
            watchButton.setAlpha(1.0f);
            watchButtonText.setText("去看看");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frg_welfare, container, false);

        // The status bar height is applied as top padding to both the title bar and the top inset
        // view.
        int statusBarHeight = AppLogUtils.getStatusBarHeight(getContext());
        View titleBar = root.findViewById(R.id.title_bar);
        titleBar.setPadding(0, statusBarHeight, 0, 0);
        topInsetView = root.findViewById(R.id.top_inset);
        topInsetView.setPadding(0, statusBarHeight, 0, 0);

        coinCountText = root.findViewById(R.id.today_coin_text);
        cashCountText = root.findViewById(R.id.today_cash_text);
        totalCoinText = root.findViewById(R.id.total_coin_text);
        signListLayout = root.findViewById(R.id.sign_container);
        coinRankLayout = root.findViewById(R.id.rank_container);
        coinTipText = root.findViewById(R.id.coin_tip);
        cashTipText = root.findViewById(R.id.cash_tip);
        bonusText = root.findViewById(R.id.invite_bonus);

        root.findViewById(R.id.btn_signin).setOnClickListener(new WelfareClickListener(this, 0));
        root.findViewById(R.id.btn_exchange).setOnClickListener(new WelfareClickListener(this, 1));
        root.findViewById(R.id.btn_invite).setOnClickListener(new WelfareClickListener(this, 2));
        root.findViewById(R.id.btn_view_record).setOnClickListener(new WelfareClickListener(this, 3));
        root.findViewById(R.id.btn_exchange_log).setOnClickListener(new WelfareClickListener(this, 4));

        JSONObject channelData = PrefsStore.getJsonObject("appChannelData");
        int taskSwitch = 1;
        // A missing key keeps the default 1; any other value sets 8 (View.GONE) on the three
        // buttons below, while 1 sets 0 (View.VISIBLE).
        if (channelData != null && channelData.containsKey("is_tixian_switch")) {
            taskSwitch = channelData.getIntValue("is_tixian_switch");
        }

        int showTask = 0;
        if (taskSwitch == 1) {
            showTask = 0;
        } else {
            showTask = 8;
        }
        root.findViewById(R.id.btn_exchange).setVisibility(showTask);
        root.findViewById(R.id.btn_view_record).setVisibility(showTask);
        root.findViewById(R.id.btn_exchange_log).setVisibility(showTask);

        root.findViewById(R.id.btn_look_ad).setOnClickListener(new WelfareClickListener(this, 5));
        root.findViewById(R.id.btn_download_ad).setOnClickListener(new WelfareClickListener(this, 6));
        watchButton = root.findViewById(R.id.btn_watch);
        watchButtonText = root.findViewById(R.id.txt_watch_tip);
        // The inner button does not take taps itself; watch clicks go to the listener on cl_watch
        // with selector 7.
        watchButton.setClickable(false);
        watchButton.setFocusable(false);
        root.findViewById(R.id.cl_watch).setOnClickListener(new WelfareClickListener(this, 7));

        FrameLayout bannerContainer = root.findViewById(R.id.fl_ad_banner);
        root.getContext();
        App app = App.instance;

        // Paired with the Bus.off call in onDestroyView using the same listener instance.
        Bus.on("watchCooldownChanged", cooldownListener);

        // The feed ad helper is built with the host activity, 137 and a tag, then attached and
        // loaded; onDestroyView destroys it and unhiding reloads it.
        feedAdHelper = new FeedAdHelper(getActivity(), 137, "Welfare");
        feedAdHelper.attach(root.findViewById(R.id.fl_ad_slot));
        feedAdHelper.load();

        ScrollView scrollView = root.findViewById(R.id.welfare_card_container);
        scrollView.setOnScrollChangeListener(new ScrollAlphaListener(this, 1));

        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        Bus.off("watchCooldownChanged", cooldownListener);
        mainHandler.removeCallbacks(countdownTask);
        if (feedAdHelper != null) {
            feedAdHelper.destroy();
            feedAdHelper = null;
        }
        FloatBall.getInstance().hide();
        // Only a WelfareTask that points at this fragment is cleared, so a retry task set by
        // another owner stays, and the singleton no longer keeps this fragment after its view is
        // gone.
        if (FloatBall.getInstance().retryTask instanceof WelfareTask && ((WelfareTask) FloatBall.getInstance().retryTask).fragment == this) FloatBall.getInstance().retryTask = null;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding removes the ball; showing again restores the ball with the current
        // cooldownSeconds, reloads the feed ad and redraws the countdown.
        if (hidden) {
            FloatBall.getInstance().hide();
        } else {
            if (getActivity() != null) {
                FloatBall.getInstance().show(requireActivity());
                FloatBall.getInstance().startProgress(cooldownSeconds);
            }
            if (feedAdHelper != null) {
                feedAdHelper.reload();
            }
            startCountdown();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The countdown stops while paused; onResume restarts it through refreshUserData.
        FloatBall.getInstance().hide();
        mainHandler.removeCallbacks(countdownTask);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // Installs this fragment's retry task on the FloatBall singleton on each resume;
        // onDestroyView removes it.
        FloatBall.getInstance().retryTask = new WelfareTask(this, 0);
        // The ball is shown only while this fragment is visible, matching onHiddenChanged.
        if (!isHidden() && getActivity() != null) {
            FloatBall.getInstance().show(requireActivity());
        }

        refreshUserData();
    }
}
