/*
 * Holds the views of one card row for a RecyclerView; the four fields start null because the
 * constructor only passes itemView to the superclass.
 */
package app.drama.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 卡片条目 ViewHolder
 */
public final class CardViewHolder extends RecyclerView.ViewHolder {
    public ImageView poster;
    public ImageView badge;
    public TextView subtitle;
    public TextView title;

    public CardViewHolder(View itemView) {
        super(itemView);
    }
}
