/*
 * Pages the wallet record list: when scrolling brings the last visible row within two of the end,
 * it raises page and calls loadRecords.
 */
package app.drama.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsavel.drama.ui.WalletActivity;

public final class WalletScrollListener extends RecyclerView.OnScrollListener {
    public final WalletActivity activity;

    public WalletScrollListener(WalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            WalletActivity walletActivity = activity;
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            // With 10 records, position 8 or later qualifies. The loading flag blocks overlapping
            // requests, and page must stay below pageNum, so once page reaches pageNum (for
            // example 3 of 3) no more loads start.
            if (lastVisible >= walletActivity.records.size() - 2 && !walletActivity.loading && walletActivity.page < walletActivity.pageNum) {
                walletActivity.page++;
                walletActivity.loadRecords();
            }
        }
    }
}
