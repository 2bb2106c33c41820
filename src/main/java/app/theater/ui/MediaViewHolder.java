/*
 * Caches a media row's cover, badge and cater images plus its title and bottom texts for adapter
 * binding.
 */
package app.theater.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class MediaViewHolder extends RecyclerView.ViewHolder {
    public final ImageView cover;
    public final ImageView badge;
    public final ImageView cater;
    public final TextView title;
    public final TextView bottom;

    /**
     * The lookups run once for each holder. The casts need matching widget types in the layout,
     * and a missing id leaves its field null.
     */
    public MediaViewHolder(View view) {
        super(view);
        this.cover = (ImageView) view.findViewById(2131362483);
        this.badge = (ImageView) view.findViewById(2131362482);
        this.cater = (ImageView) view.findViewById(2131362481);
        this.title = (TextView) view.findViewById(2131362484);
        this.bottom = (TextView) view.findViewById(2131362486);
    }
}
