/*
 * Holds the cover, badge, title and type views of one search row; SearchResultAdapter sets the
 * fields right after construction, so they are null before that.
 */
package app.drama.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SearchResultViewHolder extends RecyclerView.ViewHolder {
    public ImageView coverView;
    public ImageView badgeView;
    public TextView titleView;
    public TextView subtitleView;

    public SearchResultViewHolder(View view) {
        super(view);
    }
}
