/*
 * Loads the next page of the follow list when the grid is scrolled near its end, raising the
 * shared page counter before calling loadRecords.
 */
package app.drama.listeners;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsavel.drama.ui.ChaseActivity;

public final class ChaseScrollListener extends RecyclerView.OnScrollListener {
    public final ChaseActivity activity;

    public ChaseScrollListener(ChaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            ChaseActivity chaseActivity = activity;
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            // Fires once the last visible position reaches the second-to-last item, so with 20
            // items position 18 qualifies. The loading flag blocks duplicate requests, and page
            // must stay below startPage, which holds last_page from the server.
            if (lastVisible >= chaseActivity.items.size() - 2 && !chaseActivity.loading && chaseActivity.page < chaseActivity.startPage) {
                chaseActivity.page++;
                chaseActivity.loadRecords();
            }
        }
    }
}
