/*
 * Turns touch gestures over the player into progress callbacks. A mostly horizontal drag becomes
 * drag start, dragging and end events, and a nearly motionless tap becomes a click at a 0–1
 * position. Vertical swipes are left to the parents. onInterceptTouchEvent takes over a move once
 * it passes the horizontal threshold. onTouchEvent feeds a GestureDetector whose onScroll can also
 * start a drag. All of these paths share the start coordinates, the gesture flags and the
 * throttling timestamp. The click position is stored on ACTION_UP and delivered through
 * performClick.
 */
package com.elsavel.drama.modules.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * 自定义手势拦截布局
 * 
 * 用于处理点击和左右滑动进度调整手势。
 * 当检测到水平滑动时，拦截事件并阻止父容器的滑动。
 */
public class SwipeInterceptLayout extends FrameLayout {
    
    // 拖动相关常量
    
    /**
     * 最小滑动距离阈值（像素）
     */
    private static final int MIN_SCROLL_DISTANCE = 20;
    
    /**
     * 拖动更新最小距离阈值（像素）
     */
    private static final float MIN_MOVE_DISTANCE = 1.0f;
    
    /**
     * 点击判定的最大位移距离（像素）
     */
    private static final int MAX_CLICK_DISTANCE = 10;

    /**
     * 滑动防抖：更新时间阈值（毫秒）
     */
    private static final int UPDATE_THRESHOLD = 100;

    /**
     * 拖动回调防抖阈值（毫秒）
     */
    private static final int DEBOUNCE_THRESHOLD = 60;
    
    /**
     * 滑动灵敏度系数
     */
    private static final float SCROLL_SENSITIVITY = 0.5f;
    
    /**
     * Written by both handleActionDown and the detector's onDown; both threshold checks and
     * isClick measure from this point.
     */
    private float startX;
    private float startY;
    /**
     * A negative value means no drag position has been reported yet, which notifyDragging treats
     * as always past the distance filter.
     */
    private float lastDragX = -1;
    /**
     * Once set, shouldInterceptEvent returns true for every later move of the same gesture; it is
     * cleared on DOWN, UP and CANCEL.
     */
    private boolean isHandlingGesture = false;
    private boolean isDragging = false;
    /**
     * Holds a copy taken with MotionEvent.obtain, which must be recycled; that happens on the next
     * DOWN, on UP and on detach.
     */
    private MotionEvent lastDownEvent = null;
    /**
     * Shared by notifyDragging and shouldUpdate, so either one resets the other's time window.
     */
    private long lastUpdateTime = 0; // 上次更新时间戳（用于滑动防抖）
    /**
     * Set from the DOWN point, not from the point where the threshold was crossed, so offsets
     * passed to the listener include the first 20 px.
     */
    private float dragStartX; // 拖动开始时的X坐标
    /**
     * Set on a qualifying UP and consumed in performClick; -1 means no click is pending.
     */
    private float lastClickNormalizedProgress = -1; // 最近一次点击的位置
    
    private GestureDetector gestureDetector;
    
    /**
     * 进度调整回调接口
     */
    public interface OnProgressChangeListener {
        /**
         * 进度拖动开始时回调
         * @param touchDownX 手指按下时的X坐标（用于计算偏移量）
         */
        void onProgressDragStart(float touchDownX);
        
        /**
         * 进度拖动中回调
         * @param currentTouchX 当前手指X坐标
         * @param touchDownX 手指按下时的X坐标（用于计算偏移量）
         * @param viewWidth 视图宽度
         */
        void onProgressDragging(float currentTouchX, float touchDownX, int viewWidth);
        
        /**
         * 进度拖动结束时回调
         */
        void onProgressDragEnd();

        /**
         * 单击时回调（基于归一化位置）
         *
         * @param normalizedProgress 点击位置对应的进度（0-1）
         */
        void onProgressClick(float normalizedProgress);
    }
    
    /**
     * May be null; every call site checks it first.
     */
    private OnProgressChangeListener progressChangeListener;
    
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
    
    /**
     * 获取滑动灵敏度
     */
    public float getScrollSensitivity() {
        // Returns the constant only; nothing in this class applies it to drag distances.
        return SCROLL_SENSITIVITY;
    }
    
