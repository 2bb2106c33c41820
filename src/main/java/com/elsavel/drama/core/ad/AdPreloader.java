/*
 * Preloads reward-video and full-screen ads so they are ready before display. initPreLoadAd runs
 * only with a non-null context and when DeviceChannelUtils reports a bound user, then walks a
 * fixed list of position codings. For each coding, the preload method first returns if AdManager
 * already holds an ad for it. Otherwise it asks AdTracker2 for a sign, and only when a usable sign
 * comes back does it resolve the ad id through AdControl and pass the id and sign to AdManager.
 * Sign-request errors are ignored and leave no state in this class.
 */
package com.elsavel.drama.core.ad;

import app.callback.AdControl;

import app.display.AppLogUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.modules.ad.AdManager;

import app.device.DeviceChannelUtils;

import config.AppConstants;

import app.util3.PrefsStore;

import json.JsonBuilder;

import tracker.AdTracker2;

import api.request.ResultCallback;

/**
 * 广告预加载工具（激励视频 + 插全屏）。
 * 调用 initPreLoadAd() 预热所有广告位。
 */
public final class AdPreloader {
    /**
     * Static-only helper; the private constructor prevents instances.
     */
    private AdPreloader() {}

    // ========================= 对外入口 =========================

    /**
     * 预加载所有广告位（激励 + 插全屏）。
     */
    public static void initPreLoadAd(Context context) {
        if (context == null) return;
        if (!DeviceChannelUtils.isUserBound()) return;

        // Only this first reward slot passes isPool true, so its sign request carries is_pool -1
        // while every other slot here sends 0.
        preLoadRewardVideoAd(context, "激励视频广告", 101, true);
        preLoadRewardVideoAd(context, "激励视频广告", 102, false);
        preLoadRewardVideoAd(context, "激励视频广告", 103, false);
        preLoadRewardVideoAd(context, "激励视频广告", 104, false);

        preLoadFullScreenAd(context, "插全屏广告", 106);
        preLoadFullScreenAd(context, "插全屏广告", 107);
        preLoadFullScreenAd(context, "插全屏广告", 108);

        preLoadRewardVideoAd(context, "激励视频广告", 141, false);

        preLoadFullScreenAd(context, "插全屏广告", 140);
    }

    /**
     * 预加载插全屏。
     */
    public static void preLoadFullScreenAd(Context context, String adType, int positionCoding) {
        // Returns before any request when AdManager already holds a full-screen ad for this
        // coding, so repeated initPreLoadAd calls do not re-request filled slots.
        if (AdManager.getInstance().hasPreloadedFullScreenAd(positionCoding)) return;

        JSONObject params = new JSONObject();
        // Full-screen requests always pass 0 as the is_pool value; only the reward path can pass
        // -1.
        JsonBuilder.putIntAndString(0, params, "is_pool", "ad_type", adType);
        params.put("coding", positionCoding);

        AdTracker2.sendSignRequest(params, new ResultCallback() {
            @Override public void onSuccess(int code, Object obj) {
                // String.valueOf turns a null result into the text "null", which is why the next
                // check rejects that literal as well as an empty string.
                String sign = String.valueOf(obj);
                if (TextUtils.isEmpty(sign) || "null".equals(sign)) {
                    Log.e("#### 预加载", "createAds 未返回 sign，跳过预加载 coding=" + positionCoding);
                    return;
                }
                // The ad id is resolved only after a usable sign arrives, so a failed sign request
                // never reaches AdManager.
                String adId = getFullScreenAdId(positionCoding);
                AdManager.getInstance().preLoadFullScreenVideoAd(adId, sign, positionCoding);
            }
            // Errors are swallowed; the three-argument variant forwards here so both error forms
            // end the same way.
            @Override public void onError(int code, String msg) {}
            @Override public void onError(int code, String msg, Object response) {
                onError(code, msg);
            }
        });
    }

