/*
 * Watches TheaterFragment's list as it scrolls, doing two jobs. Near the bottom it advances page
 * and sets loading before calling requestPage, so scroll events fired while the request is out
 * cannot start another. While the first item has scrolled above the top, it shows the sticky
 * navHeader and keeps its copies of the top and sub nav rows scrolled to the same horizontal
 * positions as the inline rows.
 */
package app.callback3;

import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsavel.drama.R;
import com.elsavel.drama.ui.frag.TheaterFragment;

/**
 * TheaterFragment 列表的滚动监听，两个职责：
 * 1. 滑动到接近底部时自动加载下一页
 * 2. 第一项滑出顶部时显示吸顶导航栏，并同步其横向滚动位置
 */
public final class TheaterScrollListener extends RecyclerView.OnScrollListener {

    public final TheaterFragment fragment;

    public TheaterScrollListener(TheaterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // 到底加载下一页
        if (layoutManager instanceof LinearLayoutManager) {
            int lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            int total = fragment.adapter.getItemCount();
            // Loads once the last visible position is within the final three items, for example
            // position 17 of 20. Both loading and page < pageCount must allow it.
            if (lastVisiblePosition >= total - 3 && !fragment.loading && fragment.page < fragment.pageCount) {
                fragment.page++;
                fragment.loading = true;
                fragment.requestPage();
            }
        }
        // 顶部导航栏吸顶显示
        View topView = layoutManager == null ? null : layoutManager.findViewByPosition(0);
        if (topView != null && fragment.navHeader != null) {
            // When the special nav is visible, its height is added to the threshold. With an
            // offset of 120 px, a top of -100 gives 20, which is not sticky, while a top of -130
            // gives -10, which is.
            int offset = fragment.specialNavContainer.getVisibility() == View.VISIBLE ? fragment.specialNavContainer.getHeight() : 0;
            boolean shouldStickyHeader = topView.getTop() + offset < 0;
            boolean currentVisible = fragment.navHeader.getVisibility() == View.VISIBLE;
            // Visibility is changed only on a real transition, not on every scroll event.
            if (shouldStickyHeader != currentVisible) {
                fragment.navHeader.setVisibility(shouldStickyHeader ? View.VISIBLE : View.GONE);
            }
            // While sticky, the header rows are set to the inline rows' horizontal scroll on every
            // scroll event and the sub row mirrors the inline sub nav's visibility, so both copies
            // match what the inline nav shows.
            if (shouldStickyHeader) {
                if (fragment.sideSubNavScroll.getVisibility() != fragment.subNavScroll.getVisibility()) {
                    fragment.sideSubNavScroll.setVisibility(fragment.subNavScroll.getVisibility());
                }
                ((HorizontalScrollView) fragment.navHeader.findViewById(R.id.side_top_nav_scroll))
                        .scrollTo(fragment.topNavScroll.getScrollX(), 0);
                ((HorizontalScrollView) fragment.navHeader.findViewById(R.id.side_sub_nav_scroll))
                        .scrollTo(fragment.subNavScroll.getScrollX(), 0);
            }
        }
    }
}
