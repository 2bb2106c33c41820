/*
 * Manages one feed ad view inside a host container for a given coding and type. attach creates the
 * FeedAdView, hides the container and subscribes to Bus "onevent"; load and reload check the
 * stored advertisStatus, the AdControl switch and an ad-control call before doLoad asks the view
 * to load. Bus events filtered to adType "feed" and this type drive visibility, and each onAdShow
 * leads to a sign request followed by an ad record and an encrypted eCPM update, once per feed
 * instance id. A static lock and a timestamp per coding and type in PrefsStore throttle loads
 * across all helpers in the process. destroy unsubscribes and clears state, and nothing loads
 * until attach has created the view.
 */
package com.elsavel.drama.core.ad;

import app.callback.AdControl;

import app.display.AppLogUtils;

import api.request.ResultCallback;

import app.util3.PrefsStore;

import tracker.AdTracker2;

import json.JsonBuilder;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.modules.ad.FeedAdView;

/**
 * 信息流广告容器辅助：
 * - 负责 FeedAdView 的创建、加载和销毁
 * - 监听信息流事件，在 onAdShow 时上报
 * - 信息流独立冷却：同 coding+type 全局限流
 */
public class FeedAdHelper {

    /**
     * Guards reload() against overlapping loads. It is cleared by load, render and error events,
     * by the ad-control stop, by doLoad's early exits, by destroy, or after 30 s.
     */
    private boolean reloading;
    /**
     * Start time of the current reload, used by reload's 30 s timeout check.
     */
    private long reloadStartMs = 0;

    private final FragmentActivity activity;
    /**
     * Used for the AdControl switch and ad id, the cooldown key and the reported position_coding.
     */
    private final int coding;
    /**
     * Events whose "type" differs are ignored; the type is also part of the cooldown key and is
     * passed to reLoadFeedAd.
     */
    private final String type;

    private FeedAdView feedView;
    private ViewGroup container;

    /**
     * True from onRenderSuccess until onSelected, attach or destroy; while true, a later render
     * failure or error leaves the container visible.
     */
    private boolean renderedAdVisible;
    /**
     * Last non-empty instance id from a render success, used when an onAdShow event carries no id.
     */
    private String renderedFeedInstanceId;
    /**
     * Last instance id that was reported, so a repeated onAdShow for the same ad is not reported
     * twice.
     */
    private String reportedFeedInstanceId;

    /**
     * The full key is prefix + coding + "_" + type, e.g. coding 5 and type "list" give
     * "feed_ad_last_load_ms_5_list".
     */
    private static final String KEY_FEED_LAST_LOAD_MS_PREFIX = "feed_ad_last_load_ms_";
    /**
     * Shared by all instances so the read-compare-write of a cooldown timestamp happens under one
     * lock.
     */
    private static final Object FEED_LOAD_LOCK = new Object();

    /**
     * Kept as a field so destroy can pass Bus.off the same reference that attach registered.
     */
    private final Bus.Listener listener;

