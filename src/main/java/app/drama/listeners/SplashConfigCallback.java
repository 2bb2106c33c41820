/*
 * Drives the splash startup chain for SplashActivity, one mode per request. Modes 0 and 1 move on
 * to reportChannel whatever the outcome. Mode 2 stores the returned array under "adposition" and
 * then requests the pno config with a mode 3 callback, also after a failure. Mode 3 saves the
 * config and its oss base on the activity and in PrefsStore, then calls onConfigReady, which also
 * runs on error. Any other mode finishes the splash when the result is Boolean.TRUE and otherwise
 * loads the splash ad.
 */
package app.drama.listeners;

import android.util.Log;

import api.request.ApiClient;
import api.request.ResultCallback;

import app.util.ValueHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.SplashActivity;

import app.util3.PrefsStore;

public final class SplashConfigCallback implements ResultCallback {
    public final int mode;
    public final SplashActivity activity;

    @Override // api.request.ResultCallback
    public final void onError(int i, String str) {
        switch (this.mode) {
            case 0:
                SplashActivity.reportChannel(this.activity);
                return;
            case 1:
                SplashActivity.reportChannel(this.activity);
                return;
            case 2:
                SplashActivity splashActivity = this.activity;
                int i2 = SplashActivity.initialCount;
                // A failed ad position request still requests the config, so startup goes on past
                // this step.
                ApiClient.sendAfterSignatureCheck("pno", "config", new JSONObject(), false, new SplashConfigCallback(splashActivity, 3));
                return;
            case 3:
                SplashActivity.onConfigReady(this.activity);
                return;
            default:
                SplashActivity.loadCsjSplashAd(this.activity);
                return;
        }
    }

    @Override // api.request.ResultCallback
    public final void onSuccess(int i, Object obj) {
        switch (this.mode) {
            case 0:
                SplashActivity.reportChannel(this.activity);
                return;
            case 1:
                SplashActivity.reportChannel(this.activity);
                return;
            case 2:
                if (obj instanceof JSONArray) {
                    JSONArray jSONArray = (JSONArray) obj;
                    // The whole array is stored before the loop; only entries whose coding is 101,
                    // 102, 108, 109 or 120 are logged, and the loop changes nothing stored.
                    PrefsStore.putJsonArray("adposition", jSONArray);
                    for (int i2 = 0; i2 < jSONArray.size(); i2++) {
                        JSONObject jSONObject = jSONArray.getJSONObject(i2);
                        int intValue = jSONObject.getIntValue("coding");
                        if (intValue == 101 || intValue == 102 || intValue == 108 || intValue == 109 || intValue == 120) {
                            Log.e("#### 广告位", ValueHelper.buildIntString(intValue, "coding=", " ad_id=").append(jSONObject.getString("ad_id")).append(" is_switch=").append(jSONObject.getIntValue("is_switch")).append(" desc=").append(jSONObject.getString("position_des")).toString());
                        }
                    }
                }
                SplashActivity splashActivity2 = this.activity;
                int i3 = SplashActivity.initialCount;
                ApiClient.sendAfterSignatureCheck("pno", "config", new JSONObject(), false, new SplashConfigCallback(splashActivity2, 3));
                return;
            case 3:
                SplashActivity splashActivity3 = this.activity;
                // A result that is not an object leaves cdnBase, config and the stored prefs as
                // they were, but onConfigReady still runs.
                if (obj instanceof JSONObject) {
                    JSONObject jSONObject2 = (JSONObject) obj;
                    splashActivity3.cdnBase = jSONObject2.getString("oss");
                    splashActivity3.config = jSONObject2;
                    PrefsStore.putString("oss", splashActivity3.cdnBase);
                    PrefsStore.putJsonObject("appData", splashActivity3.config);
                }
                SplashActivity.onConfigReady(this.activity);
                return;
            default:
                SplashActivity splashActivity4 = this.activity;
                // Boolean.TRUE.equals treats null, false and any result that is not a Boolean
                // alike, so all of them load the ad.
                if (Boolean.TRUE.equals(obj)) {
                    int i4 = SplashActivity.initialCount;
                    splashActivity4.finishSplash();
                    return;
                } else {
                    SplashActivity.loadCsjSplashAd(splashActivity4);
                    return;
                }
        }
    }

    public SplashConfigCallback(SplashActivity splashActivity, int i) {
        this.mode = i;
        this.activity = splashActivity;
    }
}
