/*
 * Gathers an advertising device ID (OAID) from one of several vendor sources chosen by the type
 * field, and also handles crash reporting and ad-download callbacks on the same object.
 * isSupported and requestDeviceId share one type switch. Types 3 to 6 check for, then bind to, a
 * package's ID service through OaidServiceBinder. Any other type reads a system property and a
 * content provider directly, and reports to the given collector's saveOaid or logOaidError.
 * reportLaunchCrash builds a launch-crash report, and scanCrashLogs uploads crash files left on
 * disk, using a database of uploaded paths to avoid sending a file twice.
 */
package device.info;

import app.display.AppLogUtils;
import app.display.NetworkRequester;
import app.runtime.RuntimeContext;
import app.util2.ShareUtils;

import crash.CrashBodyBuilder;
import crash.FileLockRegistry;
import crashfile.CrashFileReader;
import crashlog.CrashFileFilter;
import crashlog.LocaleContextWrapper;
import dao.UploadedFileDao;
import db.CrashDbManager;
import deviceid.DeviceIdAdapter;
import deviceid.DeviceIdException;
import env.AppGlobals;
import errors.ThrowableChecks;
import flow.FlowState;
import model.UploadedFileRecord;
import oaidservice.AsusOaidReader;
import oaidservice.CreatorOaidReader;
import oaidservice.MsaOaidReader;
import oaidservice.OaidServiceBinder;
import oaidservice.ZuiOaidReader;
import payload.CrashPayload;
import report.CrashReport;
import upload.CrashUploader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.apm.insight.CrashType;
import com.apm.insight.Npth;
import com.bytedance.sdk.component.utils.tu;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.api.plugin.c_2;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONObject;

/**
 * The same switch on type drives requestDeviceId and isSupported, so a new source needs a case in
 * both.
 */
public final class DeviceIdCollector implements DeviceIdAdapter, TTAppDownloadListener {
    /**
     * Values 3, 4, 5 and 6 pick a bound service. Any other value, including the 2 set by the
     * no-argument constructor, picks the system-property and content-provider path.
     */
    public final int type;

    /**
     * Null after the no-argument constructor. Every requestDeviceId branch then does nothing, but
     * the default isSupported branch never reads context and can still return true. The remaining
     * methods dereference it without a check.
     */
    public Context context;

    public DeviceIdCollector() {
        this.type = 2;
    }

    public DeviceIdCollector(Context context, int i) {
        this.type = i;
        this.context = context;
    }

