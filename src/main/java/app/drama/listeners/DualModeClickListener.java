package app.drama.listeners;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elsavel.drama.ui.DramaPlayerActivity;

/**
 * 选集面板的分页标签：点中第 page 页时写入共享的 pageHolder，高亮该标签并刷新格子。
 */
public final class DualModeClickListener implements View.OnClickListener {
    public final DramaPlayerActivity activity;
    public final int[] pageHolder;
    public final int page;
    public final LinearLayout pageLayout;
    public final RecyclerView recyclerView;

    public DualModeClickListener(DramaPlayerActivity activity, int[] pageHolder, int page, LinearLayout pageLayout, RecyclerView recyclerView) {
        this.activity = activity;
        this.pageHolder = pageHolder;
        this.page = page;
        this.pageLayout = pageLayout;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        if (pageHolder[0] == page) return;
        pageHolder[0] = page;
        activity.highlightEpisodeGroup(pageLayout, page);
        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
    }
}
