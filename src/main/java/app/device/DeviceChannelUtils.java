/*
 * Reads the cached channel configuration and device-check records from PrefsStore and turns them
 * into account checks, service-switch answers and blocking dialogs that close the task's
 * activities. A successful login saves the token, flags a signature refresh, reports channel data
 * and routes to the adolescent or main screen. Channel reporting starts with reportInitialChannel
 * (pno channel), and sendChannelData builds a device payload with vpn, accessibility and sim flags
 * plus the last known location, then sends it to prv channelData. collectForegroundChannelData may
 * ask for location first; its static flags and pendingPermissionCallback are shared state that the
 * permission-result handling must pick up and clear.
 */
package app.device;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.App;

import java.io.Closeable;

import api.request.ApiClient;
import api.request.ResultCallback;
import app.callback.AddChannelCallback;
import app.callback.AppUpdateChecker;
import app.callback.ChannelInitCallback;
import app.callback.LocationPermissionTask;
import app.display.AppLogUtils;
import app.permission.ActivityHolder;
import app.permission.ToastUtil;
import app.util2.ShareUtils;
import app.util3.PrefsStore;

/**
 * 渠道与账号状态：渠道开关（prefs "appChannelData"）、渠道数据上报、登录/绑定判断、
 * 维护/低版本/受限环境提示，以及上报前的定位权限申请。
 */
public abstract class DeviceChannelUtils {
    /** 渠道上报正在申请定位权限（HomeFragment 据此跳过自己的定位）。 */
    public static boolean locationRequesting = false;
    /** 定位权限弹窗进行中（BaseActivity 在权限结果里清除）。 */
    public static boolean permissionRequesting = false;
    /** 定位权限结果出来后继续执行的上报任务。 */
    public static LocationPermissionTask pendingPermissionCallback;

    /** 渠道号（与 SplashActivity.checkChannel 一致）。 */
    public static final String CHANNEL_ID = "gf";

    // ---- 账号 ----

    /**
     * 已登录：有 token 且账号已绑定（同 MineFragment 的判断）。首页对未绑定的游客弹登录提示、
     * 点金币球时先去登录；游客 token 由首页自动注册得到，不算登录。
     */
    public static boolean isLoggedIn() {
        return isUserBound();
    }

    /** 已登录且账号绑定了手机号或微信。 */
    public static boolean isUserBound() {
        // The token is checked first, so cached user info without a token still counts as unbound.
        // Any one of a non-empty mobile, wx_bind 1 or app_auth 1 is enough: with a token,
        // {wx_bind:0, app_auth:1} returns true.
        if (TextUtils.isEmpty(PrefsStore.getString("token", ""))) return false;
        JSONObject userInfo = PrefsStore.getJsonObject("userInfo");
        if (userInfo == null) return false;
        return !TextUtils.isEmpty(userInfo.getString("mobile"))
                || userInfo.getIntValue("wx_bind") == 1
                || userInfo.getIntValue("app_auth") == 1;
    }

    /** 游客（未登录/未绑定）需要先登录才能看广告领奖励。 */
    public static void initAdSdkWithGuestCheck(Context context) {
        // Bound users return silently; only guests get the toast and are sent to the login screen.
        if (isUserBound()) return;
        ToastUtil.show("请先登录");
        openLogin(context);
    }

    public static void openLogin(Context context) {
        ShareUtils.openLoginActivity(context);
    }

    /** 登录成功：保存 token 与用户信息，上报渠道数据，回到首页。 */
    public static void onLoginSuccess(Activity activity, JSONObject loginData) {
        if (loginData != null) {
            // The token comes from the same loginData object, which is also stored whole as the
            // user info.
            PrefsStore.saveLogin(loginData.getString("token"), loginData);
            // 新 token 需要重取签名（同首页游客注册）
            PrefsStore.putBoolean("signature_refresh_after_login", true);
        }
        ToastUtil.show("登录成功");
        // The token, flag and toast are applied even without an activity; only the report and the
        // navigation need it.
        if (activity == null) return;
        reportChannelData(activity.getApplicationContext());
        if (loginData != null && loginData.getIntValue("is_keep") == 1) {
            ShareUtils.startActivity(activity, com.elsavel.drama.ui.AdolescentActivity.class, true);
        } else {
            ShareUtils.startActivity(activity, com.elsavel.drama.MainActivity.class, true);
        }
    }

    /** 发送短信验证码（pno sendSms），showLoading 为 true 时显示加载框。 */
    public static void sendSmsRequest(JSONObject payload, boolean showLoading, ResultCallback callback) {
        // A null payload is replaced by an empty object, so the request is still sent.
        ApiClient.sendAfterSignatureCheck("pno", "sendSms", payload == null ? new JSONObject() : payload, showLoading, callback);
    }

