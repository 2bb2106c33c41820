/*
 * Wraps a row view with no extra fields, so any child views are reached through itemView.
 */
package app.drama.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SimpleViewHolder extends RecyclerView.ViewHolder {
    public SimpleViewHolder(View view) {
        super(view);
    }
}
