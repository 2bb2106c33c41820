/*
 * Debug-level logging that writes the literal text "null" in place of a null message.
 */
package com.elsavel.drama.modules.drama;

import android.util.Log;

/**
 * 短剧模块的调试日志。
 */
public final class DemoLog {
    private DemoLog() {}

    public static void d(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }
}
