/*
 * Turns fast horizontal flings into one-step moves through TheaterFragment's type list: a leftward
 * fling selects the next type and a rightward fling the previous one.
 */
package app.callback3;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elsavel.drama.ui.frag.TheaterFragment;

/**
 * TheaterFragment 的横向快速滑动手势，用于切换类型 Tab。
 * 向左滑切到下一个类型，向右滑切到上一个。
 */
public final class TheaterFlingListener extends GestureDetector.SimpleOnGestureListener {

    public final TheaterFragment fragment;

    public TheaterFlingListener(TheaterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Counts only flings that are mostly horizontal and faster than 400 px/s. For example,
        // velocityX -900 with velocityY 200 qualifies and moves to the next type.
        if (Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > 400.0F) {
            if (velocityX < 0.0F && fragment.selectedTypeIndex < fragment.types.size() - 1) {
                fragment.selectType(fragment.selectedTypeIndex + 1, null);
            } else if (velocityX > 0.0F && fragment.selectedTypeIndex > 0) {
                fragment.selectType(fragment.selectedTypeIndex - 1, null);
            }
            // A qualifying fling is consumed even at the first or last type, where no switch
            // happens.
            return true;
        }
        return false;
    }
}
