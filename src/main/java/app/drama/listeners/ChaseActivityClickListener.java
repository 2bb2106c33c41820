/*
 * Handles the taps on the follow-list screen, and the action code chosen at construction picks the
 * branch: 0 closes the screen, 1 toggles edit mode, 2 sends the checked items for deletion, and
 * any other value flips select-all. A deletion reply comes back through a ChaseResponseCallback in
 * mode 1, which resets paging and reloads the list from page one.
 */
package app.drama.listeners;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.ChaseActivity;

import api.request.ApiClient;
import app.permission.ToastUtil;

public final class ChaseActivityClickListener implements View.OnClickListener {
    /**
     * Fixed per instance, so one listener class serves several buttons; every value above 2 falls
     * to select-all.
     */
    public final int action;
    public final ChaseActivity activity;

    public ChaseActivityClickListener(ChaseActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.toggleEditMode();
                return;
            case 2:
                ChaseActivity chaseActivity = activity;
                // Nothing is sent when no item is checked; a toast asks the user to pick dramas to
                // delete.
                if (chaseActivity.selectedItems.isEmpty()) {
                    ToastUtil.showToast("请选择删除的剧目");
                    return;
                }
                // Joins the selected ids with commas, so [12, 7, 30] becomes "12,7,30"; a comma
                // goes before every id except the first.
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < chaseActivity.selectedItems.size(); i++) {
                    if (i > 0) ids.append(",");
                    ids.append(chaseActivity.selectedItems.get(i));
                }
                com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
                params.put("ids", ids.toString());
                ApiClient.sendAfterSignatureCheck("prv", "videorecordDel", params, false, new ChaseResponseCallback(chaseActivity, 1));
                return;
            default:
                chaseActivity = activity;
                // Cleared first so the selection is rebuilt from scratch; after unchecking all, it
                // stays empty.
                chaseActivity.selectedItems.clear();
                chaseActivity.allChecked = !chaseActivity.allChecked;
                for (Object entry : chaseActivity.items) {
                    JSONObject item = (JSONObject) entry;
                    item.put("isCheck", chaseActivity.allChecked);
                    if (chaseActivity.allChecked) {
                        // A vid is added only when checking all, so selectedItems matches the
                        // isCheck flags just written.
                        chaseActivity.selectedItems.add(Long.valueOf(item.getLongValue("vid")));
                    }
                }
                // Full refresh, because every row's check state may have changed.
                chaseActivity.recyclerView.getAdapter().notifyDataSetChanged();
                // The label names the next action: deselect-all after everything is checked,
                // select-all otherwise.
                chaseActivity.selectAllButton.setText(chaseActivity.allChecked ? "全不选" : "全选");
                return;
        }
    }
}
