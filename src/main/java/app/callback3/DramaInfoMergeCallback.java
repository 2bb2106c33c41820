/*
 * Merges a batch detail response into a drama list that is already loaded. For each element of
 * data it finds the first list entry whose shortplay_id equals that element's id. It then copies
 * the listing fields onto the detail and stores the detail in the entry under "DramaObj".
 * searchNested chooses whether the list holds entries directly or holds groups whose entries sit
 * in data_list. onComplete runs after the merge, including when data is missing.
 */
package app.callback3;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.ui.frag.HomeFragment;

import java.util.ArrayList;

public final class DramaInfoMergeCallback implements ModuleCallback {
    public final boolean searchNested;
    /**
     * Holds JSONObject entries, or JSONObject groups when searchNested is true; elements of any
     * other type fail the casts.
     */
    public final ArrayList dramaList;
    public final Runnable onComplete;

    public DramaInfoMergeCallback(HomeFragment homeFragment, ArrayList dramaList, boolean searchNested, Runnable onComplete) {
        this.dramaList = dramaList;
        this.searchNested = searchNested;
        this.onComplete = onComplete;
    }

    @Override
    public final void invoke(JSONObject result) {
        JSONArray dataArray = result.getJSONArray("data");
        if (dataArray != null) {
            for (int i = 0; i < dataArray.size(); i++) {
                JSONObject detail = dataArray.getJSONObject(i);
                // getLongValue yields 0 for a missing id, so such a detail matches the first entry
                // whose shortplay_id is also missing or 0.
                long id = detail.getLongValue("id");
                JSONObject match;
                // first entry whose shortplay_id equals the detail's id, or null
                search: {
                    if (this.searchNested) {
                        for (Object group : this.dramaList) {
                            // Groups without data_list are skipped, so a single odd group does not
                            // stop the search.
                            JSONArray nestedList = ((JSONObject) group).getJSONArray("data_list");
                            if (nestedList == null) {
                                continue;
                            }
                            for (int k = 0; k < nestedList.size(); k++) {
                                match = nestedList.getJSONObject(k);
                                // Breaking out of the labelled block keeps match as this entry;
                                // only a full search without a hit reaches the null assignment.
                                if (match.getLongValue("shortplay_id") == id)
                                    break search;
                            }
                        }
                    } else {
                        for (Object item : this.dramaList) {
                            match = (JSONObject) item;
                            if (match.getLongValue("shortplay_id") == id)
                                break search;
                        }
                    }
                    match = null;
                }
                if (match != null) {
                    detail.put("icpName", match.getString("icp_name"));
                    detail.put("is_ai", Integer.valueOf(match.getIntValue("is_ai")));
                    detail.put("desc", match.getString("story"));
                    Object watermark = match.get("watermark");
                    if (watermark != null && String.valueOf(watermark).length() > 0)
                        detail.put("watermark", String.valueOf(watermark));
                    // Unlike the single-drama callback, ourDramaId comes only from the listing id
                    // here.
                    if (match.get("id") != null)
                        detail.put("ourDramaId", match.get("id"));
                    String coverImage = detail.getString("coverImage");
                    if (coverImage != null && !coverImage.isEmpty())
                        match.put("img", coverImage);
                    // The detail is stored on the listing entry, which updates the caller's list
                    // in place.
                    match.put("DramaObj", detail);
                }
            }
        }
        // Runs on every response, so the caller's follow-up is never skipped because data was
        // absent.
        this.onComplete.run();
    }
}
