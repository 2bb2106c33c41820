/*
 * Handles a module callback's JSON result in one of several ways chosen by an integer kind,
 * casting target and payload to the types that branch expects. Kind 0 turns a location reply into
 * a flat record saved in preferences and then runs the caller's continuation. Kinds 1 to 4, 6 and
 * 7 pair each drama in the reply's "data" array with the page row whose "shortplay_id" equals the
 * drama's "id". They copy page fields across, attach the drama to its row and pass the whole row
 * array to the activity. Kind 5 writes per-episode lock flags into the player's episode list.
 */
package app.callback;

import android.content.Context;
import android.util.Log;

import androidx.media3.common.DeviceInfo;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;

import com.alibaba.fastjson.JSONArray;
import com.elsavel.drama.ui.AdolescentActivity;
import com.elsavel.drama.ui.BrowseActivity;
import com.elsavel.drama.ui.CSJPlotDetailsActivity;
import com.elsavel.drama.ui.ChaseActivity;
import com.elsavel.drama.ui.DramaPlayerActivity;
import com.elsavel.drama.ui.MoreDramaListActivity;
import com.elsavel.drama.ui.ParticularsActivity;

import app.display.AppLogUtils;
import app.permission.DispatchRunnable2;
import app.util3.PrefsStore;

import java.util.ArrayList;
import java.util.List;

