package systembar;

import android.os.Build;
import android.view.Window;

/**
 * 系统栏辅助：关闭系统为状态栏/导航栏自动加的对比度遮罩（API 29+）。
 */
public final class SystemBarHelper {

    private SystemBarHelper() {
    }

    /** 关闭状态栏对比度遮罩 */
    public static void disableStatusBarContrast(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        window.setStatusBarContrastEnforced(false);
    }

    /** 关闭导航栏对比度遮罩 */
    public static void disableNavBarContrast(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        window.setNavigationBarContrastEnforced(false);
    }
}
