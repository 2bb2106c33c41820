/*
 * Hosts a CameraX capture screen that writes to the path given in the output_path extra. onCreate
 * shows a toast and finishes when that extra is missing or empty or the camera permission is not
 * granted. Otherwise it binds the back, flash, switch, thumbnail and complete controls to a
 * listener type told apart by index 0 to 4. It then requests the ProcessCameraProvider, whose
 * ready callback runs on the main thread. Going back without a capture deletes the output file and
 * reports cancellation.
 */
package com.elsavel.drama.ui;

import app.permission.DispatchRunnable2;
import app.permission.ToastUtil;

import app.drama.listeners.CameraClickListener;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.camera.core.ImageCapture;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

import java.io.File;

/**
 * 文件名 : CameraActivity
 * 描述: 拍照
 */
public class CameraActivity extends BaseActivity {

    public static final int requestCode = 0;
    public PreviewView previewView;
    public ImageView flashToggle;
    public ImageView switchCameraButton;
    public ImageCapture imageCapture;
    public ProcessCameraProvider cameraProvider;
    public String outputPath;
    public boolean torchOn = false;
    public boolean flashOn = false;
    public boolean captured = false;
    public ImageView thumbnailView;
    public View captureButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 状态栏和导航栏设为黑色
        getWindow().setStatusBarColor(0xFF000000);
        getWindow().setNavigationBarColor(0xFF000000);
        // Flag value 0 clears all system UI flags, so both bars show with the black colors set
        // above.
        getWindow().getDecorView().setSystemUiVisibility(0);

        setContentView(R.layout.activity_camera);

        outputPath = getIntent().getStringExtra("output_path");
        if (outputPath == null || outputPath.isEmpty()) {
            ToastUtil.show("拍照参数错误");
            finish();
            // Returning right after finish stops the rest of onCreate, so the view fields stay
            // null on this path.
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.show("未授予相机权限");
            finish();
            return;
        }

        previewView = findViewById(R.id.preview_view);
        flashToggle = findViewById(R.id.flash_toggle);
        switchCameraButton = findViewById(R.id.switch_camera);
        thumbnailView = findViewById(R.id.thumbnail_view);
        captureButton = findViewById(R.id.capture_button);

        findViewById(R.id.back).setOnClickListener(new CameraClickListener(this, 0));
        flashToggle.setOnClickListener(new CameraClickListener(this, 1));
        switchCameraButton.setOnClickListener(new CameraClickListener(this, 2));
        findViewById(R.id.thumbnail_layout).setOnClickListener(new CameraClickListener(this, 3));
        findViewById(R.id.complete).setOnClickListener(new CameraClickListener(this, 4));

        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        // DispatchRunnable2 of kind 3 receives the future and runs on the main executor once the
        // provider is ready.
        future.addListener(new DispatchRunnable2(3, this, future), ContextCompat.getMainExecutor(this));
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed is not called, so finish below closes the screen; the file at
        // outputPath is deleted when captured is false.
        if (!captured) {
            // 未拍照时删除输出文件
            new File(outputPath).delete();
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

}
