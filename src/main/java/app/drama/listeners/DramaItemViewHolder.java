/*
 * Holds the views of one drama grid cell: a check mark, poster, badge, title and subtitle. The
 * constructor leaves every field null, so they must be assigned elsewhere before use.
 */
package app.drama.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class DramaItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView checkImage;
    public ImageView posterImage;
    public ImageView badgeImage;
    public TextView titleText;
    public TextView subtitleText;

    public DramaItemViewHolder(View view) {
        super(view);
    }
}
