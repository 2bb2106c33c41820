/*
 * A plain RecyclerView holder that only keeps the item view it is given.
 */
package app.drama.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View view) {
        super(view);
    }
}
