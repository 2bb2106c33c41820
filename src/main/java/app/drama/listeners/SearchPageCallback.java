/*
 * Handles the reply to one page of search results for the search screen. Replies whose requestId
 * no longer matches the activity's requestSeq are ignored. When the page lists any shortplay ids,
 * they are passed to CSJDJModule.requestDrama, and SearchResultCallback shows the results.
 * Otherwise, or if that call throws, the raw rows are shown directly. The append flag is passed
 * through to tell showResults whether to add to or replace the list.
 */
package app.drama.listeners;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.SearchActivity;

import java.util.ArrayList;

import api.request.ResultCallback;

public final class SearchPageCallback implements ResultCallback {
    public final SearchActivity activity;
    public final int requestId;
    public final boolean append;

    public SearchPageCallback(SearchActivity searchActivity, int i2, boolean z2) {
        this.activity = searchActivity;
        this.requestId = i2;
        this.append = z2;
    }

    @Override // api.request.ResultCallback
    public final void onError(int i2, String str) {
        SearchActivity searchActivity = this.activity;
        // A newer search has bumped requestSeq; dropping this reply keeps it from overwriting
        // newer results or clearing the newer request's loading flag.
        if (this.requestId != searchActivity.requestSeq) {
            return;
        }
        searchActivity.loading = false;
        searchActivity.showResults(this.append, new JSONArray());
    }

    @Override // api.request.ResultCallback
    public final void onSuccess(int i2, Object obj) {
        SearchActivity searchActivity = this.activity;
        if (this.requestId != searchActivity.requestSeq) {
            return;
        }
        searchActivity.loading = false;
        boolean z2 = this.append;
        if (obj instanceof JSONObject) {
            JSONObject jSONObject = (JSONObject) obj;
            // The activity's startPage field takes the reply's last_page value, which the activity
            // reads for paging.
            searchActivity.startPage = jSONObject.getIntValue("last_page");
            JSONArray jSONArray = jSONObject.getJSONArray("data");
            if (jSONArray != null) {
                ArrayList arrayList = new ArrayList();
                for (int i3 = 0; i3 < jSONArray.size(); i3++) {
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i3);
                    // Rows without a shortplay_id, or with 0, are left out of the lookup but stay
                    // in jSONArray for display.
                    if (jSONObject2.getIntValue("shortplay_id") != 0) {
                        arrayList.add(Long.valueOf(jSONObject2.getLongValue("shortplay_id")));
                    }
                }
                // With no ids to look up, the rows are shown at once rather than waiting for a
                // callback.
                if (arrayList.isEmpty()) {
                    searchActivity.showResults(z2, jSONArray);
                    return;
                }
                try {
                    int i4 = this.requestId;
                    // The same requestId goes to the next callback so it can drop its own result
                    // if a newer search starts meanwhile.
                    CSJDJModule.requestDrama(arrayList, new SearchResultCallback(searchActivity, i4, jSONArray, z2));
                    return;
                } catch (Throwable th) {
                    Log.e("####", "搜索 requestDrama 失败", th);
                    searchActivity.showResults(z2, jSONArray);
                    return;
                }
            }
        }
        // A reply that is not a JSONObject, or has no "data" array, shows an empty result set.
        searchActivity.showResults(z2, new JSONArray());
    }
}
