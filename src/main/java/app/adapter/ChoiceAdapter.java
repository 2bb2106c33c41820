/*
 * Backs a single-choice list: each row inflates one layout, shows the name of an AdSlotItem (type
 * 0) or an AdnItem (any other type) taken from items, and makes a marker view visible on the row
 * whose position equals selectedIndex. The caller sets context, items and selectedIndex before the
 * list asks for rows, and ItemActionListener later reads items at selectedIndex to apply the
 * choice.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.AdSlotItem;
import app.model.AdnItem;

import java.util.List;

/* Type 0 lists ad slots, any other type lists adns; the selected row is marked. */
public final class ChoiceAdapter extends BaseAdapter {

    /**
     * Picks the class cast in getView: 0 for AdSlotItem, anything else for AdnItem. Count, item
     * and id are computed the same way for both.
     */
    public final int type;

    public Context context;

    public List items;

    /**
     * Compared directly with each position in getView, so a value outside 0..size-1 marks no row.
     */
    public int selectedIndex;

    public ChoiceAdapter(int type) {
        this.type = type;
    }

    @Override
    public final int getCount() {
        switch (this.type) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        switch (this.type) {
            case 0:
                return this.items.get(position);
            default:
                return this.items.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (this.type) {
            case 0:
                return (long) position;
            default:
                return (long) position;
        }
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        switch (this.type) {
            case 0:
                // No convertView is reused: each call inflates a new row, so the marker is only
                // ever made visible and never hidden here.
                View inflate = LayoutInflater.from(this.context).inflate(2131558886, viewGroup, false);
                ((TextView) inflate.findViewById(2131363397)).setText(((AdSlotItem) this.items.get(position)).getName());
                if (position == this.selectedIndex) {
                    // Visibility 0 is View.VISIBLE.
                    inflate.findViewById(2131362503).setVisibility(0);
                }
                return inflate;
            default:
                View inflate2 = LayoutInflater.from(this.context).inflate(2131558886, viewGroup, false);
                ((TextView) inflate2.findViewById(2131363397)).setText(((AdnItem) this.items.get(position)).getName());
                if (position == this.selectedIndex) {
                    inflate2.findViewById(2131362503).setVisibility(0);
                }
                return inflate2;
        }
    }
}
