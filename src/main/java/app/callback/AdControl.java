/*
 * Answers ad-slot questions from the position array cached in preferences, scanning it by coding
 * on every call. On a cache miss, loadAdControl registers the callback in requestMap, and only the
 * first caller for a code sends the backend request. When the reply arrives, the fetched items are
 * appended to the cache and every waiting callback gets the same result. take removes the waiting
 * list under the same lock, so a later miss starts a new request. The class also decides whether
 * the AI-drama badge is shown.
 */
package app.callback;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.request.ApiClient;
import api.request.ResultCallback;
import app.util3.PrefsStore;

/**
 * 广告位控制：读取启动时缓存的广告位表（prefs "adposition"，每项 coding/ad_id/is_switch），
 * 提供开关、广告 id 与"是否拦截本次广告"的查询，以及 AI 剧角标的显示。
 */
public abstract class AdControl {
    /** 正在向后台补拉的广告位：coding -> 等待结果的回调。 */
    public static final HashMap<String, List<ResultCallback>> requestMap = new HashMap<>();

    /** 缓存中 coding 对应的广告位，没有时为 null。 */
    public static JSONObject findPosition(int coding) {
        JSONArray positions = PrefsStore.getJsonArray("adposition");
        if (positions == null) return null;
        // The first matching item wins, so duplicates appended later by loadAdControl are never
        // read.
        for (int i = 0; i < positions.size(); i++) {
            JSONObject item = positions.getJSONObject(i);
            if (item != null && item.getIntValue("coding") == coding) return item;
        }
        return null;
    }

    /** 广告位开关：is_switch == 1 为开启，未配置视为关闭。 */
    public static boolean isSwitchOn(int coding) {
        JSONObject position = findPosition(coding);
        // A missing slot, or an is_switch of 0 or 2, both give false.
        return position != null && position.getIntValue("is_switch") == 1;
    }

    public static boolean isEnabled(int coding) {
        return isSwitchOn(coding);
    }

    /** 广告位的广告 id，未配置时为空串。 */
    public static String getAdId(int coding) {
        JSONObject position = findPosition(coding);
        if (position == null) return "";
        String adId = position.getString("ad_id");
        return adId == null ? "" : adId;
    }

    public static String getSlotId(int coding) {
        return getAdId(coding);
    }

    /**
     * 查询广告控制位 code：结果 Boolean.TRUE 表示本次不展示广告（控制位已关闭），
     * FALSE 表示继续加载。缓存里没有该位时向后台补拉一次（advertisingguration adposition），
     * 同一 code 的并发请求合并。
     */
    public static void loadAdControl(final String code, ResultCallback callback) {
        final int coding;
        try {
            // Text such as "a1" fails here with code -1, and no request is sent. Waiting lists are
            // keyed by the text, so "07" and "7" both mean coding 7 but are merged separately.
            coding = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            if (callback != null) callback.onError(-1, "广告位编码错误");
            return;
        }
        JSONObject position = findPosition(coding);
        if (position != null) {
            // A cached slot answers at once, with code 1.
            if (callback != null) callback.onSuccess(1, blocked(position));
            return;
        }
        // Checking and registering under one lock means only the first caller finds no list and
        // goes on to send the request; later callers just join the list. A null callback still
        // creates the list, so the request goes out even with nobody waiting.
        synchronized (requestMap) {
            List<ResultCallback> waiting = requestMap.get(code);
            if (waiting != null) {
                if (callback != null) waiting.add(callback);
                return;
            }
            waiting = new ArrayList<>();
            if (callback != null) waiting.add(callback);
            requestMap.put(code, waiting);
        }
        JSONObject data = new JSONObject();
        JSONArray codes = new JSONArray();
        codes.add(coding);
        data.put("coding", codes);
        // The request body has the form {coding: [n]}, holding just this one code.
        ApiClient.sendAfterSignatureCheck("advertisingguration", "adposition", data, false, new ResultCallback() {
            @Override
            public void onSuccess(int resultCode, Object obj) {
                JSONObject found = null;
                if (obj instanceof JSONArray) {
                    JSONArray fetched = (JSONArray) obj;
                    JSONArray stored = PrefsStore.getJsonArray("adposition");
                    // Fetched items are appended without removing older entries for the same
                    // coding.
                    if (stored == null) stored = new JSONArray();
                    for (int i = 0; i < fetched.size(); i++) {
                        JSONObject item = fetched.getJSONObject(i);
                        if (item == null) continue;
                        stored.add(item);
                        if (item.getIntValue("coding") == coding) found = item;
                    }
                    PrefsStore.putJsonArray("adposition", stored);
                }
                // A reply that is not an array, or that lacks the requested coding, answers FALSE,
                // meaning the ad goes ahead.
                Boolean result = found == null ? Boolean.FALSE : blocked(found);
                // take removes the map entry before any callback runs, so a callback that asks
                // again for this code starts fresh instead of joining the finished list.
                for (ResultCallback waiting : take(code)) waiting.onSuccess(resultCode, result);
            }

            @Override
            public void onError(int errorCode, String msg) {
                Log.e("#### 广告位", "广告控制位 " + code + " 拉取失败：" + msg);
                // Nothing is cached on failure, so the next call for this code sends a new
                // request.
                for (ResultCallback waiting : take(code)) waiting.onError(errorCode, msg);
            }
        });
    }

    public static void request(String code, ResultCallback callback) {
        loadAdControl(code, callback);
    }

    private static List<ResultCallback> take(String code) {
        synchronized (requestMap) {
            List<ResultCallback> waiting = requestMap.remove(code);
            // An absent entry yields an empty list, so callers loop over it without a null check.
            return waiting == null ? new ArrayList<ResultCallback>() : waiting;
        }
    }

    private static Boolean blocked(JSONObject position) {
        // Inverts the switch: is_switch 1 gives FALSE (show the ad), and any other value gives
        // TRUE (block it).
        return position.getIntValue("is_switch") == 1 ? Boolean.FALSE : Boolean.TRUE;
    }

    /** 剧目是否 AI 剧：is_ai 不等于 notAiValue（调用方传 0）。 */
    public static boolean isAi(int notAiValue, JSONObject item) {
        // With notAiValue 0, is_ai 1 counts as AI, and a missing is_ai reads as 0 and counts as
        // not AI. A null item is never AI.
        return item != null && item.getIntValue("is_ai") != notAiValue;
    }

    public static boolean containsAi(int notAiValue, JSONObject item) {
        return isAi(notAiValue, item);
    }

    /** AI 剧显示角标，否则隐藏。 */
    public static void showIfAi(ImageView badge, JSONObject item) {
        if (badge == null) return;
        badge.setVisibility(isAi(0, item) ? View.VISIBLE : View.GONE);
    }
}
