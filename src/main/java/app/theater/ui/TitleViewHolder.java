/*
 * Caches the single title TextView of a heading row.
 */
package app.theater.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TitleViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;

    /**
     * The lookup happens once. A missing id leaves title null.
     */
    public TitleViewHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(2131362465);
    }
}