    /**
     * Starts one lookup per call and returns nothing. The result goes to collector, which may be
     * another instance than this one, so saveOaid writes with collector's context, not this one.
     */
    @Override
    public final void requestDeviceId(DeviceIdCollector collector) {
        switch (this.type) {
            case 3: {
                Context context = this.context;
                if (context != null) {
                    Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
                    intent.setComponent(new ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
                    OaidServiceBinder.bind(context, intent, collector, new AsusOaidReader());
                }
                return;
            }
            case 4: {
                Context context = this.context;
                if (context != null) {
                    Intent intent = new Intent("android.service.action.msa");
                    intent.setPackage("com.android.creator");
                    OaidServiceBinder.bind(context, intent, collector, new CreatorOaidReader());
                }
                return;
            }
            case 5: {
                Context context = this.context;
                if (context != null) {
                    Intent intent = new Intent();
                    intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
                    OaidServiceBinder.bind(context, intent, collector, new ZuiOaidReader());
                }
                return;
            }
            case 6: {
                Context context = this.context;
                if (context != null) {
                    // Starts the ID service explicitly before binding, going through a helper on
                    // API 26 and later instead of startService. Any failure here is swallowed, and
                    // the bind below still runs.
                    try {
                        Intent intent = new Intent("com.bun.msa.action.start.service");
                        intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaKlService");
                        intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
                        if (Build.VERSION.SDK_INT >= 26) {
                            com.alibaba.fastjson.parser.deserializer.b_2.r(context, intent);
                        } else {
                            context.startService(intent);
                        }
                    } catch (Exception ignored) {
                    }
                    Intent intent2 = new Intent("com.bun.msa.action.bindto.service");
                    intent2.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");
                    intent2.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
                    OaidServiceBinder.bind(context, intent2, collector, new MsaOaidReader());
                }
                return;
            }
            default: {
                Context context3 = this.context;
                if (context3 != null) {
                    Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
                    // The try-with-resources closes the cursor on every path. A null cursor fails
                    // requireNonNull. An empty cursor or a missing "value" column makes getString
                    // throw, and a null or empty value raises DeviceIdException. Each case lands
                    // in the catch and goes to logOaidError, so the caller never sees an
                    // exception.
                    try (Cursor query = context3.getContentResolver().query(uri, null, null, null, null)) {
                        Objects.requireNonNull(query);
                        query.moveToFirst();
                        String string = query.getString(query.getColumnIndex("value"));
                        if (string == null || string.length() == 0) {
                            throw new DeviceIdException("OAID query failed");
                        }
                        collector.saveOaid(string);
                    } catch (Exception e2) {
                        collector.logOaidError(e2);
                    }
                }
                return;
            }
        }
    }

    /**
     * Builds a launch-crash report for a crash that started at time j, in epoch milliseconds. Its
     * files go into a directory named str under the Java crash log directory. The whole body holds
     * this instance's monitor, so concurrent launch crashes on one collector are handled one at a
     * time.
     */
    public final void reportLaunchCrash(long j, Thread thread, Throwable th, String str, String str2, boolean z) {
        synchronized (this) {
            File nativeCrashFile = new File(ShareUtils.getCrashJavaLogDir(this.context), str);
            FileLockRegistry registry = FileLockRegistry.getInstance();
            String name = nativeCrashFile.getName();
            // Registers a new lock object under the directory name before the directory is created
            // and prepared.
            registry.fileLocks.put(name, new Object());
            nativeCrashFile.mkdirs();
            FlowState.prepareDirectory(nativeCrashFile);
            // The flag from ThrowableChecks.check goes into CrashBodyBuilder together with this
            // collector, the thread, the timing values and the crash directory.
            boolean flagged = ThrowableChecks.check(th);
            CrashReport buildCrashReport = RuntimeContext.getBus().buildCrashReport(CrashType.LAUNCH, new CrashBodyBuilder(this, th, flagged, j, str2, z, thread, str, nativeCrashFile, 1));
            // Elapsed time since the crash. The extra keeps milliseconds and the field keeps whole
            // seconds by integer division, so 2500 ms is stored as "2500" and "2".
            long currentTimeMillis = System.currentTimeMillis() - j;
            try {
                buildCrashReport.putField("crash_type", "normal");
                buildCrashReport.putExtra("crash_cost", String.valueOf(currentTimeMillis));
                buildCrashReport.putField("crash_cost", String.valueOf(currentTimeMillis / 1000));
            } catch (Throwable th2) {
                int insightFlag = com.apm.insight.b_2.a;
                LocaleContextWrapper.logError("NPTH_CATCH", th2);
            }
            Npth.isStopUpload();
        }
    }

    /**
     * Runs two independent steps: a daily reset of the crash_history file, then, only when z is
     * true, an upload pass over stored Java crash files. Errors in the first step are logged and
     * do not stop the second.
     */
    public final void scanCrashLogs(boolean z) {
        Context context = this.context;
        try {
            SharedPreferences preferences = c_2.c(context, "npth", 0);
            // A value of -1 means no timestamp is stored yet, and the first call only records the
            // current time. Later calls delete crash_history once more than 86400000 ms (24 hours)
            // have passed, then restart the window. A call 25 hours after the stored time deletes
            // the file; one at 23 hours leaves it.
            long j = preferences.getLong("history_time", -1);
            if (j < 0) {
                preferences.edit().putLong("history_time", System.currentTimeMillis()).apply();
            } else if (System.currentTimeMillis() - j > 86400000) {
                File file = new File(AppLogUtils.getStoragePath(context), "crash_history");
                if (file.exists()) {
                    file.delete();
                }
                preferences.edit().putLong("history_time", System.currentTimeMillis()).apply();
            }
        } catch (Exception e) {
            tu.e(e);
        }
        if (z) {
            File file2 = new File(AppLogUtils.getStoragePath(this.context), "CrashLogJava");
            File[] files;
            if (!file2.exists()) {
                files = null;
            } else if (TextUtils.isEmpty(".npth")) {
                files = file2.listFiles();
            } else {
                files = file2.listFiles(new CrashFileFilter());
            }
            if (files != null) {
                // Reverse natural order of File compares pathnames, so files are taken from the
                // highest name downwards. Only the first 50 are handled per call; the rest wait
                // for a later scan.
                Arrays.sort(files, Collections.reverseOrder());
                for (int i = 0; i < files.length && i < 50; i++) {
                    File crashFile = files[i];
                    try {
                        CrashDbManager manager = CrashDbManager.getInstance();
                        String absolutePath = crashFile.getAbsolutePath();
                        boolean uploaded;
                        // Reads the uploaded-path table under the manager's monitor, the same lock
                        // the insert below uses. With no DAO, every file is treated as not yet
                        // uploaded.
                        synchronized (manager) {
                            UploadedFileDao dao = (UploadedFileDao) manager.dao;
                            if (dao != null) {
                                uploaded = dao.contains((SQLiteDatabase) manager.database, absolutePath);
                            } else {
                                uploaded = false;
                            }
                        }
                        // A path already recorded as uploaded is only deleted, never sent again.
                        if (uploaded) {
                            if (crashFile.exists()) {
                                crashFile.delete();
                            }
                        } else {
                            CrashPayload payload = CrashFileReader.read(crashFile.getAbsolutePath());
                            // A file that cannot be read, or whose payload has no JSON body, is
                            // left on disk untouched.
                            if (payload != null) {
                                JSONObject body = (JSONObject) payload.body;
                                if (body != null) {
                                    String name = crashFile.getName();
                                    boolean startsWith = name.startsWith("launch_");
                                    boolean deleted = true;
                                    if (!startsWith && !name.startsWith("anr_")
                                            && (name.startsWith("java_") && body.optInt("is_dart") != 1)) {
                                        body.optInt("isJava");
                                    }
                                    ((JSONObject) payload.body).put("upload_scene", "launch_scan");
                                    // The body is tagged with upload_scene before it is
                                    // serialised. A response code of 0 counts as success; any
                                    // other code leaves the file in place for a later scan.
                                    if (CrashUploader.upload((String) payload.endpoint, body.toString(), payload.option).code == 0) {
                                        // deleted becomes false both when the file is already gone
                                        // and when delete fails, so either case gets a database
                                        // record.
                                        if (!crashFile.exists() || !crashFile.delete()) {
                                            deleted = false;
                                        }
                                        // remember uploaded files that could not be deleted
                                        if (!deleted) {
                                            CrashDbManager recordManager = CrashDbManager.getInstance();
                                            String recordPath = crashFile.getAbsolutePath();
                                            UploadedFileRecord record = new UploadedFileRecord();
                                            record.path = recordPath;
                                            record.time = System.currentTimeMillis();
                                            synchronized (recordManager) {
                                                UploadedFileDao dao = (UploadedFileDao) recordManager.dao;
                                                if (dao != null) {
                                                    dao.insert((SQLiteDatabase) recordManager.database, record);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception for one file, such as a JSON or upload failure, is
                        // swallowed so the loop goes on with the next file.
                        Context ignoredContext = AppGlobals.appContext;
                    }
                }
            }
        }
    }

    /**
     * Takes flags first and the package name second, the reverse of PackageManager.getPackageInfo.
     * A missing package throws NameNotFoundException to the caller.
     */
    public final PackageInfo getPackageInfo2(int i, String str) throws PackageManager.NameNotFoundException {

        return context.getPackageManager().getPackageInfo(str, i);
    }

    /**
     * During a binder call from another process (calling UID differs from this process's UID),
     * checks the caller's package on API 26 and later. It returns false on older versions or for a
     * UID with no package name. Otherwise it checks this app and caches the answer in ShareUtils.
     */
    public final boolean isInstantApp2() {

        int callingUid = Binder.getCallingUid();
        int myUid = android.os.Process.myUid();

        if (callingUid != myUid) {

            if (Build.VERSION.SDK_INT >= 26) {

                String nameForUid = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
                if (nameForUid != null) {

                    return this.context.getPackageManager().isInstantApp(nameForUid);
                }

            }

            return false;
        }

        Context context = this.context;

        // The cache is static and shared, so it is read and written under the ShareUtils class
        // lock. It is reused only while a flag is present and the cached application context is
        // the current one; otherwise it is rebuilt.
        synchronized (ShareUtils.class) {

            Context applicationContext = context.getApplicationContext();
            Context context2 = ShareUtils.appContext;

            if (context2 == null || ShareUtils.cachedFlag == null || context2 != applicationContext) {

                Boolean bool = null;
                // Cleared first, so a PackageManager call that throws leaves no stale answer
                // behind.
                ShareUtils.cachedFlag = null;

                if (Build.VERSION.SDK_INT >= 26) {

                    ShareUtils.cachedFlag = applicationContext.getPackageManager().isInstantApp();

                } else {

                    try {

                        // Before API 26, the app counts as an instant app only if this runtime
                        // class can be loaded. ClassNotFoundException leaves bool null, which maps
                        // to false.
                        context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                        bool = true;

                    } catch (ClassNotFoundException ignored) {

                    }

                    ShareUtils.cachedFlag = bool == null ? false : true;

                }

                // Stored only after the flag is set, so an exception above leaves the cache
                // invalid for the next call.
                ShareUtils.appContext = applicationContext;
            }
            return ShareUtils.cachedFlag;
        }
    }

    /**
     * Ignores null or empty IDs, so a stored value is never overwritten with nothing. The write
     * uses apply, which saves asynchronously, and the log records only the ID's length.
     */
    public final void saveOaid(String str) {
        if (str == null || str.isEmpty()) {
            return;
        }
        context.getSharedPreferences("device_id_prefs", 0).edit().putString("device_id_oaid", str).apply();
        Log.e("####", "设备ID OAID 已获取 len=" + str.length());
    }

    /**
     * Only logs. Nothing is stored, so any previously saved OAID stays.
     */
    public final void logOaidError(Exception exc) {
        Log.e("####", "设备ID OAID 获取失败", exc);
    }

    /**
     * Types 3 to 6 report support when the package behind their service is installed.
     * getPackageInfo throws for a missing package, which maps to false, as does a null context.
     * Any other type needs API 28 or later and persist.sys.identifierid.supported equal to "1"
     * (read with a default of "0"), and ignores context.
     */
    @Override
    public final boolean isSupported() {
        switch (this.type) {
            case 3:
                Context a3 = this.context;
                if (a3 == null) {
                    return false;
                }
                try {
                    return a3.getPackageManager().getPackageInfo("com.asus.msa.SupplementaryDID", 0) != null;
                } catch (Exception e3) {
                    return false;
                }
            case 4:
                Context a4 = this.context;
                if (a4 == null) {
                    return false;
                }
                try {
                    return a4.getPackageManager().getPackageInfo("com.android.creator", 0) != null;
                } catch (Exception e4) {
                    return false;
                }
            case 5:
                Context a5 = this.context;
                if (a5 == null) {
                    return false;
                }
                try {
                    return a5.getPackageManager().getPackageInfo("com.zui.deviceidservice", 0) != null;
                } catch (Exception e5) {
                    return false;
                }
            case 6:
                Context a6 = this.context;
                if (a6 == null) {
                    return false;
                }
                try {
                    return a6.getPackageManager().getPackageInfo("com.mdid.msa", 0) != null;
                } catch (Exception e6) {
                    return false;
                }
            default:
                if (Build.VERSION.SDK_INT < 28) {
                    return false;
                }
                return NetworkRequester.getSystemProperty("persist.sys.identifierid.supported", "0").equals("1");
        }
    }

    /**
     * The download callbacks only show short toasts (duration 0) on context, so context must be
     * non-null and calls must come on a thread with a Looper. onDownloadActive does nothing, so
     * progress updates show nothing.
     */
    @Override
    public final void onIdle() {

        Toast.makeText(context, "未开始下载", 0).show();

    }

    @Override
    public final void onDownloadActive(long j, long j2, String str, String str2) {
    }

    @Override
    public final void onDownloadFailed(long j, long j2, String str, String str2) {

        Toast.makeText(context, "下载失败回调", 0).show();

    }

    @Override
    public final void onDownloadFinished(long j, String str, String str2) {
        Toast.makeText(context, "安装完成回调", 0).show();

    }

    @Override
    public final void onDownloadPaused(long j, long j2, String str, String str2) {

        Toast.makeText(context, "下载暂停回调", 0).show();

    }

    @Override
    public final void onInstalled(String str, String str2) {

        Toast.makeText(context, "下载完成回调", 0).show();

    }
}
