/*
 * Feeds each animated value from a snap animation to DragTouchListener.moveTo as the window's x.
 */
package app.touch;

import android.animation.ValueAnimator;

public final class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final DragTouchListener owner;
    public final float offset;  // y position held while x is animated

    public PositionUpdateListener(DragTouchListener dragTouchListener, float offset) {
        this.owner = dragTouchListener;
        this.offset = offset;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        DragTouchListener panel = this.owner;
        // The value is cast to Float, so this listener only fits animators built with ofFloat.
        panel.moveTo((Float)animator.getAnimatedValue(), this.offset);
    }
}
