/*
 * Passes every RecyclerView touch event to a shared GestureDetector while never claiming the
 * gesture, so the list keeps its own scrolling and item clicks.
 */
package app.callback3;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 把 RecyclerView 的触摸事件转给外部 GestureDetector，自身不拦截事件。
 */
public final class GestureTouchListener implements RecyclerView.OnItemTouchListener {

    public final GestureDetector gestureDetector;

    public GestureTouchListener(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false means RecyclerView never routes the stream to onTouchEvent below, so the
        // detector sees events through this method.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
