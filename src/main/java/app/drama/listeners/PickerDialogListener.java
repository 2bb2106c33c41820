/*
 * Click handler for two small dialogs; mode decides how owner, dialog and payload are cast. Mode 0
 * is DatumActivity's photo-source picker, with the chosen option label as payload. Any other mode
 * reads a password from an EditText and hands it to a PasswordInputCallback.
 */
package app.drama.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.elsavel.drama.ui.DatumActivity;

import app.callback.ImageUploader;
import app.permission.PermissionHelper;
import app.permission.PopupDialog;
import app.permission.ToastUtil;

public final class PickerDialogListener implements View.OnClickListener {
    public final int mode;
    public final KeyEvent.Callback owner;
    public final Dialog dialog;
    public final Object payload;

    public PickerDialogListener(KeyEvent.Callback callback, Dialog dialog, Object obj, int i) {
        this.mode = i;
        this.owner = callback;
        this.dialog = dialog;
        this.payload = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        Object obj = this.payload;
        Dialog dialog = this.dialog;
        KeyEvent.Callback callback = this.owner;
        switch (i) {
            case 0:
                // In mode 0, owner must be the DatumActivity, dialog a PopupDialog and payload the
                // tapped label.
                DatumActivity datumActivity = (DatumActivity) callback;
                PopupDialog popupDialog = (PopupDialog) dialog;
                String str = (String) obj;
                int i2 = DatumActivity.ZERO;
                // The picker closes for every label, including ones that match neither option.
                popupDialog.dismiss();
                // "Take photo": checkSelfPermission returns 0 (granted) when the camera may be
                // used; otherwise a request is made with permission code 3001.
                if ("拍摄".equals(str)) {
                    Handler handler = ImageUploader.mainHandler;
                    if (ContextCompat.checkSelfPermission(datumActivity, "android.permission.CAMERA") != 0) {
                        // remember the request so the camera opens once permission is granted
                        ImageUploader.permissionActivity = datumActivity;
                        ImageUploader.pendingRequestCode = 1001;
                        PermissionHelper.requestPermission(datumActivity, "android.permission.CAMERA",
                                new String[]{"android.permission.CAMERA"}, 3001, false, null);
                    } else {
                        // Camera and gallery both use result code 1001, so their images come back
                        // under the same request code.
                        ImageUploader.openCamera(datumActivity, 1001);
                    }
                    return;
                } else if ("从相册选择".equals(str)) {
                    Handler handler = ImageUploader.mainHandler;
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.setType("image/*");
                    datumActivity.startActivityForResult(intent, 1001);
                    return;
                } else {
                    return;
                }
            default:
                // Otherwise owner is the password EditText and payload the callback that receives
                // the text.
                EditText editText = (EditText) callback;
                PasswordInputCallback passwordCallback = (PasswordInputCallback) obj;
                String trim = editText.getText().toString().trim();
                // Input is trimmed first, so whitespace-only input counts as empty, shows the
                // "enter the full password" toast and keeps the dialog open.
                if (TextUtils.isEmpty(trim)) {
                    ToastUtil.show("请输入完整密码");
                    return;
                }
                // The dialog is dismissed before the callback runs, with the trimmed text.
                dialog.dismiss();
                passwordCallback.onResult(trim);
                return;
        }
    }
}
