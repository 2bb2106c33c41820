/*
 * Prepares and uploads a user image. compressImage shrinks and reorients it into a JPEG,
 * readImageBytes supplies the raw bytes if that fails, and uploadImage posts the result as a
 * multipart form, handing the response to a TypedDelegate around the caller's ResultCallback.
 * Photos come from CameraActivity: openCamera creates a cache file and records its path, and
 * resolvePendingPhotoUri turns that path back into a content URI once. Camera permission results
 * arrive in onRequestPermissionsResult, which uses the static permissionActivity and
 * pendingRequestCode to reopen the camera or keep waiting.
 */
package app.callback;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.elsavel.drama.core.base.BaseActivity;
import com.elsavel.drama.ui.CameraActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import app.delegate.TypedDelegate;
import app.device.DeviceChannelUtils;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import app.permission.PermissionHelper;
import app.permission.ToastUtil;
import app.util3.PrefsStore;

public abstract class ImageUploader {
    /**
     * The endpoint is fixed once, at class load, from ApiClient.backendUrl plus the common upload
     * path.
     */
    private static final String UPLOAD_URL = api.request.ApiClient.backendUrl("https://upload.example") + "/api/common/upload";

    /**
     * 主线程 Handler（用于回调）
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Activity waiting on the camera permission result. It is cleared when the result arrives and
     * restored on denial until that activity is destroyed.
     */
    public static Activity permissionActivity;

    /**
     * 拍照相关静态字段
     */
    public static Uri pendingCameraUri;

    /**
     * Request code reused when the camera is reopened after permission is granted; -1 means
     * nothing is pending.
     */
    public static int pendingRequestCode = -1;

