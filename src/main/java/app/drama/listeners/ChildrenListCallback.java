/*
 * Handles the paged children-list response for ChildrenListActivity. It clears the activity's
 * loading flag on both success and error. On success it adds the returned data array to the
 * activity's children list, then creates or refreshes the adapter and shows or hides the empty
 * view.
 */
package app.drama.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.ChildrenListActivity;

import java.util.ArrayList;

import api.request.ResultCallback;
import app.util.ValueHelper;

public final class ChildrenListCallback implements ResultCallback {
    public final ChildrenListActivity activity;

    public ChildrenListCallback(ChildrenListActivity childrenListActivity) {
        this.activity = childrenListActivity;
    }

    @Override // api.request.ResultCallback
    public final void onError(int i, String str) {
        // Clearing loading on failure lets the scroll listener start another load later.
        this.activity.loading = false;
    }

    @Override // api.request.ResultCallback
    public final void onSuccess(int i, Object obj) {
        ChildrenListActivity childrenListActivity = this.activity;
        ArrayList arrayList = childrenListActivity.children;
        childrenListActivity.loading = false;
        // Anything that isn't a JSONObject, or a response without "data", leaves the list
        // unchanged, but the UI below is still refreshed.
        if (obj instanceof JSONObject) {
            JSONArray jSONArray = ((JSONObject) obj).getJSONArray("data");
            if (jSONArray != null) {
                // The loop body is empty: ValueHelper.addObjectAndSum receives the array, the
                // index and the children list, and its return value becomes the next index.
                for (int i2 = 0; i2 < jSONArray.size(); i2 = ValueHelper.addObjectAndSum(jSONArray, i2, arrayList, i2, 1)) {
                }
            }
        }
        RecyclerView recyclerView = childrenListActivity.recyclerView;
        // The adapter is created on the first successful response; later pages only notify it,
        // because the list keeps the earlier items.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new ChildrenListAdapter(childrenListActivity));
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        childrenListActivity.emptyView.setVisibility(arrayList.isEmpty() ? 0 : 8);
    }
}
