/*
 * Handles taps on browse-history list items, with the action code fixed when the listener is
 * created. Action 0 flips the item's follow status in place, redraws the list and sends a record
 * request. Any other action toggles the item's selection while the activity is in edit mode.
 * Outside edit mode it opens the item, either as a short drama through the detail screen or as a
 * plain video in the player. Both routes resume from the locally saved play time and episode.
 */
package app.drama.listeners;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.BrowseActivity;
import com.elsavel.drama.ui.PlayerActivity;

import api.request.ApiClient;
import app.permission.ToastUtil;
import app.util2.ShareUtils;
import app.util3.PrefsStore;

/**
 * One instance is made per bound item and action, so the item is the same JSON object the adapter
 * holds and edits to it show on the next redraw.
 */
public final class BrowseClickListener2 implements View.OnClickListener {
    public final int action;
    public final BrowseAdapter owner;
    public final JSONObject item;

    public BrowseClickListener2(BrowseAdapter owner, JSONObject item, int action) {
        this.action = action;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        int action = this.action;
        JSONObject item = this.item;
        BrowseAdapter owner = this.owner;
        switch (action) {
            case 0:
                BrowseActivity browseActivity = owner.activity;
                // Status 1 becomes 2 and any other value, including a missing key read as 0,
                // becomes 1. The local change and redraw happen before the request, and the
                // request has no callback, so nothing undoes the change if the call fails.
                int followStatus = item.getIntValue("follow_status") == 1 ? 2 : 1;
                item.put("follow_status", followStatus);
                browseActivity.recyclerView.getAdapter().notifyDataSetChanged();
                JSONObject param = new JSONObject();
                // The item's vl_id is sent as "vid" and its vid as "mid".
                param.put("vid", item.get("vl_id"));
                param.put("mid", item.get("vid"));
                ApiClient.sendAfterSignatureCheck("prv", "videorecordAdd", param, false, null);
                return;
            default:
                BrowseActivity activity = owner.activity;
                // In edit mode a tap only marks or unmarks the item for selection and never opens
                // playback.
                if (activity.editing) {
                    activity.toggleSelect(item);
                    activity.recyclerView.getAdapter().notifyDataSetChanged();
                    return;
                }
                long vlId = item.getLongValue("vl_id");
                // A missing or zero vl_id falls back to the item's own id, so the same lookup
                // serves both kinds of record.
                if (vlId == 0) {
                    vlId = item.getLongValue("id");
                }
                long[] playRecord = ShareUtils.getVideoPlayTimeRecord(vlId);
                long currentPlayTime = playRecord[0];
                long localWeigh = playRecord[1];
                // The local episode (weigh) wins over the server value whenever it is positive.
                // For example, local 0 with server weigh 3 gives 3, and local 5 with server 3
                // gives 5.
                int effectiveWeigh = localWeigh > 0 ? (int) localWeigh : item.getIntValue("weigh");
                int shortplayId = item.getIntValue("shortplay_id");
                if (shortplayId != 0) {
                    JSONObject dramaData = item.getJSONObject("DramaObj");
                    if (dramaData != null) {
                        // A non-positive weigh leaves the drama's own index untouched.
                        if (effectiveWeigh > 0) {
                            dramaData.put("index", effectiveWeigh);
                        }
                        android.util.Log.e("####", "浏览记录点击进短剧 vl_id=" + vlId
                                + " 本地weigh=" + playRecord[1]
                                + " 云端weigh=" + item.getIntValue("weigh")
                                + " → 传入index=" + effectiveWeigh
                                + " playTime=" + currentPlayTime);
                        PrefsStore.putJson("DramaObj", dramaData);
                        ShareUtils.openDramaDetail(activity, dramaData,
                                item.getIntValue("free_episodes"), false, (int) currentPlayTime);
                        return;
                    }
                    // A short-drama item without DramaObj stops here with a toast and does not
                    // fall through to the plain player.
                    ToastUtil.show("短剧数据加载失败，请稍后再试");
                    return;
                }
                android.util.Log.e("####", "浏览记录点击进入播放页 vid=" + vlId
                        + " 记录集数weigh=" + effectiveWeigh
                        + " 传入play_nums=" + Math.max(0, effectiveWeigh - 1)
                        + " currentPlayTime=" + currentPlayTime);
                Intent intent = new Intent(activity, PlayerActivity.class);
                intent.putExtra("vid", vlId);
                intent.putExtra("mid", 0);
                // The player takes a zero-based position. Weigh 3 gives play_nums 2, and weigh 0
                // is clamped from -1 to 0.
                intent.putExtra("play_nums", Math.max(0, effectiveWeigh - 1));
                intent.putExtra("currentPlayTime", currentPlayTime);
                activity.startActivity(intent);
        }
    }
}
