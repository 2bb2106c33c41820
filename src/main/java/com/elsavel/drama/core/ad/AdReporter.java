/*
 * Builds request payloads for reward claims, ad records and eCPM updates, turning null strings
 * into "" and booleans into 1 or 0 before handing them to ApiClient or AdTracker2.
 * claimCoinByTransId and updateAdEcpm send the eCPM AES-encrypted with the sign as key, while
 * reportAdrecord sends it as plain text. updateAdEcpm also attaches device fields looked up
 * through volc from android.os.Build and a stored token. No state is kept between calls.
 */
package com.elsavel.drama.core.ad;

import api.request.ApiClient;
import api.request.ResultCallback;

import app.display.AppLogUtils;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.util3.PrefsStore;

import tracker.AdTracker2;

/**
 * 奖励领取与广告上报封装。
 */
public final class AdReporter {
    /**
     * Static-only helper; the private constructor prevents instances.
     */
    private AdReporter() {}

    /**
     * 奖励领取:调 getCoinByTransID。
     */
    public static void claimCoinByTransId(
            String transId, String adType, String adPlatform, String advertisId,
            String sign, String deviceId,
            long startTime, long endTime,
            boolean isClick, boolean isTransmit, boolean isAward, boolean isSkipAd,
            String errorCode, String errorMsg,
            String ecpm, ResultCallback callback) {

        JSONObject params = new JSONObject();
        // Every string field is normalized so the key is always sent, with "" in place of null.
        params.put("trans_id", nullToEmpty(transId));
        params.put("ad_type", nullToEmpty(adType));
        params.put("ad_platform", nullToEmpty(adPlatform));
        params.put("slot_id", nullToEmpty(advertisId));
        params.put("device_id", nullToEmpty(deviceId));
        params.put("sign", nullToEmpty(sign));
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        // Flags are sent as 1 or 0 rather than booleans.
        params.put("is_click", isClick ? 1 : 0);
        params.put("is_transmit", isTransmit ? 1 : 0);
        params.put("is_award", isAward ? 1 : 0);
        params.put("is_skip_ad", isSkipAd ? 1 : 0);
        params.put("errorCode", errorCode == null ? "" : errorCode);
        params.put("errorMsg", errorMsg == null ? "" : errorMsg);
        // ecpm 加密(key=sign)
        params.put("ecpm", encryptEcpm(ecpm, sign));

        // The claim goes through ApiClient's signature-checked send to
        // "advertising"/"getCoinByTransID"; the result reaches the caller's callback.
        ApiClient.sendAfterSignatureCheck("advertising", "getCoinByTransID",
                params, false, callback);
    }

    private static String encryptEcpm(String ecpm, String sign) {
        // Nulls are replaced so aesEncrypt always gets two strings: a null ecpm becomes "0" and a
        // null sign becomes "". A blank ecpm such as " " is kept as is here, unlike in
        // safeEcpmStr.
        String raw = ecpm == null ? "0" : ecpm;
        String key = sign == null ? "" : sign;
        return AppLogUtils.aesEncrypt(raw, key);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * 上报广告记录。
     */
    public static void reportAdrecord(
            String adType, String adPlatform, String advertisId, String sign,
            long startTime, String ecpm, int positionCoding) {

        JSONObject params = new JSONObject();
        params.put("ad_type", nullToEmpty(adType));
        params.put("ad_platform", nullToEmpty(adPlatform));
        params.put("slot_id", nullToEmpty(advertisId));
        params.put("sign", nullToEmpty(sign));
        params.put("start_time", startTime);
        // Here the ecpm is sent unencrypted, with null mapped to "0"; this is the only payload
        // carrying position_coding.
        params.put("ecpm", ecpm == null ? "0" : ecpm);
        params.put("position_coding", positionCoding);
        AdTracker2.reportAdRecord(params);
    }

    /**
     * 安全地把可能为 null 的 ecpm 转成字符串(null/空白串 → "0")。
     */
    public static String safeEcpmStr(Object ecpm) {
        // Examples: null gives "0", "  12.5 " gives "12.5", "   " gives "0", and a Double 3.0
        // gives "3.0".
        if (ecpm == null) return "0";
        String s = String.valueOf(ecpm).trim();
        if (s.isEmpty()) return "0";
        return s;
    }

    /**
     * 上报 ecpm 更新事件。
     */
    public static void updateAdEcpm(
            String adType, String adPlatform, String advertisId, String sign, String deviceId, String appVersion,
            long startTime, long endTime,
            boolean isClick, boolean isTransmit, boolean isSkipAd,
            String errorCode, String errorMsg, String ecpm, ResultCallback callback) {
        JSONObject params = new JSONObject();
        // Same encryption as the claim payload, keyed by this call's sign.
        params.put("ecpm", encryptEcpm(ecpm, sign));
        params.put("ad_type", nullToEmpty(adType));
        params.put("ad_platform", nullToEmpty(adPlatform));
        params.put("slot_id", nullToEmpty(advertisId));
        params.put("device_id", nullToEmpty(deviceId));
        params.put("sign", nullToEmpty(sign));
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        params.put("is_click", isClick ? 1 : 0);
        params.put("is_transmit", isTransmit ? 1 : 0);
        params.put("is_skip_ad", isSkipAd ? 1 : 0);
        params.put("errorCode", errorCode == null ? "" : errorCode);
        params.put("errorMsg", errorMsg == null ? "" : errorMsg);
        // Device fields come from volc, and app_version comes from the caller with null mapped to
        // "".
        params.put("dev_token", volc("dev_token"));
        params.put("app_version", appVersion == null ? "" : appVersion);
        params.put("device_platform", volc("device_platform"));
        params.put("device_type", volc("device_type"));
        params.put("device_brand", volc("device_brand"));
        params.put("os_version", volc("os_version"));
        AdTracker2.reportEcpmUpdate(params, callback);
    }

    private static String volc(String key) {
        // A null or empty key gives "", as does any key not listed below.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        switch (key) {
            case "device_platform":
                return "android";
            case "dev_token":
                // The device token is read from the stored "vlocToken" value, "" when it is
                // absent.
                return PrefsStore.getString("vlocToken", "");
            case "device_type":
                return Build.MODEL;
            case "device_brand":
                return Build.BRAND;
            case "os_version":
                return Build.VERSION.RELEASE;
            default:
                return "";
        }
    }
}
