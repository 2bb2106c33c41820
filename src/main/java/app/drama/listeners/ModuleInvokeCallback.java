/*
 * When the module reports a non-zero type, copies the auto-play flag, current index and start time
 * into DramaPlayerActivity fields, then runs DramaPlayerTask 6 on the UI thread.
 */
package app.drama.listeners;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.ui.DramaPlayerActivity;

public final class ModuleInvokeCallback implements ModuleCallback {
    public final boolean autoPlay;
    public final DramaPlayerActivity activity;
    public final long startTime;

    public ModuleInvokeCallback(DramaPlayerActivity activity, boolean autoPlay, long startTime) {
        this.activity = activity;
        this.autoPlay = autoPlay;
        this.startTime = startTime;
    }

    @Override
    public final void invoke(JSONObject data) {
        int defaultIndex = DramaPlayerActivity.DEFAULT_INDEX;
        // Null data is read as type -1, so it also takes the update path; only type 0, including a
        // missing type that getIntValue returns as 0, skips it.
        if ((data == null ? -1 : data.getIntValue("type")) != 0) {
            Boolean autoPlayValue = this.autoPlay;
            DramaPlayerActivity activity = this.activity;
            activity.likeState = autoPlayValue;
            activity.likedIndex = activity.currentIndex;
            // These field writes happen on the calling thread; only the follow-up task is posted
            // to the UI thread.
            activity.giveCount = startTime;
            activity.runOnUiThread(new DramaPlayerTask(activity, 6));
        }
    }
}
