/*
 * Holds the views of one list row for a RecyclerView adapter. The constructor only stores the root
 * view, so every field stays null until the code that creates the holder looks up the views and
 * assigns them.
 */
package app.drama.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder2 extends RecyclerView.ViewHolder {
    public ImageView cover;
    public ImageView thumb;
    public TextView title;
    public TextView subtitle;
    public TextView badge;
    public ImageView lockIcon;
    public LinearLayout container;

    public ItemViewHolder2(View view) {
        super(view);
    }
}