    /**
     * 预加载激励视频（静默，不影响 UI）。
     */
    public static void preLoadRewardVideoAd(Context context, String adType, int positionCoding, boolean isPool) {
        // The context is captured by the callback below to read the device id, so a null context
        // stops the whole preload.
        if (context == null) return;
        if (AdManager.getInstance().hasPreloadedRewardAd(positionCoding)) return;

        JSONObject params = new JSONObject();
        // isPool true sends -1 and false sends 0; for example coding 101 from initPreLoadAd sends
        // -1, and 102 sends 0.
        JsonBuilder.putIntAndString(isPool ? -1 : 0, params, "is_pool", "ad_type", adType);
        params.put("coding", positionCoding);

        AdTracker2.sendSignRequest(params, new ResultCallback() {
            @Override public void onSuccess(int code, Object obj) {
                String sign = String.valueOf(obj);
                if (TextUtils.isEmpty(sign) || "null".equals(sign)) {
                    Log.e("#### 预加载", "createAds 未返回 sign，跳过预加载 coding=" + positionCoding);
                    return;
                }
                // device_id and sign are packed into one JSON object and handed to AdManager as a
                // serialized string.
                JSONObject extra = new JSONObject();
                extra.put("device_id", AppLogUtils.getDeviceId(context));
                extra.put("sign", sign);
                String adId = getRewardAdId(positionCoding);
                // The user id comes from the stored login info and is "" when none is stored.
                String userId = getUserId();
                AdManager.getInstance().preLoadRewardVideoAd(adId, userId, extra.toJSONString(), positionCoding);
            }
            @Override public void onError(int code, String msg) {}
            @Override public void onError(int code, String msg, Object response) {
                onError(code, msg);
            }
        });
    }

    // ========================= Coding → adId =========================

    /** 广告位 coding → 激励视频 adId（统一映射） */
    private static String rewardAdIdByCoding(int coding) {
        // Every branch, including the fallback, returns AdControl.getAdId for the same coding it
        // received, so 102 gives getAdId(102) and an unlisted 999 gives getAdId(999).
        if (coding == 101) {
            String value = AppConstants.value;
            return AdControl.getAdId(101);
        }
        if (coding == 102) {
            String value = AppConstants.value;
            return AdControl.getAdId(102);
        }
        if (coding == 103) {
            String value = AppConstants.value;
            return AdControl.getAdId(103);
        }
        if (coding == 104) {
            String value = AppConstants.value;
            return AdControl.getAdId(104);
        }
        if (coding == 141) {
            String value = AppConstants.value;
            return AdControl.getAdId(141);
        }
        String value = AppConstants.value;
        return AdControl.getAdId(coding);
    }

    /** 广告位 coding → 插全屏 adId（统一映射） */
    private static String fullScreenAdIdByCoding(int coding) {
        // As with the reward mapping, each branch and the fallback return
        // AdControl.getAdId(coding) for the coding passed in.
        if (coding == 106) {
            String value = AppConstants.value;
            return AdControl.getAdId(106);
        }
        if (coding == 107) {
            String value = AppConstants.value;
            return AdControl.getAdId(107);
        }
        if (coding == 108) {
            String value = AppConstants.value;
            return AdControl.getAdId(108);
        }
        if (coding == 140) {
            String value = AppConstants.value;
            return AdControl.getAdId(140);
        }
        String value = AppConstants.value;
        return AdControl.getAdId(coding);
    }

    /**
     * Thin wrapper that the preload callback calls to reach the coding mapping.
     */
    private static String getRewardAdId(int coding) {
        return rewardAdIdByCoding(coding);
    }

    private static String getFullScreenAdId(int coding) {
        return fullScreenAdIdByCoding(coding);
    }

    /** 从本地登录态拿 userId，无登录信息时为空串 */
    private static String getUserId() {
        // With no stored userInfo this returns ""; if the object exists but has no user_id,
        // fastjson's getString returns null instead.
        JSONObject userInfo = PrefsStore.getJson("userInfo");
        return userInfo == null ? "" : userInfo.getString("user_id");
    }

}
