/*
 * Receives paged recharge-log results for the record activity. It shares the page, lastPage,
 * isLoading and records fields with the scroll listener. On success it replaces the list for page
 * 1 and appends for later pages, then creates or refreshes the adapter and toggles the empty view.
 * On failure it steps the page number back.
 */
package app.drama.listeners;

import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.RechargeRecordActivity;

import api.request.ResultCallback;

/**
 * 充值记录分页结果（prv userMoneyLogList，data/last_page）：第一页替换列表，之后追加；没有记录时显示空视图。
 */
public final class RechargeRecordCallback implements ResultCallback {
    public final RechargeRecordActivity activity;

    public RechargeRecordCallback(RechargeRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(int code, Object data) {
        RechargeRecordActivity a = this.activity;
        // isLoading is cleared before the finishing check so a closed screen never leaves it stuck
        // at true.
        a.isLoading = false;
        if (a.isFinishing() || a.isDestroyed()) return;
        JSONArray list = null;
        if (data instanceof JSONObject) {
            JSONObject page = (JSONObject) data;
            // A missing last_page still gives at least 1. A bare-array response leaves lastPage
            // unchanged.
            a.lastPage = Math.max(1, page.getIntValue("last_page"));
            list = page.getJSONArray("data");
        } else if (data instanceof JSONArray) {
            list = (JSONArray) data;
        }
        if (a.page == 1) a.records.clear();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject item = list.getJSONObject(i);
                // Null entries are skipped.
                if (item != null) a.records.add(item);
            }
        }
        // The adapter is created on the first result; later results only notify it.
        if (!(a.recordList.getAdapter() instanceof RechargeRecordAdapter)) {
            a.recordList.setAdapter(new RechargeRecordAdapter(a));
        } else {
            a.recordList.getAdapter().notifyDataSetChanged();
        }
        a.emptyView.setVisibility(a.records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onError(int code, String msg) {
        RechargeRecordActivity a = this.activity;
        a.isLoading = false;
        // Undoes the increment made before a later page was requested. For example, a failure on
        // page 3 returns page to 2, so further scrolling requests page 3 again.
        if (a.page > 1) a.page--;
        if (a.isFinishing() || a.isDestroyed()) return;
        a.emptyView.setVisibility(a.records.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
