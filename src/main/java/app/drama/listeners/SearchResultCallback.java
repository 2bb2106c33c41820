/*
 * Merges the SDK's search result items into the backend drama list of one search request and then
 * shows the list. Each SDK item is matched by id against shortplay_id in dramaList. Matched items
 * get fields copied from the list entry and are attached to it under DramaObj, while the entry
 * takes the SDK cover as its img.
 */
package app.drama.listeners;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.ui.SearchActivity;

/**
 * 搜索结果回调：把 SDK 返回的剧数据合并进我方剧列表
 */
public final class SearchResultCallback implements ModuleCallback {

    public final SearchActivity activity;
    public final int requestId;
    public final JSONArray dramaList;
    public final boolean append;

    public SearchResultCallback(SearchActivity activity, int requestId, JSONArray dramaList, boolean append) {
        this.activity = activity;
        this.requestId = requestId;
        this.dramaList = dramaList;
        this.append = append;
    }

    @Override
    public void invoke(JSONObject items) {
        SearchActivity activity = this.activity;
        // A reply for an older request (requestId no longer equal to requestSeq) is dropped
        // without touching the list.
        if (requestId != activity.requestSeq) return;
        JSONArray list = items.getJSONArray("data");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject item = list.getJSONObject(i);
                long id = item.getLongValue("id");
                JSONObject matched = null;
                // Linear scan; the first entry with the same shortplay_id wins, and unmatched SDK
                // items are left out.
                for (int j = 0; j < dramaList.size(); j++) {
                    JSONObject env = dramaList.getJSONObject(j);
                    if (env.getLongValue("shortplay_id") == id) {
                        matched = env;
                        break;
                    }
                }
                if (matched != null) {
                    item.put("icpName", matched.getString("icp_name"));
                    item.put("is_ai", matched.getIntValue("is_ai"));
                    item.put("desc", matched.getString("story"));
                    Object watermark = matched.get("watermark");
                    // A watermark is copied as text only when its string form is non-empty.
                    if (watermark != null && String.valueOf(watermark).length() > 0) {
                        item.put("watermark", String.valueOf(watermark));
                    }
                    // 我方后端的剧 id
                    if (matched.get("id") != null) {
                        item.put("ourDramaId", matched.get("id"));
                    }
                    // 用 SDK 返回的封面覆盖列表项的 img
                    String coverCdn = item.getString("coverImage");
                    if (coverCdn != null && !coverCdn.isEmpty()) {
                        matched.put("img", coverCdn);
                    }
                    matched.put("DramaObj", item);
                }
            }
        }
        // The list is shown even when data was missing, in which case no entry gains a DramaObj.
        activity.showResults(append, dramaList);
    }
}
