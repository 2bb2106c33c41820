/*
 * Caches a series row's poster, badge, title and subtitle views, which EpisodeAdapter fills for
 * each JSON item.
 */
package app.theater.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class EpisodeViewHolder extends RecyclerView.ViewHolder {
    public final ImageView poster;
    public final ImageView badge;
    public final TextView title;
    public final TextView subtitle;

    /**
     * The casts assume that the inflated layout holds these ids with these widget types. A missing
     * id leaves its field null.
     */
    public EpisodeViewHolder(View view) {
        super(view);
        this.poster = (ImageView) view.findViewById(2131362360);
        this.badge = (ImageView) view.findViewById(2131362359);
        this.title = (TextView) view.findViewById(2131362362);
        this.subtitle = (TextView) view.findViewById(2131362361);
    }
}
