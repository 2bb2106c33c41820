/*
 * Carries one deferred action that run() picks by type: type 0 reports an error to a
 * ResultCallback, type 1 requests permissions on an Activity that is still alive, and type 2 hands
 * a permission list back to PermissionDenial. ApiRequestTask posts type 0 tasks to the main
 * handler, so they run on the UI thread. Any other type does nothing.
 */
package api.request;

import app.callback.PermissionDenial;

import android.app.Activity;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主线程任务：type 0 时通知 ResultCallback.onError，其余类型处理权限申请等。
 */
public final class ActionTask implements Runnable {

    public final int type;
    public final int intArg;
    public final Object target;
    public final Object objArg;
    public final Serializable serialArg;

    public ActionTask(Object target, int intArg, String text, Object objArg, int type) {
        this.type = type;
        this.target = target;
        this.intArg = intArg;
        // A String fits the Serializable slot, and run() casts it back to String for type 0.
        this.serialArg = text;
        this.objArg = objArg;
    }
    public ActionTask(Activity activity, ArrayList arrayList, int i, Runnable runnable) {
        // This constructor always builds a type 2 task; intArg keeps the caller's value and is
        // raised by one only when run() passes it on.
        this.type = 2;
        this.target = activity;
        this.serialArg = arrayList;
        this.intArg = i;
        this.objArg = runnable;
    }

    @Override
    public void run() {
        switch (this.type) {
            case 0:
                ResultCallback callback = (ResultCallback) target;
                int code = intArg;
                String msg = (String) serialArg;
                Object data = objArg;

                // The three-argument onError falls back to the two-argument form unless the
                // callback overrides it.
                callback.onError(code, msg, data);
                return;
            case 1:
                Activity activity = (Activity) this.target;
                String str = (String) this.serialArg;
                String[] strArr = (String[]) this.objArg;
                boolean isFinishing = activity.isFinishing();
                int requestCode = this.intArg;
                // A finishing or destroyed Activity cannot show the system dialog, so the queued
                // request is logged and dropped.
                if (isFinishing || activity.isDestroyed()) {
                    Log.e("@@@", "权限申请：排队任务 activity 已销毁，跳过 requestCode=" + requestCode);
                } else {
                    Log.e("@@@", "权限申请：队列放行 permission=" + str + " requestCode=" + requestCode);
                    ActivityCompat.requestPermissions(activity, strArr, requestCode);
                }
                return;
            case 2:
                Activity activity2 = (Activity) this.target;
                ArrayList arrayList = (ArrayList) this.serialArg;
                Runnable runnable = (Runnable) this.objArg;
                PermissionDenial.requestPermissionsFrom(activity2, arrayList, this.intArg + 1, runnable);
                return;
        }
    }
}