    /**
     * 检查事件是否需要拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // DOWN is recorded but not intercepted, so children still receive it; only a MOVE can take
        // the gesture from them.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                return false;

            case MotionEvent.ACTION_MOVE:
                return handleActionMove(event);
        }
        return false;
    }
    
    /**
     * Every new gesture starts from clean state; a pending click from an earlier gesture is
     * discarded.
     */
    private void handleActionDown(MotionEvent event) {
        startX = event.getX();
        startY = event.getY();
        isHandlingGesture = false;
        isDragging = false;
        lastClickNormalizedProgress = -1f;
        // 保存 DOWN 事件副本
        saveDownEvent(event);
    }

    /**
     * Returning true makes the framework send the child a CANCEL and route the remaining events to
     * this view's onTouchEvent.
     */
    private boolean handleActionMove(MotionEvent event) {
        if (shouldInterceptEvent(event)) {
            startDragging();
            return true;
        }
        return false;
    }

    /**
     * The lift point goes through the throttle before the end event, so a sub-pixel final step
     * within 60 ms is not reported.
     */
    private void handleActionUp(MotionEvent event) {
        if (isDragging) {
            notifyDragging(event.getX());
            notifyDragEnd();
        }
        if (!isHandlingGesture && !isDragging && isClick(event)) {
            // 记录点击位置，最终在 performClick() 中回调
            lastClickNormalizedProgress = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
            performClick();
        }
        isHandlingGesture = false;
        releaseDownEvent();
    }

    /**
     * 判断是否应该拦截事件
     */
    private boolean shouldInterceptEvent(MotionEvent event) {
        // Sticky for the rest of the gesture, so a drag that later turns vertical is still kept.
        if (isHandlingGesture) {
            return true;
        }

        // Example: dx 30 and dy 10 intercept (30 > 20 and 30 > 20); dx 30 and dy 16 do not,
        // because 30 is not above 32.
        float deltaX = Math.abs(event.getX() - startX);
        float deltaY = Math.abs(event.getY() - startY);

        // 当水平滑动距离大于最小阈值，且水平距离大于垂直距离的2倍时，拦截事件
        return deltaX > MIN_SCROLL_DISTANCE && deltaX > deltaY * 2;
    }

    /**
     * 开始拖动
     */
    private void startDragging() {
        isHandlingGesture = true;
        isDragging = true;
        // Seeding lastDragX with the DOWN point makes the first distance check compare against
        // where the finger landed.
        lastDragX = dragStartX = startX;

        // 阻止父容器拦截事件
        requestParentDisallowIntercept(true);

        if (progressChangeListener != null) {
            progressChangeListener.onProgressDragStart(dragStartX);
        }
    }

    /**
     * 判断是否为点击（滑动距离小于阈值）
     */
    private boolean isClick(MotionEvent event) {
        // Both axes must move strictly under 10 px, so a tap that moves exactly 10 px is not a
        // click.
        float deltaX = Math.abs(event.getX() - startX);
        float deltaY = Math.abs(event.getY() - startY);
        return deltaX < MAX_CLICK_DISTANCE && deltaY < MAX_CLICK_DISTANCE;
    }

    /**
     * 处理手动拖动（在非gestureDetector回调中）
     */
    private void handleManualScroll(MotionEvent event) {
        // Allows at most one pass per 100 ms. On the first pass it only starts the drag and
        // reports no position.
        if (!shouldUpdate()) {
            return;
        }
        
        if (!isDragging) {
            // 还未开始拖动，启动拖动
            startDragging();
        } else {
            // 已经在拖动中，更新进度
            notifyDragging(event.getX());
        }
    }
    
    /**
     * 通知拖动中（带防抖和移动距离过滤）
     */
    private void notifyDragging(float touchX) {
        if (progressChangeListener == null) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        boolean timeThresholdExceeded = (currentTime - lastUpdateTime) >= DEBOUNCE_THRESHOLD;
        // Either condition is enough, so any move of 1 px or more is reported at once. Only
        // sub-pixel moves within 60 ms are dropped. Example: last report at x 100 and t 0; at t
        // 20, x 100.5 is dropped but x 102 is sent.
        boolean distanceThresholdExceeded = lastDragX < 0 || Math.abs(touchX - lastDragX) >= MIN_MOVE_DISTANCE;
        
        
        if (timeThresholdExceeded || distanceThresholdExceeded) {
            progressChangeListener.onProgressDragging(touchX, dragStartX, getWidth());
            lastDragX = touchX;
            lastUpdateTime = currentTime;
        }
    }
    
