/*
 * Click handler for a choice dialog. Kind 1 ignores which item was picked and opens the
 * unknown-sources settings page for this package. Other kinds use request code 2001 for kind 2 and
 * 1001 otherwise. Item 0 opens the camera, requesting camera permission first when it is missing.
 * Any other item opens a content picker limited to images.
 */
package app.callback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.permission.PermissionHelper;

/**
 * 图片来源选择框（0 拍摄 / 1 从相册选择）。kind 2 为意见反馈页，结果以请求码 2001 回到页面的
 * onActivityResult；没有相机权限时先申请（3001），授权后由 ImageUploader 打开相机。
 * kind 1 为更新包的「去设置」：打开本应用的「允许安装未知应用」设置，回到页面后 BaseActivity 安装 pendingUrl。
 */
public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;

    public PermissionDialogClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            activity.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    android.net.Uri.parse("package:" + activity.getPackageName())));
            return;
        }
        // For example, kind 0 gets 1001 and kind 2 gets 2001.
        int requestCode = kind == 2 ? 2001 : 1001;
        if (which == 0) {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") != 0) {
                // The page and request code are kept in static fields before asking, because the
                // permission request itself carries only 3001.
                ImageUploader.permissionActivity = activity;
                ImageUploader.pendingRequestCode = requestCode;
                PermissionHelper.requestPermission(activity, "android.permission.CAMERA",
                        new String[]{"android.permission.CAMERA"}, 3001, false, null);
            } else {
                ImageUploader.openCamera(activity, requestCode);
            }
        } else {
            // Any item index other than 0 counts as picking from the gallery.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
