/*
 * Loads the next page of the history list as the user nears the end. On each scroll it compares
 * the last visible row with the size of the activity's items. It also checks the activity's
 * loading flag and page counters before it increments currentPage and calls loadVideoList.
 */
package app.drama.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsavel.drama.ui.BrowseActivity;

public final class BrowseScrollListener extends RecyclerView.OnScrollListener {
    public final BrowseActivity activity;

    public BrowseScrollListener(BrowseActivity browseActivity) {
        this.activity = browseActivity;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            BrowseActivity activity = this.activity;
            // Triggers within the last two rows: with 20 items it fires once row 18 shows. It
            // skips while a load runs or once currentPage reaches lastPage.
            if (lastVisible >= activity.items.size() - 2 && !activity.loading && activity.currentPage < activity.lastPage) {
                activity.currentPage++;
                activity.loadVideoList();
            }
        }
    }
}
