/*
 * Receives the CameraX save result started by the capture branch of CameraClickListener, on the
 * main thread. Both outcomes clear flashOn and re-enable the camera-switch button, so another
 * capture can start. Success also shows captureButton and loads the saved file into thumbnailView;
 * failure logs the exception and shows a retry toast.
 */
package app.drama.listeners;

import android.util.Log;
import android.view.View;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import app.permission.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elsavel.drama.ui.CameraActivity;

import java.io.File;

public final class CameraPhotoCallback implements ImageCapture.OnImageSavedCallback {

    public final CameraActivity activity;

    public CameraPhotoCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
        CameraActivity a = this.activity;
        a.flashOn = false;
        a.switchCameraButton.setEnabled(true);
        a.switchCameraButton.setAlpha(1.0f);
        int screenWidth = a.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = a.getResources().getDisplayMetrics().heightPixels;
        a.captureButton.setVisibility(View.VISIBLE);
        // Both caches are bypassed because every shot is written to the same outputPath, so a
        // cached entry would show the previous photo; override keeps decoding at screen size.
        Glide.with(a).load(new File(a.outputPath))
                .override(screenWidth, screenHeight)
                .fitCenter()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(a.thumbnailView);
    }

    @Override
    public final void onError(ImageCaptureException exception) {
        CameraActivity a = this.activity;
        a.flashOn = false;
        a.switchCameraButton.setEnabled(true);
        a.switchCameraButton.setAlpha(1.0f);
        Log.e("####", "拍照失败", exception);
        ToastUtil.show("拍照失败，请重试");
    }
}
