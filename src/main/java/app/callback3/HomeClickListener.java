/*
 * Handles taps on the home screen for one HomeFragment, and the kind picks the action. Kind 0
 * opens the search screen, 1 to 3 select tabs "0" to "2", 4 hides lockTipView, and any other value
 * starts the ad flow.
 */
package app.callback3;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elsavel.drama.ui.SearchActivity;
import com.elsavel.drama.ui.frag.HomeFragment;

// 首页点击事件，按 kind 分派
public final class HomeClickListener implements View.OnClickListener {

    public final int kind;
    public final HomeFragment fragment;

    public HomeClickListener(HomeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            // kind 0: 搜索按钮点击 → 跳转 SearchActivity
            case 0: {
                Fragment cx = (Fragment) fragment;
                cx.startActivity(new Intent(cx.getContext(), SearchActivity.class));
                break;
            }
            // kind 1-3: 切换标签
            case 1: {
                HomeFragment cx = (HomeFragment) fragment;
                // Tab keys are strings one lower than the kind: kind 1 selects "0" and kind 3
                // selects "2".
                cx.selectTab("0");
                break;
            }
            case 2: {
                HomeFragment cx = (HomeFragment) fragment;
                cx.selectTab("1");
                break;
            }
            case 3: {
                HomeFragment cx = (HomeFragment) fragment;
                cx.selectTab("2");
                break;
            }
            default:
                // kind 4: 隐藏提示视图
                if (kind == 4) {
                    HomeFragment fragment1 = (HomeFragment) fragment;
                    fragment1.lockTipView.setVisibility(View.GONE);
                    break;
                }
                HomeFragment fragment1 = (HomeFragment) fragment;
                // Every kind not handled above, including negative values and values above 4,
                // calls startAdFlow with true.
                fragment1.startAdFlow(true);
                break;
        }
    }
}