    // ---- 渠道开关 ----

    public static JSONObject channelData() {
        return PrefsStore.getJsonObject("appChannelData");
    }

    /** 渠道开关 key 为 1 时开启。 */
    public static boolean isSwitchOn(String key) {
        JSONObject channel = channelData();
        // A missing config, a missing key or any value other than 1 all read as off.
        return channel != null && channel.getIntValue(key) == 1;
    }

    /** status_switch 明确为 0 时服务关闭（未配置视为开启）。 */
    public static boolean isStatusSwitchClosed() {
        JSONObject channel = channelData();
        // Unlike isSwitchOn, a missing key means open; only an explicit 0 closes. {} gives false,
        // {status_switch:0} gives true, {status_switch:2} gives false.
        return channel != null && channel.containsKey("status_switch") && channel.getIntValue("status_switch") == 0;
    }

    /** login_switch 明确为 0 时登录关闭。 */
    public static boolean isLoginSwitchClosed() {
        JSONObject channel = channelData();
        return channel != null && channel.containsKey("login_switch") && channel.getIntValue("login_switch") == 0;
    }

    /** 设备检查（is_sim_switch）记录到没有可用 SIM 卡。 */
    public static boolean isRestrictedDevice() {
        JSONObject sim = PrefsStore.getJsonObject("channelSimStatus");
        // A missing record or key reads as unrestricted; only a stored SimState of false flags the
        // device.
        return sim != null && sim.containsKey("SimState") && !sim.getBooleanValue("SimState");
    }

    /** 设备检查记录到 VPN 或读屏类无障碍服务开启。 */
    public static boolean isRestrictedEnvironment() {
        JSONObject vpn = PrefsStore.getJsonObject("channelVpnStatus");
        JSONObject accessibility = PrefsStore.getJsonObject("channelAccessibilityList");
        // Either flag being true is enough; a missing record counts as false.
        return (vpn != null && vpn.getBooleanValue("VpnState"))
                || (accessibility != null && accessibility.getBooleanValue("AccessibilityState"));
    }

    // ---- 提示弹窗 ----

    private static String channelMessage(String key, String fallback) {
        JSONObject channel = channelData();
        String text = channel == null ? null : channel.getString(key);
        // Empty or missing server text falls back to the built-in wording, so the server can
        // override a message by setting its key.
        return TextUtils.isEmpty(text) ? fallback : text;
    }

    private static void showExitDialog(final Activity activity, String title, String message) {
        // No dialog is built for a missing or finishing activity, because showing a window on a
        // finishing activity fails.
        if (activity == null || activity.isFinishing()) return;
        // The dialog cannot be cancelled, and its only button calls finishAffinity, so the user
        // can only leave by closing the task's activities.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> activity.finishAffinity())
                .show();
    }

    /** 渠道关闭：提示维护中并退出。 */
    public static void handleChannelClosed(Activity activity) {
        showMaintenanceDialog(activity);
    }

    public static void showMaintenanceDialog(Activity activity) {
        showExitDialog(activity, "温馨提示", channelMessage("status_msg", "系统维护中，请稍后再试"));
    }

    /** 设备或环境受限时的提示。 */
    public static void showRestrictedNotice(Activity activity) {
        showExitDialog(activity, "温馨提示", channelMessage("restricted_msg", "检测到当前设备环境存在风险，暂时无法使用"));
    }

    /** 版本过低：弹出强制更新框（下载地址取 data 的 url，其次渠道配置）。 */
    public static void showLowVersionUpdateDialog(Activity activity, Object data) {
        if (activity == null || activity.isFinishing()) return;
        String url = null;
        if (data instanceof JSONObject) {
            JSONObject json = (JSONObject) data;
            // url is preferred and more_detailed_address is tried next; if data is not a
            // JSONObject, url stays null and resolveDownloadUrl receives null.
            url = json.getString("url");
            if (TextUtils.isEmpty(url)) url = json.getString("more_detailed_address");
        }
        // updating is set before the dialog, so a permission denial while it shows makes
        // exitIfForcedUpdate close the app.
        AppUpdateChecker.updating = true;
        AppUpdateChecker.showUpdateDialog(activity, AppUpdateChecker.resolveDownloadUrl(url), "当前版本过低请更新版本");
    }

    /** 强制更新进行中时，拒绝权限即退出应用。 */
    public static void exitIfForcedUpdate(Activity activity) {
        if (activity == null) return;
        if (AppUpdateChecker.updating) {
            ToastUtil.show("请更新到最新版本后使用");
            activity.finishAffinity();
        }
    }

