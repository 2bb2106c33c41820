/*
 * Part of the stand-in for the DJX drama SDK: the catalogue (dramas with their episodes) read from the app backend's
 * controller "djx" (api "dramaList", "categories") through the app's own ApiClient, plus the SDK-side user state
 * (unlocked episodes, likes, favors, global speed) kept in the app's private preferences.
 */
package com.bytedance.sdk.djx.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import api.request.ApiClient;
import api.request.ResultCallback;

public final class DJXCatalog {

    public interface Result<T> {
        void done(T value, DJXError error);
    }

    /** one playable episode of a drama */
    public static final class Episode {
        public final int index;
        public final String url;
        public final long durationMs;
        public final String cover;

        Episode(int index, String url, long durationMs, String cover) {
            this.index = index;
            this.url = url;
            this.durationMs = durationMs;
            this.cover = cover;
        }
    }

    private static final Map<Long, JSONObject> CACHE = new ConcurrentHashMap<>();
    private static SharedPreferences sPrefs;
    private static float sGlobalSpeed = 1.0f;
    private static String sUserId;

    private DJXCatalog() {
    }

    public static void init(Context context) {
        sPrefs = context.getSharedPreferences("djx_sdk_state", Context.MODE_PRIVATE);
        sGlobalSpeed = sPrefs.getFloat("global_speed", 1.0f);
        sUserId = sPrefs.getString("ouid", null);
    }

    // ---------------------------------------------------------------- backend

