/*
 * Forwards page selection from a ViewPager to a ToolsActivity by calling its h method with the new
 * position; the scroll and scroll-state callbacks do nothing.
 */
package app.feedback;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.tools.ui.ToolsActivity;

public final class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    public final ToolsActivity activity;

    public TabPageChangeListener(ToolsActivity toolsActivity) {
        this.activity = toolsActivity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        int ignored = ToolsActivity.d;
        this.activity.h(position);
    }
}
