/*
 * Loads the next page of the adolescent list during scrolling by reading and advancing the page
 * counter kept on the activity.
 */
package app.drama.listeners;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsavel.drama.ui.AdolescentActivity;

/**
 * RecyclerView 滚动监听器：当滚动到底部时自动加载下一页数据 {@link #onScrolled}。
 */
public final class AdolescentScrollListener extends RecyclerView.OnScrollListener {

  public final AdolescentActivity activity;

  public AdolescentScrollListener(AdolescentActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onScrolled(RecyclerView rv, int dx, int dy) {
    GridLayoutManager lm = (GridLayoutManager) rv.getLayoutManager();
    if (lm == null) return;
    int last = lm.findLastVisibleItemPosition();
    // Fires when the last visible position is within two of the end, no load is running and page
    // is still below loadedPage; with 20 items, position 18 qualifies. The page is advanced before
    // requestList is called.
    if (last >= activity.items.size() - 2 && !activity.loading && activity.page < activity.loadedPage) {
      activity.page++;
      activity.requestList();
    }
  }
}