    /** dramas of the catalogue matching params (page, size, ids, category, keyword); answers on the main thread */
    public static void query(JSONObject params, Result<List<JSONObject>> result) {
        ApiClient.sendAfterSignatureCheck("djx", "dramaList", params, false, new ResultCallback() {
            @Override
            public void onError(int code, String msg) {
                result.done(null, new DJXError(code, msg == null ? "request failed" : msg));
            }

            @Override
            public void onSuccess(int code, Object data) {
                JSONArray array = toArray(data);
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject drama = array.getJSONObject(i);
                    if (drama == null) continue;
                    CACHE.put(drama.getLongValue("id"), drama);
                    list.add(drama);
                }
                result.done(list, null);
            }
        });
    }

    public static void categories(Result<List<String>> result) {
        ApiClient.sendAfterSignatureCheck("djx", "categories", new JSONObject(), false, new ResultCallback() {
            @Override
            public void onError(int code, String msg) {
                result.done(null, new DJXError(code, msg == null ? "request failed" : msg));
            }

            @Override
            public void onSuccess(int code, Object data) {
                JSONArray array = toArray(data);
                List<String> names = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    String name = array.getString(i);
                    if (!TextUtils.isEmpty(name)) names.add(name);
                }
                result.done(names, null);
            }
        });
    }

    /** one drama, from the cache when it was already read */
    public static void drama(long id, Result<JSONObject> result) {
        JSONObject cached = CACHE.get(id);
        if (cached != null) {
            result.done(cached, null);
            return;
        }
        JSONObject params = new JSONObject();
        JSONArray ids = new JSONArray();
        ids.add(id);
        params.put("ids", ids);
        query(params, (list, error) -> {
            if (list == null) {
                result.done(null, error);
            } else if (list.isEmpty()) {
                result.done(null, new DJXError(404, "drama " + id + " not found"));
            } else {
                result.done(list.get(0), null);
            }
        });
    }

    private static JSONArray toArray(Object data) {
        if (data instanceof JSONArray) return (JSONArray) data;
        if (data instanceof JSONObject) {
            JSONObject obj = (JSONObject) data;
            JSONArray list = obj.getJSONArray("list");
            if (list == null) list = obj.getJSONArray("data");
            if (list != null) return list;
        }
        if (data instanceof String && ((String) data).trim().startsWith("[")) {
            return JSON.parseArray((String) data);
        }
        return new JSONArray();
    }

    // ---------------------------------------------------------------- models

    /** the SDK's drama object of a catalogue row, with this user's favor state */
    public static DJXDrama toDrama(JSONObject row) {
        DJXDrama drama = new DJXDrama();
        drama.id = row.getLongValue("id");
        drama.title = row.getString("title");
        drama.coverImage = row.getString("coverImage");
        drama.desc = row.getString("desc");
        drama.type = row.getString("type");
        drama.status = row.getIntValue("status");
        JSONArray episodes = row.getJSONArray("episodes");
        drama.total = row.getIntValue("total") > 0 ? row.getIntValue("total") : (episodes == null ? 0 : episodes.size());
        drama.index = Math.max(1, row.getIntValue("index"));
        drama.freeSet = row.getIntValue("freeSet");
        drama.lockSet = row.getIntValue("lockSet");
        drama.icpNumber = row.getString("icpNumber");
        drama.scriptName = row.getString("scriptName");
        drama.scriptAuthor = row.getString("scriptAuthor");
        drama.isFavor = isFavor(drama.id);
        return drama;
    }

    public static List<DJXDrama> toDramas(List<JSONObject> rows) {
        List<DJXDrama> list = new ArrayList<>();
        if (rows != null) {
            for (JSONObject row : rows) list.add(toDrama(row));
        }
        return list;
    }

    /** episodes in index order */
    public static List<Episode> episodes(JSONObject row) {
        List<Episode> list = new ArrayList<>();
        JSONArray array = row == null ? null : row.getJSONArray("episodes");
        if (array == null) return list;
        for (int i = 0; i < array.size(); i++) {
            JSONObject e = array.getJSONObject(i);
            int index = e.getIntValue("index") > 0 ? e.getIntValue("index") : i + 1;
            list.add(new Episode(index, e.getString("url"), e.getLongValue("duration"), e.getString("cover")));
        }
        list.sort((a, b) -> Integer.compare(a.index, b.index));
        return list;
    }

    // ---------------------------------------------------------------- user state

    public static boolean isLocked(long dramaId, int index, int freeSet) {
        return index > freeSet && !unlocked(dramaId).contains(index);
    }

    public static TreeSet<Integer> unlocked(long dramaId) {
        TreeSet<Integer> set = new TreeSet<>();
        String saved = sPrefs == null ? null : sPrefs.getString("unlock_" + dramaId, null);
        if (!TextUtils.isEmpty(saved)) {
            for (String part : saved.split(",")) {
                try {
                    set.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return set;
    }

    /** unlocks count episodes from index on; returns the last one unlocked */
    public static int unlock(long dramaId, int fromIndex, int count, int total) {
        TreeSet<Integer> set = unlocked(dramaId);
        int last = fromIndex;
        for (int i = 0; i < Math.max(1, count); i++) {
            int idx = fromIndex + i;
            if (total > 0 && idx > total) break;
            set.add(idx);
            last = idx;
        }
        StringBuilder sb = new StringBuilder();
        for (Integer i : set) {
            if (sb.length() > 0) sb.append(',');
            sb.append(i);
        }
        if (sPrefs != null) sPrefs.edit().putString("unlock_" + dramaId, sb.toString()).apply();
        return last;
    }

    public static boolean isFavor(long dramaId) {
        return sPrefs != null && sPrefs.getBoolean("favor_" + dramaId, false);
    }

    public static void setFavor(long dramaId, boolean favor) {
        if (sPrefs != null) sPrefs.edit().putBoolean("favor_" + dramaId, favor).apply();
    }

    public static boolean isLiked(long dramaId, int index) {
        return sPrefs != null && sPrefs.getBoolean("like_" + dramaId + "_" + index, false);
    }

    public static void setLiked(long dramaId, int index, boolean like) {
        if (sPrefs != null) sPrefs.edit().putBoolean("like_" + dramaId + "_" + index, like).apply();
    }

    public static float globalSpeed() {
        return sGlobalSpeed;
    }

    public static void setGlobalSpeed(float speed) {
        sGlobalSpeed = speed > 0 ? speed : 1.0f;
        if (sPrefs != null) sPrefs.edit().putFloat("global_speed", sGlobalSpeed).apply();
    }

    public static String userId() {
        return sUserId;
    }

    public static void setUserId(String ouid) {
        sUserId = ouid;
        if (sPrefs != null) {
            if (ouid == null) sPrefs.edit().remove("ouid").apply();
            else sPrefs.edit().putString("ouid", ouid).apply();
        }
    }
}
