/*
 * Drives the launch screen: onCreate makes the window edge-to-edge and clears the stored splash ad
 * records. Until "ios_agree" is stored as 1, it shows a non-cancelable agreement dialog and stops
 * there. Once the user has agreed, initSdks starts the SDKs and checkSignature refreshes the
 * request signature. The later steps (channel check, ad position fetch, onConfigReady,
 * continueFlow) are static methods that take the activity, and each passes a SplashConfigCallback,
 * ChannelStatusCallback or SplashStepListener built around it to the asynchronous call it makes.
 * continueFlow reads the config JSON to choose a third-party splash ad, an image with a countdown,
 * a video or no ad. finishSplash releases the player, cancels the countdown and opens the next
 * screen.
 */
package com.elsavel.drama.ui;

import app.util.ValueHelper;

import app.util3.PrefsStore;

import api.request.ApiClient;
import api.request.Callbacks;

import app.callback.AdControl;
import app.callback.AppUpdateChecker;
import app.callback.DeviceCheck;

import systembar.SystemBarHelper;

import app.drama.listeners.AgreementDialogListener;
import app.drama.listeners.AgreementLinkSpan;
import app.drama.listeners.ChannelStatusCallback;
import app.drama.listeners.ConvertLaunchTask;
import app.drama.listeners.SplashButtonListener;
import app.drama.listeners.SplashConfigCallback;
import listeners.SplashStepListener;
import app.drama.listeners.VideoSurfaceListener;

import app.display.AppLogUtils;

import app.permission.PermissionHelper;
import app.permission.ToastUtil;

import app.device.DeviceChannelUtils;

import app.util2.ShareUtils;

import config.AppConstants;

import ads.SplashAdListener;

import oaid.OaidHelper;

import location.LocationHolder;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.bumptech.glide.Glide;
import json.JsonBuilder;
import com.elsavel.drama.App;
import com.elsavel.drama.MainActivity;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.modules.ad.TTAdManagerHolder;

/**
 * 开屏页：首次协议弹窗(ios_agree)、开屏广告，随后跳转主页面。
 */
public class SplashActivity extends BaseActivity {

    public static final int defaultCode = 0;
    /** 监听器读取的静态初始值（同 defaultCode） */
    public static int initialCount = defaultCode;

    // ---- 视图 ----
    public ImageView adImage;
    public android.view.TextureView videoView;
    public TextView skipButton;

