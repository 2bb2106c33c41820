/*
 * Routes a view click to one of two ad-view click handlers, choosing by the type code given at
 * construction and casting the stored custom view to that handler's ad-view class.
 */
package com.elsavel.drama.modules.drama;

import android.view.View;

import com.bytedance.sdk.djx.IDJXCustomView;

public final class DrawAdClickListener implements View.OnClickListener {
    public final int type;
    public final IDJXCustomView customView;

    public DrawAdClickListener(IDJXCustomView customView, int type){
        this.type = type;
        this.customView = customView;
    }

    @Override
    public void onClick (View view) {
        // Type 0 goes to the second detail screen's handler and any other value to the first
        // one's, so the stored view must match the type or the cast throws ClassCastException.
        switch (type) {
            case 0:
                DramaDetailActivity2.DramaDrawAdView.handleClick((DramaDetailActivity2.DramaDrawAdView) customView, view);
                break;
            default:
                DramaDetailActivity.DramaDrawAdView.forwardDeleteClick((DramaDetailActivity.DramaDrawAdView) customView, view);
                break;
        }
    }
}
