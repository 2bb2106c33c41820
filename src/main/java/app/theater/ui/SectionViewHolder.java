/*
 * Caches a section row's title and subtitle texts and the nested RecyclerView that holds the
 * section's own list.
 */
package app.theater.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SectionViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView subtitle;
    public final RecyclerView list;

    /**
     * A missing id leaves its field null, and a wrong widget type fails the cast.
     */
    public SectionViewHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(2131362489);
        this.subtitle = (TextView) view.findViewById(2131362490);
        this.list = (RecyclerView) view.findViewById(2131362487);
    }
}
