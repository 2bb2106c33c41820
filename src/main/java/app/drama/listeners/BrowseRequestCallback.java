/*
 * Handles server replies for the browse-history screen and writes straight into the
 * BrowseActivity's fields. In load mode it clears the loading flag and spinner and stores
 * last_page. It then hands the rows to appendItems, or, when any row has a nonzero shortplay_id,
 * asks CSJDJModule for those dramas and passes the rows on through an ActionCallback, falling back
 * to appendItems if that call throws. In delete mode it prunes the stored play-time records of the
 * selected vids, resets paging and items, toggles edit mode and reloads the list.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.callback.ActionCallback;
import app.permission.ToastUtil;
import app.util3.PrefsStore;
import api.request.ResultCallback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.BrowseActivity;

import java.util.ArrayList;

// Request callback for BrowseActivity: mode 0 loads the browse history page, any other mode handles deletion.
public final class BrowseRequestCallback implements ResultCallback {
    public final int mode;
    public final BrowseActivity activity;
    public BrowseRequestCallback(BrowseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onError(int code, String message) {
        switch (this.mode) {
            case 0:
                // appendItems is still called, with an empty array, so a failed load ends through
                // the same route as a successful one after loading is cleared.
                activity.loading = false;
                if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);
                ToastUtil.showToast(TextUtils.isEmpty(message) ? "加载失败，请稍后重试" : message);
                activity.appendItems(new JSONArray());
                break;
            default:
                ToastUtil.showToast(TextUtils.isEmpty(message) ? "删除失败" : message);
                break;
        }
    }

    @Override
    public void onSuccess(int code, Object data) {
        switch (this.mode) {
            case 0:
                activity.loading = false;
                if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);
                if (data instanceof JSONObject) {
                    JSONObject resp = (JSONObject) data;
                    // getIntValue yields 0 when last_page is absent, so lastPage becomes 0 in that
                    // case.
                    activity.lastPage = resp.getIntValue("last_page");
                    JSONArray arr = resp.getJSONArray("data");
                    if (arr != null) {
                        for (int i = 0; i < arr.size(); i++) {
                            JSONObject jo = arr.getJSONObject(i);
                            Log.e("####", "浏览记录 vl_id=" + jo.get("vl_id") + " id=" + jo.get("id") + " shortplay_id=" + jo.get("shortplay_id") + " weigh=" + jo.get("weigh") + " name=" + jo.get("name"));
                        }
                        ArrayList<Long> spids = new ArrayList<>();
                        for (int i = 0; i < arr.size(); i++) {
                            JSONObject jo = arr.getJSONObject(i);
                            // The test uses the int value while the long value is stored; rows
                            // with a zero or missing id are skipped. Example: ids 12, 0, 40 give
                            // spids [12, 40], while all three rows of arr are still passed on.
                            if (jo.getIntValue("shortplay_id") != 0) {
                                spids.add(jo.getLongValue("shortplay_id"));
                            }
                        }
                        if (spids.isEmpty()) {
                            activity.appendItems(arr);
                        } else {
                            // Any Throwable from requestDrama falls back to showing the raw rows,
                            // so the page is not left unfilled.
                            try {
                                CSJDJModule.requestDrama(spids, new ActionCallback(2, activity, arr));
                            } catch (Throwable t) {
                                Log.e("####", "浏览记录 requestDrama 失败", t);
                                activity.appendItems(arr);
                            }
                        }
                    } else {
                        activity.appendItems(new JSONArray());
                    }
                } else {
                    activity.appendItems(new JSONArray());
                }
                break;
            default: {
                ToastUtil.showToast("删除成功");
                int time = BrowseActivity.DEFAULT_VALUE;
                // Records whose tempVid is in selectedVids are dropped and the rest written back;
                // when nothing is stored, the prefs are left as they are.
                JSONArray records = PrefsStore.getJsonArray("videoPlayTimeRecord");
                if (records != null) {
                    JSONArray remaining = new JSONArray();
                    for (int i = 0; i < records.size(); i++) {
                        JSONObject record = records.getJSONObject(i);
                        if (!activity.selectedVids.contains(record.getLongValue("tempVid"))) {
                            remaining.add(record);
                        }
                    }
                    PrefsStore.putJsonArray("videoPlayTimeRecord", remaining);
                }
                // Paging is reset to page 1 and items are cleared before loadVideoList, so the
                // reload starts from the first page without the deleted rows.
                activity.currentPage = 1;
                activity.lastPage = 1;
                activity.items.clear();
                activity.toggleEditMode();
                activity.loadVideoList();
                break;
            }
        }
    }
}
