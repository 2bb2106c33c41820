/*
 * Static helpers shared by the app's pages: opening activities, login and share dialogs, user info
 * requests through ApiClient, a per-video resume record kept in PrefsStore, and saving bitmaps to
 * the media store. Resume records live as one JSON array under a single prefs key, newest first;
 * getVideoPlayTimeRecord scans it and saveVideoPlayTime rewrites it whole. showShareDialog's share
 * button calls share, which in turn may call saveBitmapToAlbum, so the dialog leads to the whole
 * flow. The three static fields are not written or read in this class.
 */
package app.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.MainActivity;
import com.elsavel.drama.ui.DramaPlayerActivity;
import com.elsavel.drama.ui.LoginActivity;
import com.elsavel.drama.ui.frag.HomeFragment;

import java.io.OutputStream;

import api.request.ApiClient;
import api.request.ResultCallback;
import app.display.AppLogUtils;
import app.permission.ToastUtil;
import app.util3.PrefsStore;

/**
 * 页面跳转、用户信息请求、本地续播记录、分享与保存图片等公用方法。
 */
public abstract class ShareUtils {
    /** 当前进程名缓存（PrefsStore.getProcessName 读写）。 */
    public static String processName;
    /** DeviceIdCollector 缓存 isInstantApp 结果用的上下文与结果。 */
    public static Context appContext;
    public static Boolean cachedFlag;

    // ---- 页面跳转 ----

    /** 打开页面；finishCurrent 为 true 时关闭当前页。 */
    public static void startActivity(Activity activity, Class<?> target, boolean finishCurrent) {
        // A null activity makes this a silent no-op, so the target is not opened.
        if (activity == null) return;
        activity.startActivity(new Intent(activity, target));
        // Finishing comes after the start call, so if starting throws, the current page stays
        // open.
        if (finishCurrent) activity.finish();
    }

    /**
     * Same behaviour as startActivity; launch below is another alias.
     */
    public static void openActivity(Activity activity, Class<?> target, boolean finishCurrent) {
        startActivity(activity, target, finishCurrent);
    }

    public static void launch(Activity activity, Class<?> target, boolean finishCurrent) {
        startActivity(activity, target, finishCurrent);
    }

