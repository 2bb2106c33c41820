/*
 * Holder that only carries a cover image, two text badges and a title; whoever creates it must
 * fill in these fields.
 */
package app.drama.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ChaseViewHolder extends RecyclerView.ViewHolder {
    public ImageView coverView;
    public TextView badgeIcon;
    public TextView cornerIcon;
    public TextView titleView;

    public ChaseViewHolder(View view) {
        super(view);
    }
}
