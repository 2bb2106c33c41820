/*
 * Turns ad SDK event JSON into state on a WelfareFragment and, when an ad closes, reports what was
 * gathered to the server. Kind 0 acts only on "reward" events and every other kind only on
 * "fullscreen" events; events of any other ad type are dropped. A load event shows the ad through
 * AdManager, onAdShow records start time, eCPM, platform and slot, progress events set boolean
 * fields, and onAdClose stamps the end time and sends a report. The reply goes to a
 * WelfareDataCallback. All collected values live on the fragment, so they persist between events
 * and are read back at close.
 */
package app.callback3;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.ad.AdReporter;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.ui.frag.WelfareFragment;

import api.request.ApiClient;
import app.display.AppLogUtils;
import app.permission.ToastUtil;
import app.util3.PrefsStore;
import tracker.AdTracker2;

/**
 * A single class serves both ad formats, and the constructor's kind argument picks the branch.
 */
public final class AdEventCallback implements ModuleCallback {
    /**
     * 0 selects reward-video handling; every other value selects fullscreen handling.
     */
    public final int kind;
    public final WelfareFragment fragment;
    /**
     * Passed unchanged to reportAdEvent when an ad is shown.
     */
    public final int index;

    public AdEventCallback(WelfareFragment fragment, int index, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.index = index;
    }

