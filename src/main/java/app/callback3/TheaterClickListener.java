/*
 * Click handler bound to one position in TheaterFragment. Mode 0 selects a second-level category,
 * ignoring out-of-range positions and the one already selected. It records the choice as the
 * current sub index and in selectedSubIndexes under the current type, then redraws the sub nav and
 * restores or resets the list. Any other mode passes the position to selectType.
 */
package app.callback3;

import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.elsavel.drama.ui.frag.TheaterFragment;

/**
 * TheaterFragment 的点击回调。
 *
 * 根据 mode 选择实现：
 * - mode=0：二级导航项点击（切换子分类）
 * - 其它：一级类型点击（选择 Tab）
 */
public final class TheaterClickListener implements View.OnClickListener {

    public final TheaterFragment fragment;
    public final int position;
    public final int mode;

    public TheaterClickListener(TheaterFragment fragment, int position, int mode) {
        this.fragment = fragment;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                // 点击二级导航项，切换子分类。
                TheaterFragment theaterFragment = this.fragment;
                JSONArray localSubCats = theaterFragment.subCategories;
                int index = position;
                // Tapping the selected sub-category again, or a stale position, does nothing, so
                // no reload is triggered.
                if (index < 0 || index >= localSubCats.size() || index == theaterFragment.selectedSubIndex) {
                    return;
                }
                theaterFragment.selectedSubIndex = index;
                theaterFragment.currentSubType = localSubCats.getJSONObject(index);
                // The choice is remembered per top-level type, keyed by selectedTypeIndex.
                theaterFragment.selectedSubIndexes.put(theaterFragment.selectedTypeIndex, index);
                theaterFragment.refreshSubNav();
                // Runs after the state and nav are updated, so it sees the new sub-category.
                theaterFragment.restoreOrReset();
                break;
            }
            default:
                // 点击一级类型。
                fragment.selectType(position, null);
                break;
        }
    }
}
