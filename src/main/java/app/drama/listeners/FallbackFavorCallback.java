/*
 * Applies a favour-state query result to a player activity. It returns early once the activity is
 * finishing or destroyed, copies the first data entry's isFavor into favorite and djxDrama, then
 * posts the activity's task 6 on the UI thread.
 */
package app.drama.listeners;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.ui.DramaPlayerActivity;

/**
 * DJX 收藏状态兜底回调
 */
public final class FallbackFavorCallback implements ModuleCallback {

    public final long djxId;
    public final Object target;

    @Override
    public void invoke(JSONObject res) {
        DramaPlayerActivity activity = (DramaPlayerActivity) this.target;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        JSONArray list = res != null ? res.getJSONArray("data") : null;
        if (list != null && !list.isEmpty()) {
            Boolean isFavor = activity.favorite = list.getJSONObject(0).getBooleanValue("isFavor");
            activity.djxDrama.put("isFavor", isFavor);
            Log.e("####", "DJX播放器 兜底收藏态 djxId=" + djxId + " isFavor=" + activity.favorite);
        }
        // Posted even for a null response or an empty list.
        activity.runOnUiThread(new DramaPlayerTask(activity, 6));
    }

    public FallbackFavorCallback(DramaPlayerActivity activity, long djxId) {
        this.target = activity;
        this.djxId = djxId;
    }
}
