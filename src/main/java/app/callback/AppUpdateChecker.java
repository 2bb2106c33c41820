/*
 * Decides whether the app needs updating by comparing version data cached in PrefsStore with the
 * installed package's version, and shows a non-cancellable dialog when it does. checkUpdate reads
 * the channel and app JSON and picks either a numeric target versionCode or a dotted target
 * versionName. It gets the download address from resolveDownloadUrl, then compares by versionCode
 * or through compareVersionName. The static updating flag is set just before the dialog is shown,
 * and checks return early while it stays true. installApk hands a downloaded APK to the system
 * installer through the app's FileProvider.
 */
package app.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

import config.AppConstants;
import app.permission.ToastUtil;
import app.util3.PrefsStore;

public abstract class AppUpdateChecker {

    /**
     * Once true, checkUpdate returns at once without reading any stored data, so a second dialog
     * is not stacked over the first.
     */
    public static boolean updating = false;

    public static String pendingUrl = null;

    /** 同 checkUpdate（HomeFragment 用的名字）。 */
    public static void check(FragmentActivity activity) {
        checkUpdate(activity);
    }

    /**
     * 检查版本更新（从本地存储的 appChannelData 和 appData 读取版本数据进行判断）
     * 版本检查条件：
     * - 优先使用 channel 的 minimum_version / min_version / app_version_code：数字与当前 versionCode 比较，否则与当前 versionName（如1.3.6）比较
     * - 若 channel 未给出目标版本，则回退使用 app 的 app_version_code 与当前应用的 versionCode 比较
     * 下载地址：使用 channel 的 more_detailed_address，为空时不提示更新
     * 版本描述：使用 app 的 app_version_content
     */
    public static void checkUpdate(FragmentActivity activity) {
        // A finishing activity cannot host the dialog, so the whole check is skipped.
        if (activity == null || activity.isFinishing()) return;
        if (updating) return;

        JSONObject channel = PrefsStore.getJsonObject("appChannelData");
        JSONObject jo = PrefsStore.getJsonObject("appData");
        // 服务端最低要求版本（可能是 versionName 或 versionCode）
        int newVersionCode = 0;
        String minVersionName = "";
        if (channel != null) {
            // Key precedence is minimum_version, then min_version, then app_version_code, and only
            // the first key present is consulted. A present but null minimum_version therefore
            // leaves both targets empty and falls through to appData.
            Object minVerVal = null;
            if (channel.containsKey("minimum_version")) {
                minVerVal = channel.get("minimum_version");
            } else if (channel.containsKey("min_version")) {
                minVerVal = channel.get("min_version");
            } else if (channel.containsKey("app_version_code")) {
                // This path sets the code directly; minVerVal stays null, so the block below does
                // not touch it.
                newVersionCode = channel.getIntValue("app_version_code");
            }
            if (minVerVal != null) {
                if (minVerVal instanceof Number) {
                    newVersionCode = ((Number) minVerVal).intValue();
                } else {
                    String s = String.valueOf(minVerVal);
                    minVersionName = s; // 版本名
                    if (s.matches("\\d+")) {
                        try { newVersionCode = Integer.parseInt(s); minVersionName = ""; } catch (Exception ignore) {}
                    }
                }
            }
        }
        // appData's app_version_code is used only when the channel produced neither a positive
        // code nor a name, which includes a channel value of "0".
        if (newVersionCode <= 0 && TextUtils.isEmpty(minVersionName) && jo != null) {
            newVersionCode = jo.getIntValue("app_version_code");
        }

        // 下载地址
        String downloadUrl = AppUpdateChecker.resolveDownloadUrl(null);

        String versionDesc = jo == null ? "" : jo.getString("app_version_content");

        // If package info cannot be read, the current versionCode stays 0 and the versionName
        // stays empty, which compares as 0 below. Any positive target then counts as newer.
        int currentVersionCode = 0;
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            currentVersionCode = pi.versionCode;
        } catch (Exception ignored) {
        }
        String currentVersionName = "";
        try {
            Context ctx = activity;
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            currentVersionName = pi.versionName;
        } catch (Exception ignored) {}
        boolean needUpdate;
        // A numeric target takes priority over a name. For example, current code 35 against target
        // 36 with a non-empty address gives true, while equal codes give false.
        if (newVersionCode > 0) {
            needUpdate = currentVersionCode < newVersionCode && !TextUtils.isEmpty(downloadUrl);
        } else if (!TextUtils.isEmpty(minVersionName)) {
            // 使用版本名（如 1.3.6）进行比较
            needUpdate = compareVersionName(currentVersionName, minVersionName) < 0 && !TextUtils.isEmpty(downloadUrl);
        } else {
            needUpdate = false;
        }

        Log.e("@@@", "版本更新检查 channel=" + channel + " appData=" + jo +
                " targetVersionCode=" + newVersionCode + " targetVersionName=" + minVersionName +
                " currentVersionCode=" + currentVersionCode +
                " currentVersionName=" + currentVersionName +
                " downloadUrl=" + downloadUrl +
                " changelog=" + versionDesc +
                " needUpdate=" + needUpdate);

