/*
 * Keeps the theater banner's auto-advance and dots in step with the user. Dragging cancels the
 * pending bannerRunnable on the fragment's handler, and returning to idle cancels it and posts it
 * again after 4 s when there are at least two banners. Selection maps the virtual page to a banner
 * index and restyles the dots held in topTabLayout.
 */
package app.callback3;

import android.os.Handler;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.elsavel.drama.ui.frag.TheaterFragment;

/**
 * TheaterFragment 轮播 ViewPager 的翻页监听：拖动时暂停自动轮播，停下后恢复，并更新指示器。
 */
public final class TheaterPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    public final TheaterFragment fragment;

    public TheaterPageChangeListener(TheaterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Runnable task = fragment.bannerRunnable;
        Handler handler = fragment.handler;
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            handler.removeCallbacks(task);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            handler.removeCallbacks(task);
            if (fragment.banners.size() > 1) {
                handler.postDelayed(task, 4000L);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // With 4 banners, page 401 lights dot 1.
        int activeIndex = position % fragment.banners.size();
        // Every child of topTabLayout is treated as a dot, so the active one follows the child
        // order.
        for (int index = 0; index < fragment.topTabLayout.getChildCount(); index++) {
            View dot = fragment.topTabLayout.getChildAt(index);
            dot.setBackgroundResource(
                    index == activeIndex ? 2131231027 : 2131231028
            );
        }
    }
}
