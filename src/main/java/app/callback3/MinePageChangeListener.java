/*
 * Keeps the mine banner's auto-advance and dots in step with the user. Dragging cancels the
 * pending refreshTask, and returning to idle cancels it and posts it again after 4 s when there
 * are at least two items, so the timer restarts after each swipe. Selection maps the virtual page
 * back to an item index and restyles every dot.
 */
package app.callback3;

import android.os.Handler;

import androidx.viewpager.widget.ViewPager;

import com.elsavel.drama.ui.frag.MineFragment;

/**
 * MineFragment 轮播 ViewPager 的翻页监听：拖动时暂停自动轮播，停下后恢复，并更新指示器。
 */
public final class MinePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    public final MineFragment fragment;

    public MinePageChangeListener(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Runnable task = fragment.refreshTask;
        Handler handler = fragment.mainHandler;
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            handler.removeCallbacks(task);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            handler.removeCallbacks(task);
            if (fragment.listData.size() > 1) {
                handler.postDelayed(task, 4000L);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        int itemCount = fragment.listData.size();
        // Guards against zero items. With 3 items, page 302 lights dot 2.
        int activeIndex = itemCount == 0 ? 0 : position % itemCount;
        for (int index = 0; index < fragment.bannerIndicatorLayout.getChildCount(); index++) {
            fragment.bannerIndicatorLayout.getChildAt(index).setBackgroundResource(
                    index == activeIndex ? 2131231027 : 2131231028
            );
        }
    }
}
