/*
 * Feedback form with a text field and live length counter, a contact number, and image thumbnails
 * that are uploaded. Two lists run side by side: uriList holds the local image URIs shown as
 * thumbnails, and imgUrls feeds the "n/3" count text. onActivityResult takes a picked or captured
 * image, adds a thumbnail and starts ImageUploader.uploadImage with a TypedDelegate.
 * onSaveInstanceState writes both text fields and both lists; onCreate restores them and rebuilds
 * the thumbnails without uploading again. Permission results are forwarded to ImageUploader.
 */
package com.elsavel.drama.ui;

import app.delegate.TypedDelegate;

import app.permission.ToastUtil;

import app.callback.ImageUploader;

import app.drama.listeners.OpinionClickListener;
import app.drama.listeners.TextCounterWatcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

import java.util.ArrayList;

/**
 * 意见反馈页：反馈文本、联系电话、图片上传与提交。
 */
public class OpinionActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;
    public EditText feedbackEdit;
    public EditText mobileEdit;
    public TextView countView;
    public LinearLayout imageLayout;
    public final ArrayList<String> imgUrls = new ArrayList<>();
    public final ArrayList<Uri> uriList = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558454);

        feedbackEdit = findViewById(R.id.feedbackEdit);
        mobileEdit = findViewById(R.id.phoneEdit);
        TextView ckLengthView = findViewById(R.id.ckLengthView);
        // The watcher updates ckLengthView as the feedback text changes.
        feedbackEdit.addTextChangedListener(new TextCounterWatcher(ckLengthView));
        countView = findViewById(R.id.countView);
        imageLayout = findViewById(R.id.imageLayout);

        // Each clickable view gets its own listener instance, told apart by the index 0 to 2.
        findViewById(R.id.backView).setOnClickListener(new OpinionClickListener(this, 0));
        findViewById(R.id.photoView).setOnClickListener(new OpinionClickListener(this, 1));
        findViewById(R.id.submitBtn).setOnClickListener(new OpinionClickListener(this, 2));

        // 恢复状态
        if (savedInstanceState != null) {
            String savedFeedback = savedInstanceState.getString("feedback");
            if (savedFeedback != null) {
                feedbackEdit.setText(savedFeedback);
            }
            String savedMobile = savedInstanceState.getString("mobile");
            if (savedMobile != null) {
                mobileEdit.setText(savedMobile);
            }
            ArrayList<String> savedImgUrls = savedInstanceState.getStringArrayList("imgUrls");
            if (savedImgUrls != null) {
                imgUrls.addAll(savedImgUrls);
            }
            ArrayList<String> savedUriStrs = savedInstanceState.getStringArrayList("uriStrs");
            if (savedUriStrs != null) {
                // Each saved URI string is parsed and its thumbnail rebuilt; an entry that throws
                // is skipped, so the others still restore.
                for (String uriStr : savedUriStrs) {
                    try {
                        Uri uri = Uri.parse(uriStr);
                        uriList.add(uri);
                        addImageView(uri);
                    } catch (Exception ignored) {
                    }
                }
            }
            // Refreshes the count from the restored imgUrls.
            updateCountText();
        }
    }

    public final void addImageView(Uri uri) {
        ImageView imgView = new ImageView(this);
        // The int cast truncates: at density 2.75, 70dp is 192.5 and becomes 192px rather than
        // being rounded.
        int size = (int) (70 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = (int) (8 * getResources().getDisplayMetrics().density);
        imgView.setLayoutParams(params);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // override makes Glide decode at thumbnail size instead of the full image size.
        Glide.with(this)
                .load(uri)
                .override(size, size)
                .centerCrop()
                .placeholder(new ColorDrawable(0xFFEEEEEE))
                .into(imgView);
        imageLayout.addView(imgView);
    }

    public final void updateCountText() {
        countView.setText("已上传 " + imgUrls.size() + "/3 张");
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results are forwarded; the permission names are not
        // passed on.
        ImageUploader.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001) {
            // Resolved before the result code is checked, so it is available to both branches.
            Uri cameraUri = ImageUploader.resolvePendingPhotoUri(this);
            if (resultCode == Activity.RESULT_OK) {
                // A URI in the returned intent wins; otherwise the stored camera URI is used, and
                // it is then cleared so a later result cannot reuse it.
                Uri uri = (data != null && data.getData() != null) ? data.getData() : ImageUploader.pendingCameraUri;
                ImageUploader.pendingCameraUri = null;
                // The last fallback is the URI resolved above.
                if (uri == null) uri = cameraUri;
                if (uri != null) {
                    uriList.add(uri);
                    addImageView(uri);
                    ToastUtil.show("图片上传中...");
                    ImageUploader.uploadImage(this, uri, new TypedDelegate(this, 5));
                }
            } else if (cameraUri != null) {
                uriList.add(cameraUri);
                addImageView(cameraUri);
                ToastUtil.show("图片上传中...");
                ImageUploader.uploadImage(this, cameraUri, new TypedDelegate(this, 5));
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (feedbackEdit != null) {
            outState.putString("feedback", feedbackEdit.getText().toString());
        }
        if (mobileEdit != null) {
            outState.putString("mobile", mobileEdit.getText().toString());
        }
        // Copied into a new list before storing.
        outState.putStringArrayList("imgUrls", new ArrayList<>(imgUrls));
        ArrayList<String> uriStrs = new ArrayList<>();
        for (Uri uri : uriList) {
            uriStrs.add(uri.toString());
        }
        outState.putStringArrayList("uriStrs", uriStrs);
    }

    @Override
    public final void onDestroy() {
        // Hides any toast shown here, such as the upload message, before teardown.
        ToastUtil.hide();
        super.onDestroy();
    }
}