    // ---- 状态 ----
    public MediaPlayer player;
    /**
     * Seconds shown on the skip button for the image ad; continueFlow resets it to 5 each time an
     * image ad starts.
     */
    public int countdownSeconds = 5;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept so finishSplash can remove the pending countdown post from handler before leaving.
     */
    public ConvertLaunchTask countdownTask;
    /**
     * Read by continueFlow for open_ad_type, open_ad_img and open_ad_video; cdnBase is prefixed to
     * the image and video paths.
     */
    public JSONObject config = new JSONObject();
    public String cdnBase = "";
    public boolean userInfoReported = false; // 避免重复上报

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 沉浸式：内容延伸至状态栏/导航栏
        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // 关闭系统栏对比层
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            SystemBarHelper.disableStatusBarContrast(window);
            SystemBarHelper.disableNavBarContrast(window);
        }
        // 系统栏前景固定为浅色图标
        androidx.core.view.WindowInsetsControllerCompat insetsController =
                WindowCompat.getInsetsController(window, window.getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
        // 布局延伸至状态栏与导航栏下方
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.page_index);

        adImage = findViewById(R.id.splash_ad_image);
        videoView = findViewById(R.id.splash_ad_video);
        videoView.setOpaque(false);
        skipButton = findViewById(R.id.skip_btn);

        findViewById(R.id.ad_clickable_area).setOnClickListener(new SplashButtonListener(this, 1));
        skipButton.setOnClickListener(new SplashButtonListener(this, 2));

        // 清空穿山甲开屏记录
        PrefsStore.putInt("CSJAD_SPLASH_ECPM", 0);
        PrefsStore.putString("CSJAD_SPLASH_SDK_NAME", "");
        PrefsStore.putString("CSJAD_SPLASH_SLOT_ID", "");
        PrefsStore.putLong("CSJAD_SPLASH_AD_SHOW_TIME", 0L);
        PrefsStore.putLong("CSJAD_SPLASH_AD_CLOSE_TIME", 0L);
        PrefsStore.putString("CSJAD_SPLASH_CLOSE_TYPE", "");
        PrefsStore.putString("CSJAD_SPLASH_ERROR_CODE", "");
        PrefsStore.putString("CSJAD_SPLASH_ERROR_MSG", "");

        // If prefs are missing, the user is treated as not having agreed, and the dialog is shown.
        boolean iosAgree = PrefsStore.prefs != null && PrefsStore.prefs.getInt("ios_agree", 0) == 1;
        if (!iosAgree) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_agreement);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialogWindow.setDimAmount(0f);
            }
            dialog.setCancelable(false);
            TextView content = dialog.findViewById(R.id.agreementText);
            // The link spans use fixed character offsets into this text, each covering 6
            // characters: 32 starts 《用户协议》 and 39 starts the 《隐私政策》 right after it, so changing
            // the wording means recomputing all three offsets.
            SpannableString spannable = new SpannableString("尊敬的用户，感谢您信任并使用星河影视！\n\n我们依据相关法律制定了《用户协议》和《隐私政策》。请您在点击同意之前仔细阅读并充分理解相关条款，其中重点条款已为您标注方便您理解自己的权力。我们将通过《隐私政策》向您说明。");
            linkAgreementSpan(spannable, 32, "user_agreement", false);
            linkAgreementSpan(spannable, 39, "user_privacy", false);
            linkAgreementSpan(spannable, 96, "user_privacy", false);
            content.setText(spannable);
            content.setMovementMethod(LinkMovementMethod.getInstance());
            dialog.findViewById(R.id.agreeBtn).setOnClickListener(new AgreementDialogListener(this, dialog, 1));
            dialog.findViewById(R.id.disagreeBtn).setOnClickListener(new AgreementDialogListener(this, dialog, 2));
            // Returning here skips initSdks and checkSignature, so this method starts no SDK
            // before agreement.
            dialog.show();
            return;
        }
        initSdks();
        checkSignature();
    }

    /** 已同意协议，完成 SDK 初始化后继续。 */
    public final void initSdks() {
        // Runs on every call, outside the once-only block below; a failure is only logged.
        try { AppLogUtils.initAdSpark(this); }
        catch (Exception e) { android.util.Log.e("####", "AdSpark 初始化失败", e); }

        // OAID、定位、穿山甲 SDK 只初始化一次
        synchronized (App.class) {
            App app = App.instance;
            // A null App.instance skips the whole block without setting the flag, so a later call
            // can still run it.
            if (app != null && !App.sdkInitialized) {
                App.sdkInitialized = true;
                try { OaidHelper.init(app); }
                catch (Throwable e) { android.util.Log.e("####", "OAID 初始化异常", e); }
                // 定位 SDK 同意隐私协议
                try {
                    LocationHolder.context = App.instance.getApplicationContext();
                    com.baidu.location.LocationClient.setAgreePrivacy(true);
                } catch (Throwable e) { android.util.Log.e("####", "定位 SDK 初始化异常", e); }
                try { com.elsavel.drama.modules.ad.TTAdManagerHolder.ensureStarted(App.instance, null, null); }
                catch (Throwable e) { android.util.Log.e("####", "穿山甲广告 SDK 初始化异常", e); }
                // 激励视频加载前重新申请拒绝已超过 1 小时的敏感权限
                AdManager.setRewardPermissionGate(new androidx.media3.extractor.SharedCallback(0));
            }
        }
        // Posted 500 ms later on every call, outside the lock.
        handler.postDelayed(new SplashStepListener(this, 1), 500);
    }

    /** 协议同意链接 span */
    public final void linkAgreementSpan(SpannableString ss, int start, final String key, final boolean outer) {
        // A negative start is ignored; otherwise start + 6 must stay within the text.
        if (start < 0) return;
        ss.setSpan(new AgreementLinkSpan(this, key, outer), start, start + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** 刷新签名；已有 token 时标记登录后刷新。 */
    public final void checkSignature() {
        // A non-empty token stores "signature_refresh_after_login" as true and refreshes with
        // true; an empty one refreshes with false; the two paths also differ by callback code, 0
        // or 1.
        String token = PrefsStore.getString("token", "");
        if (token.length() > 0) {
            PrefsStore.putBoolean("signature_refresh_after_login", true);
            Callbacks.refreshSignature(true, new SplashConfigCallback(this, 0));
        } else {
            Callbacks.refreshSignature(false, new SplashConfigCallback(this, 1));
        }
    }

    public static void getSetConfig(SplashActivity activity) {
        String baseUrl = PrefsStore.getString("baseUrl", null);
        // 接口地址变化时清空广告位缓存
        if (!ApiClient.backendUrl("https://backend.example").equals(baseUrl)) {
            PrefsStore.remove("adposition");
            PrefsStore.putString("baseUrl", ApiClient.backendUrl("https://backend.example"));
            Log.e("####", "环境切换，清空广告位缓存：" + (baseUrl == null ? "null" : baseUrl) + " -> " + ApiClient.backendUrl("https://backend.example"));
        }
        JSONObject data = JsonBuilder.of("serial_number", "muban");
        JSONArray coding = new JSONArray();
        // Every value in AppConstants.codes is sent, in order, as the "coding" array.
        for (int item : AppConstants.codes) {
            coding.add(item);
        }
        data.put("coding", coding);
        ApiClient.sendAfterSignatureCheck("advertisingguration", "adposition", data, false, new SplashConfigCallback(activity, 2));
    }

    public static void checkChannel(SplashActivity activity) {
        JSONObject data = JsonBuilder.of("channel_id", "gf");
        data.put("current_version", AppLogUtils.getAppVersionName(activity));
        Log.e("#### 渠道", "channel_id=gf current_version=" + AppLogUtils.getAppVersionName(activity));
        ApiClient.sendAfterSignatureCheck("pno", "channel", data, false, new ChannelStatusCallback(activity));
    }

    /** 渠道状态上报（签名刷新之后） */
    public static void reportChannel(SplashActivity activity) {
        checkChannel(activity);
    }

    /** 拉取广告位配置（渠道检查之后） */
    public static void fetchAdPositions(SplashActivity activity) {
        getSetConfig(activity);
    }

    /** 加载穿山甲开屏广告 */
    public static void loadCsjSplashAd(SplashActivity activity) {
        loadCsjSplash(activity);
    }

    public static void onConfigReady(SplashActivity activity) {
        Log.e("####", "onConfigReady 执行");
        // 通知配置已就绪
        Bus.post("getConfigSuc", new JSONObject().fluentPut("isReady", true));
        AppUpdateChecker.checkUpdate(activity);
        // SplashStepListener code 0 is the continuation after the device checks;
        // onRequestPermissionsResult reruns the same checks with the same listener.
        DeviceCheck.runChecks(activity, new SplashStepListener(activity, 0));
    }

    // ---- 开屏广告 ----

    public static void continueFlow(SplashActivity activity) {
        // The type is checked in this order: "csj" loads the ad control only when switch 109 is
        // on, "video_status" skips ads, "img" and "video" show the self-hosted ad, and any other
        // value, including a missing one, finishes right away.
        String type = activity.config.getString("open_ad_type");
        Log.e("#### 开屏", ValueHelper.newBuilder("continueFlow open_ad_type=", type, " open_ad_video=")
                .append(activity.config.getString("open_ad_video")).append(" open_ad_img=")
                .append(activity.config.getString("open_ad_img")).toString());
        if ("csj".equals(type)) {
            if (!AdControl.isSwitchOn(109)) { activity.finishSplash(); return; }
            AdControl.loadAdControl("103", new SplashConfigCallback(activity, 4));
            return;
        }
        if ("video_status".equals(type)) { activity.finishSplash(); return; }

        String openAdType = activity.config.getString("open_ad_type");
        activity.findViewById(R.id.ad_clickable_area).setVisibility(View.VISIBLE);
        if ("img".equals(openAdType)) {
            // cdnBase is joined directly to the path, so one of them must supply the separating
            // slash.
            String imgUrl = activity.cdnBase + activity.config.getString("open_ad_img");
            activity.adImage.setVisibility(View.VISIBLE);
            Glide.with(activity).load(imgUrl).into(activity.adImage);
            activity.skipButton.setVisibility(View.VISIBLE);
            activity.countdownSeconds = 5;
            // With 5 seconds the label reads "跳过 05s"; the countdown task is posted one second
            // later.
            activity.skipButton.setText("跳过 0" + activity.countdownSeconds + "s");
            activity.countdownTask = new ConvertLaunchTask(activity, 0);
            activity.handler.postDelayed(activity.countdownTask, 1000);
        } else if ("video".equals(openAdType)) {
            String videoUrl = activity.cdnBase + activity.config.getString("open_ad_video");
            Log.e("#### 开屏", "自定义视频开屏 videoUrl=" + videoUrl);
            activity.adImage.setVisibility(View.GONE);
            activity.videoView.setVisibility(View.VISIBLE);
            // Nothing plays here; the URL goes to VideoSurfaceListener, whose callbacks Android
            // invokes as the view's surface texture becomes available.
            activity.videoView.setSurfaceTextureListener(new VideoSurfaceListener(activity, videoUrl));
        } else {
            activity.finishSplash();
        }
    }

    /** 加载穿山甲开屏广告 */
    public static void loadCsjSplash(SplashActivity activity) {
        // The loading overlay shown here is dismissed in finishSplash.
        ToastUtil.showLoading("加载中···");
        String adId = AdControl.getAdId(109);
        Log.e("#### 开屏", "CSJ 开屏加载 adId=".concat(adId));
        AdManager.setContext(activity);
        AdManager.getInstance().SplashAd(adId, new SplashAdListener(activity, 4));
    }

    // ---- 视频适配 ----

    public final void fitVideoToView() {
        if (player == null || videoView == null) return;
        int vw = player.getVideoWidth();
        int vh = player.getVideoHeight();
        int cw = videoView.getWidth();
        int ch = videoView.getHeight();
        // Leaves the transform unchanged until the player reports a video size and the view has
        // been measured; a zero size would also divide by zero below.
        if (vw <= 0 || vh <= 0 || cw <= 0 || ch <= 0) return;
        // Center-crop: TextureView stretches the video to fill the view, so one axis is scaled by
        // the ratio of the two aspect ratios and shifted back so the excess is cut evenly from
        // both sides. Example: a 1080x2400 view (0.45) with 1920x1080 video (1.778) is not wider,
        // so scaleX ≈ 3.95, the scaled width ≈ 4267 and tx ≈ -1593.
        boolean isWider = (cw / (float) ch) > (vw / (float) vh);
        float scaleX = 1f;
        float scaleY = 1f;
        if (isWider) { scaleY = (cw / (float) ch) / (vw / (float) vh); }
        else { scaleX = (vw / (float) vh) / (cw / (float) ch); }
        float tx = (cw - cw * scaleX) / 2f;
        float ty = (ch - ch * scaleY) / 2f;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        matrix.postTranslate(tx, ty);
        videoView.setTransform(matrix);
    }

    // ---- 跳转主页面 ----

    public final void finishSplash() {
        // 跳转前释放自定义视频开屏 MediaPlayer
        if (player != null) {
            try { player.release(); } catch (Throwable ignored) {}
            player = null;
        }
        // 关闭加载遮罩
        ToastUtil.dismissLoading();
        // 取消开屏倒计时
        if (countdownTask != null) { handler.removeCallbacks(countdownTask); countdownTask = null; }
        // Set on every exit path, whichever ad branch led here.
        PrefsStore.putBoolean("isGetChannel", true);
        // userInfoReported stops a second finishSplash call on the same activity from reporting
        // again.
        if (PrefsStore.getObject("userInfo") != null && DeviceChannelUtils.isUserBound() && !userInfoReported) {
            userInfoReported = true;
            Log.e("@@@", "重启 APP 已登录，上报用户渠道信息");
            DeviceChannelUtils.reportChannelData(this);
        }
        // "is_keep" equal to 1 opens AdolescentActivity instead of MainActivity; missing prefs
        // lead to MainActivity.
        if (PrefsStore.prefs != null && PrefsStore.prefs.getInt("is_keep", 0) == 1) {
            ShareUtils.startActivity(this, AdolescentActivity.class, true);
        } else {
            ShareUtils.startActivity(this, MainActivity.class, true);
        }
        finish();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dismissed for every request code, not only 1001.
        PermissionHelper.dismissOverlay();
        if (requestCode == 1001) {
            // An empty result array or a denied first permission calls exitIfForcedUpdate; the
            // device checks then run again either way.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                DeviceChannelUtils.exitIfForcedUpdate(this);
            }
            DeviceCheck.runChecks(this, new SplashStepListener(this, 0));
        }
    }

    @Override
    public final void onDestroy() {
        // Releases the player only if finishSplash has not already released it and set it to null.
        if (player != null) { try { player.release(); } catch (Throwable ignored) {} player = null; }
        super.onDestroy();
    }
}