// Shared callback: kind selects how target and payload are handled.
public final class ActionCallback implements
        com.elsavel.drama.core.modules.ModuleCallback
        {

    /**
     * Selects the branch in invoke(JSONObject). A kind with no case of its own is ignored.
     */
    public final int kind;
    /**
     * Kind 0 expects a Context here. Every other kind expects the activity whose method receives
     * the result. The branches cast it without checking.
     */
    public final Object target;
    /**
     * Kind 0 expects a DispatchRunnable2 to run after caching. Kind 5 expects a Runnable, which
     * may be null. The list kinds expect the page rows JSONArray, which is changed in place and
     * then handed on.
     */
    public final Object payload;

    /**
     * Nothing here ties kind to the types of target and payload, so a wrong pairing only fails as
     * a ClassCastException when invoke runs.
     */
    public ActionCallback(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void invoke(com.alibaba.fastjson.JSONObject data) {
        // Kind 0 caches the device location. Kinds 1 to 4, 6 and 7 merge a server drama list into
        // the page rows. Kind 5 syncs episode lock state.
        switch (this.kind) {
            case 0: {
                // Both casts run before data is looked at, so a wrong payload fails even when the
                // reply is empty.
                Context ctx = (Context) this.target;
                DispatchRunnable2 r = (DispatchRunnable2) this.payload;

                Log.e("@@@", "本机定位采集回调 data=" + data);

                // The reply counts as a location if either coordinate key is present, even when
                // the other is missing. Every field is then read with getString, so absent reply
                // keys are stored with null values. For example, {"lat":"30.1"} alone yields "lng"
                // null.
                if (data != null && (data.containsKey("lat") || data.containsKey("lng"))) {
                    // Passing true makes fastjson keep an ordered map, so the saved JSON keeps the
                    // order of the puts below.
                    com.alibaba.fastjson.JSONObject loc = new com.alibaba.fastjson.JSONObject(true);
                    // Reply keys in camelCase are stored under snake_case names, for example
                    // countryCode becomes country_code and cityCode becomes city_code.
                    loc.put("lng", data.getString("lng"));
                    loc.put("lat", data.getString("lat"));
                    loc.put("country_code", data.getString("countryCode"));
                    loc.put("country", data.getString("country"));
                    loc.put("province", data.getString("province"));
                    loc.put("city_code", data.getString("cityCode"));
                    loc.put("city", data.getString("city"));
                    loc.put("district", data.getString("district"));
                    loc.put("town", data.getString("town"));
                    loc.put("street", data.getString("street"));
                    loc.put("addr", data.getString("addr"));
                    // The poi and description fields are always written as empty strings, so the
                    // record has these keys but no values for them.
                    loc.put("poi_name", "");
                    loc.put("poi_tag", "");
                    loc.put("locationdescribe", "");
                    // The device id and a fixed "type" of 1 are added on top of the reply's own
                    // fields.
                    loc.put("device_id", AppLogUtils.getDeviceId(ctx));
                    loc.put("type", 1);
                    // Only this branch writes "channelNativeLocation". It replaces the whole
                    // cached record with the new one.
                    PrefsStore.putString("channelNativeLocation", loc.toJSONString());
                    Log.e("@@@", "本机定位采集结果 " + loc.toJSONString());
                } else {
                    // 无有效定位数据时保留原缓存，不覆盖
                    Log.e("@@@", "本机定位采集回调无有效数据，保留原缓存="
                            + PrefsStore.getString("channelNativeLocation", ""));
                }
                // The continuation runs after both outcomes, so the caller goes on whether or not
                // a new location was cached.
                r.run();
                return;
            }
            // Unlike the other list kinds, kind 1 only sets "img" and "DramaObj" on the row and
            // copies no page fields onto the drama.
            case 1: {
                AdolescentActivity activity = (AdolescentActivity) this.target;
                JSONArray rows = (JSONArray) this.payload;
                // If the reply has no "data" array, the rows are shown unchanged.
                JSONArray dramas = data.getJSONArray("data");
                if (dramas != null) {
                    // Matching is a nested linear scan, costing dramas times rows comparisons. The
                    // first row with an equal id wins, so later rows sharing a shortplay_id stay
                    // unmatched. getLongValue yields 0 for a missing key, so a drama with no "id"
                    // matches a row with no "shortplay_id".
                    for (int i = 0; i < dramas.size(); i++) {
                        com.alibaba.fastjson.JSONObject drama = dramas.getJSONObject(i);
                        long dramaId = drama.getLongValue("id");
                        com.alibaba.fastjson.JSONObject row = null;
                        for (int j = 0; j < rows.size(); j++) {
                            com.alibaba.fastjson.JSONObject candidate = rows.getJSONObject(j);
                            if (candidate.getLongValue("shortplay_id") == dramaId) {
                                row = candidate;
                                break;
                            }
                        }
                        // A drama with no matching row is dropped and never reaches the activity.
                        if (row != null) {
                            String cover = drama.getString("coverImage");
                            // The row keeps its own "img" unless the drama supplies a non-empty
                            // coverImage.
                            if (cover != null && !cover.isEmpty()) {
                                row.put("img", cover);
                            }
                            // The row holds a reference to the drama object itself, so later
                            // changes to the drama show through the row.
                            row.put("DramaObj", drama);
                        }
                    }
                }
                // All rows are passed on, including unmatched ones, which carry no "DramaObj".
                activity.appendItems(rows);
                return;
            }
            case 2: {
                BrowseActivity activity = (BrowseActivity) this.target;
                JSONArray rows = (JSONArray) this.payload;
                JSONArray dramas = data.getJSONArray("data");
                if (dramas != null) {
                    for (int i = 0; i < dramas.size(); i++) {
                        com.alibaba.fastjson.JSONObject drama = dramas.getJSONObject(i);
                        long dramaId = drama.getLongValue("id");
                        com.alibaba.fastjson.JSONObject row = null;
                        for (int j = 0; j < rows.size(); j++) {
                            com.alibaba.fastjson.JSONObject candidate = rows.getJSONObject(j);
                            if (candidate.getLongValue("shortplay_id") == dramaId) {
                                row = candidate;
                                break;
                            }
                        }
                        if (row != null) {
                            // Page fields are copied onto the drama under the drama-side names:
                            // icp_name becomes icpName and story becomes desc. A missing is_ai
                            // becomes 0 through getIntValue.
                            drama.put("icpName", row.getString("icp_name"));
                            drama.put("is_ai", row.getIntValue("is_ai"));
                            drama.put("desc", row.getString("story"));
                            Object watermark = row.get("watermark");
                            // The watermark is copied only when its text form is non-empty, and
                            // numbers are stored as text, so 5 becomes "5".
                            if (watermark != null && String.valueOf(watermark).length() > 0) {
                                drama.put("watermark", String.valueOf(watermark));
                            }
                            Object ourId;
                            // vl_id is preferred over id. Only null counts as missing here, so a
                            // vl_id of 0 is still used.
                            if (row.get("vl_id") != null) {
                                ourId = row.get("vl_id");
                            } else {
                                ourId = row.get("id");
                            }
                            // When the row has neither id, ourDramaId is left unset on the drama.
                            if (ourId != null) {
                                drama.put("ourDramaId", ourId);
                            }
                            String cover = drama.getString("coverImage");
                            if (cover != null && !cover.isEmpty()) {
                                row.put("img", cover);
                            }
                            row.put("DramaObj", drama);
                        }
                    }
                }
                activity.showDramaList(rows);
                return;
            }
            // Kind 3 works like kind 2, except that ourDramaId comes from the row's "id" alone.
            case 3: {
                CSJPlotDetailsActivity activity = (CSJPlotDetailsActivity) this.target;
                JSONArray rows = (JSONArray) this.payload;
                JSONArray dramas = data.getJSONArray("data");
                if (dramas != null) {
                    for (int i = 0; i < dramas.size(); i++) {
                        com.alibaba.fastjson.JSONObject drama = dramas.getJSONObject(i);
                        long dramaId = drama.getLongValue("id");
                        com.alibaba.fastjson.JSONObject row = null;
                        for (int j = 0; j < rows.size(); j++) {
                            com.alibaba.fastjson.JSONObject candidate = rows.getJSONObject(j);
                            if (candidate.getLongValue("shortplay_id") == dramaId) {
                                row = candidate;
                                break;
                            }
                        }
                        if (row != null) {
                            drama.put("icpName", row.getString("icp_name"));
                            drama.put("is_ai", row.getIntValue("is_ai"));
                            drama.put("desc", row.getString("story"));
                            Object watermark = row.get("watermark");
                            if (watermark != null && String.valueOf(watermark).length() > 0) {
                                drama.put("watermark", String.valueOf(watermark));
                            }
                            if (row.get("id") != null) {
                                drama.put("ourDramaId", row.get("id"));
                            }
                            String cover = drama.getString("coverImage");
                            if (cover != null && !cover.isEmpty()) {
                                row.put("img", cover);
                            }
                            row.put("DramaObj", drama);
                        }
                    }
                }
                activity.showDramaList(rows);
                return;
            }
            // Kind 4 works like kind 2 but takes ourDramaId through the longer vid fallback chain
            // below.
            case 4: {
                ChaseActivity activity = (ChaseActivity) this.target;
                JSONArray rows = (JSONArray) this.payload;
                JSONArray dramas = data.getJSONArray("data");
                if (dramas != null) {
                    for (int i = 0; i < dramas.size(); i++) {
                        com.alibaba.fastjson.JSONObject drama = dramas.getJSONObject(i);
                        long dramaId = drama.getLongValue("id");
                        com.alibaba.fastjson.JSONObject row = null;
                        for (int j = 0; j < rows.size(); j++) {
                            com.alibaba.fastjson.JSONObject candidate = rows.getJSONObject(j);
                            if (candidate.getLongValue("shortplay_id") == dramaId) {
                                row = candidate;
                                break;
                            }
                        }
                        if (row != null) {
                            drama.put("icpName", row.getString("icp_name"));
                            drama.put("is_ai", row.getIntValue("is_ai"));
                            drama.put("desc", row.getString("story"));
                            // Prefer vid, then vl_id, then id; "0" counts as missing
                            Object ourId = row.get("vid");
                            // String.valueOf treats an Integer 0, a Long 0 and the string "0"
                            // alike. For example, vid 0, vl_id null and id 42 give ourDramaId 42.
                            // The final id is not checked for "0", so if all three are 0,
                            // ourDramaId is 0.
                            if (ourId == null || "0".equals(String.valueOf(ourId))) {
                                ourId = row.get("vl_id");
                            }
                            if (ourId == null || "0".equals(String.valueOf(ourId))) {
                                ourId = row.get("id");
                            }
                            if (ourId != null) {
                                drama.put("ourDramaId", ourId);
                            }
                            // The log line shows every candidate id next to the one chosen, to
                            // trace which fallback won.
                            Log.e("####", "追剧 merge row id=" + row.get("id") + " vid=" + row.get("vid")
                                    + " vl_id=" + row.get("vl_id") + " shortplay_id=" + row.get("shortplay_id")
                                    + " → ourDramaId=" + ourId);
                            Object watermark = row.get("watermark");
                            if (watermark != null && String.valueOf(watermark).length() > 0) {
                                drama.put("watermark", String.valueOf(watermark));
                            }
                            String cover = drama.getString("coverImage");
                            if (cover != null && !cover.isEmpty()) {
                                row.put("img", cover);
                            }
                            row.put("DramaObj", drama);
                        }
                    }
                }
                activity.showDramaList(rows);
                return;
            }
            case 5: {
                DramaPlayerActivity activity = (DramaPlayerActivity) this.target;
                Runnable onDone = (Runnable) this.payload;
                // The episode list is read before the lifecycle check, and the branch changes its
                // elements in place.
                ArrayList episodes = activity.episodeList;
                // On a finishing or destroyed activity nothing is updated and onDone does not run.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    // Only a reply whose "type" is "getEpisodesStatus" updates state. Any other
                    // reply, or a null one, just runs onDone.
                    if (data != null && "getEpisodesStatus".equals(data.getString("type"))) {
                        JSONArray statuses = data.getJSONArray("data");
                        if (statuses != null && !statuses.isEmpty()) {
                            // The raw status array replaces the activity's lock info before the
                            // per-episode loop runs.
                            activity.episodeLockInfo = statuses;
                            // Statuses pair with episodes by position, status i for episode number
                            // i + 1, and extra entries on either side are ignored. For example, 10
                            // statuses and 8 episodes update 8 episodes.
                            int count = Math.min(statuses.size(), episodes.size());
                            boolean changed = false;
                            for (int index = 0; index < count; index++) {
                                com.alibaba.fastjson.JSONObject status = statuses.getJSONObject(index);
                                // A status counts as locked if either of the two flag names is
                                // true.
                                boolean locked = status.getBooleanValue("locked")
                                        || status.getBooleanValue("isLocked");
                                int episodeNumber = index + 1;
                                com.alibaba.fastjson.JSONObject episode =
                                        (com.alibaba.fastjson.JSONObject) episodes.get(index);
                                int lockState;
                                // Episode numbers in unlockedEpisodes start at 1 and override a
                                // server lock. State 2 means locked and 1 means open. For example,
                                // index 2 with locked true and 3 in unlockedEpisodes gives state
                                // 1.
                                if (locked && !activity.unlockedEpisodes.contains(episodeNumber)) {
                                    lockState = 2;
                                } else {
                                    lockState = 1;
                                }
                                // The value is written only when it differs. A missing "is_lock"
                                // reads as 0, which matches neither state, so the first sync
                                // always writes.
                                if (episode.getIntValue("is_lock") != lockState) {
                                    episode.put("is_lock", lockState);
                                    changed = true;
                                }
                            }
                            // changed only decides whether this line is logged.
                            if (changed) {
                                Log.e("####", "DJX播放器 权威解锁状态已同步到选集集数=" + episodes.size());
                            }
                            // onDone runs whether or not anything changed, and a null onDone is
                            // allowed.
                            if (onDone != null) {
                                onDone.run();
                            }
                        } else if (onDone != null) {
                            onDone.run();
                        }
                    } else if (onDone != null) {
                        onDone.run();
                    }
                }
                return;
            }
            // Kind 6 merges exactly like kind 3 but hands the rows to showDramas.
            case 6: {
                MoreDramaListActivity activity = (MoreDramaListActivity) this.target;
                JSONArray rows = (JSONArray) this.payload;
                JSONArray dramas = data.getJSONArray("data");
                if (dramas != null) {
                    for (int i = 0; i < dramas.size(); i++) {
                        com.alibaba.fastjson.JSONObject drama = dramas.getJSONObject(i);
                        long dramaId = drama.getLongValue("id");
                        com.alibaba.fastjson.JSONObject row = null;
                        for (int j = 0; j < rows.size(); j++) {
                            com.alibaba.fastjson.JSONObject candidate = rows.getJSONObject(j);
                            if (candidate.getLongValue("shortplay_id") == dramaId) {
                                row = candidate;
                                break;
                            }
                        }
                        if (row != null) {
                            drama.put("icpName", row.getString("icp_name"));
                            drama.put("is_ai", row.getIntValue("is_ai"));
                            drama.put("desc", row.getString("story"));
                            Object watermark = row.get("watermark");
                            if (watermark != null && String.valueOf(watermark).length() > 0) {
                                drama.put("watermark", String.valueOf(watermark));
                            }
                            if (row.get("id") != null) {
                                drama.put("ourDramaId", row.get("id"));
                            }
                            String cover = drama.getString("coverImage");
                            if (cover != null && !cover.isEmpty()) {
                                row.put("img", cover);
                            }
                            row.put("DramaObj", drama);
                        }
                    }
                }
                activity.showDramas(rows);
                return;
            }
            // Kind 7 merges exactly like kind 3, for ParticularsActivity.
            case 7: {
                ParticularsActivity activity = (ParticularsActivity) this.target;
                JSONArray rows = (JSONArray) this.payload;
                JSONArray dramas = data.getJSONArray("data");
                if (dramas != null) {
                    for (int i = 0; i < dramas.size(); i++) {
                        com.alibaba.fastjson.JSONObject drama = dramas.getJSONObject(i);
                        long dramaId = drama.getLongValue("id");
                        com.alibaba.fastjson.JSONObject row = null;
                        for (int j = 0; j < rows.size(); j++) {
                            com.alibaba.fastjson.JSONObject candidate = rows.getJSONObject(j);
                            if (candidate.getLongValue("shortplay_id") == dramaId) {
                                row = candidate;
                                break;
                            }
                        }
                        if (row != null) {
                            drama.put("icpName", row.getString("icp_name"));
                            drama.put("is_ai", row.getIntValue("is_ai"));
                            drama.put("desc", row.getString("story"));
                            Object watermark = row.get("watermark");
                            if (watermark != null && String.valueOf(watermark).length() > 0) {
                                drama.put("watermark", String.valueOf(watermark));
                            }
                            if (row.get("id") != null) {
                                drama.put("ourDramaId", row.get("id"));
                            }
                            String cover = drama.getString("coverImage");
                            if (cover != null && !cover.isEmpty()) {
                                row.put("img", cover);
                            }
                            row.put("DramaObj", drama);
                        }
                    }
                }
                activity.showDramaList(rows);
                return;
            }
        }
    }
}
