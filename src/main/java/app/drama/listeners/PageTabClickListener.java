/*
 * Turns a clicked page tab into the slice of the activity's episode list shown in the
 * RecyclerView. The tab's tag holds the page number, which is written into pageIndex[0], a
 * one-element array shared with the caller; items is then refilled and the adapter redrawn. Mode 0
 * reads DramaViewActivity.videoList and highlights the tab with selectTab. Other modes read
 * PlayerActivity.videoList and use highlightSelected, so the activity must match the mode or the
 * cast fails.
 */
package app.drama.listeners;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ValueHelper;

import com.alibaba.fastjson.JSONArray;
import com.elsavel.drama.core.base.BaseActivity;
import com.elsavel.drama.ui.DramaViewActivity;
import com.elsavel.drama.ui.PlayerActivity;

import java.util.ArrayList;

// Episode page tab click: fills the list with the 25 entries of the chosen page and highlights the tab.
public final class PageTabClickListener implements View.OnClickListener {
    public final int mode;
    public final int[] pageIndex;
    public final BaseActivity activity;
    public final RecyclerView recyclerView;
    public final ArrayList items;
    public final LinearLayout tabLayout;
    public PageTabClickListener(BaseActivity activity, int[] pageIndex, ArrayList items, RecyclerView recyclerView, LinearLayout tabLayout, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.pageIndex = pageIndex;
        this.items = items;
        this.recyclerView = recyclerView;
        this.tabLayout = tabLayout;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                JSONArray episodes = ((DramaViewActivity) activity).videoList;
                // The view's tag must be an Integer page index; a missing tag throws on unboxing.
                int pg = (Integer) v.getTag();
                pageIndex[0] = pg;
                items.clear();
                int PAGE_SIZE = 25;
                int start = pg * PAGE_SIZE;
                // Example: with 60 episodes, page 2 gives start 50 and end min(75, 60) = 60, so
                // the last page holds 10; a page past the end leaves items empty.
                int end = Math.min((pg + 1) * PAGE_SIZE, episodes.size());
                // The loop has no body; k advances only to whatever ValueHelper.addObjectAndSum
                // returns, so the loop ends only once that value reaches end.
                for (int k = start; k < end; k = ValueHelper.addObjectAndSum(episodes, k, items, k, 1)) {
                }
                // The whole list is redrawn because every entry may have changed; the RecyclerView
                // must already have an adapter.
                recyclerView.getAdapter().notifyDataSetChanged();
                ((DramaViewActivity) activity).selectTab(tabLayout, pg);
                break;
            default:
                JSONArray videos = ((PlayerActivity) activity).videoList;
                int pg3 = (Integer) v.getTag();
                pageIndex[0] = pg3;
                items.clear();
                int PAGE_SIZE3 = 25;
                int start3 = pg3 * PAGE_SIZE3;
                int end3 = Math.min((pg3 + 1) * PAGE_SIZE3, videos.size());
                for (int k = start3; k < end3; k = ValueHelper.addObjectAndSum(videos, k, items, k, 1)) {
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                ((PlayerActivity) activity).highlightSelected(tabLayout, pg3);
                break;
        }
    }
}
