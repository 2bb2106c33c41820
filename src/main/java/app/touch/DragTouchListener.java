/*
 * Lets a floating window be dragged by touch while still passing gestures to scrollable content
 * inside it. On each down it refreshes the visible screen frame and the physical screen diagonal,
 * then asks TouchTargets for a scrollable child under the finger. If that child accepts the down,
 * it gets every later event of the gesture. Otherwise moves reposition the window through moveTo,
 * and once the finger has moved past a small threshold the gesture counts as a drag. On release
 * the window is animated horizontally to a screen edge, with PositionUpdateListener driving each
 * frame.
 */
package app.touch;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.floatwindow.FloatContainer;
import app.floatwindow.FloatWindow;

public final class DragTouchListener implements View.OnTouchListener, TouchTargets {
    /**
     * Left and top of the visible frame, clamped to zero; subtracted from raw touch coordinates to
     * turn them into window positions.
     */
    public int originX;
    public int originY;
    public int screenWidth;
    public int screenHeight;
    /**
     * Set once a move passes the touch threshold; cleared on down and again after up or cancel.
     */
    public boolean dragging;
    /**
     * Scrollable child that accepted the current gesture's down event; while it is set, events go
     * to it instead of moving the window.
     */
    public View touchedChild;
    /**
     * Touch point inside the view at down, subtracted during moves so the window keeps the same
     * offset under the finger.
     */
    public float downX;
    public float downY;
    /**
     * Physical screen diagonal in inches, or zero when it could not be measured; scales the drag
     * threshold.
     */
    public double diagonalInches;
    public FloatWindow popup;
    public FloatContainer scrollContainer;
    public final Rect visibleFrame = new Rect();

    /**
     * Divides the real pixel size by the x and y dpi to get inches, e.g. 1080x2400 at 400 dpi
     * gives 2.7 by 6.0, a diagonal of about 6.58; stays zero without a popup or display.
     */
    public final void updateDiagonal() {
        double diagonalInches = 0.0D;
        if(this.popup != null) {
            Display display = this.popup.windowManager.getDefaultDisplay();
            if(display != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                Point point = new Point();
                display.getRealSize(point);
                float x = (float)point.x / displayMetrics.xdpi;
                float y = (float)point.y / displayMetrics.ydpi;
                diagonalInches = Math.sqrt(Math.pow(x, 2.0D) + Math.pow(y, 2.0D));
            }
        }

        this.diagonalInches = diagonalInches;
    }

    /**
     * Measures against the container, or the activity's decor view when there is no container; if
     * neither exists, the previous frame values are kept.
     */
    public final void updateVisibleFrame() {
        if(this.popup != null) {
            Context context = this.popup.getContext();
            if(context != null) {
                View view = this.scrollContainer;
                if(view == null && context instanceof Activity) {
                    view = ((Activity)context).getWindow().getDecorView();
                }

                if(view != null) {
                    view.getWindowVisibleDisplayFrame(this.visibleFrame);
                    this.screenWidth = this.visibleFrame.right - this.visibleFrame.left;
                    this.screenHeight = this.visibleFrame.bottom - this.visibleFrame.top;
                    this.originX = Math.max(this.visibleFrame.left, 0);
                    this.originY = Math.max(this.visibleFrame.top, 0);
                }
            }
        }
    }

    /**
     * Coordinates are truncated to whole pixels, and the window is only updated when position or
     * gravity actually changes, so repeated calls with the same point cost nothing. TOP|LEFT
     * gravity makes x and y count from the top-left corner.
     */
    public void moveTo(float x, float y) {
        int nx = (int)x;
        int ny = (int)y;
        if(this.popup != null) {
            WindowManager.LayoutParams params = this.popup.layoutParams;
            if(params.gravity != (Gravity.TOP | Gravity.LEFT) || params.x != nx || params.y != ny) {
                params.x = nx;
                params.y = ny;
                params.gravity = Gravity.TOP | Gravity.LEFT;
                this.popup.update();
            }
        }
    }

