/*
 * Keeps a float window at the same relative position when the screen rotates. On an orientation
 * change it reads the screen size from the window's drag listener and turns the window's x and y
 * into ratios of its movable range. It then posts a SnapRunnable that reapplies those ratios once
 * the new layout has settled.
 */
package app.floatwindow;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.view.View;

import java.lang.ref.WeakReference;

import app.touch.DragTouchListener;
import app.touch.SnapRunnable;
import app.touch.TouchTargets;

/**
 * 屏幕方向变化时，按悬浮窗在旧屏幕可活动范围内的相对位置，把它放到新屏幕的同一相对位置。
 * 只弱引用窗口，注册在 Application 上也不会让窗口无法回收。
 */
public final class ConfigChangeListener implements ComponentCallbacks {

    public int orientation;
    public WeakReference<FloatWindow> windowRef = new WeakReference<>(null);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only an orientation change proceeds; other configuration changes with the same
        // orientation return early. The field starts at 0, so the first orientation reported
        // always passes.
        if (newConfig == null || newConfig.orientation == orientation) {
            return;
        }
        orientation = newConfig.orientation;
        FloatWindow window = windowRef.get();
        if (window == null || !window.isShowing) {
            return;
        }
        DragTouchListener touch = window.touchListener;
        if (touch == null) {
            return;
        }
        // Measures the content child if one was captured at mount, otherwise the container.
        View content = window.contentView != null ? window.contentView : window.container;
        int viewWidth = content.getWidth();
        int viewHeight = content.getHeight();
        // Measures the screen first if its size was never set, so the ranges below aren't built
        // from zero sizes.
        if (touch.screenWidth <= 0 || touch.screenHeight <= 0) {
            touch.updateVisibleFrame();
        }
        // 旧屏幕上的相对位置（0 贴左/上，1 贴右/下）
        float ratioX = TouchTargets.computeRatio(window.layoutParams.x, touch.screenWidth - viewWidth);
        float ratioY = TouchTargets.computeRatio(window.layoutParams.y, touch.screenHeight - viewHeight);
        // 旋转后布局完成再按新屏幕尺寸摆放
        window.container.post(new SnapRunnable(touch, viewWidth, viewHeight, ratioX, ratioY));
    }

    @Override
    public void onLowMemory() {
    }
}
