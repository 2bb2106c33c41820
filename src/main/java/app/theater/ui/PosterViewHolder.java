/*
 * Caches a row's cover and thumb images and its title and subtitle texts for an adapter to fill.
 */
package app.theater.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class PosterViewHolder extends RecyclerView.ViewHolder {
    public final ImageView cover;
    public final ImageView thumb;
    public final TextView title;
    public final TextView subtitle;

    /**
     * The casts assume that the inflated layout has these ids with these widget types. An absent
     * id yields null.
     */
    public PosterViewHolder(View view) {
        super(view);
        this.cover = (ImageView) view.findViewById(2131362039);
        this.thumb = (ImageView) view.findViewById(2131362038);
        this.title = (TextView) view.findViewById(2131362040);
        this.subtitle = (TextView) view.findViewById(2131362041);
    }
}
