/*
 * Wraps the video control area and turns horizontal swipes into progress-drag callbacks and short
 * taps into click-to-seek callbacks. onInterceptTouchEvent lets touches pass to children until the
 * movement is clearly horizontal, then claims the stream. onTouchEvent feeds a GestureDetector
 * whose onScroll drives the drag start and position updates, with a throttled manual path as a
 * fallback. On release, a drag is ended, or a small movement is turned into a [0,1] fraction that
 * performClick hands to the listener. During a drag every ancestor is told not to intercept, and
 * that request is lifted when the drag ends.
 */
package com.example.uniplugin_component.azvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * 视频控制条滑动交互拦截布局
 * 核心功能：1.拦截水平滑动事件 2.触发进度拖拽回调 3.触发进度点击回调
 */
public class SwipeInterceptLayout extends FrameLayout {

    /**
     * Calls come in this order: DragStart once, Dragging repeatedly, then DragEnd once. Dragging
     * passes the raw x, the drag start x and the view width, so the listener computes the offset
     * itself. Click is independent of the drag calls.
     */
    public interface OnProgressChangeListener {
        void onProgressDragStart(float startX);

        void onProgressDragging(float currentX, float startX, int viewWidth);

        void onProgressDragEnd();

        /**
         * 单击时触发
         * 
         * @param normalizedProgress 点击位置的归一化进度 [0, 1]
         */
        void onProgressClick(float normalizedProgress);
    }

    private GestureDetector gestureDetector;
    /**
     * This is the horizontal movement in pixels that must be exceeded before the layout
     * intercepts.
     */
    private static final int MIN_SCROLL_DISTANCE = 20;
    private static final float SCROLL_SENSITIVITY = 0.5f; // 滑动灵敏度
    /**
     * This is the minimum gap in milliseconds between manual-scroll updates, enforced by
     * shouldUpdate.
     */
    private static final int UPDATE_THRESHOLD = 100;
    /**
     * notifyDragging reports a move when it has been at least 60 ms since the last update or the
     * finger has moved at least 1 px.
     */
    private static final float MIN_MOVE_DISTANCE = 1f;
    private static final int DEBOUNCE_THRESHOLD = 60;

    private float startX;
    private float startY;
    private float dragStartX;
    /**
     * A value of -1 means no drag baseline exists, and in that case notifyDragging always reports.
     */
    private float lastDragX = -1f;
    /**
     * isHandlingGesture is set once a horizontal gesture is claimed. isDragging holds from
     * startDragging until notifyDragEnd.
     */
    private boolean isHandlingGesture = false;
    private boolean isDragging = false;

    private MotionEvent lastDownEvent = null;
    /**
     * This timestamp is shared by shouldUpdate and notifyDragging, so each one moves the other's
     * timing window.
     */
    private long lastUpdateTime = 0;
    private OnProgressChangeListener progressChangeListener;

    // 存储点击时计算的归一化进度[0,1]
    private float lastClickNormalizedProgress = -1f;

    // 点击判定阈值（像素）
    private static final int MAX_CLICK_DISTANCE = 10;

    public SwipeInterceptLayout(Context context) {
        this(context, null);
    }

