/*
 * Phone-number login screen. onCreate draws the layout edge to edge, pads the header by the status
 * bar height, and wires the back, send-code and login clicks. registerGuest posts an
 * "account"/"register" request, and loginWithMobile posts a "prv"/"mobileLogin" request. Both send
 * the same device fields (device id, stored "vlocToken", app version, model, brand, OS release)
 * and pass the mobile number and code to their callbacks. The log labels mark registration as step
 * 2 and mobile login as step 4 of a four-step flow.
 */
package com.elsavel.drama.ui;

import app.delegate.TaskRunner;

import api.request.ApiClient;

import app.drama.listeners.MobileLoginClickListener;
import app.drama.listeners.MobileLoginSmsCallback;
import app.drama.listeners.MobileLoginFlowCallback;

import app.display.AppLogUtils;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.WindowCompat;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

import app.util3.PrefsStore;

/**
 * 手机号登录：输入手机号+验证码，发送验证码后登录。
 */
public class MobileLoginActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;

    public EditText mobileEdit;
    public EditText codeEdit;
    public TextView sendCodeView;
    /**
     * Bound to the main looper, so posted tasks run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public int retryCount = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 内容延伸到状态栏下，状态栏透明并使用深色图标
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // A transparent bar plus LIGHT_STATUS_BAR gives dark icons over the page background.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(2131558452);

        // 顶部视图留出状态栏高度
        View headerView = findViewById(R.id.headerView);
        // Without this top padding, the header would sit under the status bar, because the window
        // no longer fits system windows.
        headerView.setPadding(0, AppLogUtils.getStatusBarHeight(this), 0, 0);

        mobileEdit = findViewById(R.id.mobileEdit);
        codeEdit = findViewById(R.id.codeEdit);
        sendCodeView = findViewById(R.id.sendCodeView);

        findViewById(R.id.backView).setOnClickListener(new MobileLoginClickListener(this, 0));
        sendCodeView.setOnClickListener(new MobileLoginClickListener(this, 1));
        findViewById(R.id.loginView).setOnClickListener(new MobileLoginClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        // Drops queued runs of pendingTask so nothing fires after the screen is gone; when the
        // task is unset there is nothing to remove.
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
        }
        super.onDestroy();
    }

    public TaskRunner pendingTask;

    /**
     * Static, so the activity is passed in explicitly and reaches MobileLoginSmsCallback along
     * with mobile and code.
     */
    public static void loginWithMobile(final MobileLoginActivity activity, final String mobile, final String code) {
        // Logs only the token's length, not its contents.
        Log.e("￥￥￥", "手机号登录流程 步骤4/4：调用手机号登录 retried=true 携带token长度="
                + PrefsStore.getString("token", "").length());
        JSONObject params = new JSONObject();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("device_id", AppLogUtils.getDeviceId(activity));
        params.put("dev_token", PrefsStore.getString("vlocToken", ""));
        params.put("app_version", AppLogUtils.getAppVersion(activity));
        params.put("device_platform", "android");
        params.put("device_type", Build.MODEL);
        params.put("device_brand", Build.BRAND);
        params.put("os_version", Build.VERSION.RELEASE);
        // Logs just the parameter names, not their values.
        Log.e("#### mobileLogin 参数", params.keySet().toString());
        ApiClient.sendAfterSignatureCheck("prv", "mobileLogin", params, false,
                new MobileLoginSmsCallback(activity, mobile, code));
    }

    /** 超过 12 位时只保留前 12 位并附上总长 */
    public static String abbreviate(String token) {
        // A 20-character token becomes its first 12 characters followed by "...(20)"; null or
        // empty input gives "".
        if (token == null || token.isEmpty()) return "";
        if (token.length() <= 12) return token;
        return token.substring(0, 12) + "...(" + token.length() + ")";
    }

    /**
     * 游客注册。
     */
    public final void registerGuest(final String mobile, final String code) {
        Log.e("￥￥￥", "手机号登录流程 步骤2/4：开始游客注册");
        JSONObject params = new JSONObject();
        // Both invite fields are sent as empty strings.
        params.put("agent_invite", "");
        params.put("user_invite", "");
        params.put("device_id", AppLogUtils.getDeviceId(this));
        params.put("device_type", Build.MODEL);
        params.put("dev_token", PrefsStore.getString("vlocToken", ""));
        params.put("app_version", AppLogUtils.getAppVersion(this));
        params.put("device_platform", "android");
        params.put("device_brand", Build.BRAND);
        params.put("os_version", Build.VERSION.RELEASE);
        Log.e("#### register 参数", params.keySet().toString());

        // The trailing 1 is passed to MobileLoginFlowCallback together with mobile and code.
        ApiClient.sendAfterSignatureCheck("account", "register", params, false,
                new MobileLoginFlowCallback(this, mobile, code, 1));
    }
}
