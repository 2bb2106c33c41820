/*
 * Holds a list row's name, count and time text views; the constructor leaves them null, so they
 * must be assigned before binding.
 */
package app.drama.listeners;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemTextViewHolder extends RecyclerView.ViewHolder {
    public TextView nameText;
    public TextView countText;
    public TextView timeText;

    public ItemTextViewHolder(View view) {
        super(view);
    }
}
