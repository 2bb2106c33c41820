package app.delegate;

import report.ReportListener;

import app.callback.ErrorNotifier;
import app.callback.ImageUploader;
import app.callback.ResultCallback;

import codec.CodeBlock;
import codec.CodecUtil;

import decode.BitMatrix;
import decode.BitSource;
import decode.CharacterSetEci;
import decode.DecoderResult;

import barcode.ChecksumException;
import barcode.FormatException;

import holder.ConfigHolder;

import qr.DecodeExtras;
import qr.DecodedBitStreamParser;
import qr.FormatInfo;
import qr.MaskUtil;
import qr.Mode;
import qr.QrVersion;

import ec.ECBlock;

import blocks.BlockGroup;

import ecc.GaloisField;
import ecc.GfPoly;
import ecc.ReedSolomonException;

import oaid.OaidConstants;
import oaid.OaidProxy;
import oaid.OaidService;

import client.ConfigHolderListener;
import client.OaidClientState;

import data.OaidAnchor;
import data.OaidRequestKey;

import identifier.BindParentCallback;
import device.identifier.OaidResult;

import device.ConnectRequest;
import app.device.DeviceChannelUtils;

import gms.ConnectionFailedListener;
import gms.ConnectionStatus;
import gms.GetServiceRequest;
import gms.GmsClient;
import gms.ServiceBroker;
import gms.ServiceConnectionCallback;

import identity.DeviceIdClient;
import identity.IdentifierCallback;

import errors.IdentifierException;

import lock.LockObject;
import lock.SupportChecker;

import app.permission.DispatchRunnable2;
import app.permission.ToastUtil;

import app.ads.bridge.AdCallbackRouter;

import host.AdHost;

import ads.task.AdHolder;
import task.AdInfo;
import task.GmAdTask;
import task.RewardAdTask;
import task.VideoAdTask;

import nativeexpress.AdErrorWrapper;
import nativeexpress.BannerAdTask;
import nativeexpress.BannerResult;
import nativeexpress.FullscreenResult;
import nativeexpress.InterstitialTask;
import nativeexpress.NativeExpressItem;
import nativeexpress.NativeListTask;
import nativeexpress.RewardTask;
import nativeexpress.SplashTask;
import nativeexpress.VideoTask;

import config.ConfigDefaults;

import context.AppContextHolder;

import app.display.NetworkRequester;

import flow.FlowState;

import json.JsonBuilder;

import locale.LocaleContextWrapper;

import app.util3.PrefsStore;

import core.TaskListener;

import source.IdentifierSource;

import dialog.DialogUtil;

import app.util.ValueHelper;

import event.EventPayload;

import transport.ObjectDumper;

import com.alibaba.fastjson.JSON;
import com.apm.insight.CrashType;
import com.apm.insight.nativecrash.NativeImpl;
import com.bytedance.applog.log.LoggerImpl;
import com.bytedance.bdtracker.r_2;
import com.bytedance.msdk.adapter.gdt.base.utils.MediationApiLog;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.internal.ads.F7;
import com.google.android.gms.internal.ads.X7;
import com.google.android.gms.internal.ads.s_2;
import com.google.android.gms.internal.ads.t0_2;
import com.google.gson.JsonIOException;
import com.elsavel.drama.ui.OpinionActivity;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.listeners.ADRewardListener;
import com.qq.e.comm.util.AdError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.ApplicationExitInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.util.Printer;
import android.util.SparseArray;

/**
 * One class serving many callback interfaces. type picks the behaviour and delegate holds the
 * object acted on. Each method casts delegate to the class that goes with type, so a mismatched
 * pair fails with ClassCastException.
 */
