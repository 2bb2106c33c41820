/*
 * Wraps one FloatContainer attached to the system WindowManager through a single layoutParams
 * object that callers edit in place. create adds the container, marks it showing, registers it
 * with FloatWindowHelper, and points the drag listener at this window and container. dismiss
 * removes it and unregisters it. isShowing gates every add, update and remove, so each show cycle
 * adds the view once and removes it once.
 */
package app.floatwindow;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import app.touch.DragTouchListener;

/**
 * 悬浮窗：一个 FloatContainer 加到 WindowManager 上。布局参数改完调用 applyParams()，
 * 显示中的窗口会立即按新参数更新；show()/create() 挂载，FloatWindowHelper.dismiss() 移除。
 */
public class FloatWindow {

    public final Context context;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    public final FloatContainer container;
    /** 容器里的内容视图（第一个子 View），挂载时取得。 */
    public View contentView;
    /** 已加到 WindowManager 上。 */
    public boolean isShowing;
    /** 窗口视图已创建并挂载，可以直接 update()。 */
    public boolean ready;
    public String tag;
    public DragTouchListener touchListener;
    public ConfigChangeListener configListener;

    public FloatWindow(Application application) {
        this.context = application;
        // Uses the application context, so the window isn't tied to a single activity.
        this.windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        this.container = new FloatContainer(application);
        WindowManager.LayoutParams params = this.layoutParams;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        // Uses the platform toast animation when the window appears and disappears.
        params.windowAnimations = android.R.style.Animation_Toast;
        // 默认不抢焦点、不接收触摸、不受屏幕边界限制；调用方按需清掉
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = 0;
    }

    public Context getContext() {
        return context;
    }

    /** 布局参数变化后调用：显示中时立即生效，未显示时留到挂载时使用。 */
    public void applyParams() {
        if (isShowing) {
            // Does nothing while hidden; the next create uses the same params object.
            update();
        }
    }

    /** 按当前布局参数刷新已挂载的窗口。 */
    public void update() {
        if (!isShowing) {
            return;
        }
        try {
            // Failures are logged and swallowed instead of propagating to the caller.
            windowManager.updateViewLayout(container, layoutParams);
        } catch (Throwable t) {
            Log.e("FloatWindow", "update failed", t);
        }
    }

    /** 未显示时挂载，已显示时按新参数刷新。 */
    public void show() {
        if (isShowing) {
            update();
            return;
        }
        create();
    }

    /** 把容器加到 WindowManager，并接上拖动监听。 */
    public void create() {
        if (isShowing) {
            update();
            return;
        }
        // contentView is captured before adding, so a child added later isn't seen until the next
        // create.
        contentView = container.getChildCount() > 0 ? container.getChildAt(0) : null;
        try {
            // If the add fails, no state changes, so a later show can try again.
            windowManager.addView(container, layoutParams);
        } catch (Throwable t) {
            Log.e("FloatWindow", "addView failed", t);
            return;
        }
        isShowing = true;
        ready = true;
        // The window is registered only after a successful add.
        FloatWindowHelper.register(this);
        DragTouchListener listener = touchListener;
        if (listener != null) {
            // touchListener must be set before create, otherwise dragging is never wired. The
            // listener is bound to this window and its container, then it measures the screen and
            // the diagonal.
            listener.popup = this;
            listener.scrollContainer = container;
            container.setOnTouchListener(listener);
            listener.updateVisibleFrame();
            listener.updateDiagonal();
        }
    }

    /** 从 WindowManager 移除；之后可再次 show()。 */
    public void dismiss() {
        if (!isShowing) {
            return;
        }
        try {
            // Removal errors are logged, and the state is still reset, so the window counts as
            // hidden afterwards.
            windowManager.removeViewImmediate(container);
        } catch (Throwable t) {
            Log.e("FloatWindow", "removeView failed", t);
        }
        isShowing = false;
        ready = false;
        FloatWindowHelper.unregister(this);
    }
}
