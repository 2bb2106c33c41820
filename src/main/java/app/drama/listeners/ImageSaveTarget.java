/*
 * Receives a bitmap loaded by Glide and saves it to the device gallery, or shows a toast when
 * loading fails. Mode 0 treats it as an ordinary picture and hands it to ShareUtils. Every other
 * mode treats it as a QR code and writes it as a JPEG. On Android 10 and above the file goes into
 * a Pictures subfolder through a MediaStore insert, and on earlier versions through
 * MediaStore.Images.Media.insertImage.
 */
package app.drama.listeners;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.permission.ToastUtil;
import app.util2.ShareUtils;

public final class ImageSaveTarget extends SimpleTarget {
    public final int mode;
    public final Context context;

    public ImageSaveTarget(Context context, int mode) {
        super();
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
        switch (mode) {
            case 0:
                ToastUtil.show("图片下载失败");
                return;
            default:
                ToastUtil.show("二维码下载失败");
                return;
        }
    }

    @Override
    public final void onResourceReady(Object resource, Transition transition) {
        int mode = this.mode;
        Context context = this.context;
        switch (mode) {
            case 0:
                // The Glide request must load a Bitmap, since the resource is cast without a
                // check, outside any try block.
                ShareUtils.saveBitmapToAlbum(context, (Bitmap) resource);
                return;
            default:
                Bitmap bitmap = (Bitmap) resource;
                try {
                    // The timestamp keeps repeated saves from reusing a display name.
                    String fileName = "lemon_qr_" + System.currentTimeMillis() + ".jpg";
                    if (Build.VERSION.SDK_INT >= 29) {
                        android.content.ContentValues values = new android.content.ContentValues();
                        values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, fileName);
                        values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        values.put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, android.os.Environment.DIRECTORY_PICTURES + "/LemonPlay");
                        android.net.Uri insertUri = context.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        // A null Uri means the gallery row was not created, and control falls
                        // through to the failure toast.
                        if (insertUri != null) {
                            // Try-with-resources closes the stream after compressing at JPEG
                            // quality 90.
                            try (java.io.OutputStream os = context.getContentResolver().openOutputStream(insertUri)) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                            }
                            ToastUtil.show("已保存至相册");
                            return;
                        }
                    } else {
                        String insertedUrl = android.provider.MediaStore.Images.Media.insertImage(
                                context.getContentResolver(), bitmap, fileName, "lemon");
                        // insertImage returns null when the save fails, which also reaches the
                        // failure toast.
                        if (insertedUrl != null) {
                            ToastUtil.show("已保存至相册");
                            return;
                        }
                    }
                    ToastUtil.show("保存失败");
                } catch (Exception e) {
                    android.util.Log.e("####", "保存二维码失败", e);
                    ToastUtil.show("保存失败");
                }
        }
    }
}
