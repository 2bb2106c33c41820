/*
 * Shows and edits the signed-in user's profile, with views for avatar, nickname, phone, gender,
 * birthday and invite code, and each row's action goes through one click listener class told apart
 * by index. Users who are not bound are sent to the login screen before any layout is set. On
 * creation, device info from ShareUtils.buildDeviceInfo is passed to ShareUtils.saveUserInfo along
 * with a ProfileResponseCallback bound to this activity. Avatar changes run through ImageUploader,
 * which receives the forwarded permission results and the picker result with request code 1001,
 * whose URI is uploaded with an AdCallbackRouter callback.
 */
package com.elsavel.drama.ui;

import app.permission.ToastUtil;

import app.callback.ImageUploader;

import app.ads.bridge.AdCallbackRouter;

import app.drama.listeners.DatumClickListener;
import app.drama.listeners.ProfileResponseCallback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

import app.device.DeviceChannelUtils;

import app.util2.ShareUtils;

public class DatumActivity extends BaseActivity {

    public static final int ZERO = 0;
    public ImageView avatarView;
    public TextView nicknameView;
    public TextView phoneView;
    public TextView genderView;
    public TextView birthdayView;
    public TextView inviteView;

    /** 当前头像地址；region/signature/qq/address 为载入时的头像/昵称/性别/生日，用于判断是否修改 */
    public String avatar = "";
    public String inviteCode = "";
    public String nickname = "";
    public String phone = "";
    public int gender = 0;
    public String birthday = "";
    public String email = "";
    public String region = "";
    public String signature = "";
    public String qq = "";
    public String address = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!DeviceChannelUtils.isUserBound()) {
            ShareUtils.openLoginActivity(this);
            // Returning right after finish keeps the rest of onCreate from running, since none of
            // the views exist without setContentView.
            finish();
            return;
        }
        setContentView(R.layout.activity_datum);
        this.avatarView = (ImageView) findViewById(R.id.iv_user_avatar);
        this.nicknameView = (TextView) findViewById(R.id.tv_nick_name);
        this.phoneView = (TextView) findViewById(R.id.tv_phone);
        this.genderView = (TextView) findViewById(R.id.tv_sex);
        this.birthdayView = (TextView) findViewById(R.id.tv_birth);
        this.inviteView = (TextView) findViewById(R.id.tv_invite);
        findViewById(R.id.btn_back).setOnClickListener(new DatumClickListener(this, 0));
        findViewById(R.id.item_change_avatar).setOnClickListener(new DatumClickListener(this, 1));
        findViewById(R.id.item_nick_name).setOnClickListener(new DatumClickListener(this, 2));
        // Listener indices do not follow row order: the password row uses 7, profession 6 and
        // logout 5.
        findViewById(R.id.item_pass).setOnClickListener(new DatumClickListener(this, 7));
        findViewById(R.id.item_sex).setOnClickListener(new DatumClickListener(this, 3));
        findViewById(R.id.item_birth).setOnClickListener(new DatumClickListener(this, 4));
        findViewById(R.id.item_profession).setOnClickListener(new DatumClickListener(this, 6));
        findViewById(R.id.btn_logout).setOnClickListener(new DatumClickListener(this, 5));
        ShareUtils.saveUserInfo(ShareUtils.buildDeviceInfo(this), new ProfileResponseCallback(this, 0));
    }

    /**
     * Rounds dp times density to whole pixels; at density 2, 12 dp gives 24.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the request code and grant results so ImageUploader can act on them; the
        // permissions array is not passed on.
        ImageUploader.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // Resolved first as a fallback, so this URI is used whenever the result yields no
            // other one.
            Uri uri = ImageUploader.resolvePendingPhotoUri(this);
            // -1 is Activity.RESULT_OK.
            if (resultCode == -1) {
                // A picked image wins over the pending camera photo.
                Uri selectedUri = null;
                if (data != null && data.getData() != null) {
                    selectedUri = data.getData();
                } else if (ImageUploader.pendingCameraUri != null) {
                    selectedUri = ImageUploader.pendingCameraUri;
                }
                // The pending camera URI is cleared on every outcome, so a later result cannot
                // reuse it.
                ImageUploader.pendingCameraUri = null;
                if (selectedUri != null) {
                    uri = selectedUri;
                }
            } else {
                ImageUploader.pendingCameraUri = null;
            }
            // Even when the result is not OK, a non-null URI from resolvePendingPhotoUri is still
            // uploaded, and the toast appears before the upload starts.
            if (uri != null) {
                ToastUtil.show("头像上传中...");
                ImageUploader.uploadImage(this, uri, new AdCallbackRouter(this, 5));
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Dismisses any toast still showing, such as the upload message, so it does not outlive
        // the screen.
        ToastUtil.dismiss();
        super.onDestroy();
    }
}
