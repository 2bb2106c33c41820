/*
 * Drives the adolescent home list. A category response picks the first category, resets paging and
 * calls requestList, whose page responses arrive in mode 1. Mode 1 appends rows and, for rows with
 * a shortplay_id, asks CSJDJModule for SDK drama data and attaches each match to its row. Any
 * other mode clears is_keep in prefs and in the cached user info, then restarts MainActivity in a
 * fresh task. page, loadedPage, items and loading are state shared with the activity.
 */
package app.drama.listeners;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.MainActivity;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.AdolescentActivity;

import java.util.ArrayList;

import api.request.ResultCallback;
import app.permission.ToastUtil;
import app.util3.PrefsStore;

/**
 * 青少年模式首页的请求结果。mode 0：分类列表（pno categoryList），取第一个分类加载其短剧；
 * mode 1：分页短剧列表（data/last_page），并补拉短剧 SDK 数据挂到 DramaObj；mode 2：输入监护密码退出（prv keepOut）。
 */
public final class AdolescentCallback implements ResultCallback {
    public final AdolescentActivity activity;
    public final int mode;

    public AdolescentCallback(AdolescentActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onSuccess(int code, Object data) {
        AdolescentActivity activity = this.activity;
        switch (mode) {
            case 0: {
                // Accepts either a bare array or an object that wraps the array under data.
                JSONArray categories = data instanceof JSONArray ? (JSONArray) data
                        : (data instanceof JSONObject ? ((JSONObject) data).getJSONArray("data") : null);
                if (categories == null || categories.isEmpty()) {
                    // With no categories, an empty batch goes to appendItems and no list request
                    // is made.
                    activity.appendItems(new JSONArray());
                    return;
                }
                activity.navItem = categories.getJSONObject(0);
                // Paging and items are reset before requestList, so the first category starts from
                // page 1.
                activity.page = 1;
                activity.loadedPage = 1;
                activity.items.clear();
                activity.requestList();
                return;
            }
            case 1: {
                // loading is cleared before the finishing check, so the flag never stays set.
                activity.loading = false;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                JSONArray list = null;
                if (data instanceof JSONObject) {
                    JSONObject page = (JSONObject) data;
                    // last_page is stored with a floor of 1: a missing or 0 value becomes 1.
                    activity.loadedPage = Math.max(1, page.getIntValue("last_page"));
                    list = page.getJSONArray("data");
                } else if (data instanceof JSONArray) {
                    list = (JSONArray) data;
                }
                // Page 1 replaces the list; later pages append to it.
                if (activity.page == 1) activity.items.clear();
                JSONArray rows = list == null ? new JSONArray() : list;
                activity.appendItems(rows);
                // 同剧场列表：按 shortplay_id 补拉短剧数据，合并后挂到列表项的 DramaObj 上，点击时直接打开详情
                ArrayList<Long> ids = new ArrayList<>();
                for (int i = 0; i < rows.size(); i++) {
                    // Rows whose id is missing or 0 are skipped.
                    if (rows.getJSONObject(i).getLongValue("shortplay_id") != 0) ids.add(rows.getJSONObject(i).getLongValue("shortplay_id"));
                }
                if (!ids.isEmpty()) CSJDJModule.requestDrama(ids, result -> {
                    JSONArray dramas = result.getJSONArray("data");
                    for (int i = 0; dramas != null && i < dramas.size(); i++) {
                        JSONObject drama = dramas.getJSONObject(i);
                        // Every row with the same shortplay_id gets the same drama object; the
                        // rows are changed after appendItems has received them.
                        for (int j = 0; j < rows.size(); j++) {
                            JSONObject row = rows.getJSONObject(j);
                            if (row.getLongValue("shortplay_id") != drama.getLongValue("id")) continue;
                            drama.put("icpName", row.getString("icp_name"));
                            drama.put("is_ai", row.getIntValue("is_ai"));
                            drama.put("desc", row.getString("story"));
                            drama.put("ourDramaId", row.get("id"));
                            row.put("DramaObj", drama);
                        }
                    }
                });
                return;
            }
            default: {
                // The flag is cleared in both places it is kept: the is_keep pref and the cached
                // userInfo.
                PrefsStore.putInt("is_keep", 0);
                JSONObject userInfo = PrefsStore.getJson("userInfo");
                if (userInfo != null) {
                    userInfo.put("is_keep", 0);
                    PrefsStore.putJsonObject("userInfo", userInfo);
                }
                ToastUtil.show("已退出青少年模式");
                Intent intent = new Intent(activity, MainActivity.class);
                // CLEAR_TASK with NEW_TASK drops the back stack, so Back cannot return to the
                // adolescent screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    @Override
    public final void onError(int code, String msg) {
        AdolescentActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.appendItems(new JSONArray());
                return;
            case 1:
                activity.loading = false;
                // A failed page is rolled back so the next request asks for it again; page 1 stays
                // at 1.
                if (activity.page > 1) activity.page--;
                return;
            default:
                ToastUtil.show(TextUtils.isEmpty(msg) ? "密码错误" : msg);
        }
    }
}