    /**
     * Called once per SDK event; eventData needs adType and eventType strings, and an event with a
     * matching adType but no eventType makes the string switch throw NullPointerException.
     */
    @Override
    public final void invoke(JSONObject eventData) {
        switch (kind) {
            case 0: {
                WelfareFragment welfare = fragment;
                if (!"reward".equals(eventData.getString("adType"))) break;
                String eventType = eventData.getString("eventType");
                // Event names with no case below leave the fragment unchanged.
                switch (eventType) {
                    case "onAdClose": {
                        welfare.adLoading = false;
                        // The result is unused; the call only throws if the fragment is no longer
                        // attached, before the end time and report are touched.
                        welfare.requireContext();
                        AdTracker2.setAdShowing(false);
                        // Whole seconds, the same unit as adStartTime from onAdShow; a show at
                        // 1000 s and a close at 1030 s send start_time 1000 and end_time 1030.
                        welfare.adEndTime = System.currentTimeMillis() / 1000;
                        ++welfare.retryCount;
                        // adShown is set only by onRewardArrived, so a close that never saw a
                        // reward ends the flow with a toast and sends nothing.
                        if (!welfare.adShown) {
                            welfare.finishAdFlow();
                            ToastUtil.show("\u89c2\u770b\u5b8c\u6574\u89c6\u9891\u624d\u80fd\u83b7\u5f97\u91d1\u5e01");
                            break;
                        }
                        JSONObject param2 = new JSONObject();
                        // transId comes from onRewardArrived and ties this report to that reward.
                        param2.put("trans_id", welfare.adRequestId);
                        param2.put("ad_type", "\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a");
                        param2.put("ad_platform", welfare.adPlatform);
                        param2.put("slot_id", welfare.slotId);
                        param2.put("device_id", AppLogUtils.getDeviceId(welfare.requireContext()));
                        param2.put("sign", welfare.adSign);
                        // The eCPM string captured at onAdShow is encrypted with adSign as the
                        // key.
                        param2.put("ecpm", AppLogUtils.aesEncrypt(welfare.ecpm, welfare.adSign));
                        param2.put("start_time", welfare.adStartTime);
                        param2.put("end_time", welfare.adEndTime);
                        // Mapping of fields to keys: is_click carries adClosed (from
                        // onAdVideoBarClick), is_transmit adClicked (onVideoComplete), is_award
                        // adRewarded (onRewardArrived), is_skip_ad adFailed (onSkippedVideo), each
                        // as 1 or 0.
                        param2.put("is_click", (welfare.adClosed ? 1 : 0));
                        param2.put("is_transmit", (welfare.adClicked ? 1 : 0));
                        param2.put("is_award", (welfare.adRewarded ? 1 : 0));
                        param2.put("is_skip_ad", (welfare.adFailed ? 1 : 0));
                        // adSource and adLog hold the errorCode and errorMsg from the
                        // onRewardArrived payload.
                        param2.put("errorCode", welfare.adSource);
                        param2.put("errorMsg", welfare.adLog);
                        // Goes to the advertising/getCoinByTransID action after ApiClient's
                        // signature check; WelfareDataCallback kind 2 handles the reply.
                        ApiClient.sendAfterSignatureCheck("advertising", "getCoinByTransID", param2, false, new WelfareDataCallback(welfare, 2));
                        break;
                    }
                    case "onVideoComplete": {
                        // Full playback is recorded in adClicked, which is later sent as
                        // is_transmit.
                        welfare.adClicked = true;
                        break;
                    }
                    case "onSkippedVideo": {
                        welfare.adFailed = true;
                        break;
                    }
                    case "onError": {
                        // A load or play failure clears the loading and showing state, shows a
                        // toast and ends the flow without reporting to the server.
                        welfare.adLoading = false;
                        welfare.requireContext();
                        AdTracker2.setAdShowing(false);
                        ToastUtil.show("\u5e7f\u544a\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
                        welfare.finishAdFlow();
                        break;
                    }
                    case "onAdVideoBarClick": {
                        // A bar click is recorded in adClosed, which is later sent as is_click.
                        welfare.adClosed = true;
                        break;
                    }
                    case "onRewardVideoAdLoad": {
                        // The ad is shown as soon as it finishes loading, with adLoading set until
                        // close or error clears it.
                        welfare.adLoading = true;
                        AdManager.getInstance().showRewardVideoAd();
                        break;
                    }
                    case "onAdShow": {
                        welfare.adStartTime = System.currentTimeMillis() / 1000;
                        // Ecpm is read as a plain Object, since its JSON type is not fixed, and
                        // converted by AdReporter.safeEcpmStr before storing.
                        Object rawEcpm = eventData.get("Ecpm");
                        welfare.ecpm = AdReporter.safeEcpmStr(rawEcpm);
                        welfare.adPlatform = eventData.getString("sdkName");
                        welfare.slotId = eventData.getString("slotId");
                        welfare.reportAdEvent(index, "\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a");
                        break;
                    }
                    case "onRewardArrived": {
                        welfare.adRequestId = eventData.getString("transId");
                        // getBooleanValue gives false when isRewardValid is absent, so such a
                        // reward reports is_award 0.
                        welfare.adRewarded = eventData.getBooleanValue("isRewardValid");
                        welfare.adSource = eventData.getString("errorCode");
                        welfare.adLog = eventData.getString("errorMsg");
                        // This is what lets the next onAdClose send the coin request.
                        welfare.adShown = true;
                        break;
                    }
                }
                break;
            }
            default: {
                WelfareFragment welfare = fragment;
                // The fullscreen branch keeps the same fields and event handling as the reward
                // branch, apart from the close.
                if (!"fullscreen".equals(eventData.getString("adType"))) break;
                String eventType = eventData.getString("eventType");
                switch (eventType) {
                    case "onFullScreenVideoAdLoad": {
                        welfare.adLoading = true;
                        AdManager.getInstance().showFullScreenAd();
                        break;
                    }
                    case "onAdVideoBarClick": {
                        welfare.adClosed = true;
                        break;
                    }
                    case "onVideoComplete": {
                        welfare.adClicked = true;
                        break;
                    }
                    case "onSkippedVideo": {
                        welfare.adFailed = true;
                        break;
                    }
                    case "onError": {
                        welfare.adLoading = false;
                        welfare.requireContext();
                        AdTracker2.setAdShowing(false);
                        ToastUtil.show("\u5e7f\u544a\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
                        welfare.finishAdFlow();
                        break;
                    }
                    // Unlike the reward close, this one always reports, with no adShown check, and
                    // adds device and app details.
                    case "onAdClose": {
                        welfare.adLoading = false;
                        welfare.requireContext();
                        AdTracker2.setAdShowing(false);
                        welfare.adEndTime = System.currentTimeMillis() / 1000;
                        ++welfare.retryCount;
                        // The map starts with ad_type; no trans_id is sent for fullscreen ads.
                        JSONObject param = json.JsonBuilder.of("ad_type", "\u63d2\u5168\u5c4f\u5e7f\u544a");
                        param.put("ecpm", AppLogUtils.aesEncrypt(welfare.ecpm, welfare.adSign));
                        param.put("ad_platform", welfare.adPlatform);
                        param.put("slot_id", welfare.slotId);
                        param.put("device_id", AppLogUtils.getDeviceId(welfare.requireContext()));
                        param.put("sign", welfare.adSign);
                        param.put("start_time", welfare.adStartTime);
                        param.put("end_time", welfare.adEndTime);
                        param.put("is_click", (welfare.adClosed ? 1 : 0));
                        param.put("is_transmit", (welfare.adClicked ? 1 : 0));
                        param.put("is_award", (welfare.adRewarded ? 1 : 0));
                        param.put("is_skip_ad", (welfare.adFailed ? 1 : 0));
                        param.put("errorCode", welfare.adSource);
                        param.put("errorMsg", welfare.adLog);
                        // The token comes from the vlocToken preference, or an empty string when
                        // unset.
                        param.put("dev_token", PrefsStore.getString("vlocToken", ""));
                        param.put("app_version", AppLogUtils.getAppVersionName(welfare.requireContext()));
                        param.put("device_platform", "android");
                        // Model, brand and OS release come from android.os.Build.
                        param.put("device_type", Build.MODEL);
                        param.put("device_brand", Build.BRAND);
                        param.put("os_version", Build.VERSION.RELEASE);
                        // Sent through AdTracker2.reportEcpmUpdate; WelfareDataCallback kind 0
                        // handles the reply.
                        AdTracker2.reportEcpmUpdate(param, new WelfareDataCallback(welfare, 0));
                        break;
                    }
                    case "onAdShow": {
                        welfare.adStartTime = System.currentTimeMillis() / 1000;
                        Object rawEcpm = eventData.get("Ecpm");
                        welfare.ecpm = AdReporter.safeEcpmStr(rawEcpm);
                        welfare.adPlatform = eventData.getString("sdkName");
                        welfare.slotId = eventData.getString("slotId");
                        welfare.reportAdEvent(index, "\u63d2\u5168\u5c4f\u5e7f\u544a");
                        break;
                    }
                }
                break;
            }
        }
    }
}