    public SwipeInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new CustomGestureListener());
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.progressChangeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The raw action value is compared without masking, so pointer down and up events for
        // extra fingers match no case and return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                // Returning false on down lets child views still receive taps.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Returning true makes the child receive ACTION_CANCEL, and the rest of the
                // gesture arrives at onTouchEvent.
                if (shouldInterceptEvent(event)) {
                    startDragging();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, and its result decides whether the manual scroll
        // path runs.
        boolean gestureHandled = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHandlingGesture && !gestureHandled) {
                    handleManualScroll(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                handleActionUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                handleActionCancel();
                break;
        }
        // This is the same as gestureHandled || isHandlingGesture || super.onTouchEvent(event).
        // The FrameLayout handler only runs when the first two are false.
        return !gestureHandled && !isHandlingGesture && !super.onTouchEvent(event) ? false : true;
    }

    // 按下时重置状态并保存按下事件
    private void handleActionDown(MotionEvent event) {
        startX = event.getX();
        startY = event.getY();
        isHandlingGesture = false;
        isDragging = false;
        // This clears any saved click progress so that a value from an earlier tap cannot fire.
        lastClickNormalizedProgress = -1f;
        saveDownEvent(event);
    }

    // 抬起时处理拖拽结束与点击进度计算
    private void handleActionUp(MotionEvent event) {
        // 优先处理拖拽结束
        if (isDragging) {
            // The final position is sent before the end callback, though notifyDragging's time and
            // distance filter may still drop it.
            notifyDragging(event.getX());
            notifyDragEnd();
        }

        // 点击判定
        if (!isHandlingGesture && !isDragging && isClick(event)) {
            // For example, with a 400 px wide view, a tap at x 100 gives 0.25, and an x beyond the
            // width is clamped to 1.
            float x = event.getX();
            float viewWidth = getWidth();
            // 百分比进度计算（0-1）
            lastClickNormalizedProgress = Math.max(0, Math.min(1, x / viewWidth));
            // 保存进度后由 performClick() 触发回调
            performClick();
        }

        // 重置状态 + 释放内存
        isHandlingGesture = false;
        // The stored down-event copy is recycled here, once the gesture is over.
        releaseDownEvent();
    }

    /**
     * Cancel ends any drag without sending a final position and never produces a click.
     */
    private void handleActionCancel() {
        if (isDragging) {
            notifyDragEnd();
        }
        isHandlingGesture = false;
        isDragging = false;
    }

    @Override
    public boolean performClick() {
        // 有保存的点击进度时触发进度回调
        if (lastClickNormalizedProgress >= 0 && progressChangeListener != null) {
            progressChangeListener.onProgressClick(lastClickNormalizedProgress);
            lastClickNormalizedProgress = -1f;
        }
        return super.performClick();
    }

    // 手动滑动处理，带更新频率限制
    private void handleManualScroll(MotionEvent event) {
        // When the throttle allows, the first update only starts the drag, and later updates
        // report the position.
        if (shouldUpdate()) {
            if (!isDragging) {
                startDragging();
                return;
            }
            notifyDragging(event.getX());
        }
    }

    /**
     * For example, 30 px right and 10 px down intercepts, because 30 > 20 and 30 > 20. 30 px right
     * and 20 px down does not, because 30 is not greater than 40.
     */
    private boolean shouldInterceptEvent(MotionEvent event) {
        if (isHandlingGesture)
            return true;
        float deltaX = Math.abs(event.getX() - startX);
        float deltaY = Math.abs(event.getY() - startY);
        return deltaX > MIN_SCROLL_DISTANCE && deltaX > deltaY * 2;
    }

    private void startDragging() {
        isHandlingGesture = true;
        isDragging = true;
        // The baseline is the touch-down x, not the point where the threshold was crossed, so the
        // first 20+ px count toward the drag.
        dragStartX = startX;
        lastDragX = dragStartX;
        requestParentDisallowIntercept(true);

        if (progressChangeListener != null) {
            progressChangeListener.onProgressDragStart(dragStartX);
        }
    }

    private boolean shouldUpdate() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime < UPDATE_THRESHOLD)
            return false;
        lastUpdateTime = currentTime;
        return true;
    }

    // 核心判断：水平与垂直移动距离均小于阈值即为点击
    private boolean isClick(MotionEvent upEvent) {
        float dx = Math.abs(upEvent.getX() - startX);
        float dy = Math.abs(upEvent.getY() - startY);
        // For example, 9 px right and 3 px down still counts as a click, but 10 px in either
        // direction does not.
        return dx < MAX_CLICK_DISTANCE && dy < MAX_CLICK_DISTANCE;
    }

    // 内存管理
    private void saveDownEvent(MotionEvent event) {
        if (lastDownEvent != null)
            lastDownEvent.recycle();
        // A copy is kept because the framework recycles the original event after dispatch, and the
        // previous copy is recycled above.
        lastDownEvent = MotionEvent.obtain(event);
    }

    private void releaseDownEvent() {
        if (lastDownEvent != null) {
            lastDownEvent.recycle();
            lastDownEvent = null;
        }
    }

    // 拖拽进度通知
    private void notifyDragging(float currentX) {
        if (progressChangeListener == null)
            return;

        long currentTime = System.currentTimeMillis();
        boolean timeEnough = currentTime - lastUpdateTime >= DEBOUNCE_THRESHOLD;
        boolean distanceEnough = lastDragX < 0
                || Math.abs(currentX - lastDragX) >= MIN_MOVE_DISTANCE;

        if (!timeEnough && !distanceEnough)
            return;

        progressChangeListener.onProgressDragging(
                currentX,
                dragStartX,
                getWidth());

        lastDragX = currentX;
        lastUpdateTime = currentTime;
    }

    private void notifyDragEnd() {
        if (progressChangeListener != null)
            progressChangeListener.onProgressDragEnd();
        isDragging = false;
        lastDragX = -1f;
        requestParentDisallowIntercept(false);
    }

    /**
     * The request is applied to every ancestor up to the root, not only the direct parent.
     */
    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
            parent = parent.getParent();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseDownEvent();
    }

    private class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The detector can pass a null first event, and in that case the scroll is ignored.
            if (e1 == null || e2 == null)
                return false;
            // There is no pixel threshold here beyond the detector's own touch slop. Horizontal
            // dominance alone is enough to start a drag.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                isHandlingGesture = true;
                if (!isDragging)
                    startDragging();
                notifyDragging(e2.getX());
                return true;
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (e != null) {
                startX = e.getX();
                startY = e.getY();
            }
            // Returning true on down keeps the detector tracking the gesture so onScroll can fire.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Taps are resolved in handleActionUp instead, so confirmed single taps are not
            // consumed here.
            return false;
        }
    }

    // ========== 对外公开方法 ==========
    public boolean isDragging() {
        return isDragging;
    }

    public float getScrollSensitivity() {
        return SCROLL_SENSITIVITY;
    }
}
