/*
 * Click listener bound to one page index: each click switches the given ViewPager to that page, so
 * page 2 shows the third page.
 */
package app.feedback;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class PageSelectListener implements View.OnClickListener {

    public final ViewPager viewPager;

    public final int page;

    public PageSelectListener(ViewPager viewPager, int page) {
        this.viewPager = viewPager;
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        this.viewPager.setCurrentItem(this.page);
    }
}
