/*
 * Routes taps on the adolescent screen by the action fixed at construction. Actions 0 and 1 both
 * open the guardian-password dialog, whose result goes to a new AdolescentExitListener; action 2
 * switches to tab 0, and any other value switches to tab 1.
 */
package app.drama.listeners;

import android.view.View;

import com.elsavel.drama.ui.AdolescentActivity;

import dialog.DialogUtil;

public final class AdolescentMenuClickListener implements View.OnClickListener {
    public final AdolescentActivity activity;
    public final int action;

    public AdolescentMenuClickListener(AdolescentActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int action = this.action;
        AdolescentActivity adolescentActivity = this.activity;
        // Each case returns right after its one call, so none falls through; values above 2, and
        // negative values, reach the default.
        switch (action) {
            case 0:
                int n = AdolescentActivity.DEFAULT_TAB;
                DialogUtil.showInputDialog(adolescentActivity, "是否退出青少年模式", "请输入监护密码", (PasswordInputCallback)new AdolescentExitListener(adolescentActivity));
                return;
            case 1:
                int n2 = AdolescentActivity.DEFAULT_TAB;
                DialogUtil.showInputDialog(adolescentActivity, "是否退出青少年模式", "请输入监护密码", (PasswordInputCallback)new AdolescentExitListener(adolescentActivity));
                return;
            case 2:
                int n3 = AdolescentActivity.DEFAULT_TAB;
                adolescentActivity.switchTab(0);
                return;
            default:
                int n4 = AdolescentActivity.DEFAULT_TAB;
                adolescentActivity.switchTab(1);
        }
    }
}
