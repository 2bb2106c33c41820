/*
 * Opens a player for the tapped episode cell; kind decides which adapter type holds the activity
 * and how the episode number is passed on.
 */
package app.drama.listeners;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.CSJPlotDetailsActivity;
import com.elsavel.drama.ui.ParticularsActivity;

import app.util2.ShareUtils;

/**
 * 详情页剧集格子点击。kind 0：短剧详情（PlotGridAdapter）按集号打开 DJX 播放页；kind 1：剧目详情
 * （EpisodeGridAdapter）按集打开播放页。上锁的集由播放页走广告解锁。
 */
public final class AdInteractionListener implements View.OnClickListener {
    public final Object adapter;
    public final JSONObject item;
    public final int index;
    public final boolean locked;
    public final int kind;

    public AdInteractionListener(Object adapter, JSONObject item, int index, boolean locked, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.index = index;
        this.locked = locked;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            // The adapter is cast by kind, so a PlotGridAdapter must come with kind 0; any other
            // kind value takes the EpisodeGridAdapter path.
            CSJPlotDetailsActivity a = ((PlotGridAdapter) adapter).activity;
            // The 1-based number is clamped to at least 1 and written into the shared dramaInfo
            // before it is passed on; an index of 0 becomes 1.
            a.dramaInfo.put("index", Math.max(1, index));
            ShareUtils.openDramaDetail(a, a.dramaInfo, a.freeEpisodes, false, 0);
            return;
        }
        ParticularsActivity a = ((EpisodeGridAdapter) adapter).activity;
        // weigh is 1-based; the player takes a 0-based position
        a.openPlayer(Math.max(0, index - 1));
    }
}
