/*
 * Attached to each snap animation in DragTouchListener alongside the position listener; it holds
 * the drag listener, and its overridden start and end callbacks leave the window untouched.
 */
package app.touch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class SnapAnimatorListener extends AnimatorListenerAdapter {
    public final DragTouchListener owner;

    public SnapAnimatorListener(DragTouchListener dragTouchListener) {
        super();
        this.owner = dragTouchListener;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // nothing to do
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // nothing to do
    }
}
