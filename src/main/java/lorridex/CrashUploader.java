/*
 * Uploads crash-related JSON reports, keeping a local copy that is deleted once the server accepts
 * it. Two lazily created instances differ only in the context they hold, and each upload method
 * ignores null or empty JSON. The ensure, dart and ANR paths save to the crash log directory
 * before posting; uploadAnrLog initialises AppEnv, writes its own file under the storage path and
 * posts to a fixed collect endpoint.
 */
package lorridex;

import app.common.ConfigReader;
import app.common.LoadingDialog;
import app.diag.DiagHelper;
import app.dialog.DialogUtil;
import app.display.AppLogUtils;
import app.env.AppEnv;
import app.flow.FlowState;
import app.net.UploadClient;
import app.prefs.PrefsStore;
import app.util2.ShareUtils;

import android.content.Context;
import android.text.TextUtils;

import com.apm.insight.CrashType;
import com.apm.insight.Npth;
import com.apm.insight.g_2;
import com.google.android.gms.internal.ads.t0_2;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class CrashUploader {
    public static volatile CrashUploader defaultInstance;

    public static volatile CrashUploader instance;

    public volatile Context context;

    /**
     * Creates the instance on the first call and returns that same one afterwards; the context is
     * taken from g_2.a at that moment.
     */
    public static CrashUploader getInstance() {
        if (instance == null) {
            Context context = g_2.a;
            CrashUploader crashUploader = new CrashUploader();
            crashUploader.context = context;
            instance = crashUploader;
        }
        return instance;
    }

    public static CrashUploader getDefaultInstance() {
        if (defaultInstance == null) {
            Context context = AppEnv.context;
            CrashUploader crashUploader = new CrashUploader();
            crashUploader.context = context;
            defaultInstance = crashUploader;
        }
        return defaultInstance;
    }

    /**
     * Saves the report as "ensure_" plus g_2.f() before posting, so a failed or thrown upload
     * leaves the file in place; it is deleted only on success, and errors go to
     * DialogUtil.logError.
     */
    public void uploadEnsureLog(JSONObject jSONObject) {
        if (jSONObject != null && jSONObject.length() > 0) {
            try {
                String exceptionUploadUrl = g_2.g.getExceptionUploadUrl();
                StringBuilder sb = new StringBuilder();
                sb.append("ensure_");
                sb.append(g_2.f());
                File file = new File(ShareUtils.getCrashJavaLogDir(this.context), sb.toString());
                FlowState.saveUploadData(file, file.getName(), exceptionUploadUrl, jSONObject);
                if (UploadClient.post(exceptionUploadUrl, jSONObject.toString()).isSuccess()) {
                    FlowState.deleteFile(file);
                }
            } catch (Throwable th) {
                DialogUtil.logError(th);
            }
        }
    }

    /**
     * Same save-then-post flow with a "dart_" name and the Java upload URL; upload_scene is set to
     * "direct" only after the save call, and true means the post succeeded.
     */
    public boolean uploadDartLog(JSONObject jSONObject) {
        if (jSONObject != null && jSONObject.length() > 0) {
            try {
                String javaLorriDexUrl = g_2.g.getJavaLorriDexUrl();
                StringBuilder sb = new StringBuilder();
                sb.append("dart_");
                sb.append(g_2.f());
                File file = new File(ShareUtils.getCrashJavaLogDir(this.context), sb.toString());
                FlowState.saveUploadData(file, file.getName(), javaLorriDexUrl, jSONObject);
                jSONObject.put("upload_scene", "direct");
                if (UploadClient.post(javaLorriDexUrl, jSONObject.toString()).isSuccess()) {
                    FlowState.deleteFile(file);
                    return true;
                }
            } catch (Throwable th) {
                DialogUtil.logError(th);
            }
        }
        return false;
    }

    /**
     * j feeds the default file name, trace collection and the trace file lookup; str names this
     * ANR's log files, z2 decides whether the report is saved first, and z whether it is posted.
     * Without z, or when Npth.isStopUpload() is true, false comes back after the optional save.
     */
    public boolean reportAnr(JSONObject jSONObject, long j, boolean z, String str, boolean z2, String str2) {
        File[] fileArr;
        if (jSONObject != null && jSONObject.length() > 0) {
            try {
                String javaLorriDexUrl = g_2.g.getJavaLorriDexUrl();
                if (str2 == null) {
                    str2 = g_2.c(j, CrashType.ANR, false, false);
                }
                File file = new File(ShareUtils.getCrashJavaLogDir(this.context), str2);
                if (z2) {
                    FlowState.saveUploadData(file, file.getName(), javaLorriDexUrl, jSONObject);
                }
                if (!z || Npth.isStopUpload()) {
                    return false;
                }
                jSONObject.put("upload_scene", "direct");
                jSONObject.put("crash_uuid", file.getName());
                // With this setting at 1 the array gets one slot per collected trace plus two: 3
                // traces give length 5, trace logs fill from index 0, and the entry whose key
                // equals t0_2.u() is left out.
                if (ConfigReader.getIntValue("custom_event_settings", "npth_simple_setting", "enable_anr_all_process_trace") == 1) {
                    HashMap traces = DialogUtil.collectTraces(j);
                    fileArr = new File[(traces.size() + 2)];
                    Iterator it = traces.entrySet().iterator();
                    int i = 0;
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        if (!((String) entry.getKey()).equals(t0_2.u())) {
                            fileArr[i] = ShareUtils.getCrashCommonLogFile(this.context, ((LoadingDialog) entry.getValue()).logName);
                            i++;
                        }
                    }
                } else {
                    fileArr = new File[2];
                }
                // the last two slots hold this ANR's log file and its trace file
                fileArr[fileArr.length - 1] = ShareUtils.getCrashCommonLogFile(this.context, str);
                fileArr[fileArr.length - 2] = DialogUtil.getTraceFile(j);
                // On success the saved report, this ANR's common and custom files, and the shared
                // common log unless Npth.hasCrash() is true are deleted, then the crash record is
                // updated; any exception ends in false without logging.
                if (UploadClient.postWithFiles(javaLorriDexUrl, jSONObject.toString(), fileArr).isSuccess()) {
                    FlowState.deleteFile(file);
                    FlowState.deleteFile(ShareUtils.getCrashCommonLogFile(this.context, str));
                    FlowState.deleteFile(ShareUtils.getCustomFile(this.context, str));
                    if (!Npth.hasCrash()) {
                        FlowState.deleteFile(ShareUtils.getCommonLogFile(g_2.a));
                    }
                    FlowState.updateCrashRecord(ShareUtils.getCustomLogFile(g_2.a), CrashType.ANR, file.getName());
                    return true;
                }
            } catch (Throwable unused) {
            }
        }
        return false;
    }

    /**
     * Writes the report as "anr_" plus System.nanoTime() with ".npth", such as anr_123456789.npth,
     * then posts it; the file is deleted only when the response code is 0 and a path came back,
     * and errors are swallowed.
     */
    public void uploadAnrLog(JSONObject jSONObject) {
        if (jSONObject != null && jSONObject.length() > 0) {
            try {
                AppEnv.instance.init();
                String writeCrashJson = DiagHelper.writeCrashJson(new File(AppLogUtils.getStoragePath(this.context), "CrashLogJava"), String.format("anr_%s.npth", new Object[]{String.valueOf(System.nanoTime())}), jSONObject);
                jSONObject.put("upload_scene", "direct");
                if (PrefsStore.postJson("https://apmplus.volces.com/apm/collect/crash", jSONObject.toString(), true).code == 0 && !TextUtils.isEmpty(writeCrashJson)) {
                    File file = new File(writeCrashJson);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Throwable unused) {
            }
        }
    }
}
