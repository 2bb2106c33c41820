/*
 * Bare RecyclerView holder that only wraps the given item view, with no fields.
 */
package app.drama.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class EpisodeViewHolder2 extends RecyclerView.ViewHolder {
    public EpisodeViewHolder2(View itemView) {
        super(itemView);
    }
}
