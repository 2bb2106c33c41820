/*
 * Infinite-scroll trigger for ChildrenListActivity. After each scroll it checks whether the last
 * visible row is near the end of the children list. If no load is in progress, it moves to the
 * next page number and asks the activity to load it.
 */
package app.drama.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsavel.drama.ui.ChildrenListActivity;

public final class ChildrenScrollListener extends RecyclerView.OnScrollListener {
    public final ChildrenListActivity activity;

    public ChildrenScrollListener(ChildrenListActivity childrenListActivity) {
        this.activity = childrenListActivity;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (linearLayoutManager != null) {
            int findLastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            ChildrenListActivity childrenListActivity = this.activity;
            // A load starts within two rows of the end: with 20 children, a last visible position
            // of 18 or 19 triggers it. An empty list gives a threshold of -2, which even -1 (no
            // visible row) meets.
            if (findLastVisibleItemPosition >= childrenListActivity.children.size() - 2 && !childrenListActivity.loading) {
                childrenListActivity.page++;
                childrenListActivity.loadChildren();
            }
        }
    }
}
