/*
 * Helpers that let the floating window share touches with scrollable content. findTouchedChild
 * walks the container's view tree to the scrollable view under the finger, and canScrollView
 * decides whether a candidate can take the gesture. dispatchToChild then turns the event into that
 * child's coordinates and delivers it. computeRatio turns a position and an extent into a
 * fraction, snapped to 0, 0.5 or 1 when close to them.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingParent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import app.floatwindow.FloatContainer;

public interface TouchTargets {

    /**
     * A RecyclerView without a layout manager, or whose manager scrolls in neither direction, is
     * rejected; any other view qualifies whenever it is enabled.
     */
    static boolean canScrollView(View view) {
        if(view instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) view;
            RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
            if (layoutManager == null ||
                    (!layoutManager.canScrollVertically() && !layoutManager.canScrollHorizontally())) {
                return false;
            }
        }

        return view.isEnabled();
    }

    /**
     * Children are checked in index order against the raw touch point using on-screen bounds,
     * edges included. The first hit that can scroll is returned. The first hit that is a ViewGroup
     * ends the search with whatever searching inside it finds, possibly null. A hit that is
     * neither lets the loop go on.
     */
    static View findTouchedChild(ViewGroup container, MotionEvent motionEvent) {
        int childCount = container.getChildCount();
        for(int i = 0; i < childCount; ++i) {
            View child = container.getChildAt(i);

            int[] location = new int[2];
            child.getLocationOnScreen(location);
            int childX = location[0];
            int childY = location[1];
            int childRight = childX + child.getWidth();
            int childBottom = childY + child.getHeight();
            float touchX = motionEvent.getRawX();
            float touchY = motionEvent.getRawY();
            if(touchX >= childX && touchX <= childRight && touchY >= childY && touchY <= childBottom) {
                boolean canScroll = false;

                // ViewGroups flagged as scroll containers are tested directly; other views count
                // only if they are one of the listed scrolling or sliding widget types, and an
                // exception while checking leaves them unscrollable.
                if(child instanceof ViewGroup && child.isScrollContainer()) {
                    canScroll = TouchTargets.canScrollView(child);
                }
                else {
                    try {
                        if(child instanceof NestedScrollingChild || child instanceof NestedScrollingParent || child instanceof WebView || child instanceof ScrollView || child instanceof ListView || child instanceof SeekBar || child instanceof ViewPager || child instanceof ViewPager2) {
                            canScroll = TouchTargets.canScrollView(child);
                        }
                    }
                    catch(Exception ignored) {
                    }
                }

                if(canScroll) {
                    return child;
                }

                if(child instanceof ViewGroup) {
                    return TouchTargets.findTouchedChild((ViewGroup)child, motionEvent);
                }
            }
        }

        return null;
    }

    static boolean dispatchToChild(FloatContainer dragLayout, View touchedChild, MotionEvent motionEvent) {
        // Shifts the event by the container's scroll minus the child's left and top, e.g. scroll 0
        // and child left 40 lowers x by 40; the caller's event object itself is changed.
        motionEvent.offsetLocation((float)dragLayout.getScrollX() - touchedChild.getLeft(), (float)dragLayout.getScrollY() - touchedChild.getTop());
        return touchedChild.dispatchTouchEvent(motionEvent);
    }

    /**
     * Returns a/b, or 0.5 when b is zero or negative; 0.995 becomes 1, 0.005 or any negative value
     * becomes 0, 0.495 becomes 0.5, and 0.3 stays 0.3.
     */
    static float computeRatio(float a, float b) {
        if(b <= 0.0f) {
            return 0.5f;
        }

        float ratio = a / b;
        if(ratio > 0.99f) {
            return 1.0f;
        }

        if(ratio < 0.01f) {
            return 0.0f;
        }

        return ratio > 0.49f && ratio < 0.51f ? 0.5f : ratio;
    }
}