    /** 定位权限被拒绝。 */
    public static void onLocationDenied(Activity activity) {
        // The denied flag persists, and collectForegroundChannelData checks it, so location is not
        // requested again after a refusal.
        PrefsStore.putBoolean("location_permission_denied", true);
        ToastUtil.show("未开启定位权限，部分功能可能受限");
    }

    // ---- 渠道上报 ----

    /** 拉取渠道配置（pno channel），结果由 ChannelInitCallback(0) 保存并继续上报。 */
    public static void reportInitialChannel() {
        App app = App.instance;
        // Nothing is sent before the application instance exists.
        if (app == null) return;
        JSONObject data = new JSONObject();
        data.put("channel_id", CHANNEL_ID);
        data.put("current_version", AppLogUtils.getAppVersionName(app));
        ApiClient.sendAfterSignatureCheck("pno", "channel", data, false, new ChannelInitCallback(app, 0));
    }

    /** 前台上报渠道数据（DeferredTask 3）。 */
    public static void reportChannelData() {
        App app = App.instance;
        // The two overloads differ only in the AddChannelCallback mode: 1 here, 0 on the login
        // path.
        if (app != null) sendChannelData(app, new AddChannelCallback(1));
    }

    public static void reportChannelData(Context context) {
        if (context != null) sendChannelData(context.getApplicationContext(), new AddChannelCallback(0));
    }

    /**
     * 前台采集渠道数据：渠道要求定位且尚未授权时先申请定位权限，
     * 结果出来后由 LocationPermissionTask 继续上报；否则直接上报。
     */
    public static void collectForegroundChannelData(Context context) {
        if (context == null) return;
        Activity activity = ActivityHolder.getActivity();
        // All five conditions must hold before asking. If the switch is off, no activity is held,
        // a request is already open, fine location is granted, or the user has refused before, the
        // data is sent at once.
        if (isSwitchOn("is_device_location_switch") && activity != null && !permissionRequesting
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && !PrefsStore.getBoolean("location_permission_denied", false)) {
            // Both flags are set before the request so that code reading them sees the request as
            // pending while the dialog is up.
            locationRequesting = true;
            permissionRequesting = true;
            // The pending task keeps the application context rather than the activity.
            pendingPermissionCallback = new LocationPermissionTask(context.getApplicationContext(), 1);
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 4101);
            // Nothing is sent here; sending is left to the pending task once the permission result
            // arrives.
            return;
        }
        sendChannelData(context.getApplicationContext(), new AddChannelCallback(1));
    }

    /** 渠道数据：设备信息、渠道检查结果、定位（已授权时）。发送到 prv channelData。 */
    public static void sendChannelData(Context context, ResultCallback callback) {
        // The device-info object is extended in place. Each check field is added only when its
        // record exists, as 1 or 0.
        JSONObject data = ShareUtils.buildDeviceInfo(context);
        data.put("channel_id", CHANNEL_ID);
        JSONObject vpn = PrefsStore.getJsonObject("channelVpnStatus");
        if (vpn != null) data.put("vpn", vpn.getBooleanValue("VpnState") ? 1 : 0);
        JSONObject accessibility = PrefsStore.getJsonObject("channelAccessibilityList");
        if (accessibility != null) data.put("accessibility", accessibility.getBooleanValue("AccessibilityState") ? 1 : 0);
        JSONObject sim = PrefsStore.getJsonObject("channelSimStatus");
        if (sim != null) data.put("sim", sim.getBooleanValue("SimState") ? 1 : 0);
        // Latitude and longitude are left out completely when no location is available.
        Location location = lastLocation(context);
        if (location != null) {
            data.put("latitude", location.getLatitude());
            data.put("longitude", location.getLongitude());
        }
        ApiClient.sendAfterSignatureCheck("prv", "channelData", data, false, callback);
    }

    private static Location lastLocation(Context context) {
        // Either fine or coarse permission is enough; with neither, null is returned without
        // touching LocationManager.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) return null;
            Location best = null;
            // Only enabled providers are listed, and the fix with the latest getTime wins: a gps
            // fix at 1000 and a network fix at 2000 give the network fix.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
            return best;
        } catch (SecurityException e) {
            return null;
        }
    }

    // ---- 其他 ----

    /** 分段打印长日志（logcat 单条约 4000 字符）。 */
    public static void logLongMessage(String message) {
        if (message == null) return;
        // Chunks of 3000 characters stay under the logcat limit. A 7000-character message prints
        // 0–3000, 3000–6000 and 6000–7000; an empty string prints nothing.
        int step = 3000;
        for (int i = 0; i < message.length(); i += step) {
            Log.e("@@@", message.substring(i, Math.min(message.length(), i + step)));
        }
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is ignored, and any exception from close is swallowed.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
