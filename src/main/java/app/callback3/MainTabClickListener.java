/*
 * On click, switches the live MainActivity, found through its static reference, to tab index 2,
 * and does nothing when that reference is empty.
 */
package app.callback3;

import android.view.View;

import com.elsavel.drama.MainActivity;

/**
 * 点击后让当前 MainActivity 切换到下标为 2 的 Tab。
 */
public final class MainTabClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        MainActivity activity = MainActivity.instanceRef.get();
        if (activity != null) {
            activity.selectTab(2);
        }
    }
}
