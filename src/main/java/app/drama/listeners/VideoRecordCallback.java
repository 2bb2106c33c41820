/*
 * Scans a returned record list for the current drama and posts the result back to the player.
 * onSuccess looks through the data array for an entry matching either id, then runs
 * DispatchRunnable action 0 on the UI thread to set the player's followed state.
 */
package app.drama.listeners;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.DramaPlayerActivity;

public final class VideoRecordCallback implements api.request.ResultCallback {
    public final DramaPlayerActivity activity;
    public final long djxId;
    public final long ourId;

    /**
     * Argument order differs from field order: vl becomes ourId and djx becomes djxId.
     */
    public VideoRecordCallback(DramaPlayerActivity activity, long vl, long djx) {
        this.activity = activity;
        this.ourId = vl;
        this.djxId = djx;
    }

    @Override
    public void onSuccess(int code, Object data) {
        boolean collected = false;
        if (data instanceof JSONObject) {
            JSONArray videoList = ((JSONObject) data).getJSONArray("data");
            if (videoList != null) {
                for (int i = 0; i < videoList.size(); i++) {
                    JSONObject item = videoList.getJSONObject(i);
                    // An id of 0 or less turns its check off. ourId may match vid, vl_id or id,
                    // and djxId only shortplay_id; with ourId 0 and djxId 77, an item with
                    // shortplay_id 77 counts as found.
                    boolean ourIdMatch = ourId > 0 && (
                            item.getLongValue("vid") == ourId
                                    || item.getLongValue("vl_id") == ourId
                                    || item.getLongValue("id") == ourId
                    );
                    boolean djxIdMatch = djxId > 0
                            && item.getLongValue("shortplay_id") == djxId;
                    if (ourIdMatch || djxIdMatch) {
                        collected = true;
                        break;
                    }
                }
            }
        }
        Log.e("####", "DJX播放器 videorecord 兜底收藏 ourId=" + ourId
                + " djxId=" + djxId + " found=" + collected);
        // The result is posted even when nothing matched or the payload had no data array, so in
        // those cases the player's followed state is set to false.
        activity.runOnUiThread(new DispatchRunnable(0, this, collected));
    }

    /**
     * Errors are ignored, so the player's followed state stays as it was.
     */
    @Override
    public void onError(int code, String msg) {
    }
}
