package app.drama.listeners;

import android.util.Log;

import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.upstream.experimental.SlidingWeightedAverageBandwidthStatistic;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.ui.DramaPlayerActivity;

import java.util.Deque;

/**
 * DJX 收藏状态兜底回调；另一构造用作带宽统计的样本淘汰规则
 */
public final class FallbackFavorCallback implements ModuleCallback, SlidingWeightedAverageBandwidthStatistic.SampleEvictionFunction {

    public final long djxId;
    public final Object target;

    public FallbackFavorCallback(long djxId, Clock clock) {
        this.djxId = djxId;
        this.target = clock;
    }

    @Override
    public void invoke(JSONObject res) {
        DramaPlayerActivity activity = (DramaPlayerActivity) this.target;
        // Callbacks that arrive after the activity is closing are dropped.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        JSONArray list = res != null ? res.getJSONArray("data") : null;
        if (list != null && !list.isEmpty()) {
            // Only the first data entry is read, and a missing isFavor reads as false.
            Boolean isFavor = activity.isFavor = list.getJSONObject(0).getBooleanValue("isFavor");
            activity.djxDramaObj.put("isFavor", isFavor);
            Log.e("####", "DJX播放器 兜底收藏态 djxId=" + djxId + " isFavor=" + activity.isFavor);
        }
        // Posted even when no data came back, so the UI refresh always runs.
        activity.runOnUiThread(new DramaPlayerTask(activity, 6));
    }

    @Override
    public boolean shouldEvictSample(Deque list) {
        Clock clock = (Clock) this.target;
        return SlidingWeightedAverageBandwidthStatistic.a(this.djxId, clock, list);
    }

    public FallbackFavorCallback(DramaPlayerActivity activity, long djxId) {
        this.target = activity;
        this.djxId = djxId;
    }
}
