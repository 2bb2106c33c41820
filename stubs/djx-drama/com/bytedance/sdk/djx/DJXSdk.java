/*
 * Stand-in for the DJX (ByteDance short-drama) SDK entry point, which no Maven registry serves.
 * A small working replacement: init keeps the context, start marks the SDK started, service() answers catalogue
 * queries from the app backend's DJX catalogue (controller "djx"), factory() builds drama detail widgets that play
 * episodes with media3.
 */
package com.bytedance.sdk.djx;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.djx.internal.DJXCatalog;
import com.bytedance.sdk.djx.internal.DJXServiceImpl;
import com.bytedance.sdk.djx.internal.DJXWidgetFactoryImpl;
import com.bytedance.sdk.djx.model.DJXError;

public final class DJXSdk {

    public interface StartListener {
        void onStartComplete(boolean isSuccess, String message, DJXError error);
    }

    private static volatile Context sContext;
    private static volatile boolean sStarted;
    private static IDJXService sService;
    private static IDJXWidgetFactory sFactory;

    private DJXSdk() {
    }

    /** configName is the settings file the console gave (assets); it is only kept for logs here */
    public static synchronized void init(Context context, String configName, DJXSdkConfig config) {
        if (context == null) {
            Log.e("DJXSdk", "init without context");
            return;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DJXCatalog.init(sContext);
        if (sService == null) sService = new DJXServiceImpl();
        if (sFactory == null) sFactory = new DJXWidgetFactoryImpl();
        Log.i("DJXSdk", "init config=" + configName);
    }

    /** answers at once: success once init has run */
    public static void start(StartListener listener) {
        if (sContext == null) {
            if (listener != null) listener.onStartComplete(false, "DJXSdk.init not called", new DJXError(-1, "not init"));
            return;
        }
        sStarted = true;
        if (listener != null) listener.onStartComplete(true, "success", null);
    }

    public static boolean isStartSuccess() {
        return sStarted;
    }

    /** null until init */
    public static IDJXService service() {
        return sService;
    }

    /** null until init */
    public static IDJXWidgetFactory factory() {
        return sFactory;
    }
}