    @Override  // android.view.View$OnTouchListener
    public final boolean onTouch(View view, MotionEvent event) {
        if(this.popup != null && this.scrollContainer != null) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    this.updateVisibleFrame();
                    this.updateDiagonal();
                    this.touchedChild = null;
                    // A child that can scroll and accepts the down event takes over the whole
                    // gesture; otherwise the switch is left and the event falls through to the
                    // drag logic below.
                    View touchedChild = TouchTargets.findTouchedChild(this.scrollContainer, event);
                    if(touchedChild == null || !TouchTargets.dispatchToChild(this.scrollContainer, touchedChild, event)) {
                        break;
                    }

                    this.touchedChild = touchedChild;
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if(this.touchedChild != null) {
                        try {
                            // The child still receives the up or cancel, and the finally block
                            // clears it so the next gesture starts fresh.
                            return TouchTargets.dispatchToChild(this.scrollContainer, this.touchedChild, event);
                        }
                        finally {
                            this.touchedChild = null;
                        }
                    }
                }
            }

            // Reached for moves and other events while a child owns the gesture.
            if(this.touchedChild != null) {
                return TouchTargets.dispatchToChild(this.scrollContainer, this.touchedChild, event);
            }

            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    this.downX = event.getX();
                    this.downY = event.getY();
                    this.dragging = false;
                    return this.dragging;
                }
                case MotionEvent.ACTION_MOVE: {
                    float offX = event.getRawX() - this.originX - this.downX;
                    float offY = event.getRawY() - this.originY - this.downY;
                    // Unless the window may extend beyond the screen, the position is kept at zero
                    // or more so it cannot leave the top or left edge.
                    if(this.popup == null || (this.popup.layoutParams.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == 0) {
                        offX = Math.max(offX, 0.0f);
                        offY = Math.max(offY, 0.0f);
                    }

                    // The window follows the finger on every move, even before the threshold marks
                    // the gesture as a drag.
                    this.moveTo(offX, offY);
                    if(this.dragging) {
                        return this.dragging;
                    }

                    float dx = this.downX - event.getX();
                    float dy = this.downY - event.getY();
                    // Threshold in dp (unit 1 is dip): one dp per started 15 inches of diagonal,
                    // with a minimum of 1; a 6.6 inch phone gives 1 dp, which is 3 px at density
                    // 3.
                    double ms = TypedValue.applyDimension(1, diagonalInches > 0.0D ? (int)Math.ceil(diagonalInches / 15.0) : 1, Resources.getSystem().getDisplayMetrics());
                    if(Math.abs(dx) >= ms || Math.abs(dy) >= ms) {
                        this.dragging = true;
                    }

                    return this.dragging;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if(this.dragging) {
                        float touchX = event.getRawX();
                        float touchY = event.getRawY();
                        float offX = touchX - this.originX;
                        float offY = touchY - this.originY;
                        float startOffX = offX - this.downX;
                        startOffX = Math.max(startOffX, 0.0f);
                        // snap to the nearer horizontal edge
                        float endOffX = 0.0f;
                        // Which edge is chosen depends on the finger's x, not the window's; the
                        // right edge places the window's right side at the screen width.
                        if(!(offX < this.screenWidth / 2.0f)) {
                            int width = 0;
                            if(this.popup != null && this.popup.contentView != null) {
                                width = this.popup.contentView.getWidth();
                            }

                            endOffX = Math.max(this.screenWidth - width, 0.0f);
                        }

                        float sx = startOffX;
                        if(Math.abs(sx - endOffX) >= 1.0E-5f) {
                            // Duration is half the distance in milliseconds, kept within 200 to
                            // 800: 1000 px takes 500 ms, 300 px takes 200 ms and 2000 px takes 800
                            // ms.
                            long duration = Math.max((long)(Math.abs(endOffX - sx) / 2.0f), 200L);
                            duration = Math.min(duration, (long)800);
                            // The vertical position stays at the value where the finger was lifted
                            // while x animates.
                            PositionUpdateListener updateListener = new PositionUpdateListener(this, offY - this.downY);
                            ValueAnimator valueAnimator = ValueAnimator.ofFloat(sx, endOffX);
                            valueAnimator.setDuration(duration);
                            valueAnimator.addUpdateListener(updateListener);
                            valueAnimator.addListener(new SnapAnimatorListener(this));
                            valueAnimator.start();
                        }
                    }

                    // Returns whether this gesture was a drag, and the finally block resets the
                    // flag afterwards.
                    try {
                        return this.dragging;
                    }
                    finally {
                        this.dragging = false;
                    }
                }
                default:
                    return this.dragging;
            }
        }
        return false;
    }
}
