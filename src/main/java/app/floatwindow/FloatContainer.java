/*
 * Root container of a float window that gives its drag listener first look at every touch event.
 * When the listener reports dragging, the event is consumed and children get a cancel instead;
 * otherwise normal dispatch continues.
 */
package app.floatwindow;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 悬浮窗的根容器。触摸先交给拖动监听：它开始拖动后，子 View（如可点击的悬浮球）收到取消事件，
 * 不会再当作点击；没有拖动时事件照常分发给子 View。
 */
public class FloatContainer extends FrameLayout {

    public View.OnTouchListener dragListener;

    public FloatContainer(Context context) {
        super(context);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        // 不交给 View 自带的 onTouch 通道：那条通道只在子 View 不消费事件时才会调用
        this.dragListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View.OnTouchListener listener = dragListener;
        if (listener != null) {
            // 拖动监听可能会移动事件坐标，给它一份拷贝
            MotionEvent copy = MotionEvent.obtain(event);
            boolean dragging;
            try {
                // The listener's return value decides whether this event counts as dragging. The
                // copy is recycled even if the listener throws.
                dragging = listener.onTouch(this, copy);
            } finally {
                copy.recycle();
            }
            if (dragging) {
                // A claimed down event reaches no child. Later claimed events send the children a
                // cancel copy, so a pressed child drops its press instead of registering a click.
                if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                // The event is consumed so the container keeps receiving the rest of the gesture.
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
