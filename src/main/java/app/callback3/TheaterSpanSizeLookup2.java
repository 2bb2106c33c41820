/*
 * Gives adapter view type 99 a span size of 3 and every other item a span size of 1.
 */
package app.callback3;

import androidx.recyclerview.widget.GridLayoutManager;

import com.elsavel.drama.ui.frag.TheaterFragment;

/**
 * TheaterFragment 网格的 SpanSizeLookup：类型为 99 的项占满 3 列，其它项占 1 列。
 */
public final class TheaterSpanSizeLookup2 extends GridLayoutManager.SpanSizeLookup {

    public final TheaterFragment fragment;

    public TheaterSpanSizeLookup2(TheaterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getSpanSize(int position) {
        // Called for each position, and the view type is read from the adapter every time.
        return fragment.adapter.getItemViewType(position) == 99 ? 3 : 1;
    }
}
