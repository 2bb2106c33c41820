/*
 * Takes the DJX SDK start result, logs the flag, the message and any error code and text, and
 * passes only the success flag on to the caller's callback.
 */
package com.elsavel.drama.modules.drama;

import android.util.Log;

import com.bytedance.sdk.djx.model.DJXError;

import kotlin.jvm.functions.Function1;

/**
 * DJX SDK 启动结果的处理：记录日志并把是否成功交给调用方的回调。
 */
public final class DJXHolder {
    private DJXHolder() {}

    /**
     * DramaCallbackRelay 作为 DJXSdk.StartListener 时调用；callback 为 null 时只记录日志。
     */
    public static void handleStartComplete(Function1 callback, boolean success, String msg, DJXError error) {
        Log.e("DJXHolder", "DJXSdk start success=" + success + " msg=" + msg
                + (error == null ? "" : " error=" + error.code + "," + error.msg));
        if (callback != null) {
            // The callback is a raw Function1, so the boolean is boxed before invoke.
            callback.invoke(success);
        }
    }
}
