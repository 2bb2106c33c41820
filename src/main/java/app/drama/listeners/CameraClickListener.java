/*
 * Handles taps on the camera screen. Each listener instance is fixed to one action code, and that
 * code picks a branch in onClick. The branches read and write shared fields on the CameraActivity.
 * The capture branch sets flashOn as a busy flag and hands the save to CameraPhotoCallback, which
 * clears it. The captured flag decides whether cancelling deletes the photo file at outputPath.
 * Exiting sets RESULT_CANCELED or RESULT_OK before finish, so the caller sees the outcome.
 */
package app.drama.listeners;

import android.app.Activity;
import android.view.View;

import androidx.camera.core.ImageCapture;
import androidx.core.content.ContextCompat;

import com.elsavel.drama.ui.CameraActivity;

import java.io.File;

public final class CameraClickListener implements View.OnClickListener {

    /*
     * 相机页面的点击事件分发：
     *   0 - 取消拍照（未确认时删除临时文件，结果 CANCELED）
     *   1 - 切换闪光灯
     *   2 - 执行拍照
     *   3 - 删除照片（重拍）
     *   其他 - 使用照片（结果 OK，保留临时文件）
     */
    public final int action;
    public final CameraActivity activity;

    public CameraClickListener(CameraActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        CameraActivity a = this.activity;
        int e = this.action;
        switch (e) {
            case 0:
                int defaultState = CameraActivity.requestCode;
                // Only the default branch sets captured to true, so a cancel after any shot still
                // removes the file left at outputPath.
                if (!a.captured) {
                    new File(a.outputPath).delete();
                }
                a.setResult(Activity.RESULT_CANCELED);
                a.finish();
                return;
            case 1:
                // The capture branch reapplies the flash mode from torchOn, so a toggle made while
                // imageCapture is still null still takes effect on the next shot.
                boolean turnedOn = !a.torchOn;
                a.torchOn = turnedOn;
                a.flashToggle.setImageResource(
                        turnedOn ? 2131231361 : 2131231360
                );
                if (a.imageCapture != null) {
                    a.imageCapture.setFlashMode(
                            a.torchOn
                                    ? ImageCapture.FLASH_MODE_ON
                                    : ImageCapture.FLASH_MODE_OFF
                    );
                }
                return;
            case 2:
                // flashOn acts as a busy guard: a second tap while a save is pending is ignored
                // until CameraPhotoCallback resets it on success or on error.
                if (a.imageCapture != null && !a.flashOn) {
                    a.flashOn = true;
                    a.switchCameraButton.setEnabled(false);
                    a.switchCameraButton.setAlpha(0.5f);
                    File outputFile = new File(a.outputPath);
                    File parent = outputFile.getParentFile();
                    // Creates a missing parent directory first, because the image cannot be
                    // written into a folder that does not exist and the save would end in onError.
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    a.imageCapture.setFlashMode(
                            a.torchOn
                                    ? ImageCapture.FLASH_MODE_ON
                                    : ImageCapture.FLASH_MODE_OFF
                    );
                    ImageCapture.OutputFileOptions options =
                            new ImageCapture.OutputFileOptions.Builder(outputFile).build();
                    // The main executor makes the callback run on the UI thread, where it updates
                    // views.
                    a.imageCapture.takePicture(
                            options, ContextCompat.getMainExecutor(a), new CameraPhotoCallback(a)
                    );
                }
                return;
            case 3:
                int defaultState3 = CameraActivity.requestCode;
                a.getClass();
                // Deletes the shot and hides captureButton; CameraPhotoCallback shows the button
                // again after the next successful save.
                new File(a.outputPath).delete();
                a.captureButton.setVisibility(View.GONE);
                return;
            default:
                // The flag is set before finish, so the cancel branch never deletes an accepted
                // photo.
                a.captured = true;
                a.setResult(Activity.RESULT_OK);
                a.finish();
                return;
        }
    }
}
