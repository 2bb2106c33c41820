/*
 * Records which row of a selection list was tapped in a ChoiceAdapter and makes the list redraw to
 * show it.
 */
package app.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import app.adapter.ChoiceAdapter;

public final class AdapterItemClickListener implements AdapterView.OnItemClickListener {
    public final int type;
    public final BaseAdapter adapter;

    public AdapterItemClickListener(BaseAdapter baseAdapter, int i) {
        this.type = i;
        this.adapter = baseAdapter;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {

        // Both type values store the tapped position and call notifyDataSetChanged; the adapter
        // must be a ChoiceAdapter or the cast throws ClassCastException.
        switch (type) {
            case 0: {
                ((ChoiceAdapter) this.adapter).selectedPosition = i;
                this.adapter.notifyDataSetChanged();
                return;
            }
            default: {
                ((ChoiceAdapter) this.adapter).selectedPosition = i;
                this.adapter.notifyDataSetChanged();
            }

        }
    }
}
