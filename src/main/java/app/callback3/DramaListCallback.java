/*
 * Merges a batch of drama records from the response's "data" array into the entries of a list held
 * by a fragment, matching each record's "id" to an entry's "shortplay_id". Mode 0 serves a
 * MineFragment and only links records and entries to each other. Any other mode serves a
 * TheaterFragment and also copies catalogue fields and the cover image across. In both modes, when
 * a merged record's id equals dramaId, the record is stored under the "DramaObj" preference key
 * and its detail screen opens with the entry's free_episodes count.
 */
package app.callback3;


import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.ui.frag.MineFragment;
import com.elsavel.drama.ui.frag.TheaterFragment;

import app.util2.ShareUtils;
import app.util3.PrefsStore;

public final class DramaListCallback  implements ModuleCallback {
    /**
     * Selects the branch in invoke: 0 for a MineFragment host, any other value for a
     * TheaterFragment host. target and list must match that choice, or the casts in invoke throw
     * ClassCastException.
     */
    public final int mode;
    public final Object target;
    public final Object  list;
    /**
     * Id of the record whose detail screen opens once it is merged; if no record in the batch
     * carries this id, no screen opens.
     */
    public final long dramaId;
    public DramaListCallback(Object target, Object list, long dramaId,int mode) {
        this.mode = mode;
        this.target = target;
        this.list = list;
        this.dramaId = dramaId;
    }

    @Override
    public void invoke(JSONObject obj) {
        switch (mode) {
            case 0: {
                MineFragment mf = (MineFragment) target;
                JSONArray l = (JSONArray) list;
                // Returns before reading the response when the fragment is detached, so a late
                // callback neither changes the list nor reaches requireContext, which throws on a
                // detached fragment.
                if (!mf.isAdded()) return;
                JSONArray data = obj.getJSONArray("data");
                if (data == null) return;
                for (int i = 0; i < data.size(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    long shortplayId = item.getLongValue("id");
                    // 在 l 里找对应的 collection，取出原有字段后合并
                    JSONObject matched = null;
                    // Linear search, so n records against m entries cost up to n×m comparisons.
                    // Only the first entry with a matching shortplay_id is used, and later
                    // duplicates stay unchanged.
                    for (int j = 0; j < l.size(); j++) {
                        JSONObject col = l.getJSONObject(j);
                        if (col.getLongValue("shortplay_id") == shortplayId) {
                            matched = col;
                            break;
                        }
                    }
                    if (matched != null) {
                        if (matched.get("id") != null) {
                            // The record's own id is the shortplay id, so the entry's id travels
                            // as ourDramaId. Example: entry {id: 12, shortplay_id: 900} and record
                            // {id: 900} give the record ourDramaId 12, and the entry gets DramaObj
                            // set to that record.
                            item.put("ourDramaId", matched.get("id"));
                        }
                        // The entry holds the record object itself, so later puts on item are seen
                        // through the entry's DramaObj.
                        matched.put("DramaObj", item);
                        if (item.getLongValue("id") == dramaId) {
                            PrefsStore.putJson("DramaObj", item);
                            ShareUtils.openDramaDetail(mf.requireContext(), item, matched.getIntValue("free_episodes"), false, 0);
                        }
                    }
                }
                break;
            }

            default: {
                TheaterFragment tf = (TheaterFragment) target;
                JSONArray list = (JSONArray)  this.list;
                if (!tf.isAdded()) return;
                JSONArray data = obj.getJSONArray("data");
                if (data == null) return;
                for (int i = 0; i < data.size(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    long shortplayId = item.getLongValue("id");
                    JSONObject matched = null;
                    for (int j = 0; j < list.size(); j++) {
                        JSONObject col = list.getJSONObject(j);
                        if (col.getLongValue("shortplay_id") == shortplayId) {
                            matched = col;
                            break;
                        }
                    }
                    if (matched != null) {
                        item.put("icpName", matched.getString("icp_name"));
                        item.put("is_ai", matched.getIntValue("is_ai"));
                        item.put("desc", matched.getString("story"));// 剧情简介
                        Object wmObj = matched.get("watermark");// 水印
                        // A watermark is copied as its string form only when present and
                        // non-empty; otherwise the record keeps any watermark it already had.
                        if (wmObj != null && String.valueOf(wmObj).length() > 0) {
                            item.put("watermark", String.valueOf(wmObj));
                        }
                        if (matched.get("id") != null) {
                            item.put("ourDramaId", matched.get("id"));
                        }
                        // The entry's img is replaced by the drama's coverImage only when that is
                        // non-empty.
                        String cover = item.getString("coverImage");
                        if (cover != null && cover.length() > 0) {
                            matched.put("img", cover);
                        }
                        matched.put("DramaObj", item);
                        if (item.getLongValue("id") == dramaId) {
                            PrefsStore.putJson("DramaObj", item);// 缓存剧集数据
                            // Passes getContext here, where mode 0 uses requireContext; the
                            // isAdded check above is the guard against a detached host.
                            ShareUtils.openDramaDetail(tf.getContext(), item, matched.getIntValue("free_episodes"), false, 0);
                        }
                    }
                }
                break;
            }

        }
    }
}
