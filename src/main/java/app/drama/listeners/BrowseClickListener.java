/*
 * Handles the clicks on the watch-history screen, choosing the action from an integer code given
 * at construction. The code can close the activity, switch edit mode, delete the selected entries
 * on the server, or toggle select-all. Select-all and delete share the activity's selectedIds,
 * selectedVids and items, so these lists must stay in step with each row's "ischaket" flag.
 */
package app.drama.listeners;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.BrowseActivity;

import java.util.Iterator;

import api.request.ApiClient;
import app.permission.ToastUtil;

public final class BrowseClickListener implements View.OnClickListener {
    public final int action;
    public final BrowseActivity activity;

    public BrowseClickListener(BrowseActivity browseActivity, int i2) {
        this.action = i2;
        this.activity = browseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i2 = this.action;
        BrowseActivity browseActivity = this.activity;
        switch (i2) {
            case 0:
                int i3 = BrowseActivity.defaultCode;
                browseActivity.finish();
                return;
            case 1:
                int i4 = BrowseActivity.defaultCode;
                browseActivity.toggleEditMode();
                return;
            case 2:
                // With nothing selected, the user gets a toast and no request is sent.
                if (browseActivity.selectedIds.isEmpty()) {
                    ToastUtil.show("请选择删除的剧目");
                    return;
                }
                // Joins the ids with commas and no spaces, e.g. [5, 9, 12] becomes "5,9,12".
                StringBuilder sb = new StringBuilder();
                for (int i5 = 0; i5 < browseActivity.selectedIds.size(); i5++) {
                    if (i5 > 0) {
                        sb.append(",");
                    }
                    sb.append(browseActivity.selectedIds.get(i5));
                }
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("ids", (Object) sb.toString());
                ApiClient.sendAfterSignatureCheck("prv", "videoLookDel", jSONObject, false, new BrowseRequestCallback(browseActivity, 1));
                return;
            default:
                // Clearing both lists first means that selecting all never adds an id twice.
                browseActivity.selectedIds.clear();
                browseActivity.selectedVids.clear();
                BrowseActivity browseActivity2 = this.activity;
                browseActivity2.allSelected = !browseActivity2.allSelected;
                Iterator<Object> it = browseActivity2.items.iterator();
                while (it.hasNext()) {
                    JSONObject jSONObject2 = (JSONObject) it.next();
                    boolean z = browseActivity2.allSelected;
                    // Each row's flag follows the new state, so the rows redraw with it after the
                    // notify call below.
                    jSONObject2.put("ischaket", (Object) Boolean.valueOf(z));
                    if (z) {
                        browseActivity2.selectedIds.add(Long.valueOf(jSONObject2.getLongValue("id")));
                        browseActivity2.selectedVids.add(Long.valueOf(jSONObject2.getLongValue("vl_id")));
                    }
                }
                // The adapter can be null before the list is set up; the guard skips the refresh
                // then.
                if (browseActivity2.recyclerView.getAdapter() != null) {
                    browseActivity2.recyclerView.getAdapter().notifyDataSetChanged();
                }
                browseActivity2.selectAllButton.setText(browseActivity2.allSelected ? "全不选" : "全选");
                return;
        }
    }
}
