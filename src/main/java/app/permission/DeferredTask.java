/*
 * Runs one of several actions picked by the integer kind fixed at construction: hiding the
 * permission rationale overlay, closing and clearing the shared loading dialog, calling channel
 * reporting, starting an SDK module, or, for any unlisted kind, handing a task to TaskExecutor.
 * PermissionHelper.showRationale posts kind 0 on its main handler as the overlay's timeout.
 */
package app.permission;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.elsavel.drama.App;
import com.elsavel.drama.modules.drama.CSJDJModule;

import app.device.DeviceChannelUtils;

import task.TaskExecutor;

/**
 * 按 kind 分派执行的延迟任务。
 */
public final class DeferredTask implements Runnable {
    public final int kind;

    public DeferredTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Kind 0 fires 15 seconds after showRationale unless dismissOverlay removes it
                // first, so the overlay closes even if no permission result arrives.
                app.permission.PermissionHelper.dismissOverlay();
                return;

            case 1:
                Dialog dialog = ToastUtil.loadingDialog;

                if (dialog != null) {
                    // A failed dismiss is only logged; the field is still cleared below, so later
                    // callers see no loading dialog.
                    try {
                        dialog.dismiss();
                    } catch (Exception exception) {
                        Log.e("####", "hideLoading error", exception);
                    }

                    ToastUtil.loadingDialog = null;
                }
                return;

            case 2:
                DeviceChannelUtils.reportInitialChannel();
                return;

            case 3:
                DeviceChannelUtils.reportChannelData();
                return;

            case 4:
                DeviceChannelUtils.reportInitialChannel();
                return;

            case 5:
                break;

            case 8:
                CSJDJModule.startDJXSdk();
                return;

            // Kinds 6, 7 and any value not listed above all take this branch.
            default:
                App app = App.instance;

                try {
                    TaskExecutor.execute(new androidx.media3.extractor.SharedCallback(14));
                } catch (Throwable th) {
                    Log.e("####", "取火山 token 异常", th);
                }
                return;
        }
    }

    public DeferredTask(Context context, int kind) {
        this.kind = kind;
    }
}