    public FeedAdHelper(FragmentActivity activity, int coding, String type) {
        this.activity = activity;
        this.coding = coding;
        this.type = type;
        listener = o -> {
            if (!(o instanceof JSONObject)) return;
            JSONObject ev = (JSONObject) o;
            if (!"feed".equals(ev.getString("adType"))) return;
            // type is dereferenced here, so it must not be null.
            if (!type.equals(ev.getString("type"))) return;

            String eventType = ev.getString("eventType");
            // A finished load ends the reload guard and calls show(), which asks the view to
            // display again.
            if ("onFeedAdLoad".equals(eventType)) {
                reloading = false;
                show();
                return;
            }
            if ("onRenderSuccess".equals(eventType)) {
                reloading = false;
                // Marks that an ad is on screen, so later failures do not hide the container.
                renderedAdVisible = true;
                String feedInstanceId = ev.getString("feedInstanceId");
                if (!TextUtils.isEmpty(feedInstanceId)) {
                    renderedFeedInstanceId = feedInstanceId;
                }
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                }
                return;
            }
            // Failures hide the container only when no ad has rendered, keeping an ad that is
            // already shown.
            if ("onRenderFail".equals(eventType) || "onError".equals(eventType)) {
                reloading = false;
                hideContainerIfNoRenderedAd();
                return;
            }
            // onSelected hides the container and clears the rendered flag; a later render success
            // shows it again.
            if ("onSelected".equals(eventType)) {
                renderedAdVisible = false;
                if (container != null) {
                    container.setVisibility(View.GONE);
                }
                return;
            }
            if ("onAdShow".equals(eventType)) {
                String feedInstanceId = ev.getString("feedInstanceId");
                // Falls back to the rendered id; if the id matches the last reported one the event
                // is dropped, while with no id at all every show is reported.
                if (TextUtils.isEmpty(feedInstanceId)) feedInstanceId = renderedFeedInstanceId;
                if (!TextUtils.isEmpty(feedInstanceId) && feedInstanceId.equals(reportedFeedInstanceId)) {
                    return;
                }
                if (!TextUtils.isEmpty(feedInstanceId)) {
                    reportedFeedInstanceId = feedInstanceId;
                }
                reportFeedAd(ev);
            }
        };
    }

    // ====================== 生命周期 ======================

    public void attach(ViewGroup container) {
        // The container is stored before the early return, but an existing feedView is not moved
        // into a new container.
        this.container = container;
        if (feedView != null) return;

        feedView = new FeedAdView(activity);
        container.addView(feedView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Fresh view, so render and report state starts empty.
        renderedAdVisible = false;
        renderedFeedInstanceId = null;
        reportedFeedInstanceId = null;
        // Stays hidden until onRenderSuccess.
        container.setVisibility(View.GONE);

        // Registration happens only when a view is created; destroy nulls the view, so the next
        // attach registers again without duplicating.
        Bus.on("onevent", listener);
    }

    public void destroy() {
        Bus.off("onevent", listener);
        if (feedView != null) {
            feedView.destroy();
            feedView = null;
        }
        renderedAdVisible = false;
        renderedFeedInstanceId = null;
        reportedFeedInstanceId = null;
        reloading = false;
    }

    // ====================== 加载 ======================

    public void load() {
        if (feedView == null) return;
        // Loading needs the stored advertisStatus to equal "1"; with nothing stored the default
        // "-1" blocks it.
        String advertisStatus = PrefsStore.getString("advertisStatus", "-1");
        if (!"1".equals(advertisStatus)) return;
        if (!AdControl.isSwitchOn(coding)) return;

        // A TRUE result stops here and clears the reload guard; any other result, including null,
        // or an error falls through to doLoad.
        AdControl.loadAdControl("102", new ResultCallback() {
            @Override public void onSuccess(int code, Object obj) {
                if (Boolean.TRUE.equals(obj)) {
                    reloading = false;
                    return;
                }
                doLoad();
            }
            @Override public void onError(int code, String msg) {
                doLoad();
            }
            @Override public void onError(int code, String msg, Object data) {
                onError(code, msg);
            }
        });
    }

    private void doLoad() {
        if (feedView == null) return;
        String adId = AdControl.getAdId(coding);
        // AdControl.getAdId must return non-null here; an empty id ends the attempt and clears the
        // guard.
        if (adId.isEmpty()) {
            reloading = false;
            return;
        }
        // Only a successful cooldown claim lets the load proceed, and the claim itself records the
        // new timestamp.
        if (!claimFeedLoadSlot(coding, type)) {
            Log.d("FeedAdHelper", "信息流加载冷却中，跳过 coding=" + coding + " type=" + type);
            reloading = false;
            return;
        }
        // The view reloads with the ad id and type before it is asked to show.
        feedView.reLoadFeedAd(adId, type);
        feedView.showFeedAd();
    }

    // ====================== 公开 API ======================

    public void reload() {
        // reload does nothing until attach has supplied a container.
        if (container == null) return;
        // After destroy the view is recreated and subscribed, but this call returns without
        // loading, so a further reload is needed.
        if (feedView == null) {
            attach(container);
            return;
        }
        // A stale guard is dropped after 30 s: a reload started at 0 ms blocks calls until 30000
        // ms, and one at 31000 ms proceeds.
        if (reloading) {
            // 超时 30s，避免 onError/onFeedAdLoad 都没来时 reloading 永远卡死
            if (System.currentTimeMillis() - reloadStartMs < 30000) return;
            reloading = false;
        }
        // Checked before setting the guard so a refused reload leaves reloading false.
        String advertisStatus = PrefsStore.getString("advertisStatus", "-1");
        if (!"1".equals(advertisStatus)) return;
        if (!AdControl.isSwitchOn(coding)) return;
        // Set before load(), which clears it through the event handlers, the ad-control stop or
        // doLoad's exits.
        reloading = true;
        reloadStartMs = System.currentTimeMillis();
        load();
    }

    /**
     * No-op when no view exists.
     */
    public void show() {
        if (feedView != null) {
            feedView.showFeedAd();
        }
    }

    // ====================== 上报 ======================

    private void reportFeedAd(JSONObject ev) {
        // 先申请 sign，再上报广告记录与 ecpm
        JSONObject p = new JSONObject();
        // Feed reports send is_pool 1, unlike the preload requests.
        JsonBuilder.putIntAndString(1, p, "is_pool", "ad_type", "信息流广告");
        p.put("coding", coding);

        AdTracker2.sendSignRequest(p, new ResultCallback() {
            @Override public void onSuccess(int code, Object obj) {
                String sign = String.valueOf(obj);
                if (TextUtils.isEmpty(sign) || "null".equals(sign)) return;

                // The eCPM is read from the "Ecpm" key; missing or empty becomes "0", which then
                // fails isValidEcpm and skips both reports.
                String ecpmStr = ev.getString("Ecpm");
                if (ecpmStr == null || ecpmStr.isEmpty()) ecpmStr = "0";
                String adPlatform = ev.getString("sdkName");
                String advertisId = ev.getString("slotId");

                // Both reports need a slot id and a positive eCPM, otherwise nothing is sent.
                if (TextUtils.isEmpty(advertisId) || !isValidEcpm(ecpmStr)) {
                    Log.w("FeedAdHelper", "跳过广告上报：slot_id/ecpm 无效 type=" + type + " slot=" + advertisId + " ecpm=" + ecpmStr);
                    return;
                }
                // One second-based timestamp is shared by both reports.
                long nowSec = System.currentTimeMillis() / 1000L;

                JSONObject record = JsonBuilder.of("ad_type", "信息流广告");
                record.put("ad_platform", adPlatform == null ? "" : adPlatform);
                record.put("slot_id", advertisId);
                record.put("sign", sign);
                record.put("start_time", nowSec);
                record.put("ecpm", ecpmStr);
                record.put("position_coding", coding);
                AdTracker2.reportAdRecord(record);

                // The update payload mirrors AdReporter.updateAdEcpm but sends the eCPM encrypted
                // with this sign, while the record above sent it unencrypted.
                JSONObject upd = new JSONObject();
                upd.put("ecpm", AppLogUtils.aesEncrypt(ecpmStr, sign));
                upd.put("ad_type", "信息流广告");
                upd.put("ad_platform", adPlatform == null ? "" : adPlatform);
                upd.put("slot_id", advertisId);
                upd.put("device_id", AppLogUtils.getDeviceId(activity));
                upd.put("sign", sign);
                upd.put("start_time", nowSec);
                // The report is made at show time, so end time, click, transmit and skip fields
                // are sent empty or 0.
                upd.put("end_time", "");
                upd.put("is_click", 0);
                upd.put("is_transmit", 0);
                upd.put("is_skip_ad", 0);
                upd.put("errorCode", "");
                upd.put("errorMsg", "");
                upd.put("dev_token", PrefsStore.getString("vlocToken", ""));
                upd.put("app_version", AppLogUtils.getAppVersionName(
                        activity));
                upd.put("device_platform", "android");
                upd.put("device_type", Build.MODEL);
                upd.put("device_brand", Build.BRAND);
                upd.put("os_version", Build.VERSION.RELEASE);
                AdTracker2.reportEcpmUpdate(upd, null);
            }
            // Errors are ignored; reportedFeedInstanceId was already set before the request, so a
            // failed sign is not retried for that instance.
            @Override public void onError(int code, String msg) {}

            @Override public void onError(int code, String msg, Object data) {
                onError(code, msg);
            }
        });
    }

    // ====================== 信息流冷却 ======================

    /**
     * 判断是否允许加载信息流广告。
     * 使用本地时钟冷却（间隔取本地缓存的配置，缺省为默认值）。
     * key = coding + "_" + type。
     */
    private static boolean claimFeedLoadSlot(int coding, String type) {
        synchronized (FEED_LOAD_LOCK) {
            // The interval is in seconds and is multiplied by 1000 below to compare with the
            // millisecond clock.
            int intervalSec = feedAdIntervalSeconds();
            long now = System.currentTimeMillis();
            String key = KEY_FEED_LAST_LOAD_MS_PREFIX + coding + "_" + type;
            long last = PrefsStore.getLong(key, 0L);
            // A stored value of 0 or less means no load yet. With a 3 s interval and last = 10000,
            // now = 12000 is refused (2000 < 3000), while now = 13000 passes and stores 13000.
            if (last <= 0 || now - last >= intervalSec * 1000L) {
                PrefsStore.putLong(key, now);
                return true;
            }
            return false;
        }
    }

    /**
     * 信息流独立间隔秒数：
     * 优先取 appChannelData 的 dateadnumber.feed.ad_duration，否则取 adInterval.index，默认 3s，最多 10s。
     */
    private static int feedAdIntervalSeconds() {
        JSONObject channelData = PrefsStore.getJson("appChannelData");
        // Default of 3 s, used when no positive configured value is found.
        int raw = 3;
        if (channelData != null) {
            JSONObject numberObj = channelData.getJSONObject("dateadnumber");
            JSONObject feedObj = numberObj == null ? null : numberObj.getJSONObject("feed");
            // dateadnumber.feed.ad_duration wins when positive; adInterval.index is read only when
            // channel data exists and the duration is absent or not positive.
            if (feedObj != null && feedObj.getIntValue("ad_duration") > 0) {
                raw = feedObj.getIntValue("ad_duration");
            } else {
                JSONObject intervalObj = PrefsStore.getJson("adInterval");
                if (intervalObj != null && intervalObj.getIntValue("index") > 0) {
                    raw = intervalObj.getIntValue("index");
                }
            }
        }
        // Capped at 10: an ad_duration of 25 gives 10, and the result stays at least 1 since only
        // positive values replace the default.
        return Math.min(10, raw);
    }

    /** eCPM 字段可能为 "null"/"-1"/空串，一律判无效。 */
    private static boolean isValidEcpm(String s) {
        // "null" and "" throw and return false, "-1" and "0" parse but fail the check, and "0.5"
        // passes.
        try { return Double.parseDouble(s) > 0; } catch (NumberFormatException e) { return false; }
    }

    private void hideContainerIfNoRenderedAd() {
        // Used on render failure or error so an ad that is already shown stays visible.
        if (!renderedAdVisible && container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
