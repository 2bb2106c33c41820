/*
 * Click handler bound to one row of the browse list: it flips the record's selection through
 * toggleSelect on the adapter's BrowseActivity, then redraws only that row.
 */
package app.drama.listeners;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.BrowseActivity;

// Toggles the selection of a browse record and refreshes its row.
public final class RecordItemClickListener implements View.OnClickListener {
    public final BrowseAdapter adapter;
    public final JSONObject item;
    public final int position;
    public RecordItemClickListener(BrowseAdapter adapter, JSONObject item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        BrowseAdapter browseAdapter = adapter;
        JSONObject item = this.item;
        int position = this.position;
        BrowseActivity browseActivity = browseAdapter.activity;
        int DEFAULT_VALUE = BrowseActivity.DEFAULT_VALUE;
        browseActivity.toggleSelect(item);
        // The position is captured when the listener is built, so it must still match the row when
        // the click arrives, or a different row is refreshed.
        browseAdapter.notifyItemChanged(position);
    }
}
