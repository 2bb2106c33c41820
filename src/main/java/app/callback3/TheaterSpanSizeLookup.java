/*
 * Sets grid span sizes for the theater list: view types 100 and 99 take 3 spans, and every other
 * type takes 1.
 */
package app.callback3;

import androidx.recyclerview.widget.GridLayoutManager;

import com.elsavel.drama.ui.frag.TheaterFragment;

public final class TheaterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final TheaterFragment fragment;

    public TheaterSpanSizeLookup(TheaterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getSpanSize(int pos) {
        // fragment.adapter is read on every call, so it must be set before the grid lays out.
        int viewType = fragment.adapter.getItemViewType(pos);
        if (viewType != 100) {
            if (viewType != 99) return 1;
        }
        return 3;
    }
}
