/*
 * Clears AppUpdateChecker.pendingUrl when the user declines the install-permission settings
 * prompt, dropping the stored update path.
 */
package app.callback;

import android.content.DialogInterface;

/** 取消前往设置时清除待安装的文件路径 */
public final class ResetPendingInstallListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppUpdateChecker.pendingUrl = null;
    }
}