        if (needUpdate) {
            // The flag is raised before the dialog is shown, so calls made while it is open return
            // early.
            updating = true;
            AppUpdateChecker.showUpdateDialog(activity, downloadUrl, versionDesc);
        }
    }

    /**
     * 解析下载地址：参数为空时使用 channel 的 more_detailed_address，相对路径自动补全OSS域名，并补全域名后缺失的'/'。
     */
    public static String resolveDownloadUrl(String url) {
        if (TextUtils.isEmpty(url)) url = "";
        if (TextUtils.isEmpty(url)) {
            // An empty argument falls back to the channel's more_detailed_address; a non-empty
            // argument is used as given.
            JSONObject channel = PrefsStore.getJsonObject("appChannelData");
            if (channel != null) {
                url = channel.getString("more_detailed_address");
            }
        }
        if (TextUtils.isEmpty(url)) return "";

        // 补全为绝对URL
        if (!url.startsWith("http")) {
            // Any address not starting with http is treated as relative and joined to the stored
            // oss base with a slash. With no base stored, it is returned as is, because it has no
            // "://" to repair below.
            String base = PrefsStore.getString("oss", "");
            if (!TextUtils.isEmpty(base)) {
                url = base + "/" + url;
            }
        }
        if (TextUtils.isEmpty(url)) return url;

        // 补全域名与路径之间缺失的'/'
        int idx = url.indexOf("://");
        // Only addresses with no slash after the scheme are repaired, that is, where host and file
        // name were joined directly.
        if (idx > 0) {
            int firstSlash = url.indexOf('/', idx + 3);
            boolean looksDomainOnly = firstSlash < 0; // 去掉协议后不含'/'，说明域名后已直接拼接路径
            if (looksDomainOnly) {
                String base = PrefsStore.getString("oss", "");
                // If the stored base is a prefix, a slash is inserted right after it, so base B
                // and address B+"app.apk" becomes B+"/app.apk".
                if (!TextUtils.isEmpty(base) && url.startsWith(base)) {
                    String rest = url.substring(base.length());
                    url = base + "/" + rest;
                } else {
                    // Otherwise the same repair is tried with AppConstants.ossPrefix matched right
                    // after the scheme, rebuilding scheme + prefix + "/" + remainder. If neither
                    // prefix matches, the address is returned unchanged.
                    String oss = AppConstants.ossPrefix;
                    String domainPart = url.substring(idx + 3);
                    if (!TextUtils.isEmpty(oss) && domainPart.startsWith(oss)) {
                        String suffix = domainPart.substring(oss.length());
                        url = url.substring(0, idx + 3) + oss + "/" + suffix;
                    }
                }
            }
        }
        return url;
    }

    /**
     * 显示更新弹窗并启动下载
     */
    public static void showUpdateDialog(Activity activity, String downloadUrl, String changelog) {
        // Only a positive button is set and the dialog is not cancellable, so it is left through
        // that button, whose listener receives the download address.
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(TextUtils.isEmpty(changelog) ? "检测到新版本，是否立即更新？" : changelog)
                .setPositiveButton("立即更新", new DialogClickListener2(0, activity, downloadUrl))
                .setCancelable(false)
                .show();
    }

    /**
     * 用系统安装器安装 APK
     */
    public static void installApk(Activity activity, File apkFile) {
        try {
            // The authority is the package name plus .fileprovider, so a provider with that
            // authority must cover the APK's directory. Otherwise getUriForFile throws and the
            // catch shows a toast.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The installer reads the APK through the content URI, so it needs this temporary read
            // grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("####", "安装更新包失败", e);
            ToastUtil.show("安装失败，请手动安装");
        }
    }

    /**
     * 简单比较版本名（形如 1.3.6），若当前版本小于要求版本返回 -1；等于返回 0；大于返回 1。
     * 仅按点分逐段数值比较，缺失段或无法解析的段按0处理；出错时返回 0。
     */
    private static int compareVersionName(String current, String target) {
        // Segments are compared left to right as integers, with missing ones counted as 0. For
        // example "1.3.6" against "1.4" returns -1 at the second segment, and "1.3" against
        // "1.3.0" returns 0. A null argument throws and yields 0, which means no update.
        try {
            String[] a = current.split("\\.");
            String[] b = target.split("\\.");
            int len = Math.max(a.length, b.length);
            for (int i = 0; i < len; i++) {
                int ai = 0, bi = 0;
                // A non-numeric segment such as "6-beta" parses as 0 rather than ending the
                // comparison.
                try { ai = i < a.length ? Integer.parseInt(a[i]) : 0; } catch (Exception ignore) {}
                try { bi = i < b.length ? Integer.parseInt(b[i]) : 0; } catch (Exception ignore) {}
                if (ai < bi) return -1;
                if (ai > bi) return 1;
            }
            return 0;
        } catch (Throwable t) {
            return 0;
        }
    }
}
