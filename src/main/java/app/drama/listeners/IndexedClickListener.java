package app.drama.listeners;

import android.view.View;

import com.elsavel.drama.ui.ParticularsActivity;

/**
 * 剧目详情页选集分段标签：点中第 index 段，高亮该段并让选集格子换到这一段。
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final ParticularsActivity activity;
    public final int index;
    public final int kind;

    public IndexedClickListener(ParticularsActivity activity, int index, int kind) {
        this.activity = activity;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        ParticularsActivity a = activity;
        if (a.selectedTab == index) return;
        a.selectedTab = index;
        a.updateTabColors();
        if (a.recyclerView.getAdapter() != null) a.recyclerView.getAdapter().notifyDataSetChanged();
    }
}
