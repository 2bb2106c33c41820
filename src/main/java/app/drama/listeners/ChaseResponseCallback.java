/*
 * Receives server replies for the follow-list screen, with mode 0 for a page load and any other
 * mode for a deletion. A page load clears the loading flag, hides the spinner and stores last_page
 * as the paging limit that ChaseScrollListener checks. It then collects the non-zero shortplay_id
 * values: if there are any, the records go through CSJDJModule.requestDrama with an
 * ActionCallback, and otherwise they are appended directly. A successful delete resets paging to
 * page one, clears items, leaves edit mode and reloads, while failures show a toast.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.ChaseActivity;

import java.util.ArrayList;

import api.request.ResultCallback;
import app.callback.ActionCallback;
import app.permission.ToastUtil;

public final class ChaseResponseCallback implements ResultCallback {
    public final ChaseActivity activity;
    public final int mode;

    public ChaseResponseCallback(ChaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(int code, Object message) {
        switch (mode) {
            case 0:
                ChaseActivity chaseActivity = activity;
                // Cleared before any parsing, so the scroll listener can request another page even
                // when a branch below returns early.
                chaseActivity.loading = false;
                View loadingView = chaseActivity.loadingView;
                if (loadingView != null) loadingView.setVisibility(8);
                if (message instanceof JSONObject) {
                    JSONObject result = (JSONObject) message;
                    // Becomes the upper bound for page in ChaseScrollListener; a missing key reads
                    // as 0, which stops further paging.
                    chaseActivity.startPage = result.getIntValue("last_page");
                    JSONArray data = result.getJSONArray("data");
                    if (data != null) {
                        ArrayList<Long> ids = new ArrayList<>();
                        for (int i = 0; i < data.size(); i++) {
                            JSONObject record = data.getJSONObject(i);
                            // Records whose shortplay_id is 0 or missing add no id here but stay
                            // in data, so they are still appended.
                            if (record.getIntValue("shortplay_id") != 0) {
                                ids.add(Long.valueOf(record.getLongValue("shortplay_id")));
                            }
                        }
                        // With no ids there is nothing to look up, so the raw records go straight
                        // to the list.
                        if (ids.isEmpty()) {
                            chaseActivity.appendRecords(data);
                            return;
                        }
                        try {
                            CSJDJModule.requestDrama(ids, new ActionCallback(4, chaseActivity, data));
                            return;
                        } catch (Throwable e) {
                            Log.e("####", "追剧 requestDrama 失败", e);
                            chaseActivity.appendRecords(data);
                            return;
                        }
                    }
                }
                // Reached when the message is not a JSONObject or has no data array; the screen is
                // still handed an empty batch.
                chaseActivity.appendRecords(new JSONArray());
                return;
            default:
                ToastUtil.showToast("删除成功");
                ChaseActivity deleteActivity = activity;
                deleteActivity.page = 1;
                deleteActivity.startPage = 1;
                // Items are cleared before the reload so the refreshed first page does not
                // duplicate old rows.
                deleteActivity.items.clear();
                deleteActivity.toggleEditMode();
                deleteActivity.loadRecords();
                return;
        }
    }

    @Override
    public final void onError(int code, String message) {
        switch (mode) {
            case 0:
                ChaseActivity chaseActivity = activity;
                chaseActivity.loading = false;
                View loadingView = chaseActivity.loadingView;
                if (loadingView != null) loadingView.setVisibility(8);
                // Falls back to a generic retry-later text when the server gives no message.
                String msg = TextUtils.isEmpty(message) ? "加载失败，请稍后重试" : message;
                ToastUtil.showToast(msg);
                chaseActivity.appendRecords(new JSONArray());
                return;
            default:
                ToastUtil.showToast(TextUtils.isEmpty(message) ? "删除失败" : message);
                return;
        }
    }
}
