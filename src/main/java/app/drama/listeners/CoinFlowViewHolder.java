/*
 * Plain ViewHolder that wraps a row view and adds no fields or behaviour.
 */
package app.drama.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class CoinFlowViewHolder extends RecyclerView.ViewHolder {
    public CoinFlowViewHolder(View view) {
        super(view);
    }
}
