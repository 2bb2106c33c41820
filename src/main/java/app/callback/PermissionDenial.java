/*
 * Tracks denials of five sensitive permissions in PrefsStore, as a timestamp under
 * "permission_denied_at_" plus the name and as a JSON array registry. recordDenials writes both
 * after a permission result and clearDenied removes them once granted. filterRequestable drops
 * permissions still blocked, and requestPermissionsFrom walks a list recursively, asking again
 * only for permissions denied more than an hour ago, then calls onComplete.
 */
package app.callback;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.permission.PermissionHelper;
import app.util3.PrefsStore;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 权限拒绝统一处理：记录敏感权限拒绝、冷却期内不再请求，以及冷却期过后的重新请求。
 */
public abstract class PermissionDenial {

    /**
     * 60 × 60 × 1000 = 3,600,000 ms.
     */
    private static final long PERMISSION_DENY_RETRY_MS = 60L * 60L * 1000L; // 拒绝后 1 小时内不再请求

    /** 需记录拒绝与冷却的敏感权限 */
    public static final HashSet<String> sensitivePermissions = new HashSet<>(Arrays.asList(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.CALL_PHONE
    ));

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 过滤出尚可请求的权限（排除冷却期内的） */
    public static String[] filter(String[] permissions, boolean logCooldown) {
        return filterRequestable(permissions, logCooldown);
    }

    /**
     * With logCooldown false any recorded denial excludes the permission regardless of age; with
     * true only one younger than an hour does. E.g. denied two hours ago: excluded when false,
     * kept when true. An empty input returns an empty array.
     */
    public static String[] filterRequestable(String[] permissions, boolean logCooldown) {
        if (permissions.length == 0) return new String[0];

        ArrayList<String> requestable = new ArrayList<>();
        for (String p : permissions) {
            long deniedAt = PrefsStore.getLong("permission_denied_at_" + p, 0L);
            boolean inCooldown = deniedAt > 0L && (!logCooldown || System.currentTimeMillis() - deniedAt < PERMISSION_DENY_RETRY_MS);
            if (!inCooldown) {
                requestable.add(p);
            }
        }
        return requestable.toArray(new String[0]);
    }

    /** 清除持久化拒绝标记，并从注册表中移除（用户已授权时调用） */
    public static synchronized void clearDenied(String permission) {
        PrefsStore.remove("permission_denied_at_" + permission);
        JSONArray arr = PrefsStore.getJSONArray("permission_denied_registry");
        if (arr == null) arr = new JSONArray();
        if (arr.remove(permission)) {
            PrefsStore.putJSONArray("permission_denied_registry", arr);
        }
    }

    /** 记录敏感权限拒绝，并同步写入注册表 */
    public static void recordDenials(String[] permissions, int[] grantResults) {
        // A null or short grantResults array counts the unmatched permissions as denied.
        if (permissions == null) return;
        for (int i = 0; i < permissions.length; i++) {
            String p = permissions[i];
            // Permissions outside the sensitive set are neither recorded nor cleared.
            if (!sensitivePermissions.contains(p)) continue;

            boolean granted = grantResults != null && i < grantResults.length
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                clearDenied(p);
                continue;
            }
            // Each denial overwrites the timestamp, so the hour restarts from the latest denial;
            // the registry gains no duplicates.
            synchronized (PermissionDenial.class) {
                if (!sensitivePermissions.contains(p)) continue;
                long now = System.currentTimeMillis();
                PrefsStore.putLong("permission_denied_at_" + p, now);
                JSONArray arr = PrefsStore.getJSONArray("permission_denied_registry");
                if (arr == null) arr = new JSONArray();
                if (!arr.contains(p)) {
                    arr.add(p);
                    PrefsStore.putJSONArray("permission_denied_registry", arr);
                }
                Log.e("@@@", "权限冷却：记录拒绝 permission=" + p + " retryAfterMs=" + PERMISSION_DENY_RETRY_MS);
            }
        }
    }

    /** 顺序重新请求曾被拒绝且冷却期已过的权限，全部完成后回调 */
    public static void requestPermissionsFrom(final Activity activity, final ArrayList<String> permissions, final int index, final Runnable onComplete) {
        // The walk ends and onComplete, if any, runs once the activity is gone or every index has
        // been handled.
        if (activity.isFinishing() || activity.isDestroyed() || index >= permissions.size()) {
            if (onComplete != null) onComplete.run();
            return;
        }

        final String permission = permissions.get(index);
        // Already granted: the denial record is cleared and the walk moves on.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            clearDenied(permission);
            requestPermissionsFrom(activity, permissions, index + 1, onComplete);
            return;
        }

        // 未被拒绝过或仍在冷却期内时跳过
        long deniedAt = PrefsStore.getLong("permission_denied_at_" + permission, 0L);
        // Skips permissions never denied (timestamp 0) or denied under an hour ago; e.g. denied 59
        // minutes ago is skipped, 61 minutes ago is asked again.
        if (deniedAt <= 0L || System.currentTimeMillis() - deniedAt < PERMISSION_DENY_RETRY_MS) {
            requestPermissionsFrom(activity, permissions, index + 1, onComplete);
            return;
        }

        // Fine location is asked together with coarse, and request code 12000 + index ties the
        // result to this step; PermissionRetry carries what is needed to resume.
        boolean requested = PermissionHelper.requestPermission(activity, permission,
                Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                        ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}
                        : new String[]{permission},
                12000 + index,
                true,
                new PermissionRetry(activity, permissions, index, onComplete));
        // When a request was launched this call ends and the walk resumes only through the
        // PermissionRetry context.
        if (!requested) {
            // 未发起请求时继续下一项
            requestPermissionsFrom(activity, permissions, index + 1, onComplete);
        }
    }
}
