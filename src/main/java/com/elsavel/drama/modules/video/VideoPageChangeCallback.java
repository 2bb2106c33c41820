/*
 * Connects ViewPager2 page selection to AzVideoViewPager, and gives posted tasks a static way to
 * call the pager's onPageShown.
 */
package com.elsavel.drama.modules.video;

import androidx.viewpager2.widget.ViewPager2;

/**
 * AzVideoViewPager 的翻页回调：选中新页后交给 pager 处理，并在下一帧（ListenerTask 类型 0）补报预加载错误、显示 ICP。
 */
public class VideoPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    final AzVideoViewPager pager;

    VideoPageChangeCallback(AzVideoViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onPageSelected(int position) {
        // A false result from handlePageSelected skips the posted follow-up entirely.
        if (pager.handlePageSelected(position)) {
            pager.viewPager.post(new ListenerTask(this, 0));
        }
    }

    public static void runPageSelectedAction(VideoPageChangeCallback callback) {
        callback.pager.onPageShown();
    }
}