    /** 打开登录页。 */
    public static void openLoginActivity(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK or the platform throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 未登录时提示并可去登录；暂不登录时首页继续初始化（提示标记已置位，不会再弹）。 */
    public static void showLoginPrompt(final Activity activity) {
        // A finishing activity cannot reliably host a dialog, so nothing is shown then.
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("登录后可同步观看记录、领取金币，是否去登录？")
                .setNegativeButton("暂不登录", (dialog, which) -> {
                    // Only on MainActivity: the home tab fragment at TAB_HOME continues its setup;
                    // on any other activity "not now" just closes the dialog.
                    if (activity instanceof MainActivity) HomeFragment.initFragmentState((HomeFragment) ((MainActivity) activity).fragments[MainActivity.TAB_HOME]);
                })
                .setPositiveButton("去登录", (dialog, which) -> openLoginActivity(activity))
                .show();
    }

    /**
     * 打开短剧播放页：剧目 JSON、免费集数、起播秒数通过 intent 传递。
     * fromOuter 标记是否来自外部入口（调用方都传 false）。
     */
    public static void openDramaDetail(Context context, JSONObject drama, int freeEpisodes, boolean fromOuter, int playDurationSec) {
        // Missing context or drama means nothing is opened.
        if (context == null || drama == null) return;
        Intent intent = new Intent(context, DramaPlayerActivity.class);
        // The drama travels as a JSON string; the receiving page must use these same four key
        // names.
        intent.putExtra("outerDrama", drama.toJSONString());
        intent.putExtra("key_drama_free_set", freeEpisodes);
        intent.putExtra("key_drama_play_duration", playDurationSec);
        intent.putExtra("key_drama_from_outer", fromOuter);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- 用户信息 ----

    public static String getToken(Context context) {
        // The context is ignored; "" is passed as the default for the "token" key.
        return PrefsStore.getString("token", "");
    }

    /** 上报设备信息所用的公共参数。 */
    public static JSONObject buildDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        String deviceId = null;
        String version = null;
        // Both lookups share one try, so if getDeviceId throws, the version is never read and both
        // fields end up "".
        try {
            deviceId = AppLogUtils.getDeviceId(context);
            version = AppLogUtils.getAppVersionName(context);
        } catch (Throwable th) {
            Log.e("####", "buildDeviceInfo", th);
        }
        // Nulls are turned into "" so every key is always present.
        info.put("device_id", deviceId == null ? "" : deviceId);
        info.put("app_version", version == null ? "" : version);
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os", "android");
        info.put("os_version", Build.VERSION.RELEASE);
        // sdk_int goes in as an int; the other build values are strings.
        info.put("sdk_int", Build.VERSION.SDK_INT);
        return info;
    }

    /** 拉取用户信息（prv userInfo），结果交给 callback（由回调决定是否保存）。 */
    public static void saveUserInfo(JSONObject params, ResultCallback callback) {
        // Despite the name it only requests; null params become an empty object, and fetchUserInfo
        // below is an alias.
        ApiClient.sendAfterSignatureCheck("prv", "userInfo", params == null ? new JSONObject() : params, false, callback);
    }

    public static void fetchUserInfo(JSONObject params, ResultCallback callback) {
        saveUserInfo(params, callback);
    }

    /** 用指定 token 拉取用户信息。 */
    public static void getUserInfo(String token, ResultCallback callback) {
        JSONObject params = new JSONObject();
        // A null or empty token is left out, so the request carries no token key.
        if (!TextUtils.isEmpty(token)) params.put("token", token);
        saveUserInfo(params, callback);
    }

    /** 拉取钱包等扩展信息（prv userInfoExtends）。 */
    public static void saveUserInfoExtends(JSONObject params, ResultCallback callback) {
        ApiClient.sendAfterSignatureCheck("prv", "userInfoExtends", params == null ? new JSONObject() : params, false, callback);
    }

    // ---- 本地续播记录：prefs "videoPlayTimeRecord" = [{tempVid, time(秒), weigh}] ----

    /** 返回 {time, weigh}，没有记录时为 {0, 0}。 */
    public static long[] getVideoPlayTimeRecord(long vid) {
        // The first entry whose tempVid matches wins; saveVideoPlayTime keeps one entry per vid,
        // so there is only one to find.
        JSONArray records = PrefsStore.getJsonArray("videoPlayTimeRecord");
        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                JSONObject record = records.getJSONObject(i);
                // fastjson's getLongValue yields 0 for a missing key, so an entry without tempVid
                // matches vid 0.
                if (record != null && record.getLongValue("tempVid") == vid) {
                    return new long[]{record.getLongValue("time"), record.getLongValue("weigh")};
                }
            }
        }
        return new long[]{0L, 0L};
    }

    public static long[] getPlayProgress(long vid) {
        return getVideoPlayTimeRecord(vid);
    }

    /** 写入/更新续播记录（最新的排在最前）。 */
    public static void saveVideoPlayTime(int weigh, long vid, long time) {
        // The new record goes first, then every old entry with a different vid; for stored [A, B],
        // saving B gives [B(new), A], one entry per vid, newest first.
        JSONArray records = PrefsStore.getJsonArray("videoPlayTimeRecord");
        JSONArray result = new JSONArray();
        JSONObject record = new JSONObject();
        record.put("tempVid", vid);
        record.put("time", time);
        record.put("weigh", weigh);
        result.add(record);
        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                JSONObject old = records.getJSONObject(i);
                if (old != null && old.getLongValue("tempVid") != vid) result.add(old);
            }
        }
        // The whole rebuilt array replaces the stored one on every save.
        PrefsStore.putJsonArray("videoPlayTimeRecord", result);
    }

    // ---- 分享 / 保存图片 ----

    /** 保存图片到系统相册。 */
    public static boolean saveBitmapToAlbum(Context context, Bitmap bitmap) {
        // Reports through a toast and returns false; no media store row is created.
        if (context == null || bitmap == null) {
            ToastUtil.showToast("暂无可保存图片");
            return false;
        }
        // The name is made unique per millisecond from the current time.
        String name = "drama_" + System.currentTimeMillis() + ".png";
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // RELATIVE_PATH only exists from API 29; on older versions the row goes to the default
            // images location.
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Insert and open failures are thrown so they fall into the same catch, log and toast
            // as any other error.
            if (uri == null) throw new IllegalStateException("insert failed");
            // try-with-resources closes the stream even if compress throws.
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                if (out == null) throw new IllegalStateException("no stream");
                // PNG is lossless, so the quality value 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ToastUtil.showToast("已保存到相册");
            return true;
        } catch (Exception e) {
            Log.e("####", "保存图片失败", e);
            ToastUtil.showToast("图片保存失败");
            return false;
        }
    }

    /**
     * 分享邀请：有图片时保存图片，链接复制到剪贴板，并调起系统分享。
     */
    public static void share(Activity activity, JSONObject shareData, Bitmap bitmap, String url, boolean saveImage) {
        if (activity == null) return;
        // The image is saved first; a save failure only toasts and sharing still goes on.
        if (bitmap != null && saveImage) saveBitmapToAlbum(activity, bitmap);
        StringBuilder text = new StringBuilder();
        // The title is followed by one space before the url: title "T" and url "u" give "T u"; a
        // title alone leaves a trailing space.
        if (shareData != null && !TextUtils.isEmpty(shareData.getString("title"))) {
            text.append(shareData.getString("title")).append(' ');
        }
        if (!TextUtils.isEmpty(url)) {
            text.append(url);
            // The url is copied before the chooser opens, so it stays on the clipboard even if
            // sharing fails.
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText("share", url));
        }
        // With neither a title nor a url there is nothing to send.
        if (text.length() == 0) {
            ToastUtil.showToast("暂无可分享内容");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            // If no chooser can start, the exception is caught and the user is pointed to the
            // clipboard copy instead.
            activity.startActivity(Intent.createChooser(intent, "分享到"));
        } catch (Exception e) {
            ToastUtil.showToast("链接已复制");
        }
    }

    /** 福利页分享弹窗：展示分享文案与链接，可复制或调起系统分享。 */
    public static void showShareDialog(final Context context, final JSONObject shareData, final Bitmap bitmap, final String url, final boolean saveImage) {
        if (context == null) return;
        String title = shareData == null ? null : shareData.getString("title");
        // Falls back to a fixed invite text when the title is empty; the url, if any, goes on its
        // own line.
        String message = (TextUtils.isEmpty(title) ? "邀请好友一起看短剧" : title) + (TextUtils.isEmpty(url) ? "" : "\n" + url);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("分享").setMessage(message)
                .setNegativeButton("复制链接", (dialog, which) -> {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // With an empty url the copy button does nothing and shows no toast.
                    if (clipboard != null && !TextUtils.isEmpty(url)) {
                        clipboard.setPrimaryClip(ClipData.newPlainText("share", url));
                        ToastUtil.showToast("链接已复制");
                    }
                });
        // The share button is added only for an Activity, since share needs one to start the
        // chooser.
        if (context instanceof Activity) {
            builder.setPositiveButton("分享", (dialog, which) -> share((Activity) context, shareData, bitmap, url, saveImage));
        }
        builder.show();
    }
}