public final class TypedDelegate
        implements BindParentCallback, ReportListener, Callback, TaskListener, ResultCallback, IdentifierCallback,
        X7, ConfigHolderListener, NativeADEventListener, UnifiedBannerADListener, NativeADMediaListener,
        ADRewardListener, SupportChecker, NativeADUnifiedListener, UnifiedInterstitialADListener {

    public static volatile TypedDelegate instance;
    public static ByteSignature sessionInfo;
    public static TypedDelegate fallback;

    public final int type;
    public Object delegate;

    /**
     * kind picks the delegate. 6 gives a JSONObject for putJsonField. 12 gives
     * ConfigDefaults.DEFAULT. 14 gives a nested TypedDelegate over QR_CODE_FIELD, which
     * decodeBlocks needs. Any other kind gives an IdentifierSource.
     */
    public TypedDelegate(int kind) {
        type = kind;
        switch (kind) {
            case 6:
                delegate = new JSONObject();
                return;
            case 12:
                delegate = ConfigDefaults.DEFAULT;
                return;
            case 14:
                delegate = new TypedDelegate(GaloisField.QR_CODE_FIELD, 8);
                return;
            default:
                delegate = new IdentifierSource(1);
                return;
        }
    }

    /**
     * Builds the process-wide crash-monitoring state; callers reach it through getInstance. The
     * session setup runs only when g_2.t is set.
     */
    public TypedDelegate(Context context) {
        type = 0;
        delegate = new NativeCrashState(context);
        if (com.apm.insight.g_2.t) {
            ByteSignature signature = new ByteSignature();
            signature.mode = 0;
            signature.flags = 0;
            signature.maxRecords = 200;
            signature.startTime = -1L;
            signature.baseTime = -1L;
            signature.pid = -1;
            signature.baseCpuTicks = -1L;
            signature.initialized = false;
            new GuardHook(signature);
            sessionInfo = signature;
            // One-time setup for this signature: it creates the record store and state checker and
            // raises maxRecords from 200 to 300.
            if (!signature.initialized) {
                signature.initialized = true;
                signature.maxRecords = 300;
                SessionRecordStore store = new SessionRecordStore();
                store.records = new ArrayList<>();
                store.capacity = 100;
                signature.recordStore = store;
                signature.stateChecker = new StateChecker(signature);
                // LoadingDialog.initialized and NetworkRequester.hooked are static flags, so the
                // logger hub is installed on the main looper at most once per process, even if
                // this constructor runs again.
                if (!LoadingDialog.initialized) {
                    LoadingDialog.initialized = true;
                    LoadingDialog.constants = new SignatureConstants(0);
                    if (!NetworkRequester.hooked) {
                        NetworkRequester.hooked = true;
                        MessageLoggerHub hub = new MessageLoggerHub();
                        hub.printers = new ArrayList<>();
                        new ArrayList<>();
                        hub.listeners = new ArrayList<>();
                        hub.dirty = false;
                        NetworkRequester.hub = hub;
                        // keep the printer already installed on the main looper
                        Printer printer = null;
                        try {
                            // Looper keeps a single printer and offers no getter for it. The
                            // current printer is read from the mLogging field before
                            // setMessageLogging replaces it. If reflection fails, nothing is
                            // carried over.
                            Field field = Class.forName("android.os.Looper")
                                    .getDeclaredField("mLogging");
                            field.setAccessible(true);
                            printer = (Printer) field.get(Looper.getMainLooper());
                        } catch (Exception e) {
                        }
                        if (printer != null) {
                            NetworkRequester.hub.printers.add(printer);
                        }
                        Looper.getMainLooper().setMessageLogging(NetworkRequester.hub);
                    }
                    SignatureConstants constants = LoadingDialog.constants;
                    // The contains check stops the same constants object from being registered
                    // twice. dirty marks the listener list as changed.
                    if (constants != null && !NetworkRequester.hub.listeners.contains(constants)) {
                        NetworkRequester.hub.listeners.add(constants);
                        NetworkRequester.hub.dirty = true;
                    }
                }
                StateChecker checker = signature.stateChecker;
                CopyOnWriteArrayList listeners = LoadingDialog.listeners;
                synchronized (listeners) {
                    listeners.add(checker);
                }
                t0_2.b(t0_2.c());
            }
        }
    }

    public TypedDelegate(Object value, int kind) {
        type = kind;
        delegate = value;
    }

    public TypedDelegate(int kind, boolean unused) {
        type = kind;
    }

    public TypedDelegate(boolean unused) {
        type = 6;
    }

    public TypedDelegate(AdCallbackRouter router) {
        type = 9;
        delegate = new s_2((s_2) router.target);
    }

    private final void ignoreVideoInit() {
    }

    private final void ignoreVideoLoaded(int arg) {
    }

    private final void ignoreVideoLoading() {
    }

    private final void ignoreVideoReady() {
    }

    private final void ignoreVideoStart() {
    }

    private final void ignoreVideoStop() {
    }

    private final void ignoreVideoCached() {
    }

    private final void ignoreNoAd(AdError adError) {
    }

    private final void ignoreAdError(AdError adError) {
    }

    private final void ignoreVideoError(AdError adError) {
    }

    private final void ignoreClicked() {
    }

    private final void ignoreClosed() {
    }

    private final void ignoreExposed() {
    }

    private final void ignoreLeftApplication() {
    }

    private final void ignoreRenderError(AdError adError) {
    }

    /**
     * Double-checked locking. instance is volatile, so a thread reading it outside the lock never
     * sees a half-built object.
     */
    public static TypedDelegate getInstance(Context context) {
        if (instance == null) {
            synchronized (TypedDelegate.class) {
                if (instance == null) {
                    instance = new TypedDelegate(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until the session info exists. elapsed is endTime − baseTime. CPU time is
     * milliseconds per clock tick × ticks, minus baseCpuTicks: 10 ms per tick and 250 ticks give
     * 2500 ms. With a negative pid, or if the native read throws, cpuNow stays 0.
     */
    public static JSONObject buildSessionJson(long endTime) {
        ByteSignature info = sessionInfo;
        if (info == null) {
            return null;
        }
        SessionRecord record = new SessionRecord();
        record.tag = info.label;
        record.elapsed = endTime - info.baseTime;

        int pid = info.pid;
        long cpuNow = 0L;
        if (pid >= 0) {
            try {
                long ticks = NativeImpl.m(pid);
                cpuNow = DeviceChannelUtils.getMsPerClockTick() * ticks;
            } catch (Throwable ignored) {
            }
        }
        record.cpuTime = cpuNow - info.baseCpuTicks;
        record.mode = info.mode;
        return record.toJson();
    }

    /**
     * ids count from 1 and skip null records, so they stay consecutive. A failure part-way returns
     * the records added so far.
     */
    public static JSONArray buildSessionArray() {
        ByteSignature info = sessionInfo;
        if (info == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            ArrayList snapshot = info.recordStore.snapshot();
            int index = 0;
            for (Object item : snapshot) {
                SessionRecord record = (SessionRecord) item;
                if (record == null) {
                    continue;
                }
                index++;
                array.put(record.toJson().put("id", index));
            }
        } catch (Throwable ignored) {
        }
        return array;
    }

    /**
     * The state file holds the counter that saveNativeState writes as count + 1. Below 2, native
     * handling is enabled; from 2 up it is disabled. An IOException, such as no file yet, enables
     * it. Any other failure, such as unparsable content, deletes the file and leaves the native
     * setting as it was.
     */
    public static void loadNativeState() {
        if (instance == null || (NativeCrashState) instance.delegate == null) {
            return;
        }
        NativeCrashState state = (NativeCrashState) instance.delegate;
        File stateFile = state.getStateFile();
        try {
            state.crashCount = Integer.decode(FlowState.readFile(stateFile.getAbsolutePath()));
            if (state.crashCount < 2) {
                NativeImpl.f(true);
            } else {
                NativeImpl.f(false);
            }
        } catch (IOException ioException) {
            NativeImpl.f(true);
        } catch (Throwable throwable) {
            FlowState.deleteFile(stateFile);
        }
    }

    public static void saveNativeState() {
        if (instance == null || (NativeCrashState) instance.delegate == null) {
            return;
        }
        NativeCrashState state = (NativeCrashState) instance.delegate;

        // The counter is bumped only when NativeImpl.c is set. lastSaveTime and dirty are updated
        // either way.
        if (NativeImpl.c) {
            try {
                File stateFile = state.getStateFile();
                FlowState.writeFile(String.valueOf(state.crashCount + 1), stateFile, false);
            } catch (Throwable throwable) {
                int initState = com.apm.insight.b_2.a;
                LocaleContextWrapper.logError("NPTH_CATCH", throwable);
            }
        }
        state.lastSaveTime = SystemClock.uptimeMillis();
        state.dirty = true;
    }

    @Override
    public EventPayload transformParams(int unused, EventPayload payload) {
        return payload;
    }

    /**
     * A null context gives false without touching delegate.
     */
    @Override
    public boolean isSupported2(Context context) {
        if (context == null) {
            return false;
        }
        return ((Boolean) (((LockObject) delegate).checkSupported(context))).booleanValue();
    }

    /**
     * IdentifierException and RemoteException pass through unchanged. Any other exception is
     * wrapped in IdentifierException.
     */
    @Override
    public String getIdentifier(IBinder binder) throws RemoteException {
        try {
            return DeviceIdClient.getIdentifierFrom((DeviceIdClient) delegate, binder);
        } catch (IdentifierException | RemoteException error) {
            throw error;
        } catch (Exception error) {
            throw new IdentifierException(error);
        }
    }

    /**
     * Queries the content provider with "oaid" as the selection argument and reads the value
     * column of the first row. A missing column gives a result whose oaid is null. A null cursor,
     * an empty cursor (the read then throws) or any other failure gives null.
     */
    @Override
    public OaidResult fetchOaidInfo(Context context) {
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, new String[]{"oaid"}, null);
            if (cursor == null) {
                return null;
            }
            OaidResult result = new OaidResult(0);
            String value = null;
            if (!cursor.isClosed()) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex("value");
                if (index >= 0) {
                    value = cursor.getString(index);
                }
            }
            result.oaid = value;
            return result;
        } catch (Throwable throwable) {
            LoggerImpl.global()
                    .error(1, "getOaid failed", throwable, new Object[0]);
            return null;
        } finally {
            r_2.a(cursor);
        }
    }

    @Override
    public boolean isSupported(Context context) {
        return ((Boolean) (((IdentifierSource) delegate).check(context))).booleanValue();
    }

    @Override
    public EventPayload fillExitInfo(final int i, EventPayload event) {

        if (i != 0) {
            if (i == 1) {
                event.put("timestamp", ((ApplicationExitInfo) delegate).getTimestamp());
                event.put("user_exit",
                        String.valueOf(t0_2.w(((ApplicationExitInfo) delegate).getReason())));
            } else if (i == 2) {
                BufferedReader reader = null;
                final int pid = ((ApplicationExitInfo) delegate).getPid();
                final long timestamp = ((ApplicationExitInfo) delegate).getTimestamp();
                final String procName = ((ApplicationExitInfo) delegate).getProcessName();

                long ms = -1L;
                try {
                    // The log file is chosen by the exit's timestamp and process name, and only
                    // lines for this pid count. The first line starting with "<pid>
                    // afterNpthInitAsync" supplies the time as its last space-separated token.
                    // Example: "1234 afterNpthInitAsync 1700" gives 1700.
                    reader = new BufferedReader(new FileReader(DialogUtil.getLogFile(timestamp, procName)));
                    String line;
                    String marker = pid + " afterNpthInitAsync";
                    while ((line = reader.readLine()) != null) {
                        if (line.startsWith(marker)) {
                            ms = Long.parseLong(line.substring(line.lastIndexOf(" ") + 1));
                            break;
                        }
                    }
                } catch (Throwable e) {
                    ms = -1L;
                } finally {
                    ObjectDumper.close(reader);
                }
                // A missing file, a missing line or an unparsable number all leave −1. The launch
                // time then falls back to the exit timestamp, and npth_init is marked "false".
                if (ms < 0L) {
                    event.putString("npth_init", "false");
                    event.put("launch_time", ((ApplicationExitInfo) delegate).getTimestamp());
                    ms = ((ApplicationExitInfo) delegate).getTimestamp();
                } else {
                    event.put("launch_time", ms);
                }
                event.put("app_start_time", ms);
                try {
                    // Only whether a trace stream exists is recorded.
                    if (((ApplicationExitInfo) delegate).getTraceInputStream() != null) {
                        event.putString("exit_info_trace", "true");
                    }
                } catch (Throwable th4) {
                }
            } else if (i == 3) {
                event.put("crash_uuid",
                        com.apm.insight.g_2.c(((ApplicationExitInfo) delegate).getTimestamp(),
                                CrashType.EXIT, false, false));
                try {
                    JSONObject custom = new JSONObject();
                    custom.put("exit_pss", t0_2.e(((ApplicationExitInfo) delegate).getPss()));
                    custom.put("exit_rss", t0_2.e(((ApplicationExitInfo) delegate).getRss()));
                    custom.put("exit_status", String.valueOf(((ApplicationExitInfo) delegate).getStatus()));
                    custom.put("exit_importance", ((ApplicationExitInfo) delegate).getImportance());
                    custom.put("exit_reason", ((ApplicationExitInfo) delegate).getReason());
                    custom.put("description", ((ApplicationExitInfo) delegate).getDescription());
                    event.put("custom", custom);
                } catch (Throwable th6) {
                }
            }
            else if (i == 4) {
                event.putString("exit_reason",
                        t0_2.r(((ApplicationExitInfo) delegate).getReason()));
                event.putString("exit_status",
                        String.valueOf(((ApplicationExitInfo) delegate).getStatus()));
                event.putString("exit_importance",
                        String.valueOf(((ApplicationExitInfo) delegate).getImportance()));
                event.putString("exit_pss",
                        t0_2.e(((ApplicationExitInfo) delegate).getPss()));
                event.putString("exit_rss",
                        t0_2.e(((ApplicationExitInfo) delegate).getRss()));
                event.flush();
            }
            else if (i == 5) {

                final int pid = ((ApplicationExitInfo) delegate).getPid();
                final long timestamp = ((ApplicationExitInfo) delegate).getTimestamp();
                final String procName = ((ApplicationExitInfo) delegate).getProcessName();

                BufferedReader reader2 = null;
                final JSONArray activity_track = new JSONArray();
                final JSONObject activity_trace = new JSONObject();
                // resumed activities still alive: onResume counts up, onPause counts down
                int alive_count = 0;
                try {
                    reader2 = new BufferedReader(new FileReader(DialogUtil.getLogFile(timestamp, procName)));
                    String prefix = pid + " activityLifeCycle ";
                    int prefixLen = prefix.length();
                    String line;
                    while ((line = reader2.readLine()) != null) {
                        if (line.startsWith(prefix)) {
                            String item = line.substring(prefixLen);
                            activity_track.put(item);
                            if (item.contains("onResume")) {
                                alive_count++;
                            } else {
                                boolean onPause = item.contains("onPause");
                                if (onPause) {
                                    alive_count--;
                                }
                            }
                        }
                    }
                    JSONObject custom_long = event.json.optJSONObject("custom_long");
                    if (custom_long == null) {
                        custom_long = new JSONObject();
                        event.put("custom_long", custom_long);
                    }
                    try {
                        custom_long.put("activity_track", activity_track);
                    } catch (JSONException ignored) {
                    }
                    int last_create_activity = 0;
                    int last_resume_activity = 0;
                    // Walks the track backwards so the latest onCreate and onResume win, and stops
                    // once both are found. The activity name is the fourth space-separated token.
                    // An item with fewer tokens throws, which abandons the rest of the try block,
                    // so activity_trace is then not added.
                    for (int i2 = activity_track.length() - 1; i2 >= 0; i2--) {
                        String item2 = activity_track.optString(i2);
                        if (item2.contains("onCreate") && last_create_activity == 0) {
                            String[] parts = item2.split(" ");
                            JSONObject inner = new JSONObject();
                            inner.put("name", parts[3]);
                            activity_trace.put("last_create_activity", inner);
                            last_create_activity = 1;
                        } else if (item2.contains("onResume") && last_resume_activity == 0) {
                            String[] parts2 = item2.split(" ");
                            JSONObject inner2 = new JSONObject();
                            inner2.put("name", parts2[3]);
                            activity_trace.put("last_resume_activity", inner2);
                            last_resume_activity = 1;
                        }
                        if (last_create_activity != 0 && last_resume_activity != 0) {
                            break;
                        }
                    }
                    event.put("activity_trace", activity_trace);
                } catch (Throwable ignored) {
                } finally {
                    ObjectDumper.close(reader2);
                }
                // Background means no activity is left resumed and the importance is above 200. On
                // Android 200 is visible and 100 is foreground, so visible or foreground exits
                // count as not background.
                event.put("is_background",
                        !(alive_count > 0 || ((ApplicationExitInfo) delegate).getImportance() <= 200));
                try {
                    event.put("crash_md5",
                            PrefsStore.md5(t0_2.f((ApplicationExitInfo) delegate)));
                } catch (Throwable th3) {
                }
                // Logcat is attached only when the same check that part 1 writes as user_exit is
                // false.
                if (!t0_2.w(((ApplicationExitInfo) delegate).getReason())) {
                    event.put("logcat", ObjectDumper.readLogcat(500L, com.apm.insight.g_2.g()));
                }
            }
        } else {
            int r0 = ((ApplicationExitInfo) delegate).getReason();
            String s = "";
            try {
                // the sub reason getter is looked up reflectively
                s = t0_2.v((Integer) ((ApplicationExitInfo) delegate).getClass()
                        .getDeclaredMethod("getSubReason", (Class[]) null)
                        .invoke((ApplicationExitInfo) delegate, (Object[]) null));
                event.put("exit_sub_reason", s);
                event.putString("exit_sub_reason", s);
            } catch (Throwable th) {
            }
            // If the reflective call failed, s is still empty, and the message ends with an empty
            // sub reason.
            event.put("message", "REASON = " + t0_2.r(r0) + "\uFF0C"
                    + "SUB_REASON = " + s);
            event.put("stack",
                    t0_2.f((ApplicationExitInfo) delegate));
            event.put("event_type", "exit");
            event.put("log_type", "process_exit");
            event.put("pid", ((ApplicationExitInfo) delegate).getPid());
            event.put("process_name",
                    ((ApplicationExitInfo) delegate).getProcessName());
            event.put("crash_time",
                    ((ApplicationExitInfo) delegate).getTimestamp());
            event.put("exit_reason", t0_2.r(r0));
        }
        return event;
    }


    /**
     * Same query as fetchOaidInfo, but the result is created with 3 instead of 0 and the cursor is
     * closed here.
     */
    @Override
    public OaidResult readOaidCursor(Context context) {
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, new String[]{"oaid"}, null);
            if (cursor == null) {
                return null;
            }
            OaidResult result = new OaidResult(3);
            String value = null;
            if (!cursor.isClosed()) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex("value");
                if (index >= 0) {
                    value = cursor.getString(index);
                }
            }
            result.oaid = value;
            return result;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public String getName() {
        return "Meizu";
    }

    @Override
    public void h(boolean visible) {

        F7 adView = ((AdHost) delegate).adView;
        if (adView != null) {
            adView.A0();
        }

    }

    /**
     * Decodes a sampled QR symbol. If the first attempt fails, it tries again with the matrix
     * transposed, which is how a mirrored symbol is read. Both attempts change the matrix in
     * place.
     */
    public DecoderResult decodeMatrix(BitMatrix matrix, Map hints) {
        try {
            ConfigHolder parser = new ConfigHolder(0);
            int dim = matrix.height;
            // A side is 4 × version + 17 modules, so the valid sizes are 21, 25, 29 and so on: at
            // least 21 and one more than a multiple of 4. A 22- or 23-module matrix is rejected
            // before anything is read.
            if (dim < 21 || (dim & 3) != 1) {
                throw FormatException.getFormatInstance();
            }
            parser.matrix = matrix;

            FormatException formatException = null;
            ChecksumException checksumException = null;
            try {
                // decodeBlocks throws these without declaring them; this lets the catch clauses compile
                if (false) {
                    throw (FormatException) null;
                }
                if (false) {
                    throw (ChecksumException) null;
                }
                return decodeBlocks(parser, hints);
            } catch (FormatException first) {
                formatException = first;
            } catch (ChecksumException first) {
                checksumException = first;
            }
            try {
                if (false) {
                    throw (ChecksumException) null;
                }
                // retry with the matrix read mirrored
                parser.reset();
                // The cached version and format were read from the unmirrored layout, so they must
                // be dropped before the mirrored flag takes effect. Otherwise the second pass
                // would reuse them.
                parser.cachedVersion = null;
                parser.cachedFormat = null;
                parser.mirrored = true;
                parser.readVersion();
                parser.readFormat();
                BitMatrix bitMatrix = (BitMatrix) parser.matrix;
                // Swaps each (x, y) above the diagonal with (y, x), which transposes the matrix. A
                // flip is needed only where the two modules differ.
                for (int x = 0; x < bitMatrix.width; x++) {
                    for (int y = x + 1; y < bitMatrix.height; y++) {
                        if (bitMatrix.get(x, y) != bitMatrix.get(y, x)) {
                            bitMatrix.flip(y, x);
                            bitMatrix.flip(x, y);
                        }
                    }
                }
                DecoderResult result = decodeBlocks(parser, hints);
                // The extras object marks the result as coming from the mirrored read.
                result.extras = new DecodeExtras();
                return result;
            } catch (FormatException | ChecksumException ignored) {

                // The first attempt's error wins over the mirrored attempt's, and a format error
                // is preferred to a checksum error.
                if (formatException != null) {
                    throw formatException;
                }
                throw checksumException;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads codewords from the matrix, splits them into error-correction blocks, corrects each
     * block and parses the data bit stream. This object's delegate must be a TypedDelegate that
     * holds a GaloisField, because block correction is forwarded to it. Kind 14 builds one over
     * QR_CODE_FIELD.
     */
    public DecoderResult decodeBlocks(ConfigHolder parser, Map hints) {
        try {
            QrVersion qrVersion = parser.readVersion();
            int errorLevel = parser.readFormat().errorCorrectionBits;
            FormatInfo formatInfo = parser.readFormat();
            QrVersion qrVersion2 = parser.readVersion();
            // The format's mask index goes through CodecUtil.bitsTable(8) before MaskUtil sees it.
            int maskIndex = CodecUtil.bitsTable(8)[formatInfo.dataMask];
            BitMatrix bitMatrix = (BitMatrix) parser.matrix;
            int height = bitMatrix.height;
            // undo the data mask
            for (int i3 = 0; i3 < height; i3++) {
                for (int i4 = 0; i4 < height; i4++) {
                    if (MaskUtil.isMasked(maskIndex, i3, i4)) {
                        bitMatrix.flip(i4, i3);
                    }
                }
            }
            // For version 2, versionOffset is 8 and the symbol is 25 modules wide. finderEdge is
            // then 17, the first column of the top-right finder block.
            int versionOffset = qrVersion2.versionNumber * 4;
            int patternSize = versionOffset + 17;
            int totalCodewords = qrVersion2.totalCodewords;
            // modules that belong to function patterns and carry no data
            BitMatrix functionPattern = new BitMatrix(patternSize, patternSize);
            // Regions are (left, top, width, height). The 9×9 block covers the top-left finder,
            // its separator and the format bits. The 8×9 and 9×8 blocks cover the other two
            // finders.
            functionPattern.setRegion(0, 0, 9, 9);
            int finderEdge = versionOffset + 9;
            functionPattern.setRegion(finderEdge, 0, 8, 9);
            functionPattern.setRegion(0, finderEdge, 9, 8);

            int[] alignment = qrVersion2.alignmentPositions;
            int alignmentCount = alignment.length;
            for (int x = 0; x < alignmentCount; x++) {
                int top = alignment[x] - 2;
                for (int y = 0; y < alignmentCount; y++) {
                    // An alignment pattern sits on every pair of listed centres except the three
                    // that would overlap a finder: first/first, first/last and last/first. Each
                    // one is a 5×5 square centred on the position, hence the −2.
                    if ((x != 0 || y != 0 && y != alignmentCount - 1) && (x != alignmentCount - 1 || y != 0)) {
                        functionPattern.setRegion(alignment[y] - 2, top, 5, 5);
                    }
                }
            }
            // The timing patterns run along column 6 and row 6 between the finders, 4 × version
            // modules long.
            functionPattern.setRegion(6, 9, 1, versionOffset);
            functionPattern.setRegion(9, 6, versionOffset, 1);
            // Versions 7 and up carry two 6×3 version-information blocks, beside the top-right and
            // bottom-left finders.
            if (qrVersion2.versionNumber > 6) {
                int versionInfoStart = versionOffset + 6;
                functionPattern.setRegion(versionInfoStart, 0, 3, 6);
                functionPattern.setRegion(0, versionInfoStart, 6, 3);
            }
            byte[] rawCodewords = new byte[totalCodewords];
            int last = height - 1;
            boolean readingUp = true;
            int resultOffset = 0;
            int bitsRead = 0;
            int currentByte = 0;
            // Codewords are read in two-column strips from the right edge, alternating up and
            // down, with the right column of each pair read first. Column 6 is the vertical timing
            // pattern. Reaching it shifts the strip one column left for the rest of the walk.
            for (int column = last; column > 0; column -= 2) {
                if (column == 6) {
                    column--;
                }
                for (int step = 0; step < height; step++) {
                    int row = readingUp ? last - step : step;
                    for (int k = 0; k < 2; k++) {
                        int x = column - k;
                        if (!functionPattern.get(x, row)) {
                            bitsRead++;
                            // Bits are packed most significant first. Leftover bits after the last
                            // full byte are dropped.
                            currentByte <<= 1;
                            if (bitMatrix.get(x, row)) {
                                currentByte |= 1;
                            }
                            if (bitsRead == 8) {
                                rawCodewords[resultOffset] = (byte) currentByte;
                                resultOffset++;
                                bitsRead = 0;
                                currentByte = 0;
                            }
                        }
                    }
                }
                readingUp ^= true;
            }
            // The data modules must fill exactly the version's codeword count. A mismatch means
            // the version or the function-pattern layout was read wrong.
            if (resultOffset != totalCodewords) {
                throw FormatException.getFormatInstance();
            }
            if (totalCodewords != qrVersion.totalCodewords) {
                throw new IllegalArgumentException();
            }
            // The block layout comes from the version and the EC level. Groups list their blocks
            // shortest first, and the longerStart search depends on that order.
            ECBlock ecBlocks = qrVersion.ecBlocks[CodecUtil.indexOf(errorLevel)];
            BlockGroup[] groups = (BlockGroup[]) ecBlocks.blocks;
            int ecPerBlock = ecBlocks.ecCodewordsPerBlock;
            int totalBlocks = 0;
            for (BlockGroup group : groups) {
                totalBlocks += group.count;
            }
            CodeBlock[] blocks = new CodeBlock[totalBlocks];
            int numResultBlocks = 0;
            for (BlockGroup group : groups) {
                int made = 0;
                while (made < group.count) {
                    int numData = group.dataCodewords;
                    byte[] blockBytes = new byte[ecPerBlock + numData];
                    blocks[numResultBlocks] = new CodeBlock(numData, blockBytes);
                    made++;
                    numResultBlocks++;
                }
            }
            // spread the interleaved codewords over the blocks; longer blocks come last
            int shorterTotal = blocks[0].codewords.length;
            int longerStart;
            // Scans back from the last block until it meets one as long as block 0. Every block
            // after that point is exactly one codeword longer, and blocks may differ by at most
            // one.
            for (longerStart = totalBlocks - 1; longerStart >= 0 && blocks[longerStart].codewords.length != shorterTotal; longerStart--) {
            }
            longerStart++;
            int shorterData = shorterTotal - ecPerBlock;
            int rawOffset = 0;
            for (int k = 0; k < shorterData; k++) {
                int j = 0;
                while (j < numResultBlocks) {
                    blocks[j].codewords[k] = rawCodewords[rawOffset];
                    j++;
                    rawOffset++;
                }
            }
            int j2 = longerStart;
            while (j2 < numResultBlocks) {
                blocks[j2].codewords[shorterData] = rawCodewords[rawOffset];
                j2++;
                rawOffset++;
            }
            // Block 0 is a short block, so this loop covers exactly the EC codewords.
            int maxLength = blocks[0].codewords.length;
            for (int k = shorterData; k < maxLength; k++) {
                int j = 0;
                while (j < numResultBlocks) {
                    // In a longer block the EC bytes start one position later, past its extra data
                    // byte.
                    int offset = j < longerStart ? k : k + 1;
                    blocks[j].codewords[offset] = rawCodewords[rawOffset];
                    j++;
                    rawOffset++;
                }
            }
            int totalBytes = 0;
            for (int k = 0; k < totalBlocks; k++) {
                totalBytes += blocks[k].numDataCodewords;
            }
            byte[] resultBytes = new byte[totalBytes];
            int resultIndex = 0;
            for (int blockIndex = 0; blockIndex < totalBlocks; blockIndex++) {
                CodeBlock block = blocks[blockIndex];
                byte[] codewordBytes = block.codewords;
                int numData = block.numDataCodewords;
                int length = codewordBytes.length;
                int[] codewordInts = new int[length];
                for (int k = 0; k < length; k++) {
                    codewordInts[k] = codewordBytes[k] & 0xff;
                }
                // The EC count is the block length minus its data count. correctErrors patches
                // codewordInts in place, and only the data part is copied back. One uncorrectable
                // block fails the whole symbol with a checksum error.
                try {
                    ((TypedDelegate) delegate).correctErrors(codewordBytes.length - numData, codewordInts);
                } catch (ReedSolomonException ignored) {
                    throw ChecksumException.getChecksumInstance();
                }
                for (int k = 0; k < numData; k++) {
                    codewordBytes[k] = (byte) codewordInts[k];
                }
                int k = 0;
                while (k < numData) {
                    resultBytes[resultIndex] = codewordBytes[k];
                    k++;
                    resultIndex++;
                }
            }
            char[] alphanumericChars = DecodedBitStreamParser.ALPHANUMERIC_CHARS;
            BitSource bits = new BitSource(resultBytes);
            StringBuilder text = new StringBuilder(50);
            ArrayList byteSegments = new ArrayList<>(1);
            int symbolSequence = -1;
            int parityData = -1;
            boolean fc1InEffect = false;
            CharacterSetEci currentEci = null;
            Mode mode;
            try {
                do {
                    // Fewer than four bits left counts as the end of data, so a stream that stops
                    // without a terminator still decodes.
                    if (bits.available() < 4) {
                        mode = Mode.TERMINATOR;
                    } else {
                        switch (bits.readBits(4)) {
                            case 0:
                                mode = Mode.TERMINATOR;
                                break;
                            case 1:
                                mode = Mode.NUMERIC;
                                break;
                            case 2:
                                mode = Mode.ALPHANUMERIC;
                                break;
                            case 3:
                                mode = Mode.STRUCTURED_APPEND;
                                break;
                            case 4:
                                mode = Mode.BYTE;
                                break;
                            case 5:
                                mode = Mode.FNC1_FIRST_POSITION;
                                break;
                            case 7:
                                mode = Mode.ECI;
                                break;
                            case 8:
                                mode = Mode.KANJI;
                                break;
                            case 9:
                                mode = Mode.FNC1_SECOND_POSITION;
                                break;
                            case 13:
                                mode = Mode.HANZI;
                                break;
                            default:
                                // Unassigned indicators (6, 10–12, 14, 15) throw
                                // IllegalArgumentException. The catch below turns that, and any
                                // IllegalArgumentException from a segment decoder, into a format
                                // error.
                                throw new IllegalArgumentException();
                        }
                    }
                    // These branches test Mode ordinals, so they depend on the declaration order
                    // of the Mode enum. The inner switch shows that ordinals 1, 2, 4 and 6 are
                    // numeric, alphanumeric, byte and kanji. Reordering the enum changes which
                    // branch runs.
                    int ordinal = mode.ordinal();
                    if (ordinal == 0) {
                        // terminator: nothing to read
                    } else if (ordinal == 3) {
                        // The structured-append header is two bytes: the sequence byte, then the
                        // parity byte.
                        if (bits.available() < 16) {
                            throw FormatException.getFormatInstance();
                        }
                        symbolSequence = bits.readBits(8);
                        parityData = bits.readBits(8);
                    } else if (ordinal == 5) {
                        int firstByte = bits.readBits(8);
                        int eciValue;
                        // An ECI designator takes 1, 2 or 3 bytes, told apart by the leading bits
                        // 0, 10 and 110, giving 7, 14 or 21 value bits. Example: 0x81 0x23 gives
                        // (0x01 << 8) | 0x23 = 291.
                        if ((firstByte & 0x80) == 0) {
                            eciValue = firstByte & 0x7f;
                        } else {
                            int lowPart;
                            int highPart;
                            if ((firstByte & 0xc0) == 128) {
                                lowPart = bits.readBits(8);
                                highPart = (firstByte & 0x3f) << 8;
                            } else {
                                if ((firstByte & 0xe0) != 192) {
                                    throw FormatException.getFormatInstance();
                                }
                                lowPart = bits.readBits(16);
                                highPart = (firstByte & 0x1f) << 16;
                            }
                            eciValue = highPart | lowPart;
                        }
                        HashMap eciTable = CharacterSetEci.valueToEci;
                        // Values of 900 and above, and values missing from the table, are rejected
                        // rather than falling back to a default charset.
                        if (eciValue < 0 || eciValue >= 900) {
                            throw FormatException.getFormatInstance();
                        }
                        currentEci = (CharacterSetEci) CharacterSetEci.valueToEci.get(eciValue);
                        if (currentEci == null) {
                            throw FormatException.getFormatInstance();
                        }
                    } else if (ordinal == 7 || ordinal == 8) {
                        // The FNC1 flag only matters to later alphanumeric segments, where it is
                        // passed to decodeAlphanumericSegment.
                        fc1InEffect = true;
                    } else if (ordinal == 9) {
                        // A Hanzi segment starts with a 4-bit subset. The count is read in every
                        // case, but characters are decoded only for subset 1.
                        int subset = bits.readBits(4);
                        int countHanzi = bits.readBits(mode.getCharacterCountBits(qrVersion));
                        if (subset == 1) {
                            DecodedBitStreamParser.decodeHanziSegment(bits, text, countHanzi);
                        }
                    } else {
                        int count = bits.readBits(mode.getCharacterCountBits(qrVersion));
                        switch (mode.ordinal()) {
                            case 1:
                                DecodedBitStreamParser.decodeNumericSegment(bits, text, count);
                                break;
                            case 2:
                                DecodedBitStreamParser.decodeAlphanumericSegment(bits, text, count, fc1InEffect);
                                break;
                            case 4:
                                DecodedBitStreamParser.decodeByteSegment(bits, text, count, currentEci, byteSegments, hints);
                                break;
                            case 6:
                                DecodedBitStreamParser.decodeKanjiSegment(bits, text, count);
                                break;
                            default:
                                throw FormatException.getFormatInstance();
                        }
                    }
                } while (mode != Mode.TERMINATOR);
            } catch (IllegalArgumentException e) {
                throw FormatException.getFormatInstance();
            }
            String decodedText = text.toString();
            // With no byte segments the result gets null, not an empty list.
            ArrayList segments = byteSegments.isEmpty() ? null : byteSegments;
            String ecLevel;
            // errorCorrectionBits 1 to 4 map to L, M, Q and H. Any other value ends in the
            // NullPointerException from throw null.
            switch (errorLevel) {
                case 1:
                    ecLevel = "L";
                    break;
                case 2:
                    ecLevel = "M";
                    break;
                case 3:
                    ecLevel = "Q";
                    break;
                case 4:
                    ecLevel = "H";
                    break;
                default:
                    throw null;
            }
            // symbolSequence and parityData stay −1 unless a structured-append header was read.
            return new DecoderResult(resultBytes, decodedText, segments, ecLevel, symbolSequence, parityData);
        } catch (Throwable thrown) {
            // sneakyThrow passes the checked FormatException and ChecksumException through
            // unchanged, although this method declares neither.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reed-Solomon correction over the GaloisField held in delegate. i is the number of EC
     * codewords, and received holds data followed by EC codewords. received is corrected in place.
     * ReedSolomonException means the errors could not be located.
     */
    public void correctErrors(int i, int[] received) throws ReedSolomonException {
        int[] coefficients = received;
        GaloisField galoisField = (GaloisField) delegate;
        if (received.length == 0) {
            throw new IllegalArgumentException();
        }

        int length = received.length;
        // Leading zeros are stripped to get the polynomial form, and an all-zero input becomes
        // {0}. Error positions are counted from the end of received, so the stripping never shifts
        // them.
        if (length > 1 && received[0] == 0) {
            int firstNonZero;
            for (firstNonZero = 1; firstNonZero < length && received[firstNonZero] == 0; firstNonZero++) {
            }
            if (firstNonZero == length) {
                coefficients = new int[]{0};
            } else {
                int remaining = length - firstNonZero;
                coefficients = new int[remaining];
                System.arraycopy(received, firstNonZero, coefficients, 0, remaining);
            }
        }

        // syndromes: the received polynomial evaluated at the generator's powers
        int[] syndromes = new int[i];
        boolean dataEmpty = true;
        for (int i5 = 0; i5 < i; i5++) {
            // exp is α^(base + k). At 0 only the constant term survives. At 1 every power is 1, so
            // the value is the XOR of all coefficients. Otherwise Horner's rule is used.
            int exp = galoisField.expTable[galoisField.base + i5];
            int evaluation;
            if (exp == 0) {
                evaluation = coefficients[coefficients.length - 1];
            } else if (exp == 1) {
                evaluation = 0;
                for (int coefficient : coefficients) {
                    GaloisField unusedField = GaloisField.FIELD_B;
                    evaluation ^= coefficient;
                }
            } else {
                evaluation = coefficients[0];
                for (int j = 1; j < coefficients.length; j++) {
                    evaluation = galoisField.multiply(exp, evaluation) ^ coefficients[j];
                }
            }
            // S_k is stored at index i − 1 − k, so the array is highest degree first, the order
            // GfPoly is built from.
            syndromes[(i - 1) - i5] = evaluation;
            if (evaluation != 0) {
                dataEmpty = false;
            }
        }

        // If every syndrome is zero there is no detectable error, and received is left untouched.
        if (!dataEmpty) {
            GfPoly syndrome = new GfPoly(galoisField, syndromes);
            int errorCorrectionCount = i;

            // Extended Euclidean algorithm on x^i and the syndrome polynomial. It stops once the
            // remainder's degree falls below i/2. At that point t is the error locator and r the
            // evaluator, up to a common factor.
            GfPoly r = galoisField.buildMonomial(errorCorrectionCount, 1);
            GfPoly zero = galoisField.zero;
            GfPoly rLast = syndrome;
            if (r.degree() >= rLast.degree()) {
                GfPoly swap = r;
                r = rLast;
                rLast = swap;
            }
            GfPoly t = galoisField.one;
            GfPoly tLast = zero;
            // Euclidean algorithm for the error locator and evaluator
            while (r.degree() >= errorCorrectionCount / 2) {
                if (r.isZero()) {
                    throw new ReedSolomonException("r_{i-1} was zero");
                }
                int inverse = galoisField.inverse(r.getCoefficient(r.degree()));
                GfPoly quotient = zero;
                while (rLast.degree() >= r.degree() && !rLast.isZero()) {
                    int degree = rLast.degree() - r.degree();
                    int multiply = galoisField.multiply(rLast.getCoefficient(rLast.degree()), inverse);
                    quotient = quotient.addOrSubtract(galoisField.buildMonomial(degree, multiply));
                    rLast = rLast.addOrSubtract(r.multiplyByMonomial(degree, multiply));
                }
                GfPoly newT = quotient.multiplyByPoly(t).addOrSubtract(tLast);
                if (rLast.degree() >= r.degree()) {
                    // If the remainder's degree did not fall below the divisor's, the inner loop
                    // could not cancel the leading terms.
                    throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
                }
                GfPoly remainder = rLast;
                rLast = r;
                r = remainder;
                tLast = t;
                t = newT;
            }
            // The locator needs a nonzero constant term. Dividing both polynomials by it makes
            // sigma(0) equal 1.
            int coefficient2 = t.getCoefficient(0);
            if (coefficient2 == 0) {
                throw new ReedSolomonException("sigmaTilde(0) was zero");
            }
            GfPoly[] gfPolyArr = new GfPoly[2];
            int inverse2 = galoisField.inverse(coefficient2);
            gfPolyArr[0] = t.scale(inverse2);
            gfPolyArr[1] = r.scale(inverse2);
            GfPoly sigma = gfPolyArr[0];
            GfPoly evaluator = gfPolyArr[1];
            int numErrors = sigma.degree();
            int[] errorLocations;
            // With one error, sigma is 1 + X·x, so the location is its x coefficient and no search
            // is needed.
            if (numErrors == 1) {
                errorLocations = new int[]{sigma.getCoefficient(1)};
            } else {
                errorLocations = new int[numErrors];
                int found = 0;
                // Chien search: every nonzero element is tried, and each root is the inverse of an
                // error location. Finding fewer roots than sigma's degree means more errors than
                // the code can fix.
                for (int candidate = 1; candidate < galoisField.size && found < numErrors; candidate++) {
                    if (sigma.evaluateAt(candidate) == 0) {
                        errorLocations[found] = galoisField.inverse(candidate);
                        found++;
                    }
                }

                if (found != numErrors) {
                    throw new ReedSolomonException("Error locator degree does not match number of roots");
                }
            }
            int length2 = errorLocations.length;
            int[] magnitudes = new int[length2];
            for (int i9 = 0; i9 < length2; i9++) {
                int inverse3 = galoisField.inverse(errorLocations[i9]);
                int denominator = 1;
                for (int i11 = 0; i11 < length2; i11++) {
                    if (i9 != i11) {
                        int multiply2 = galoisField.multiply(errorLocations[i11], inverse3);
                        // In characteristic 2, 1 + a is a XOR 1, which flipping the low bit
                        // computes. The denominator is the product of (1 + X_j / X_i) over the
                        // other locations (Forney's formula).
                        denominator = galoisField.multiply(denominator, (multiply2 & 1) == 0 ? multiply2 | 1 : multiply2 & ~1);
                    }
                }
                int magnitude = magnitudes[i9] = galoisField.multiply(evaluator.evaluateAt(inverse3), galoisField.inverse(denominator));
                // For a generator base other than 0, the magnitude takes one more factor of X_i⁻¹.
                if (galoisField.base != 0) {
                    magnitudes[i9] = galoisField.multiply(magnitude, inverse3);
                }
            }
            for (int i12 = 0; i12 < errorLocations.length; i12++) {
                int lastIndex = received.length - 1;
                int location = errorLocations[i12];
                if (location == 0) {
                    throw new IllegalArgumentException();
                }
                // Location α^e marks the coefficient e places from the end. Example: 26 received
                // codewords and location α^3 give position 22. A negative position would lie
                // before the start of the block.
                int position = lastIndex - galoisField.logTable[location];
                if (position < 0) {
                    throw new ReedSolomonException("Bad error location");
                }
                received[position] ^= magnitudes[i12];
            }
        }
    }

    @Override
    public void onADLoaded(List list) {
        LocaleContextWrapper.logDebug(
                "onADLoaded native list = " + list + " list.size = " + (list != null ? list.size() : 0));
        NativeListTask task = (NativeListTask) delegate;
        // Nothing is reported when the list is null or there is no callback.
        if (task.callback != null && list != null) {
            SparseArray array = new SparseArray();
            array.put(-99999987, 60000);
            array.put(-99999985, null);
            ArrayList items = new ArrayList(list.size());
            for (NativeUnifiedADData nativeUnifiedADData : (List<NativeUnifiedADData>) list) {
                NativeExpressItem item = new NativeExpressItem();

                item.destroyed = false;
                // Each item gets its own router of type 26, so later events on that ad go to the
                // NativeExpressItem branches.
                item.router = new AdCallbackRouter(item, 26);
                item.adData = nativeUnifiedADData;
                items.add(item);
            }
            array.put(50015, items);
            task.callback.apply(array);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        switch (type) {
            case 18:
                GmAdTask gmTask = (GmAdTask) delegate;
                // callbackFired is shared with onADReceive, so the loader hears success or failure
                // only once per task.
                if (!gmTask.callbackFired) {
                    gmTask.callbackFired = true;
                    gmTask.adInfo.loader.notifyAdFailed(
                            adError != null ? adError.getErrorCode() : -1,
                            adError != null ? adError.getErrorMsg() : "位置错误");
                }
                break;
            case 23:
                LocaleContextWrapper.logDebug("onNoAD adError = " + adError);
                BannerAdTask.onLoadFailed((BannerAdTask) delegate, adError);
                break;
            case 25:
                LocaleContextWrapper.logDebug("onNoAD adError = " + adError);
                NativeListTask listTask = (NativeListTask) delegate;
                if (listTask.callback != null) {
                    SparseArray array = new SparseArray();
                    array.put(-99999987, 60001);
                    array.put(-99999985, null);
                    array.put(50006, new AdErrorWrapper(adError));
                    listTask.callback.apply(array);
                }
                break;
            default:
                LocaleContextWrapper.logDebug("adnOnError adError = " + adError);
                InterstitialTask interstitialTask = (InterstitialTask) delegate;
                if (interstitialTask.callback != null) {
                    SparseArray array2 = new SparseArray();
                    array2.put(-99999987, 60001);
                    array2.put(-99999985, null);
                    array2.put(50006, new AdErrorWrapper(adError));
                    interstitialTask.callback.apply(array2);
                }
        }
    }

    @Override
    public void onADStatusChanged() {
        int currentType = type;
    }

    @Override
    public void onADExposed() {
        switch (type) {
            case 17:
                ((AdHolder) delegate).notifyOnShowAd();
                break;
            case 26:
                LocaleContextWrapper.logDebug("onADExposed");
                NativeExpressItem item = (NativeExpressItem) delegate;
                if (item.callback != null) {
                    SparseArray array = new SparseArray();
                    ValueHelper.putClassAndInt(60009, array, -99999987, -99999985, Void.class);
                    item.callback.apply(array);
                }
                break;
            default:
                LocaleContextWrapper.logDebug("onADExposed");
                SplashTask splashTask = (SplashTask) delegate;
                if (splashTask.callback != null) {
                    SparseArray array2 = new SparseArray();
                    ValueHelper.putClassAndInt(60009, array2, -99999987, -99999985, Void.class);
                    splashTask.callback.apply(array2);
                }
        }
    }

    @Override
    public void onADExposure() {
        switch (type) {
            case 18:
                GmAdTask gmTask = (GmAdTask) delegate;
                if (gmTask.mGMAd != null) {
                    SparseArray array = new SparseArray();
                    ValueHelper.putClassAndInt(1008, array, -99999987, -99999985, Void.class);
                    gmTask.mGMAd.apply(array);
                }
                break;
            case 23:
                LocaleContextWrapper.logDebug("onADExposure ");
                BannerResult bannerResult = ((BannerAdTask) delegate).result;
                if (bannerResult != null && bannerResult.callback != null) {
                    SparseArray array2 = new SparseArray();
                    ValueHelper.putClassAndInt(60009, array2, -99999987, -99999985, Void.class);
                    bannerResult.callback.apply(array2);
                }
                break;
            default:
                LocaleContextWrapper.logDebug("onADExposure");
                FullscreenResult fullscreenResult = ((InterstitialTask) delegate).result;
                if (fullscreenResult != null && fullscreenResult.callback != null) {
                    SparseArray array3 = new SparseArray();
                    ValueHelper.putClassAndInt(60009, array3, -99999987, -99999985, Void.class);
                    fullscreenResult.callback.apply(array3);
                    break;
                }
        }
    }

    @Override
    public void onADClosed() {
        switch (type) {
            case 18:
                GmAdTask gmTask = (GmAdTask) delegate;
                if (gmTask.mGMAd != null) {
                    SparseArray array = new SparseArray();
                    ValueHelper.putClassAndInt(1014, array, -99999987, -99999985, Void.class);
                    gmTask.mGMAd.apply(array);
                }
                break;
            case 23:
                LocaleContextWrapper.logDebug("onADClosed ");
                BannerResult bannerResult = ((BannerAdTask) delegate).result;
                if (bannerResult != null && bannerResult.callback != null) {
                    SparseArray array2 = new SparseArray();
                    ValueHelper.putClassAndInt(60006, array2, -99999987, -99999985, Void.class);
                    bannerResult.callback.apply(array2);
                }
                break;
            default:
                LocaleContextWrapper.logDebug("onADClose");
                FullscreenResult fullscreenResult = ((InterstitialTask) delegate).result;
                if (fullscreenResult != null && fullscreenResult.callback != null) {
                    SparseArray array3 = new SparseArray();
                    ValueHelper.putClassAndInt(60006, array3, -99999987, -99999985, Void.class);
                    fullscreenResult.callback.apply(array3);
                    break;
                }
        }
    }

    @Override
    public void onADClicked() {
        switch (type) {
            case 17:
                ((AdHolder) delegate).notifyOnClickAd();
                break;
            case 18:
                GmAdTask gmTask = (GmAdTask) delegate;
                if (gmTask.mGMAd != null) {
                    SparseArray array = new SparseArray();
                    ValueHelper.putClassAndInt(1009, array, -99999987, -99999985, Void.class);
                    gmTask.mGMAd.apply(array);
                }
                break;
            case 23:
                LocaleContextWrapper.logDebug("onADClicked ");
                BannerResult bannerResult = ((BannerAdTask) delegate).result;
                if (bannerResult != null && bannerResult.callback != null) {
                    SparseArray array2 = new SparseArray();
                    ValueHelper.putClassAndInt(60004, array2, -99999987, -99999985, Void.class);
                    bannerResult.callback.apply(array2);
                }
                break;
            case 26:
                LocaleContextWrapper.logDebug("onADClicked");
                ((NativeExpressItem) delegate).handleClick();
                break;
            case 28:
                LocaleContextWrapper.logDebug("onADClicked");
                FullscreenResult fullscreenResult = ((InterstitialTask) delegate).result;
                if (fullscreenResult != null && fullscreenResult.callback != null) {
                    SparseArray array3 = new SparseArray();
                    ValueHelper.putClassAndInt(60004, array3, -99999987, -99999985, Void.class);
                    fullscreenResult.callback.apply(array3);
                }
                break;
            default:
                LocaleContextWrapper.logDebug("onADClicked");
                ((SplashTask) delegate).handleClick();
        }
    }

    @Override
    public void onADError(AdError adError) {
        int currentType = type;
    }

    @Override
    public void onReward(Map map) {
        switch (type) {
            case 20:
                MediationApiLog.i("TMe", "GdtFullVideoLoader onRewardVerify");
                RewardAdTask rewardAdTask = (RewardAdTask) delegate;
                if (rewardAdTask.mGMAd != null) {
                    SparseArray array = new SparseArray();
                    ValueHelper.putClassAndInt(1018, array, -99999987, -99999985, Void.class);
                    array.put(8017, true);
                    array.put(8018, rewardAdTask.getRewardAmount());
                    array.put(8019, rewardAdTask.getRewardName());
                    rewardAdTask.mGMAd.apply(array);
                    break;
                }
                break;
            default:
                JsonBuilder.log("onReward map = ", map);
                RewardTask rewardTask = (RewardTask) delegate;
                if (rewardTask.callback != null) {
                    SparseArray array2 = new SparseArray();
                    ValueHelper.putClassAndInt(60007, array2, -99999987, -99999985, Void.class);
                    array2.put(50010, map);
                    rewardTask.callback.apply(array2);
                    break;
                }
        }
    }

    @Override
    public void onRenderSuccess() {

    }

    @Override
    public void onRenderFail() {

    }

    @Override
    public void onADReceive() {
        switch (type) {
            case 18:
                GmAdTask gmTask = (GmAdTask) delegate;
                AdInfo group = gmTask.adInfo;
                if (!gmTask.callbackFired) {
                    gmTask.callbackFired = true;
                    if (gmTask.ad != null) {
                        if (group.loader.isClientBidding()) {
                            int ecpm = gmTask.ad.getECPM();
                            // A non-positive eCPM is sent as 0. Client bidding passes a price;
                            // multi bidding passes only a level.
                            gmTask.setCpm(ecpm > 0 ? ecpm : 0.0);
                        } else if (group.loader.isMultiBidding()) {
                            gmTask.setCpmLevel(gmTask.ad.getECPMLevel());
                        }
                    }
                    group.loader.notifyAdSuccess(gmTask, gmTask.mGMAd);
                    break;
                }
                break;
            case 23:
                LocaleContextWrapper.logDebug("onADReceive");
                BannerAdTask bannerTask = (BannerAdTask) delegate;
                if (bannerTask.callback != null) {
                    UnifiedBannerView bannerView = bannerTask.bannerView;
                    if (bannerView != null) {
                        BannerResult bannerResult = new BannerResult();
                        bannerResult.bannerView = bannerView;
                        bannerTask.result = bannerResult;
                    }
                    SparseArray array = new SparseArray();
                    array.put(-99999987, 60008);
                    array.put(-99999985, null);
                    array.put(50005, bannerTask.result);
                    bannerTask.callback.apply(array);
                }
                break;
            default:
                LocaleContextWrapper.logDebug("adn onADReceive");
                InterstitialTask task = (InterstitialTask) delegate;
                if (task.callback != null) {
                    // An existing result is reused here. The banner branch instead replaces its
                    // result whenever bannerView is set.
                    if (task.result == null) {
                        UnifiedInterstitialAD interstitialAd = task.interstitialAd;
                        FullscreenResult fullscreenResult = new FullscreenResult();
                        fullscreenResult.interstitialAd = interstitialAd;
                        task.result = fullscreenResult;
                    }
                    SparseArray array2 = new SparseArray();
                    array2.put(-99999987, 60008);
                    array2.put(-99999985, null);
                    array2.put(50005, task.result);
                    task.callback.apply(array2);
                    break;
                }
        }
    }

    @Override
    public void onVideoInit() {
        switch (type) {
            case 19:
                MediationApiLog.i(((VideoAdTask) delegate).tag, "onVideoInit: ");
                break;
        }
    }

    @Override
    public void onVideoLoading() {
        switch (type) {
            case 19:
                MediationApiLog.i(((VideoAdTask) delegate).tag, "onVideoLoading: ");
                break;
        }
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onVideoReady() {
        switch (type) {
            case 19:
                MediationApiLog.i(((VideoAdTask) delegate).tag, "onVideoReady");
                break;
        }
    }

    @Override
    public void onVideoLoaded(int i) {
        switch (type) {
            case 19:
                MediationApiLog.i(((VideoAdTask) delegate).tag, "onVideoLoaded: ");
                break;
        }
    }

    @Override
    public void onVideoStart() {
        switch (type) {
            case 19:
                MediationApiLog.i(((VideoAdTask) delegate).tag, "onVideoStart");
                break;
            default:
                LocaleContextWrapper.logDebug("onVideoStart");
                VideoTask task = (VideoTask) delegate;
                if (task.callback != null) {
                    SparseArray array = new SparseArray();
                    ValueHelper.putClassAndInt(60018, array, -99999987, -99999985, Void.class);
                    task.callback.apply(array);
                    break;
                }
        }
    }

    @Override
    public void onVideoStop() {
        switch (type) {
            case 19:
                MediationApiLog.i(((VideoAdTask) delegate).tag, "onVideoStop");
                break;
        }
    }

    @Override
    public void onVideoPause() {
        switch (type) {
            case 19:
                break;
            default:
                LocaleContextWrapper.logDebug("onVideoPause");
                VideoTask task = (VideoTask) delegate;
                if (task.callback != null) {
                    SparseArray array = new SparseArray();
                    ValueHelper.putClassAndInt(60019, array, -99999987, -99999985, Void.class);
                    task.callback.apply(array);
                    break;
                }
                break;
        }
    }

    @Override
    public void onVideoClicked() {
        switch (type) {
            case 19:
                MediationApiLog.i(((VideoAdTask) delegate).tag, "onVideoClicked");
                break;
            default:
                LocaleContextWrapper.logDebug("onVideoCompleted");
                ((VideoTask) delegate).handleClick();
        }
    }

    @Override
    public void onVideoCompleted() {
        switch (type) {
            case 19:
                break;
            default:
                LocaleContextWrapper.logDebug("onVideoCompleted");
                VideoTask task = (VideoTask) delegate;
                if (task.callback != null) {
                    SparseArray array = new SparseArray();
                    ValueHelper.putClassAndInt(60005, array, -99999987, -99999985, Void.class);
                    task.callback.apply(array);
                    break;
                }
        }
    }

    @Override
    public void onVideoError(AdError adError) {
        switch (type) {
            case 19:
                break;
            default:
                LocaleContextWrapper.logDebug("onVideoError adError = " + adError);
                VideoTask task = (VideoTask) delegate;
                if (task.callback != null) {
                    SparseArray array = new SparseArray();
                    array.put(-99999987, 60010);
                    array.put(-99999985, Void.class);
                    array.put(50006, new AdErrorWrapper(adError));
                    task.callback.apply(array);
                    break;
                }
        }
    }

    @Override
    public void onVideoResume() {
        switch (type) {
            case 19:
                break;
            default:
                LocaleContextWrapper.logDebug("onVideoResume");
                VideoTask task = (VideoTask) delegate;
                if (task.callback != null) {
                    SparseArray array = new SparseArray();
                    ValueHelper.putClassAndInt(60020, array, -99999987, -99999985, Void.class);
                    task.callback.apply(array);
                    break;
                }
        }
    }

    @Override
    public void onADLeftApplication() {
        switch (type) {
            case 18:
                GmAdTask gmTask = (GmAdTask) delegate;
                if (gmTask.mGMAd != null) {
                    SparseArray array = new SparseArray();
                    ValueHelper.putClassAndInt(1016, array, -99999987, -99999985, Void.class);
                    gmTask.mGMAd.apply(array);
                }
                break;
            case 23:
                LocaleContextWrapper.logDebug("onADLeftApplication ");
                BannerResult bannerResult = ((BannerAdTask) delegate).result;
                if (bannerResult != null && bannerResult.callback != null) {
                    SparseArray array2 = new SparseArray();
                    ValueHelper.putClassAndInt(60012, array2, -99999987, -99999985, Void.class);
                    bannerResult.callback.apply(array2);
                }
                break;
            default:
                LocaleContextWrapper.logDebug("onADLeftApplication");
                FullscreenResult fullscreenResult = ((InterstitialTask) delegate).result;
                if (fullscreenResult != null && fullscreenResult.callback != null) {
                    SparseArray array3 = new SparseArray();
                    ValueHelper.putClassAndInt(60012, array3, -99999987, -99999985, Void.class);
                    fullscreenResult.callback.apply(array3);
                    break;
                }
        }
    }

    @Override
    public void onADOpened() {
        LocaleContextWrapper.logDebug("onADOpened");
        FullscreenResult fullscreenResult = ((InterstitialTask) delegate).result;
        if (fullscreenResult != null && fullscreenResult.callback != null) {
            SparseArray array = new SparseArray();
            ValueHelper.putClassAndInt(60011, array, -99999987, -99999985, Void.class);
            fullscreenResult.callback.apply(array);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResultCallback callback = (ResultCallback) delegate;
        // A missing body is treated as an empty string. The outcome is posted to the main handler.
        // A response without data or fullurl posts null, a parse failure posts ErrorNotifier 1,
        // and onFailure posts 0.
        String responseBody = response.body() == null ? "" : response.body().string();
        try {
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(responseBody);
            com.alibaba.fastjson.JSONObject data = jsonObject == null ? null : jsonObject.getJSONObject("data");
            String fullUrl = data != null ? data.getString("fullurl") : null;
            ImageUploader.mainHandler.post(new DispatchRunnable2(2, fullUrl, callback));
        } catch (Exception e) {
            Log.e("####", "上传响应解析失败: " + responseBody, e);
            ImageUploader.mainHandler.post(new ErrorNotifier(callback, 1));
        }
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        Log.e("####", "上传失败", iOException);
        Handler handler = ImageUploader.mainHandler;
        ResultCallback callback = (ResultCallback) delegate;
        handler.post(new ErrorNotifier(callback, 0));
    }

    @Override
    public void onError() {
        ToastUtil.dismiss();
        ToastUtil.show("上传失败，请稍后重试");
    }

    @Override
    public void onSuccess(String str) {
        ToastUtil.dismiss();
        OpinionActivity activity = (OpinionActivity) delegate;
        activity.imgUrls.add(str);
        activity.updateCountText();
        ToastUtil.show("图片上传成功");
    }

    /**
     * delegate must be the JSONObject from kind 6. Failures from put, such as a NaN number, are
     * swallowed.
     */
    public void putJsonField(String key, Object value) {
        try {
            ((JSONObject) delegate).put(key, value);
        } catch (Exception e) {
            Context appContext = AppContextHolder.appContext;
        }
    }

    /**
     * delegate must be a ParameterizedType whose first argument is a Class, so EnumSet<Color>
     * gives EnumSet.noneOf(Color.class). A raw EnumSet, or a wildcard or type-variable argument,
     * throws JsonIOException.
     */
    @Override
    public Object createEnumSet() {
        Type type = (Type) delegate;
        if (type instanceof ParameterizedType) {
            Type cls = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (cls instanceof Class) {
                return EnumSet.noneOf((Class) cls);
            }
            throw new JsonIOException("Invalid EnumSet type: " + type.toString());
        }
        throw new JsonIOException("Invalid EnumSet type: " + type.toString());
    }

    /**
     * A nonzero request kind only reports connection failure to the listener, if there is one.
     */
    public void connectService(ConnectRequest request) {
        if (request.kind != 0) {
            ConnectionFailedListener onConnectionFailedListener = ((GmsClient) delegate).failureListener;
            if (onConnectionFailedListener != null) {
                onConnectionFailedListener.onConnectionFailed();
                return;
            }
            return;
        }
        GmsClient gmsClient = (GmsClient) delegate;
        Collection emptySet = Collections.EMPTY_SET;
        Bundle bundle = new Bundle();
        GetServiceRequest serviceRequest = new GetServiceRequest(gmsClient.apiVersion);
        serviceRequest.packageName = gmsClient.context.getPackageName();
        serviceRequest.extras = bundle;
        if (emptySet != null) {
            serviceRequest.scopes = (Scope[]) emptySet.toArray(new Scope[emptySet.size()]);
        }
        serviceRequest.targetVersion = serviceRequest.minVersion = GmsClient.DEFAULT_VERSION;
        try {
            // getService declares no checked exception; this lets the catch clauses below compile
            if (false) {
                throw (DeadObjectException) null;
            }
            synchronized (gmsClient.lock) {
                // The broker is read under gmsClient.lock. A null broker, logged as a disconnected
                // client, drops the request. The current connectionCounter value travels with the
                // callback.
                ServiceBroker serviceBroker = gmsClient.serviceBroker;
                if (serviceBroker != null) {
                    serviceBroker.getService(
                            new ServiceConnectionCallback(gmsClient,
                                    gmsClient.connectionCounter.get()), serviceRequest);
                } else {
                    Log.w("GmsClient", "mServiceBroker is null, client disconnected");
                }
            }
        } catch (DeadObjectException e) {
            // DeadObjectException extends RemoteException, so it must be caught first to get its
            // own handling: message 6 here, 1 below.
            Log.w("GmsClient", "IGmsServiceBroker.getService failed", e);
            Handler handler = gmsClient.handler;
            handler.sendMessage(handler.obtainMessage(6, gmsClient.connectionCounter.get(), 1));
        } catch (SecurityException e2) {
            // SecurityException is rethrown before the RuntimeException clause can absorb it.
            throw e2;
        } catch (RemoteException | RuntimeException e3) {
            Log.w("GmsClient", "IGmsServiceBroker.getService failed", e3);
            int i = gmsClient.connectionCounter.get();
            Handler handler2 = gmsClient.handler;
            handler2.sendMessage(handler2.obtainMessage(1, i, -1, new ConnectionStatus(gmsClient, 8, null, null)));
        }

    }

    /**
     * The usual binder pattern: an in-process service is returned as is, and a remote binder is
     * wrapped in OaidProxy. A null binder gives null.
     */
    @Override
    public Object asInterface(IBinder binder) {
        int code = OaidConstants.CODE;
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.hihonor.cloudservice.oaid.IOAIDService");
        if (queryLocalInterface != null && queryLocalInterface instanceof OaidService) {
            return (OaidService) queryLocalInterface;
        }
        OaidProxy proxy = new OaidProxy();
        proxy.binder = binder;
        return proxy;
    }

    /**
     * Sends transaction 2 with the request key, then transaction 3 with the anchor, each headed by
     * the interface token. The service has to be an OaidProxy, because its binder is taken from
     * it. Returns null for a null service and "" otherwise.
     */
    @Override
    public Object fetchOaidFromService(Object service) throws RemoteException {
        OaidClientState state = (OaidClientState) delegate;
        OaidService service2 = (OaidService) service;
        OaidAnchor noAnchor = null;
        if (service2 == null) {
            return null;
        }
        OaidRequestKey requestKey = state.requestKey;
        IBinder binder = ((OaidProxy) service2).binder;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
            data.writeStrongBinder(requestKey == null ? null : requestKey);
            if (!binder.transact(2, data, reply, 0)) {
                int code = OaidConstants.CODE;
            }
            // readException rethrows an exception written by the remote side. The finally still
            // recycles both parcels.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
        OaidAnchor anchor = state.anchor;
        Parcel data2 = Parcel.obtain();
        Parcel reply2 = Parcel.obtain();
        try {
            data2.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
            data2.writeStrongBinder(anchor != null ? anchor : noAnchor);
            if (!binder.transact(3, data2, reply2, 0)) {
                int code = OaidConstants.CODE;
            }
            reply2.readException();
        } finally {
            reply2.recycle();
            data2.recycle();
        }
        return "";
    }

    /**
     * Throws any Throwable, checked or not, without declaring it. T is inferred as
     * RuntimeException at the call sites. It never returns; the return type only lets callers
     * write throw sneakyThrow(e), so the compiler treats the branch as ended.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
