/*
 * Carries a small UI update to be run later; VideoRecordCallback posts action 0 with
 * runOnUiThread. action picks the update, target is the object it acts on, and flag is the boolean
 * to apply.
 */
package app.drama.listeners;

import com.elsavel.drama.ui.DramaPlayerActivity;
import com.elsavel.drama.ui.WalletActivity;

/**
 * 按 action 分派的 Runnable：target 为目标对象，flag 为传入的开关值。
 */
public final class DispatchRunnable implements Runnable {
    public final int action;
    public final Object target;
    /**
     * Meaning depends on action: the followed state for 0 and the more-data signal for 1.
     */
    public final boolean flag;

    public DispatchRunnable(int action, Object target, boolean flag) {
        this.action = action;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: { // 收藏状态回写播放页
                // target must be the VideoRecordCallback that posted this; its activity takes the
                // followed state before the buttons are redrawn.
                VideoRecordCallback rc = (VideoRecordCallback) target;
                DramaPlayerActivity act = rc.activity;
                act.ourFollowed = flag;
                act.updateActionButtons();
                return;
            }
            case 1: { // 钱包列表可滚动时切换适配器的 hasMore
                WalletActivity a = (WalletActivity) target;
                int extent = a.recyclerView.computeVerticalScrollExtent();
                int range = a.recyclerView.computeVerticalScrollRange();
                // The list counts as scrollable only when its content is taller than the visible
                // area, for example extent 800 and range 1200; a list reporting extent 0 never
                // does.
                boolean canScroll = extent > 0 && range > extent;
                if (a.recyclerView.getAdapter() instanceof WalletRecordAdapter) {
                    WalletRecordAdapter adapter = (WalletRecordAdapter)
                            a.recyclerView.getAdapter();
                    boolean hasMore = flag && canScroll;
                    // hasMore is true only when both the flag and scrollability hold. The adapter
                    // is redrawn only when the value changes, and any action other than 0 or 1
                    // does nothing.
                    if (adapter.hasMore != hasMore) {
                        adapter.hasMore = hasMore;
                        adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
        }
    }
}
