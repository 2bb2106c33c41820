/*
 * Handles a click on a theater list item in one of two ways, chosen by currentPosition. Mode 2
 * flips the item's follow_status in place, refreshes that row in the fragment's adapter and sends
 * a videorecordAdd request through ApiClient. Every other mode hands the item to the adapter's
 * ItemSelectListener. When the listener needed on the adapter is null, the click does nothing.
 */
package app.theater.ui;

import app.callback3.TheaterRefreshListener;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import api.request.ApiClient;
import com.elsavel.drama.ui.adapter.TheaterAdapter;
import com.elsavel.drama.ui.frag.TheaterFragment;

public final class ItemClickListener implements View.OnClickListener {
    public final int currentPosition;
    public final TheaterAdapter adapter;
    public final JSONObject item;

    public ItemClickListener(TheaterAdapter theaterAdapter, JSONObject jSONObject) {
        // The two-argument constructor always selects mode 2, the follow toggle.
        this.currentPosition = 2;
        this.adapter = theaterAdapter;
        this.item = jSONObject;
    }

    @Override
    public final void onClick(View view) {
        switch (this.currentPosition) {
            // Modes 0 and 1 and any unlisted value behave the same way: they forward the item only
            // if a listener is set.
            case 0:
                ItemSelectListener itemSelectListener = this.adapter.clickListener;
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(this.item);
                    return;
                }
                return;
            case 1:
                ItemSelectListener itemSelectListener2 = this.adapter.clickListener;
                if (itemSelectListener2 != null) {
                    itemSelectListener2.onItemSelected(this.item);
                    return;
                }
                return;
            case 2:
                TheaterRefreshListener theaterRefreshListener = this.adapter.actionCallback;
                if (theaterRefreshListener != null) {
                    // The follow_status toggle turns 2 into 1 and turns any other value, including
                    // a missing one, into 2.
                    TheaterFragment theaterFragment = theaterRefreshListener.fragment;
                    JSONObject jSONObject = this.item;
                    // Toggle the follow status between 1 and 2
                    jSONObject.put("follow_status", Integer.valueOf(jSONObject.getIntValue("follow_status") == 2 ? 1 : 2));
                    // indexOf compares with equals, so the first entry equal to the changed item
                    // is refreshed. A result of -1 skips the refresh, but the request below is
                    // still sent.
                    int indexOf = theaterFragment.items.indexOf(jSONObject);
                    if (indexOf >= 0) {
                        TheaterAdapter theaterAdapter = theaterFragment.adapter;
                        // Shift by one when the adapter shows a header
                        theaterAdapter.notifyItemChanged(indexOf + (theaterAdapter.headerView == null ? 0 : 1));
                    }
                    // The body maps the item's id to vid and its vid to mid. For example, id 5 and
                    // vid 9 send vid=5 and mid=9.
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("vid", jSONObject.get("id"));
                    jSONObject2.put("mid", jSONObject.get("vid"));
                    // The row is already updated before this call and does not wait for its
                    // result.
                    ApiClient.sendAfterSignatureCheck("prv", "videorecordAdd", jSONObject2, false, null);
                    return;
                }
                return;
            default:
                ItemSelectListener itemSelectListener3 = this.adapter.clickListener;
                if (itemSelectListener3 != null) {
                    itemSelectListener3.onItemSelected(this.item);
                    return;
                }
                return;
        }
    }

    /**
     * The mode comes from i2. For example, 0 sends clicks to the adapter's ItemSelectListener.
     */
    public ItemClickListener(TheaterAdapter theaterAdapter, JSONObject jSONObject, int i, int i2) {
        this.currentPosition = i2;
        this.adapter = theaterAdapter;
        this.item = jSONObject;
    }
}
