/*
 * Dialog button handler for DatumActivity. Mode 0 asks the server to delete the account and lets
 * ProfileResponseCallback in mode 2 clear the login and open the login screen on success. Any
 * other mode logs out locally: it clears the saved login, logs out of the drama module and returns
 * to MainActivity.
 */
package app.drama.listeners;

import android.content.DialogInterface;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.MainActivity;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.DatumActivity;

import api.request.ApiClient;
import app.callbacks.MultiCallback;
import app.util3.PrefsStore;
import app.util2.ShareUtils;

public final class LogoutDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final DatumActivity activity;

    public LogoutDialogListener(DatumActivity datumActivity, int i) {
        this.mode = i;
        this.activity = datumActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.mode;
        DatumActivity datumActivity = this.activity;
        switch (i2) {
            case 0:
                int i3 = DatumActivity.ZERO;
                JSONObject jSONObject = new JSONObject();
                // The "logOff" request has an empty body; success and failure toasts are handled
                // by ProfileResponseCallback in mode 2.
                ApiClient.sendAfterSignatureCheck("prv", "logOff", jSONObject, false, new ProfileResponseCallback(datumActivity, 2));
                return;
            default:
                int i4 = DatumActivity.ZERO;
                // The saved login is cleared before the module logout, so a failing module call
                // cannot leave the user logged in locally.
                PrefsStore.clearLogin();
                try {
                    // A failure here is only logged, so navigation to MainActivity still runs.
                    CSJDJModule.logout(new MultiCallback(1));
                } catch (Throwable e) {
                    Log.e("####", "短剧退出登录失败", e);
                }
                ShareUtils.openActivity(datumActivity, MainActivity.class, true);
                return;
        }
    }
}
