/*
 * Holds the activity, permission list, index just requested and completion callback needed to
 * resume PermissionDenial.requestPermissionsFrom after an asynchronous permission result.
 */
package app.callback;

import android.app.Activity;

import java.util.ArrayList;

/** 顺序请求权限时的重试上下文 */
public final class PermissionRetry {
    public final Activity activity;
    public final ArrayList permissions;
    public final int index;
    public final Runnable callback;

    public PermissionRetry(Activity activity, ArrayList permissions, int index, Runnable callback) {
        this.activity = activity;
        this.permissions = permissions;
        this.index = index;
        this.callback = callback;
    }
}
