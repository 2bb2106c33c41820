/*
 * Receives drama module data for a theater page and enriches both sides before handing the local
 * list to the fragment. For each returned item it finds the local short play whose shortplay_id
 * equals the item's id and copies descriptive fields from the local entry onto the returned item.
 * It then copies the cover image back onto the local entry and stores the returned item on it
 * under "DramaObj". If the fragment is no longer added the result is dropped; otherwise
 * onPageLoaded runs even when "data" is missing.
 */
package app.callback3;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.ui.frag.TheaterFragment;

/**
 * TheaterFragment 的短剧数据回调：把返回的短剧数据按 id 合并进本地列表，
 * 然后交给 TheaterFragment.onPageLoaded。
 */
public final class DramaMergeCallback implements ModuleCallback {

    public final TheaterFragment fragment;
    /**
     * Changed in place: matched entries gain "img" and "DramaObj".
     */
    public final JSONArray shortPlays;
    public final String title;
    public final int page;
    public final int pageSize;

    public DramaMergeCallback(TheaterFragment fragment, JSONArray shortPlays, String title, int page, int pageSize) {
        this.fragment = fragment;
        this.shortPlays = shortPlays;
        this.title = title;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public void invoke(JSONObject module) {
        // A detached fragment gets no onPageLoaded call at all.
        if (!fragment.isAdded()) {
            return;
        }
        JSONArray modules = module.getJSONArray("data");
        JSONArray localShortPlays = this.shortPlays;
        if (modules != null) {
            // 按返回项的 id 查找 shortplay_id 相同的本地数据
            for (int index = 0; index < modules.size(); index++) {
                JSONObject moduleItem = modules.getJSONObject(index);
                long itemId = moduleItem.getLongValue("id");
                JSONObject shortPlay = null;
                // Linear search where the first matching local entry wins, so if shortplay_ids
                // repeat, the later entries are never merged. Returned items with no match stay
                // unchanged.
                for (int spIndex = 0; spIndex < localShortPlays.size(); spIndex++) {
                    JSONObject sp = localShortPlays.getJSONObject(spIndex);
                    if (sp.getLongValue("shortplay_id") == itemId) {
                        shortPlay = sp;
                        break;
                    }
                }
                if (shortPlay != null) {
                    moduleItem.put("icpName", shortPlay.getString("icp_name"));
                    moduleItem.put("is_ai", shortPlay.getIntValue("is_ai"));
                    moduleItem.put("desc", shortPlay.getString("story"));
                    Object watermark = shortPlay.get("watermark");
                    // Copied only when non-null with non-empty text, so a blank local watermark
                    // never overwrites the returned one.
                    if (watermark != null && String.valueOf(watermark).length() > 0) {
                        moduleItem.put("watermark", String.valueOf(watermark));
                    }
                    if (shortPlay.get("id") != null) {
                        // The local id goes under a separate key and does not replace the module
                        // item's own "id".
                        moduleItem.put("ourDramaId", shortPlay.get("id"));
                    }
                    String coverImage = moduleItem.getString("coverImage");
                    if (coverImage != null && !coverImage.isEmpty()) {
                        // The cover is copied onto the local entry only when it is non-empty.
                        shortPlay.put("img", coverImage);
                    }
                    // TheaterRefreshListener reads this "DramaObj" later to open the detail screen
                    // without another request.
                    shortPlay.put("DramaObj", moduleItem);
                }
            }
        }
        // Runs even when modules is null, so the page still renders from the unmerged list.
        fragment.onPageLoaded(shortPlays, this.title, this.page, this.pageSize);
    }
}
