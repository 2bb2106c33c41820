/*
 * Loads the next page of search results when the list is scrolled near its end.
 */
package app.drama.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsavel.drama.ui.SearchActivity;

/**
 * 搜索结果无限滚动分页
 */
public final class SearchScrollListener extends RecyclerView.OnScrollListener {

    public final SearchActivity activity;

    public SearchScrollListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The cast assumes the RecyclerView uses a LinearLayoutManager; a missing manager ends the
        // call.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager == null) {
            return;
        }
        int last = manager.findLastVisibleItemPosition();
        SearchActivity searchActivity = this.activity;
        // 列表接近末尾、未在加载中且 page 小于 startPage 时加载下一页
        if (last >= searchActivity.resultItems.size() - 2 && !searchActivity.loading
                && searchActivity.page < searchActivity.startPage) {
            // The trigger is the second-to-last item, e.g. with 20 results, item 18 becoming
            // visible loads the next page.
            searchActivity.page++;
            searchActivity.requestSearch(false);
        }
    }
}
