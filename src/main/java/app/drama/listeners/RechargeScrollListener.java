/*
 * Requests the next recharge-log page as the list nears its end. It coordinates with the result
 * callback through the activity's page, lastPage and isLoading fields.
 */
package app.drama.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsavel.drama.ui.RechargeRecordActivity;

/**
 * 充值记录滚动到倒数第二条以内、且还有下一页时加载下一页。
 */
public final class RechargeScrollListener extends RecyclerView.OnScrollListener {
    public final RechargeRecordActivity activity;

    public RechargeScrollListener(RechargeRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (lm == null) return;
        RechargeRecordActivity a = this.activity;
        // With 20 records, a visible position of 18 or more triggers the load. isLoading and the
        // lastPage check block duplicate or out-of-range requests. page is advanced before
        // loading, and the error callback steps it back.
        if (lm.findLastVisibleItemPosition() >= a.records.size() - 2 && !a.isLoading && a.page < a.lastPage) {
            a.page++;
            a.loadRecords();
        }
    }
}
