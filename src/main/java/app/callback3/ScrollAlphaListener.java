/*
 * Fades a header in as a scroll view moves, with mode fixed for each listener and the host cast to
 * match. Mode 0 sets a MineFragment's titleBarOverlay alpha to scrollY divided by titleBarHeight,
 * capped at 1. Any other mode hides a WelfareFragment's topInsetView at the top and otherwise
 * shows it, with alpha rising over the first 80 pixels.
 */
package app.callback3;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.elsavel.drama.ui.frag.MineFragment;
import com.elsavel.drama.ui.frag.WelfareFragment;

/**
 * 合并 MineFragment / WelfareFragment 中的 OnScrollChangeListener。
 * mode=0  MineFragment — 按 scrollY 插值计算 titleBarOverlay 透明度
 * 其余    WelfareFragment — 滚动位置决定 topInsetView 显隐和透明度
 */
public final class ScrollAlphaListener implements View.OnScrollChangeListener {

    public final int mode;
    public final Fragment fragment;

    public ScrollAlphaListener(Fragment host, int mode) {
        this.mode = mode;
        this.fragment = host;
    }

    @Override
    public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        switch (mode) {

            case 0: {
                MineFragment f = (MineFragment) this.fragment;
                float alpha;
                // A height of zero or less skips the division and shows the overlay fully opaque.
                // Example: scrollY 60 with height 120 gives 0.5, and scrollY 300 gives 1.
                if (f.titleBarHeight > 0) {
                    alpha = Math.min(1f, (float) scrollY / f.titleBarHeight);
                } else {
                    alpha = 1f;
                }
                f.titleBarOverlay.setAlpha(alpha);
                break;
            }

            default: {
                WelfareFragment f = (WelfareFragment) this.fragment;
                if (scrollY <= 0) {
                    f.topInsetView.setVisibility(View.GONE);
                } else {
                    f.topInsetView.setVisibility(View.VISIBLE);
                    // Example: scrollY 40 gives alpha 0.5, and 80 or more gives 1.
                    f.topInsetView.setAlpha(Math.min(1f, scrollY / 80f));
                }
                break;
            }
        }
    }
}
