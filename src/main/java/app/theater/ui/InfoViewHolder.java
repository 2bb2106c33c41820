/*
 * Caches the views of an info-style row, including poster, badge and cover images and text fields
 * for title, subtitle, duration, rating, genre, a cumulative value and a description.
 */
package app.theater.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class InfoViewHolder extends RecyclerView.ViewHolder {
    public final ImageView poster;
    public final ImageView badge;
    public final ImageView cover;
    public final TextView title;
    public final TextView subtitle;
    public final TextView duration;
    public final TextView rating;
    public final TextView genre;
    public final TextView cumulative;
    public final TextView desc;

    /**
     * Each findViewById runs once for each holder. The casts require matching widget types in the
     * inflated layout, and an absent id leaves its field null.
     */
    public InfoViewHolder(View view) {
        super(view);
        this.poster = (ImageView) view.findViewById(2131363429);
        this.badge = (ImageView) view.findViewById(2131363427);
        this.cover = (ImageView) view.findViewById(2131363426);
        this.title = (TextView) view.findViewById(2131363432);
        this.subtitle = (TextView) view.findViewById(2131363431);
        this.duration = (TextView) view.findViewById(2131363428);
        this.rating = (TextView) view.findViewById(2131363435);
        this.genre = (TextView) view.findViewById(2131363430);
        this.cumulative = (TextView) view.findViewById(2131363434);
        this.desc = (TextView) view.findViewById(2131363433);
    }
}