    /**
     * 压缩图片：按长边最大1280像素等比缩放，JPEG质量80%
     */
    public static byte[] compressImage(BaseActivity activity, Uri uri) {
        try {
            ContentResolver resolver = activity.getContentResolver();

            // 第一步：只读取图片尺寸，不加载图片数据到内存
            BitmapFactory.Options boundsOpts = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels. Each
            // step reopens the Uri because a consumed stream cannot be rewound.
            boundsOpts.inJustDecodeBounds = true;
            try (InputStream boundsStream = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(boundsStream, null, boundsOpts);
            }

            // The sizes stay non-positive when the data is not a decodable image. Returning null
            // makes uploadImage fall back to the raw bytes.
            if (boundsOpts.outWidth <= 0 || boundsOpts.outHeight <= 0) {
                return null;
            }

            // 第二步：计算合适的 inSampleSize（2的幂次），控制解码时的采样率
            int inSampleSize = 1;
            int maxLongEdge = 1280;
            // Doubles the sample size while the halved long edge would still reach 1280. For
            // example, 4000x3000 stops at 2 (a 2000 px edge), because 4000/4 = 1000 is below 1280.
            while (Math.max(boundsOpts.outWidth / (inSampleSize * 2), boundsOpts.outHeight / (inSampleSize * 2)) >= maxLongEdge) {
                inSampleSize *= 2;
            }

            // 第三步：用 inSampleSize 解码，大图内存降低 inSampleSize² 倍，避免 OOM
            BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
            decodeOpts.inSampleSize = Math.max(1, inSampleSize);

            Bitmap bitmap;
            try (InputStream decodeStream = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(decodeStream, null, decodeOpts);
            }
            if (bitmap == null) return null;

            // 第四步：读取EXIF方向信息并旋转（修复拍照旋转），读取失败时按不旋转处理
            int rotation = 0;
            try (InputStream exifStream = resolver.openInputStream(uri)) {
                ExifInterface exif = new ExifInterface(exifStream);
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // Only the three pure rotations are handled. Mirrored EXIF orientations, and any
                // error while reading EXIF, leave the image unrotated.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            } catch (Throwable ignored) {
            }
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may return the source itself, so the original is recycled only when
                // a new bitmap was made.
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }

            // 第五步：精确缩放到长边 maxLongEdge
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int longEdge = Math.max(width, height);
            // Rotation runs first, so the long edge is measured in the final orientation.
            // Continuing the example, 2000x1500 scales by 0.64 to 1280x960. Images already at most
            // 1280 px are never enlarged.
            if (longEdge > maxLongEdge) {
                float scale = (float) maxLongEdge / longEdge;
                int newWidth = Math.max(1, Math.round(width * scale));
                int newHeight = Math.max(1, Math.round(height * scale));
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }

            // 第六步：压缩为JPEG，质量80%
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            // Every failure in these steps ends in the catch, which returns null so uploadImage
            // sends the uncompressed data instead.
            bitmap.recycle();
            return bos.toByteArray();
        } catch (Throwable t) {
            Log.e("####", "图片压缩失败，回退原图", t);
            return null;
        }
    }

    /**
     * 打开拍照页（CameraActivity）拍照
     */
    public static void openCamera(Activity activity, int requestCode) {
        // Photos go to a camera folder under the cache dir, each named by the current time in
        // milliseconds.
        File cameraDir = new File(activity.getCacheDir(), "camera");
        if (!cameraDir.exists()) cameraDir.mkdirs();
        File photoFile = new File(cameraDir, "camera_" + System.currentTimeMillis() + ".jpg");
        // The file must lie under a path the .fileprovider authority covers; otherwise
        // getUriForFile throws here, before the try block.
        pendingCameraUri = FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileprovider", photoFile);

        // The absolute path is persisted so resolvePendingPhotoUri can find the photo later;
        // CameraActivity receives the same path as output_path.
        PrefsStore.putString2("camera_pending_path", photoFile.getAbsolutePath());

        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("output_path", photoFile.getAbsolutePath());
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // If the launch fails, both pending records are cleared so no stale path is resolved
            // later.
            pendingCameraUri = null;
            PrefsStore.putString2("camera_pending_path", "");
            Log.e("####", "拍照页启动失败", e);
            ToastUtil.show("无法打开相机");
        }
    }

    /**
     * 从本地存储的 camera_pending_path 解析拍照保存的照片URI，文件不存在或为空时返回 null
     */
    public static Uri resolvePendingPhotoUri(BaseActivity activity) {
        // 读取拍照页保存的路径
        String savedPath = PrefsStore.getString("camera_pending_path", "");
        // 无论是否使用，都要清空 pending 状态
        PrefsStore.putString2("camera_pending_path", "");

        // The key was already cleared above, so each saved path is resolved at most once. A
        // missing or zero-length file yields null.
        if (savedPath != null && !savedPath.isEmpty()) {
            File f = new File(savedPath);
            if (f.exists() && f.length() > 0) {
                try {
                    return FileProvider.getUriForFile(activity,
                            activity.getPackageName() + ".fileprovider", f);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Dismisses the permission overlay for every request code, but acts only on 3001.
     */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionHelper.dismissOverlay();
        if (requestCode != 3001) return;

        // The pending state is read and cleared first, so a grant consumes it exactly once.
        Activity activity = permissionActivity;
        final int savedRequestCode = pendingRequestCode;
        permissionActivity = null;
        pendingRequestCode = -1;

        // An empty grantResults array counts as a denial.
        if (activity != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera(activity, savedRequestCode);
        } else if (activity != null) {
            // 未授权：恢复待处理状态
            permissionActivity = activity;
            pendingRequestCode = savedRequestCode;
            // On denial the restored state is watched so it is dropped when that activity is
            // destroyed, and exitIfForcedUpdate then runs for the activity.
            clearOnDestroy(activity);
            DeviceChannelUtils.exitIfForcedUpdate(activity);
        } else {
            // With no stored activity there is nothing to reopen the camera for, so only a toast
            // is shown.
            ToastUtil.show("未授予相机权限");
        }
    }

    /**
     * Registers a lifecycle observer that clears the pending state when its activity is destroyed.
     * The observer unregisters itself on any destroy event once nothing is pending, however the
     * state was cleared. Each denial registers a separate observer.
     */
    private static void clearOnDestroy(Activity activity) {
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) {
                if (a == permissionActivity) {
                    permissionActivity = null;
                    pendingRequestCode = -1;
                }
                if (permissionActivity == null) {
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    /**
     * 读取图片 Uri 的原始字节（不压缩），供压缩失败时兜底
     */
    public static byte[] readImageBytes(BaseActivity activity, Uri uri) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = resolver.openInputStream(uri)) {
            // openInputStream can return null, which is turned into an IOException so that
            // uploadImage's catch reports it.
            if (in == null) throw new IOException("无法读取图片");
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks and stops at the first non-positive read count, including -1
            // at end of stream.
            while ((len = in.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
        }
        return bos.toByteArray();
    }

    /**
     * 上传图片并通过回调返回结果
     */
    public static void uploadImage(BaseActivity activity, Uri uri, ResultCallback callback) {
        try {
            // 压缩图片（长边最大1280像素，质量80%，减少上传时间）
            byte[] imageBytes = compressImage(activity, uri);

            // If compression fails, the original bytes are used instead. If reading those also
            // throws, the catch calls onError synchronously on the caller's thread.
            if (imageBytes == null || imageBytes.length == 0) {
                imageBytes = readImageBytes(activity, uri);
            }

            // The name uses the current time in milliseconds with a .jpg extension whichever byte
            // source was used.
            String fileName = "compress_" + System.currentTimeMillis() + ".jpg";

            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), imageBytes);

            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", fileName, fileBody)
                    .build();


            Request request = new Request.Builder()
                    .url(UPLOAD_URL)
                    .post(body)
                    .build();

            // Each upload builds its own client with a 20 s connect timeout and a 60 s read
            // timeout.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();

            // enqueue returns at once and runs the call on OkHttp's own threads. Its response or
            // failure goes to the TypedDelegate built from the callback and 3.
            client.newCall(request).enqueue(new TypedDelegate(callback, 3));
        } catch (Exception e) {
            Log.e("####", "上传准备失败", e);
            callback.onError();
        }
    }
}
