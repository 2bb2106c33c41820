/*
 * Caches PackageManager lookups in two static maps keyed by the application context's hash code
 * and the package name. The info lookup also puts the query flags first in its key. Each lookup
 * holds its map's lock while it checks and fills the entry, so a key is queried at most once at a
 * time. The installed check caches failures as false, while the info lookup caches only successful
 * results, so a failed info lookup is tried again on the next call.
 */
package app.pkg;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 包管理工具：缓存 PackageManager 的查询结果。
 */
public abstract class PackageUtils {
    public static final ConcurrentHashMap packageExistsCache = new ConcurrentHashMap();
    public static final ConcurrentHashMap packageInfoCache = new ConcurrentHashMap();

    public static boolean isPackageInstalled(Context context, String str) {
        // Using the application context gives every caller in the same process the same key,
        // whichever Activity it passes.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        ConcurrentHashMap concurrentHashMap = packageExistsCache;
        String key = context.hashCode() + "@" + str;
        synchronized (concurrentHashMap) {
            if (!concurrentHashMap.containsKey(key)) {
                try {
                    // The flags argument is passed through as written; a returned PackageInfo
                    // counts as installed.
                    concurrentHashMap.put(key, context.getPackageManager().getPackageInfo(str, 16384) != null);
                } catch (Throwable e) {
                    // Any failure, such as an unknown package, is stored as false, so later calls
                    // answer from the cache without querying again.
                    concurrentHashMap.put(key, false);
                }
            }
            // Boolean.TRUE.equals keeps a missing or odd entry from reading as true.
            return Boolean.TRUE.equals(concurrentHashMap.get(key));
        }
    }

    /**
     * 返回包的 PackageInfo，成功的结果会被缓存；查询失败时返回 null。
     */
    public static PackageInfo getPackageInfoCached(Context context, String str, int flags) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        ConcurrentHashMap concurrentHashMap = packageInfoCache;
        // The flags lead the key, so the same package queried with different flags is cached
        // separately, for example "0:<hash>@com.example" versus "64:<hash>@com.example".
        String key = flags + ":" + context.hashCode() + "@" + str;
        synchronized (concurrentHashMap) {
            if (!concurrentHashMap.containsKey(key)) {
                try {
                    // When the query throws, nothing is stored, so the get below returns null and
                    // the next call retries.
                    concurrentHashMap.put(key, context.getPackageManager().getPackageInfo(str, flags));
                } catch (Throwable e) {
                }
            }
            return (PackageInfo) concurrentHashMap.get(key);
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo installedPackageInfo = getPackageInfoCached(context, context.getPackageName(), 0);
        if (installedPackageInfo != null) {
            return installedPackageInfo.versionName;
        }
        // Empty string, not null, when the app's own package info could not be read.
        return "";
    }
}
