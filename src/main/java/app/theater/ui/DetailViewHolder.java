/*
 * Caches the child views of one list row so that an adapter can bind the poster, the badge, the
 * text fields, the divider and the footer without searching the view tree on each bind.
 */
package app.theater.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class DetailViewHolder extends RecyclerView.ViewHolder {
    public final ImageView poster;
    public final ImageView badge;
    public final TextView title;
    public final TextView subtitle;
    public final TextView duration;
    public final TextView rating;
    public final TextView genre;
    public final TextView episodeNo;
    public final View divider;
    public final View footer;

    /**
     * Each lookup runs once for each holder. The casts assume that the inflated layout has every
     * id with the matching widget type. An id missing from the layout leaves its field null.
     */
    public DetailViewHolder(View view) {
        super(view);
        this.poster = (ImageView) view.findViewById(2131363316);
        this.badge = (ImageView) view.findViewById(2131363312);
        this.title = (TextView) view.findViewById(2131363319);
        this.subtitle = (TextView) view.findViewById(2131363317);
        this.duration = (TextView) view.findViewById(2131363321);
        this.rating = (TextView) view.findViewById(2131363320);
        this.genre = (TextView) view.findViewById(2131363318);
        this.episodeNo = (TextView) view.findViewById(2131363315);
        this.divider = view.findViewById(2131363322);
        this.footer = view.findViewById(2131363314);
    }
}
