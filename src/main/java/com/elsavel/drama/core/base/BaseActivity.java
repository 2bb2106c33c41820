/*
 * Base activity that passes the incoming context through LocaleContextWrapper and registers itself
 * in ActivityHolder.activityRef on create and on resume. Permission results always go to
 * PermissionHelper first. Request code 4101 also closes the overlay, clears the requesting flag in
 * DeviceChannelUtils and runs the pending LocationPermissionTask once. On resume it installs the
 * APK whose path sits in AppUpdateChecker.pendingUrl, but on Android 8.0 and above only if this
 * app may request package installs.
 */
package com.elsavel.drama.core.base;

import app.callback.AppUpdateChecker;
import app.callback.LocationPermissionTask;
import app.device.DeviceChannelUtils;
import locale.LocaleContextWrapper;
import app.permission.ActivityHolder;
import app.permission.PermissionHelper;
import app.util3.PrefsStore;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Activity 基类：记录当前前台 Activity，处理定位权限回调，
 * 回到前台时安装待安装的 APK。
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public final void attachBaseContext(Context newBase) {
        // The method is final, so no subclass can skip the wrapping, and every activity gets the
        // wrapped context before onCreate runs.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册当前前台 Activity
        ActivityHolder.activityRef = new WeakReference<>(this);
        // The white status bar goes with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR below, which draws dark
        // status icons so they stay visible on white.
        getWindow().setStatusBarColor(Color.WHITE);
        // 导航栏黑色
        getWindow().setNavigationBarColor(Color.BLACK);
        // 状态栏文字深色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** 销毁时清除当前 Activity 的引用 */
    @Override
    public void onDestroy() {
        ActivityHolder.clearActivity(this);
        super.onDestroy();
    }

    /**
     * 权限回调：转发给 PermissionHelper，并处理定位权限结果。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 转发给 PermissionHelper
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 4101 gets this extra handling; any other code stops after the
        // PermissionHelper forward.
        if (requestCode == 4101) {
            // Only the first entry decides. A null or empty array, which Android sends when the
            // request is cancelled, counts as denied.
            boolean granted = grantResults != null
                    && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Log.e("@@@", "本机定位权限结果 granted=" + granted);

            // 1. 关闭弹窗
            PermissionHelper.dismissOverlay();

            // 2. 清除正在请求状态
            DeviceChannelUtils.permissionRequesting = false;

            // 取出挂起的回调，并清空引用
            final LocationPermissionTask pending = DeviceChannelUtils.pendingPermissionCallback;
            // The field is cleared before the task runs, so this result runs the task only once
            // and a new request can store a fresh callback.
            DeviceChannelUtils.pendingPermissionCallback = null;

            if (!granted) {
                // 标记权限被拒绝
                Log.e("@@@", "本机定位：权限被拒绝，定位为空");
                // On denial the flag is written before the pending task runs, so the task can
                // already read it.
                PrefsStore.putBoolean("location_permission_denied", true);
                Activity currentActivity = ActivityHolder.getActivity();
                if (currentActivity != null) {
                    // It gets whatever activity ActivityHolder reports, which need not be this
                    // one, and is skipped when there is none.
                    DeviceChannelUtils.exitIfForcedUpdate(currentActivity);
                }
            }

            // 3. 执行挂起的回调
            if (pending != null) pending.run();
        }
    }

    /**
     * 应用恢复到前台时，检查是否有待安装的 APK
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set again on resume because another activity may have taken the slot while this one was
        // in the background.
        ActivityHolder.activityRef = new WeakReference<>(this);
        // Activity 正在结束时不安装
        if (isFinishing()) {
            return;
        }
        // The value is used as a local file path, not as a URL.
        if (!TextUtils.isEmpty(AppUpdateChecker.pendingUrl)) {
            // Android 8.0 及以上需要已允许安装未知应用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !getPackageManager().canRequestPackageInstalls()) {
                // pendingUrl is not cleared here, so the install is tried again on a later resume
                // once installs are allowed.
                return;
            }
            File apkFile = new File(AppUpdateChecker.pendingUrl);
            // It is cleared before the existence check, so a missing file is dropped rather than
            // checked on every resume.
            AppUpdateChecker.pendingUrl = null;
            if (apkFile.exists()) {
                AppUpdateChecker.installApk(this, apkFile);
            }
        }
    }
}
