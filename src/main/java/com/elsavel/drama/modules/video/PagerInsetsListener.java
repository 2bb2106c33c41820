/*
 * One class fills two callback roles for a FrameLayout. As a window-insets listener it sends the
 * insets to one of three VideoPlayerView handlers chosen by the int code. As a swipe-refresh
 * listener it forwards the pull to the AzVideoViewPager's top-reach handler.
 */
package com.elsavel.drama.modules.video;

import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class PagerInsetsListener implements OnApplyWindowInsetsListener, SwipeRefreshLayout.OnRefreshListener {
    public final int type;
    public final FrameLayout layout;

    public PagerInsetsListener(FrameLayout layout, int type) {
        this.type = type;
        this.layout = layout;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // The layout is cast to VideoPlayerView here, so an instance used for insets must wrap a
        // VideoPlayerView or this throws ClassCastException. Any code other than 0 or 1 picks the
        // watermark handler.
        switch (type) {
            case 0:
                return VideoPlayerView.applyRightInsets((VideoPlayerView) layout, view, windowInsetsCompat);
            case 1:
                return VideoPlayerView.applySwipeInsets((VideoPlayerView) layout, view, windowInsetsCompat);
            default:
                return VideoPlayerView.applyWatermarkInsets((VideoPlayerView) layout, view, windowInsetsCompat);
        }
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public void onRefresh() {
        // The type code is ignored in this role; the layout must be an AzVideoViewPager or the
        // cast fails.
        AzVideoViewPager.callHandleTopReach((AzVideoViewPager) layout);
    }
}
