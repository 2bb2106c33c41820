/*
 * Decides during the splash screen whether to let the app continue, using switch flags set to 1 in
 * the channel JSON stored under appChannelData. When the SIM check is on and phone-state
 * permission is missing, the first call asks for it once and returns, leaving later calls to
 * continue. Debug and developer-mode checks yield a message, and the device environment checks
 * (SIM, emulator, Bluetooth, accessibility, VPN) override it. On a hit a dialog that cannot be
 * cancelled is shown; otherwise onPass runs.
 */
package app.callback;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.permission.PermissionHelper;
import app.util3.PrefsStore;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.SplashActivity;

/**
 * 启动前设备环境检测：根据渠道配置与设备状态决定是否拦截。
 */
public abstract class DeviceCheck {

    /**
     * Set once the phone-state request has been made and not reset in this class, so later calls
     * in the same process skip the request step.
     */
    public static boolean permissionRequested = false;

    /**
     * 设备安全检测。命中则弹窗拦截；未命中则直接执行 onPass。
     * 开启 SIM 卡检测且未授权时，仅请求一次电话状态权限。
     */
    public static void runChecks(SplashActivity activity, Runnable onPass) {
        Log.e("####", "DeviceCheck 入口 activity=" + activity);
        // A finishing activity ends the call without a dialog and without running onPass.
        if (activity.isFinishing()) { Log.e("####", "DeviceCheck 跳过：activity 无效"); return; }
        JSONObject ch = PrefsStore.getJSONObject("appChannelData");
        // With no channel config nothing is checked and the call counts as a pass.
        if (ch == null) { Log.e("####", "DeviceCheck 跳过：appChannelData 为空"); onPass.run(); return; }
        Log.e("####", "DeviceCheck 渠道配置：sim=" + ch.getIntValue("is_sim_switch") + " dev=" + ch.getIntValue("developer_model_switch"));

        // ── 权限步骤（单次执行：请求一次，不循环）
        if (ch.getIntValue("is_sim_switch") == 1 && !permissionRequested) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Set before requesting, so a repeat call after the permission result does not ask
                // again and loop.
                permissionRequested = true;
                String[] perms = new String[]{Manifest.permission.READ_PHONE_STATE};
                // True means a request was launched; this call ends with neither dialog nor
                // onPass, so checks continue only if runChecks is called again.
                if (PermissionHelper.requestPermission(activity, Manifest.permission.READ_PHONE_STATE, perms, 1001, false, null)) {
                    return; // 已发起权限请求
                }
                // 未发起请求时继续检测
            }
        }

        // Read again after the request step; the SIM check below runs only when granted, so a
        // denial skips it silently.
        boolean permGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;

        String msg = null;
        if (ch.getIntValue("usb_debug_switch") == 1) {
            // A read failure is swallowed and counts as no hit.
            try { if (android.provider.Settings.Global.getInt(activity.getContentResolver(), "adb_enabled", 0) == 1) msg = "请勿打开调试模式!"; }
            catch (Exception ignored) {}
        }
        // Only checked when the adb check did not hit, so at most one of these two messages is
        // kept.
        if (msg == null && ch.getIntValue("developer_model_switch") == 1) {
            try { if (android.provider.Settings.Global.getInt(activity.getContentResolver(), "development_settings_enabled", 0) == 1) msg = "请勿打开开发者模式!"; }
            catch (Exception ignored) {}
        }

        // 设备环境检测：命中时优先于上面的调试/开发者模式结果
        String envMsg = null;
        if (ch.getIntValue("is_sim_switch") == 1 && permGranted) {
            try {
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                // A null manager or any SIM state other than READY, such as absent or locked,
                // counts as no SIM.
                if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) envMsg = "检测到未安装SIM卡!";
            } catch (Exception ignored) {}
        }
        if (envMsg == null && ch.getIntValue("simulator_model_switch") == 1) {
            // Build-property patterns for emulators; any single match is enough.
            if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator"))
                envMsg = "请勿使用模拟器!";
            else if (Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion"))
                envMsg = "请勿使用模拟器!";
            else if (Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("vbox86p"))
                envMsg = "请勿使用模拟器!";
        }
        if (envMsg == null && ch.getIntValue("is_bluetooth_switch") == 1) {
            try { BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter(); if (ba != null && ba.isEnabled()) envMsg = "请勿开启蓝牙!"; }
            catch (Exception ignored) {}
        }
        if (envMsg == null && ch.getIntValue("is_accessibility_switch") == 1) {
            try { AccessibilityManager am = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE); if (am != null && am.isEnabled()) envMsg = "请勿开启无障碍模式!"; }
            catch (Exception ignored) {}
        }
        if (envMsg == null && ch.getIntValue("is_vpn_switch") == 1) {
            try { ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE); if (cm != null) { NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork()); if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) envMsg = "请勿开启Vpn!"; } }
            catch (Exception ignored) {}
        }
        // An environment hit replaces the debug result; e.g. USB debugging and VPN both on shows
        // only the VPN message.
        if (envMsg != null) {
            msg = envMsg;
        }

        if (msg != null) {
            Log.e("####", "DeviceCheck 命中：" + msg);
            // Not cancellable, so the user must press the button, which is handled by
            // DialogClickListener with type 0.
            new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
                    .setPositiveButton("确定", new DialogClickListener(activity, 0)).show();
        } else {
            onPass.run();
        }
    }
}
