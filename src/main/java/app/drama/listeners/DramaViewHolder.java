/*
 * Bare view holder that only wraps its item view and keeps no child view references.
 */
package app.drama.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class DramaViewHolder extends RecyclerView.ViewHolder {
    public DramaViewHolder(View view) { super(view); }
}