    /**
     * 判断是否应该更新（基于时间防抖）
     */
    private boolean shouldUpdate() {
        long currentTime = System.currentTimeMillis();
        // Writes lastUpdateTime on success, which also restarts notifyDragging's 60 ms window.
        if (currentTime - lastUpdateTime < UPDATE_THRESHOLD) {
            return false;
        }
        lastUpdateTime = currentTime;
        return true;
    }
    
    /**
     * 通知拖动结束
     */
    private void notifyDragEnd() {
        if (progressChangeListener != null) {
            progressChangeListener.onProgressDragEnd();
        }
        // Clearing the drag state and lifting the request lets ancestors such as a vertical pager
        // intercept again.
        isDragging = false;
        lastDragX = -1;
        requestParentDisallowIntercept(false);
    }
    
    /**
     * 请求父容器不拦截事件
     */
    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        // Applies the request to every ancestor up to the root, not only the direct parent.
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
            parent = parent.getParent();
        }
    }

    
    /**
     * 保存DOWN事件
     */
    private void saveDownEvent(MotionEvent event) {
        // Recycles the previous copy before replacing it, so at most one copy is held.
        if (lastDownEvent != null) {
            lastDownEvent.recycle();
        }
        lastDownEvent = MotionEvent.obtain(event);
    }
    
    /**
     * 释放DOWN事件
     */
    private void releaseDownEvent() {
        if (lastDownEvent != null) {
            lastDownEvent.recycle();
            lastDownEvent = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Covers a view removed mid-gesture, when no UP will arrive to recycle the copy.
        releaseDownEvent();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first. Its onDown returns true, so handled is true on DOWN
        // and this view keeps receiving the gesture.
        boolean handled = gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                // The manual path runs only during a taken-over gesture that the detector did not
                // claim, for example a step where vertical movement dominates.
                if (isHandlingGesture && !handled) {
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

        // While a drag is active, events are consumed even when the detector declines them;
        // otherwise FrameLayout's own handling decides.
        boolean consumed = handled || isHandlingGesture;
        return consumed || super.onTouchEvent(event);
    }

    private void handleActionCancel() {
        // A cancelled gesture still ends any active drag, but it never produces a click.
        if (isDragging) {
            notifyDragEnd();
        }
        isHandlingGesture = false;
        isDragging = false;
    }
    
    /**
     * 检查是否正在拖动进度条
     * 
     * @return 是否正在拖动
     */
    public boolean isDragging() {
        return isDragging;
    }

    @Override
    public boolean performClick() {
        // 在 performClick 中消费点击信息
        if (lastClickNormalizedProgress >= 0 && progressChangeListener != null) {
            // A performClick with nothing pending, such as an accessibility click, skips the
            // progress callback and only runs the default click handling.
            progressChangeListener.onProgressClick(lastClickNormalizedProgress);
            lastClickNormalizedProgress = -1f;
        }
        return super.performClick();
    }
    
    /**
     * 设置进度调整回调监听器
     */
    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.progressChangeListener = listener;
    }
    
    /**
     * 自定义手势监听器
     */
    private class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {
        
        @Override
        public boolean onDown(MotionEvent e) {
            // Duplicates handleActionDown's coordinates; returning true is what lets
            // GestureDetector deliver the later onScroll calls.
            if (e != null) {
                startX = e.getX();
                startY = e.getY();
            }
            return true;
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            
            // 检查水平移动是否大于垂直移动
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // 标记正在处理手势，阻止父容器拦截
                isHandlingGesture = true;
                
                if (!isDragging) {
                    // 开始拖动
                    startDragging();
                }
                
                // 更新进度（使用防抖机制）
                notifyDragging(e2.getX());
                
                return true;
            }
            
            return false;
        }
        
        /**
         * Returning false leaves tap handling to performClick, so a click is not reported twice.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // 单击事件由 performClick 统一消费，这里不再直接调用 listener
            return false;
        }

    }
}
