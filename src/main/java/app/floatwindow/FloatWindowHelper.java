/*
 * Static registry of the float windows currently attached. FloatWindow's create and dismiss keep
 * it in step, so all windows can be removed at once.
 */
package app.floatwindow;

import java.util.ArrayList;

/** 记录正在显示的悬浮窗；dismiss() 把它们全部移除。 */
public final class FloatWindowHelper {

    public static final ArrayList<FloatWindow> showing = new ArrayList<>();

    private FloatWindowHelper() {
    }

    public static void register(FloatWindow window) {
        // A window that is already listed is not added twice.
        if (!showing.contains(window)) {
            showing.add(window);
        }
    }

    public static void unregister(FloatWindow window) {
        showing.remove(window);
    }

    /** 移除所有正在显示的悬浮窗。 */
    public static void dismiss() {
        // Iterates over a copy, because each window's dismiss removes it from the live list.
        for (FloatWindow window : new ArrayList<>(showing)) {
            window.dismiss();
        }
        showing.clear();
    }
}
