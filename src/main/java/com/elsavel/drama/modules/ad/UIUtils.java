/*
 * Static helpers that read screen size from the context's display metrics and convert between px
 * and dp, plus a helper that detaches a view from its parent; the class holds no state.
 */
package com.elsavel.drama.modules.ad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * 广告模块的尺寸换算与视图工具。
 * px 与 dp 按当前屏幕密度换算，结果四舍五入为整数。
 */
public final class UIUtils {

    /**
     * Private constructor; only the static methods are meant to be used.
     */
    private UIUtils() {
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** 屏幕宽度（px） */
    public static int getScreenWidthInPx(Context context) {
        return metrics(context).widthPixels;
    }

    /** 屏幕高度（px） */
    public static int getScreenHeightInPx(Context context) {
        return metrics(context).heightPixels;
    }

    /** 屏幕宽度（dp） */
    public static float getScreenWidthDp(Context context) {
        DisplayMetrics dm = metrics(context);
        // Returned as an unrounded float. For example, 1080 px at density 3.0 gives 360.0 dp.
        return dm.widthPixels / dm.density;
    }

    /** dp → px */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest integer for positive values. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    /** px → dp */
    public static int px2dip(Context context, float px) {
        return (int) (px / metrics(context).density + 0.5f);
    }

    /** 把 view 从它当前的父布局中移除，没有父布局时什么也不做。 */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
