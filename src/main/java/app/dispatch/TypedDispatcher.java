/*
 * Holds one int kind and two untyped slots, target and delegate, and reuses a single class for
 * many unrelated callbacks: streaming JSON output to a BufferedWriter, an OpenID lookup over a
 * bound Binder service, ad loader setup, completion and failure handlers for futures, weighted
 * index lookup, a listener map that purges dead keys, and crash report assembly. Each constructor
 * fixes kind and fills the slots with the objects one group of methods expects. Those methods cast
 * the slots back, so a method only works on an instance built for it, and a mismatched call fails
 * with ClassCastException. Methods such as m, v0 and r0 switch on kind to pick their branch.
 */
package app.dispatch;

import report.NativeAdItem;

import json.JsonScope;

import nativead.AdOptions;
import nativead.NativeAdListener;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.camera.camera2.internal.w_2;

import ads.AdListener;
import ads.AdLoader;
import cache.CacheEntry;
import clients.ClientHolder;
import crash.CrashReport;
import engine.TransportState;
import interstitial.InterstitialState;
import module.AdsModule;
import app.runtime.RuntimeContext;
import stats.StatisticsRecord;
import text.StringUtil;

import com.bytedance.bdinstall.oaid.h_2;
import com.bytedance.bdinstall.oaid.o_2;
import com.bytedance.bdinstall.oaid.p_2;
import com.bytedance.bdinstall.oaid.s_2;
import com.bytedance.bdinstall.oaid.x;
import com.google.android.gms.internal.ads.A_2;
import com.google.android.gms.internal.ads.Bo;
import com.google.android.gms.internal.ads.C8;
import com.google.android.gms.internal.ads.Co;
import com.google.android.gms.internal.ads.E3_2;
import com.google.android.gms.internal.ads.F7;
import com.google.android.gms.internal.ads.Hm;
import com.google.android.gms.internal.ads.K_2;
import com.google.android.gms.internal.ads.Ka;
import com.google.android.gms.internal.ads.Lb;
import com.google.android.gms.internal.ads.Lf;
import com.google.android.gms.internal.ads.M9;
import com.google.android.gms.internal.ads.Nk;
import com.google.android.gms.internal.ads.O1_2;
import com.google.android.gms.internal.ads.O_2;
import com.google.android.gms.internal.ads.Oc;
import com.google.android.gms.internal.ads.Op;
import com.google.android.gms.internal.ads.P9;
import com.google.android.gms.internal.ads.Pc;
import com.google.android.gms.internal.ads.Q9;
import com.google.android.gms.internal.ads.Qc;
import com.google.android.gms.internal.ads.Tp;
import com.google.android.gms.internal.ads.V1_2;
import com.google.android.gms.internal.ads.W1_2;
import com.google.android.gms.internal.ads.Wa;
import com.google.android.gms.internal.ads.X2_2;
import com.google.android.gms.internal.ads.X7;
import com.google.android.gms.internal.ads.Y5;
import com.google.android.gms.internal.ads.Y9;
import com.google.android.gms.internal.ads.Ya;
import com.google.android.gms.internal.ads.Yi;
import com.google.android.gms.internal.ads.Yp;
import com.google.android.gms.internal.ads.Z0_2;
import com.google.android.gms.internal.ads.Z1_2;
import com.google.android.gms.internal.ads.a6;
import com.google.android.gms.internal.ads.a7;
import com.google.android.gms.internal.ads.a8;
import com.google.android.gms.internal.ads.b9;
import com.google.android.gms.internal.ads.c3_2;
import com.google.android.gms.internal.ads.cb;
import com.google.android.gms.internal.ads.cc;
import com.google.android.gms.internal.ads.cq;
import com.google.android.gms.internal.ads.d7;
import com.google.android.gms.internal.ads.da;
import com.google.android.gms.internal.ads.dd;
import com.google.android.gms.internal.ads.dj;
import com.google.android.gms.internal.ads.e0_2;
import com.google.android.gms.internal.ads.e1_2;
import com.google.android.gms.internal.ads.e6;
import com.google.android.gms.internal.ads.ee;
import com.google.android.gms.internal.ads.eq;
import com.google.android.gms.internal.ads.f6;
import com.google.android.gms.internal.ads.h5;
import com.google.android.gms.internal.ads.ha;
import com.google.android.gms.internal.ads.hm;
import com.google.android.gms.internal.ads.i6;
import com.google.android.gms.internal.ads.i8;
import com.google.android.gms.internal.ads.j4_2;
import com.google.android.gms.internal.ads.k2_2;
import com.google.android.gms.internal.ads.k6;
import com.google.android.gms.internal.ads.m6;
import com.google.android.gms.internal.ads.n1_2;
import com.google.android.gms.internal.ads.n6;
import com.google.android.gms.internal.ads.nq;
import com.google.android.gms.internal.ads.o2_2;
import com.google.android.gms.internal.ads.o6;
import com.google.android.gms.internal.ads.p6;
import com.google.android.gms.internal.ads.qe;
import com.google.android.gms.internal.ads.r1_2;
import com.google.android.gms.internal.ads.rf;
import com.google.android.gms.internal.ads.sf;
import com.google.android.gms.internal.ads.t1;
import com.google.android.gms.internal.ads.tf;
import com.google.android.gms.internal.ads.v;
import com.google.android.gms.internal.ads.v9;
import com.google.android.gms.internal.ads.w8;
import com.google.android.gms.internal.ads.xb;
import com.google.android.gms.internal.ads.zc;
import com.google.gson.InstanceCreator;
import com.tencent.bugly.crashreport.crash.jni.NativeCrashHandler;

import task.BindParentCallback;
import task.CrashContext;
import task.CrashInfo;
import task.CrashLogs;
import task.DeviceInfo;
import task.FileUtils;
import task.VideoPlayListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import openid.DeleteCallback;
import openid.OpenIdConstants;
import openid.OpenIdInterface;

import kotlin.collections.B_2;

import binder.ProcessCallback;

import common.Preconditions;
import common.ValueProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wrapper.ContextRef;

/**
 * Multi-purpose callback holder; {@code kind} selects which of the wrapped behaviours an instance serves.
 */
public class TypedDispatcher implements NativeAdItem, p_2, ValueProvider, o6, Y5, a6, Co, X7, Wa, hm, BindParentCallback, ProcessCallback {

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes a non-null read
     * also see the finished constructor's writes.
     */
    public static volatile TypedDispatcher instance;
    /**
     * Picks the branch in m, v0, r0, toString and the Context constructor; the values set or
     * tested here are 0, 2, 5, 8, 9, 11, 13, 16, 20, 23, 24 and 25.
     */
    public final int kind;
    /**
     * Its type depends on kind, for example the BufferedWriter for the JSON writer or the Context
     * for ad loading; methods cast it without checking.
     */
    public Object target;
    /**
     * The second slot, also typed by kind, for example the JSON scope stack, the nq core or a lock
     * object used in synchronized blocks.
     */
    public Object delegate;

    public TypedDispatcher(int kind) {
        this.kind = kind;
    }

    public TypedDispatcher(int kind, Object target, Object delegate) {
        this.kind = kind;
        this.target = target;
        this.delegate = delegate;
    }

    /**
     * Takes delegate before target, the reverse of the three-argument constructor, so callers must
     * pass them in this order; the boolean is not read.
     */
    public TypedDispatcher(Object delegate, Object target, int kind, boolean unused) {
        this.kind = kind;
        this.delegate = delegate;
        this.target = target;
    }

    /**
     * Kind 5: the x is stored as target, which a_9, b and a() cast to p_2 as the service to defer
     * to, and the new h_2 in delegate decides when to defer.
     */
    public TypedDispatcher(x source) {
        this.kind = 5;
        this.delegate = new h_2(3);
        this.target = source;
    }

    /**
     * Kind 23 for lookupListeners: the map has initial capacity 16, load factor 0.75 and
     * concurrency level 10, and the queue collects references whose map entries get purged.
     */
    public TypedDispatcher() {
        this.kind = 23;
        this.target = new ConcurrentHashMap<>(16, 0.75f, 10);
        this.delegate = new ReferenceQueue<>();
    }

    /**
     * Kind 24 for a(long): cumulative must be sorted ascending for the binary search, and
     * rangeEnds must have an entry at each index of cumulative.
     */
    public TypedDispatcher(int[] indices, long[] rangeEnds, long[] cumulative) {
        this.kind = 24;
        this.target = rangeEnds;
        this.delegate = cumulative;
    }

    /**
     * Kind 9 keeps the application context in delegate and a j4_2 in target; any other kind
     * rejects a null context and keeps the context in target and an nq core in delegate, which
     * buildAdLoader and the setters need.
     */
    public TypedDispatcher(Context context, String adUnitId, int kind) {
        this.kind = kind;
        switch (kind) {
            case 9:
            {
                this.delegate = context.getApplicationContext();
                // Calling getClass on the adapter throws NullPointerException here if eq.i.b is
                // null, before any ad object is built.
                Tp adapter = eq.i.b;
                o2_2 options = new o2_2();
                adapter.getClass();
                this.target = (j4_2) new cq(context, adUnitId, options).b(context, false);
                return;
            }

            default:
            {
                Preconditions.checkNotNull(context, "context cannot be null");
                Tp adapter = eq.i.b;
                o2_2 options = new o2_2();
                adapter.getClass();
                nq core = (nq) new Yp(adapter, context, adUnitId, options).b(context, false);
                this.target = context;
                this.delegate = core;
                return;
            }
        }
    }

    /**
     * Kind 25 for D(); handler.getClass() makes a null handler fail at construction instead of
     * later.
     */
    public TypedDispatcher(Handler handler, d7 session) {
        this.kind = 25;
        handler.getClass();
        this.target = handler;
        this.delegate = session;
    }

    /**
     * Kind 2, the JSON writer: the scope stack starts empty, so writeSeparator writes nothing
     * before the top-level value.
     */
    public TypedDispatcher(BufferedWriter writer) {
        this.kind = 2;
        this.delegate = new ArrayList<>();
        this.target = writer;
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists; the second check
     * inside the lock stops two threads from both creating it.
     */
    public static TypedDispatcher getInstance() {
        if (instance == null) {
            synchronized (TypedDispatcher.class) {
                if (instance == null) {
                    instance = new TypedDispatcher(0);
                }
            }
        }
        return instance;
    }

    /**
     * Requires delegate to be a Co itself, whose D() result is passed into the new a7 along with
     * the session and a b9 built from it.
     */
    @Override
    public Bo D() {
        d7 session = (d7) this.target;
        Co coRequester = (Co) this.delegate;
        return new a7(session.a, coRequester.D(), session, new b9(session, 6));
    }

    /**
     * Defers to the p_2 in target only when one is set and the h_2's b() returns false; otherwise
     * it binds to the OpenID IdentifyService through an explicit component and action and wraps
     * the returned string in a new o_2.
     */
    @Override
    public o_2 a_9(Context context) {
        o_2 info = null;
        p_2 delegateService = (p_2) this.target;
        h_2 sw = (h_2) this.delegate;
        if (delegateService != null && !((Boolean) sw.b()).booleanValue()) {
            info = delegateService.a_9(context);
            return info;
        }
        Intent intent = new Intent();
        ComponentName component = new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService");
        intent.setComponent(component);
        intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
        // The s_2 callback keeps this and the context; bindAndFetch's result is cast to String, so
        // it must return a String or null.
        RuntimeContext rc = new RuntimeContext(context, intent, new s_2(this, context));
        String oaidString = (String) rc.bindAndFetch();
        o_2 outInfo = new o_2();
        outInfo.a = oaidString;
        return outInfo;
    }

    /**
     * The h_2 check runs first even when a p_2 is set; a true result or a missing p_2 returns that
     * result, and only a false result asks the p_2.
     */
    @Override
    public boolean b(Context context) {
        h_2 sw = (h_2) this.delegate;
        Boolean supported = (Boolean) sw.b(context);
        p_2 delegateService = (p_2) this.target;
        if (delegateService == null || supported.booleanValue()) {
            return supported.booleanValue();
        }
        return delegateService.b(context);
    }

    /**
     * Shows an interstitial through the dd's X2_2; a false A1 result logs and stops, and the
     * listener's h0 runs only when a listener exists and the Lf config's O equals 2.
     */
    @Override
    public void c(Context context, boolean flag) {
        dd handler = (dd) this.target;
        InterstitialState state = (InterstitialState) this.delegate;
        try {
            if (false) throw new RemoteException();
            X2_2 iface = (X2_2) handler.b;
            ContextRef wrapper = new ContextRef(context);
            if (!iface.A1(wrapper)) {
                i8.h0("Cannot show interstitial.");
                return;
            }
            ha listener = (ha) state.listener;
            if (listener == null || ((Lf) state.config).O != 2) {
                return;
            }
            listener.h0();
        } catch (RemoteException e) {
            i8.Z("Cannot show interstitial.", e);
        }
    }

    /**
     * Stores nothing until recordSample has set a positive timestamp and interval and a non-null
     * key. Entries are keyed by key, so a repeated key replaces the earlier one; putRecord(3, "k",
     * "m", "e") stores {"m", "e", "3"} under "k".
     */
    public void putRecord(int level, String key, String msg, String extra) {
        StatisticsRecord rec = (StatisticsRecord) this.target;
        if (rec.timestamp <= 0L || rec.interval <= 0L || rec.key == null) {
            return;
        }
        if (rec.entries == null) {
            rec.entries = new HashMap<>();
        }
        String levelStr = String.valueOf(level);
        String[] entry = {msg, extra, levelStr};
        rec.entries.put(key, entry);
    }

    /**
     * Arrays and objects handle their own separator in writeArray and writeObject, while scalars
     * call writeSeparator here first. Both Java null and JSONObject.NULL print null; any other
     * non-number, non-boolean value is quoted from its toString, so a Character 'x' becomes "x".
     */
    public void writeValue(Object value) throws IOException, JSONException {
        BufferedWriter out = (BufferedWriter) this.target;
        if (value instanceof JSONArray) {
            writeArray((JSONArray) value);
        } else if (value instanceof JSONObject) {
            writeObject((JSONObject) value);
        } else {
            writeSeparator();
            if (value == null || value == JSONObject.NULL) {
                out.write("null");
            } else if (value instanceof Boolean) {
                out.write(String.valueOf(value));
            } else if (value instanceof Number) {
                String str = JSONObject.numberToString((Number) value);
                out.write(str);
            } else {
                String str = value.toString();
                writeString(str);
            }
        }
    }

    /**
     * Fails the n6 in target with a RuntimeException whose message is built from the cause code.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        n6 fut = (n6) this.target;
        String msg = StringUtil.appendInt(34, cause, "onConnectionSuspended: ");
        RuntimeException ex = new RuntimeException(msg);
        fut.c(ex);
    }

    /**
     * Pushes EMPTY_ARRAY so that the first element's writeSeparator switches it to NONEMPTY_ARRAY
     * without a comma and later elements get one; [1,2] is written as "[", "1", ",", "2", "]".
     */
    public void writeArray(JSONArray array) throws IOException, JSONException {
        writeSeparator();
        ArrayList stack = (ArrayList) this.delegate;
        stack.add(JsonScope.EMPTY_ARRAY);
        BufferedWriter out = (BufferedWriter) this.target;
        int i;
        out.write("[");
        for (i = 0; i < array.length(); i++) {
            Object elem = array.get(i);
            writeValue(elem);
        }
        popContainerState();
        // Popping this array's scope makes the enclosing scope the top again before the closing
        // bracket is written.
        stack.remove(stack.size() - 1);
        out.write("]");
    }

    /**
     * Sends a message map of type htmlLoaded through parent.b.b, copying id from the map in
     * delegate; a missing id is sent as null.
     */
    @Override
    public void h(boolean loaded) {
        xb parent = (xb) this.target;
        Map info = (Map) this.delegate;
        HashMap trans = androidx.media3.common.a_2.p("messageType", "htmlLoaded");
        trans.put("id", (String) info.get("id"));
        parent.b.b(trans);
    }

    /**
     * Each key checks the top scope: NONEMPTY_OBJECT writes a comma (44), EMPTY_OBJECT writes
     * nothing, and anything else throws. Setting DANGLING_KEY after the key makes the value's
     * writeSeparator write ':' and mark the object non-empty, so {"a":1,"b":2} comes out in the
     * order keys() yields.
     */
    public void writeObject(JSONObject obj) throws IOException, JSONException {
        writeSeparator();
        ArrayList stack = (ArrayList) this.delegate;
        JsonScope empty = JsonScope.EMPTY_OBJECT;
        stack.add(empty);
        BufferedWriter out = (BufferedWriter) this.target;
        JsonScope top;
        String k;
        Object val;
        out.write("{");
        for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
            k = keys.next();
            val = obj.get(k);
            top = popContainerState();
            if (top == JsonScope.NONEMPTY_OBJECT) {
                out.write(44);
            } else if (top != empty) {
                throw new JSONException("Nesting problem");
            }
            stack.set(stack.size() - 1, JsonScope.DANGLING_KEY);
            writeString(k);
            writeValue(val);
        }
        popContainerState();
        stack.remove(stack.size() - 1);
        out.write("}");
    }

    /**
     * Saves the sample only when key equals the string in delegate, and returns true either way; a
     * null key throws NullPointerException at equals.
     */
    public boolean recordSample(long time, long interval, String key) {
        String target = (String) this.delegate;
        if (!key.equals(target)) {
            return true;
        }
        StatisticsRecord rec = (StatisticsRecord) this.target;
        rec.timestamp = time;
        rec.key = key;
        rec.interval = interval;
        return true;
    }

    public void writeString(String str) throws IOException {
        String replacement;
        BufferedWriter out = (BufferedWriter) this.target;
        out.write("\"");
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char cur = str.charAt(i);
            switch (cur) {
                case '\b':
                    replacement = "\\b";
                    out.write(replacement);
                    break;
                default:
                    if (cur <= 31) {
                        Object[] args = new Object[]{Integer.valueOf(cur)};
                        replacement = String.format("\\u%04x", args);
                        out.write(replacement);
                        break;
                    } else {
                        if (cur == 34 || cur == 47 || cur == 92) {
                            out.write(92);
                            out.write(cur);
                            break;
                        } else {
                            out.write(cur);
                            break;
                        }
                    }
                case '\t':
                    replacement = "\\t";
                    out.write(replacement);
                    break;
                case '\n':
                    replacement = "\\n";
                    out.write(replacement);
                    break;
                case '\f':
                    replacement = "\\f";
                    out.write(replacement);
                    break;
                case '\r':
                    replacement = "\\r";
                    out.write(replacement);
                    break;
            }
        }
        out.write("\"");
    }

    /**
     * Needs the nq core in delegate and a Context in target, as the default branch of the Context
     * constructor sets them; it returns null when a RemoteException is caught.
     */
    public AdLoader buildAdLoader() {
        try {
            if (false) throw new RemoteException();
            nq core = (nq) this.delegate;
            AdLoader adLoader = new AdLoader((Context) this.target, core.X0());
            return adLoader;
        } catch (RemoteException e) {
            i8.V("Failed to build AdLoader.", e);
            return null;
        }
    }

    /**
     * Kind 16 sends a renderVideo command, kind 8 sends an activeView update, and any other kind
     * gets a Qc from the RuntimeContext's provider and returns its j3 result for the E3_2 in
     * delegate.
     */
    @Override
    public f6 m(Object req) throws JSONException {
        switch (kind) {
            case 16:
            {
                Lb holder = (Lb) this.target;
                JSONObject args = (JSONObject) this.delegate;
                F7 ad = (F7) req;
                holder.getClass();
                m6 future = new m6(ad);
                a8 info;
                // The a8 passed to ad.o has first value 5 when holder.a.c is set and 4 otherwise.
                if (holder.a.c != null) {
                    info = new a8(5, 0, 0, 0);
                } else {
                    info = new a8(4, 0, 0, 0);
                }
                ad.o(info);
                ad.a0().c(new v(7, holder, ad, future));
                String script = "google.afma.nativeAds.renderVideo";
                ad.k0(script, args);
                return future;
            }

            case 8:
            {
                Y9 helper = (Y9) this.target;
                Object args = this.delegate;
                O1_2 ad = (W1_2) req;
                n6 future = new n6();
                h5 idGen = AdsModule.instance.sessionIds;
                String id = h5.C();
                // The fresh id is the key under which the k2_2 for this future is registered, and
                // the same id goes into the message sent below.
                e1_2.j.b(id, new k2_2(helper, future));
                JSONObject obj = new JSONObject();
                obj.put("id", id);
                Z1_2 transformer = (Z1_2) helper.c;
                obj.put("args", transformer.d(args));
                String messageType = "google.afma.activeView.handleUpdate";
                ad.k0(messageType, obj);
                return future;
            }

            default:
            {
                RuntimeContext rc = (RuntimeContext) this.target;
                E3_2 slotData = (E3_2) this.delegate;
                Oc item = (Oc) req;
                Qc manager = (Qc) ((Nk) rc.provider).get();
                return manager.j3(slotData);
            }
        }
    }

    /**
     * Returns w_2.d(1, stack) cast to JsonScope; writeSeparator and writeObject treat this result
     * as the innermost open scope.
     */
    public JsonScope popContainerState() {
        ArrayList stack = (ArrayList) this.delegate;
        JsonScope top = (JsonScope) w_2.d(1, stack);
        return top;
    }

    /**
     * Completes the n6 in target with the d() result of the client's n1_2; a DeadObjectException
     * fails the same future instead.
     */
    @Override
    public void onConnected() {
        try {
            n6 fut = (n6) this.target;
            ClientHolder holder = (ClientHolder) this.delegate;
            n1_2 stub = (n1_2) holder.client;
            fut.b((r1_2) stub.d());
        } catch (DeadObjectException de) {
            n6 err = (n6) this.target;
            err.c(de);
        }
    }

    /**
     * Kind 2, the JSON writer, prints as an empty string; other kinds use Object's default form.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 2:
                return "";
            default:
                return super.toString();
        }
    }

    /**
     * Passes the options to the core wrapped in e0_2; a RemoteException is logged and not
     * rethrown.
     */
    public void setAdOptions(AdOptions options) {
        try {
            nq core = (nq) this.delegate;
            e0_2 optionsReq = new e0_2(options);
            if (false) throw new RemoteException();
            core.g3(optionsReq);
        } catch (RemoteException e) {
            i8.Z("Failed to specify native ad options", e);
        }
    }

    /**
     * Every reference polled from the queue is removed as a map key before the lookup, so the map
     * sheds entries as their references are enqueued. With create false this returns null when
     * absent; with create true it inserts a two-slot Vector, and if another thread inserted first,
     * putIfAbsent hands back that thread's list.
     */
    public List lookupListeners(Throwable key, boolean create) {
        ConcurrentHashMap map = (ConcurrentHashMap) this.target;
        ReferenceQueue queue = (ReferenceQueue) this.delegate;
        Object ref = queue.poll();
        while (ref != null) {
            map.remove(ref);
            ref = queue.poll();
        }
        // Built without the queue, so this lookup key is never enqueued.
        Yi lookup = new Yi(key, (ReferenceQueue) null);
        List list = (List) map.get(lookup);
        if (!create) {
            return list;
        }
        if (list != null) {
            return list;
        }
        int cap = 2;
        Vector vec = new Vector(cap);
        Yi wrapped = new Yi(key, queue);
        List result = (List) map.putIfAbsent(wrapped, vec);
        if (result == null) {
            return vec;
        }
        return result;
    }

    /**
     * Kind 11 forwards the value to the p6 in target, kind 13 runs the P9's futures through the Q9
     * executor, kind 20 copies the result into the ee, and other kinds store a cc in the qe.
     */
    @Override
    public void v0(Object patchedObj) {
        switch (kind) {
            case 11:
            {
                p6 delegateResult = (p6) this.target;
                delegateResult.b(patchedObj);
                return;
            }

            case 13:
            {
                P9 fragment = (P9) patchedObj;
                Q9 processor = (Q9) this.delegate;
                List views = fragment.a;
                TypedDispatcher exceptionHandler = (TypedDispatcher) this.target;
                Executor exec = processor.a;
                // A null or empty list skips the chain and only runs an A_2 task built from the
                // handler on the executor.
                if (views == null || views.isEmpty()) {
                    A_2 task = new A_2(exceptionHandler, 20);
                    exec.execute(task);
                } else {
                    // The chain starts from an e6 built with null, and each pass wraps the current
                    // base in two more i8 calls, so the last base depends on every future in list
                    // order.
                    f6 base = new e6((Object) null);
                    Iterator it = views.iterator();
                    while (it.hasNext()) {
                        f6 future = (f6) it.next();
                        v9 task = new v9(exceptionHandler, 9);
                        base = i8.k(i8.m(base, Throwable.class, task, exec), new v(3, processor, exceptionHandler, future), exec);
                    }
                    i8.y(base, new cb(processor, exceptionHandler, 15, false), exec);
                }
                return;
            }

            case 20:
            {
                M9 result = (M9) patchedObj;
                // Holding the ee's lock makes the write of i and j, and the call to a(), one step
                // for other code that locks the same ee.
                synchronized ((ee) this.delegate) {
                    ee holder = (ee) this.delegate;
                    holder.i = result.e;
                    holder.j = result.b();
                    result.a();
                }
                return;
            }

            default:
            {
                qe source = (qe) this.delegate;
                cc adResult = (cc) patchedObj;
                // Under the qe's lock, c_3 is cleared and the result stored before a() runs, so
                // code that locks the same qe sees both fields updated together.
                synchronized ((qe) source) {
                    ((qe) source).c_3 = null;
                    ((qe) source).d = adResult;
                    adResult.a();
                }
                return;
            }
        }
    }

    /**
     * Wraps the given Ya with the shared i6.b executor; Collections.singleton returns an immutable
     * set of exactly that one element.
     */
    public Set createSingletonSet(Ya delegate) {
        k6 executor = i6.b;
        Ka wrapped = new Ka(delegate, executor);
        Set set = Collections.singleton(wrapped);
        return set;
    }

    /**
     * Starts one future per rf in the target set, in iteration order, and combines them with t1 so
     * tf runs act on the delegate executor. When flag T0 is on, each future also gets an sf
     * holding the start time from elapsedRealtime; an empty set gives t1 an empty list.
     */
    public n6 runAll(Object act) {
        Set listeners = (Set) this.target;
        int initCap = listeners.size();
        ArrayList futures = new ArrayList(initCap);
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            rf adapter = (rf) it.next();
            f6 future = adapter.a();
            K_2 key = O_2.T0;
            Boolean enabled = (Boolean) eq.i.f.a(key);
            if (enabled.booleanValue()) {
                AdsModule.instance.clock.getClass();
                long now = SystemClock.elapsedRealtime();
                sf wrapped = new sf(adapter, now);
                future.a(wrapped, i6.b);
            }
            futures.add(future);
        }
        t1 combiner = new t1(futures);
        tf callback = new tf(futures, act);
        Executor exec = (Executor) this.delegate;
        n6 result = combiner.a(callback, exec);
        return result;
    }

    /**
     * Hands the Type in delegate to the Gson InstanceCreator in target and returns whatever it
     * creates.
     */
    @Override
    public Object createInstance2() {
        InstanceCreator creator = (InstanceCreator) this.target;
        Type type = (Type) this.delegate;
        Object instance = creator.createInstance(type);
        return instance;
    }

    /**
     * An empty stack means a top-level value and writes nothing. A first array element flips
     * EMPTY_ARRAY to NONEMPTY_ARRAY, later elements get a comma, a value after a key gets ':' and
     * marks the object non-empty, and NULL passes; an object scope without a pending key throws,
     * since object values must follow a key.
     */
    public void writeSeparator() throws IOException, JSONException {
        BufferedWriter out = (BufferedWriter) this.target;
        ArrayList stack = (ArrayList) this.delegate;
        if (!stack.isEmpty()) {
            JsonScope top = popContainerState();
            JsonScope empty = JsonScope.EMPTY_ARRAY;
            JsonScope nonEmpty = JsonScope.NONEMPTY_ARRAY;
            if (top == empty) {
                stack.set(stack.size() - 1, nonEmpty);
            } else if (top == nonEmpty) {
                out.write(44);
            } else if (top == JsonScope.DANGLING_KEY) {
                out.write(":");
                stack.set(stack.size() - 1, JsonScope.NONEMPTY_OBJECT);
            } else if (top != JsonScope.NULL) {
                throw new JSONException("Nesting problem");
            }
        }
    }

    /**
     * Flag D2 replaces code with 3. The builder capacity is 8 for "adapter " plus 15 for " failed
     * to load", 23 in all, plus the suffix length; a null suffix is counted and printed as "null".
     * The Pc holds the message and the code.
     */
    public synchronized void reportLoadFailure(int code) {
        K_2 flagKey = O_2.D2;
        Boolean debugFlag = (Boolean) eq.i.f.a(flagKey);
        int adjusted = debugFlag.booleanValue() ? 3 : code;
        n6 future = (n6) this.target;
        String suffix = ((dd) this.delegate).a;
        String baseMsg = "adapter ";
        int total = String.valueOf(suffix).length();
        total += 23;
        StringBuilder sb = new StringBuilder(total);
        sb.append(baseMsg);
        sb.append(suffix);
        sb.append(" failed to load");
        String finalMsg = sb.toString();
        Pc exc = new Pc(finalMsg, adjusted);
        future.c(exc);
    }

    /**
     * Kind 11 runs the o6 in delegate, kind 13 forwards to the nested dispatcher and then clears
     * the Q9 flag, and kind 20 and all others report zc.a(th) to a da and log under a fixed tag.
     */
    @Override
    public void r0(Throwable th) {
        switch (kind) {
            case 11:
            {
                o6 handler = (o6) this.delegate;
                handler.run();
                return;
            }

            case 13:
            {
                // The nested dispatcher runs its own r0 before d is cleared, so the flag is still
                // set while it runs.
                TypedDispatcher target = (TypedDispatcher) this.target;
                target.r0(th);
                Q9 wrapper = (Q9) this.delegate;
                wrapper.d = false;
                return;
            }

            case 20:
            {
                w8 wrapper = (w8) this.target;
                da ds = (da) wrapper.i.get();
                ds.s(zc.a(th));
                c3_2.U("AdLoaderShim.onFailure", th);
                return;
            }

            default:
            {
                // c_3 is cleared under the qe's lock, matching the lock held by v0's default
                // branch.
                synchronized ((qe) this.delegate) {
                    ((qe) this.delegate).c_3 = null;
                    C8 c8 = (C8) this.target;
                    da ds = (da) c8.f.get();
                    ds.s(zc.a(th));
                    c3_2.U("NonagonRewardedAdImpl.onFailure", th);
                    return;
                }
            }
        }
    }

    /**
     * The state change, the log and locker.s() all happen while state.lock is held, so code that
     * locks it sees state 1 only with s() already called.
     */
    @Override
    public void run() {
        TransportState state = (TransportState) this.delegate;
        synchronized (state.lock) {
            state.state = 1;
            String msg = "Failed loading new engine. Marking new engine destroyable.";
            i8.b0(msg);
            V1_2 locker = (V1_2) this.target;
            locker.s();
        }
    }


    /**
     * Several parameters are stored in fields of other names: processName goes to threadName,
     * stackTrace to processName, threadName to stackDump, screenshot to processId, bundleSize to
     * deviceModel, actionName to osVersion and tags to buildId. Native register and library
     * records are read from files only when a native record directory is known.
     */
    public CrashReport buildCrashReport(
            String tag, String overrideMsg,
            long extraCode, String processName, String stackTrace,
            String threadName, String actionName, String bundleSize,
            String screenshot, String buildInfo, String filePath,
            String tags, byte[] extraData, HashMap extrasMap) {

        CrashContext ctx = CrashContext.getInstance();
        VideoPlayListener videoListener = (VideoPlayListener) ctx.appState;
        AtomicBoolean dumpFlag = (AtomicBoolean) videoListener.listener;
        // When this flag is set, a fixed note saying the trace came from an ANR is stored in
        // anrHint; otherwise anrHint is empty.
        boolean anrDump = dumpFlag.get();

        CrashReport report = new CrashReport();
        report.type = 1;
        CrashInfo parent = (CrashInfo) this.delegate;
        report.appId = parent.getAppId();
        report.sessionId = parent.sessionId;
        report.deviceId = parent.getDeviceId();

        // appId, sessionId and deviceId are read before refresh runs, so they come from the
        // CrashInfo state as it was before the call.
        parent.refresh();
        report.crashKind = "unknown";
        report.threadName = processName;
        String suffix = anrDump ? " This Crash Caused By ANR , PLS To Fix ANR , This Trace May Be Not Useful![Bugly]" : "";
        report.anrHint = suffix;
        report.processName = stackTrace;
        String stack = threadName == null ? "" : threadName;
        report.stackDump = stack;
        report.timestamp = extraCode;
        // The bytes come from the platform default charset, so non-ASCII stack text encodes by
        // that charset.
        byte[] stackBytes = stack.getBytes();
        report.encodedStack = FileUtils.encode(stackBytes);
        report.tag = tag;
        report.version = overrideMsg;
        report.extraData = parent.getExtraData();
        synchronized (parent) {}
        String extraStr = null;
        // abiInfo and fileInfo are both set to null here.
        report.abiInfo = extraStr;
        synchronized (parent) {}
        report.fileInfo = extraStr;
        report.processId = screenshot;

        String nativePath;
        // The native record directory is only read, under the class lock, when
        // NativeCrashHandler.d() is non-null; otherwise nativePath stays null and all three record
        // files are skipped.
        if (NativeCrashHandler.d() != null) {
            synchronized (NativeCrashHandler.class) {
                nativePath = NativeCrashHandler.k;
            }
        } else {
            nativePath = null;
        }

        ArrayList records = CrashLogs.records;
        String ldd = null;
        String regInfo = null;
        String mapInfo = null;

        // Both record files are read only when the directory and the screenshot id exist, and each
        // file counts only if its first line starts with that id.
        if (nativePath != null && screenshot != null) {
            StringBuilder sb = new StringBuilder();
            String regFile = "reg_record.txt";
            BufferedReader reader =
                    FileUtils.openRecordFile(nativePath, regFile);

            if (reader != null) {
                try {
                    StringBuilder tmp = new StringBuilder();
                    String hdr = reader.readLine();
                    if (hdr != null && hdr.startsWith(screenshot)) {
                        // pad width widens for good once a long register line shows up
                        int padLen = 18;
                        // Values go four to a row; each row opens with two spaces, and a later
                        // value is padded with padLen minus the previous value's length, so after
                        // an 11-character value with padLen 18 seven spaces are added.
                        int col = 0;
                        int prevLen = 0;
                        String pad = "                ";
                        while (true) {
                            String line = reader.readLine();
                            if (line == null) break;
                            if (col % 4 == 0) {
                                if (col > 0) {
                                    tmp.append("\n");
                                }
                                tmp.append("  ");
                            } else {
                                if (line.length() > 16) {
                                    padLen = 28;
                                }
                                int idx = padLen - prevLen;
                                String leftPad = pad.substring(0, idx);
                                tmp.append(leftPad);
                            }
                            prevLen = line.length();
                            tmp.append(line);
                            col++;
                        }
                        tmp.append("\n");
                        String full = tmp.toString();
                        regInfo = full;
                    }
                } catch (Throwable err) {
                    // ignore
                } finally {
                    // Closing in finally releases the reader whether parsing finished, found a
                    // foreign header, or threw.
                    try {
                        reader.close();
                    } catch (Exception ex) {
                    }
                }
            }

            // The header is added only when some register text was collected.
            if (regInfo != null && !regInfo.isEmpty()) {
                sb.append("Register infos:\n");
                sb.append(regInfo);
            }

            String mapFile = "map_record.txt";
            BufferedReader mapReader =
                    FileUtils.openRecordFile(nativePath, mapFile);

            if (mapReader != null) {
                try {
                    StringBuilder tmp = new StringBuilder();
                    String hdr = mapReader.readLine();
                    if (hdr != null && hdr.startsWith(screenshot)) {
                        while (true) {
                            String line = mapReader.readLine();
                            if (line == null) break;
                            tmp.append("  ");
                            tmp.append(line);
                            tmp.append("\n");
                        }
                        mapInfo = tmp.toString();
                    }
                } catch (Throwable err) {
                    // ignore
                } finally {
                    try {
                        mapReader.close();
                    } catch (Exception ex) {
                    }
                }
            }

            // A blank line separates the two sections only when the register section came first.
            if (mapInfo != null && !mapInfo.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append("System SO infos:\n");
                sb.append(mapInfo);
            }

            String aggregated = sb.toString();
            ldd = aggregated;
        }

        String ld = ldd;
        // registerInfo keeps its default unless the combined text is non-empty by
        // FileUtils.isEmpty.
        if (!FileUtils.isEmpty(ld)) {
            report.registerInfo = ld;
        }

        // Holds the absolute path only when backup_record.txt exists in the native record
        // directory; otherwise it is null.
        String backupPath = null;
        if (nativePath != null) {
            String name = "backup_record.txt";
            File bf = new File(nativePath, name);
            if (bf.exists()) {
                backupPath = bf.getAbsolutePath();
            }
        }
        report.backupPath = backupPath;

        // Both logs come from CrashLogs.formatLog, with the flag false for the summary and true
        // for the detail.
        report.log = CrashLogs.formatLog(buildInfo, false);
        report.logDetail = CrashLogs.formatLog(filePath, true);
        report.deviceModel = bundleSize;
        report.osVersion = actionName;
        report.buildId = tags;
        report.memoryA = parent.getMemoryA();
        report.memoryB = parent.getMemoryB();
        report.memoryC = parent.getMemoryC();

        Context ctxApp = (Context) this.target;
        report.deviceName = DeviceInfo.getDeviceName(ctxApp);
        report.deviceMore = DeviceInfo.getDeviceMore();

        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        // Heap in use by this runtime: a 64 MB total with 20 MB free gives 44 MB.
        report.usedMemory = total - free;

        long negOne = -1L;
        report.timeA = negOne;
        report.timeB = negOne;
        report.timeC = negOne;

        // The fixed text is used only when formatLog returned null for the summary log.
        if (report.log == null) {
            report.log = "This crash occurred at last process! Log is miss, when get an terrible ABRT Native Exception etc.";
        }

        report.timeD = negOne;
        report.codeA = -1;
        report.codeB = -1;

        report.extras = extrasMap;
        report.extraMore = parent.getExtraMore();

        String defTag = "unknown(record)";
        report.attachment = null;

        // report.tag was set from tag earlier, so this only replaces a null tag.
        if (tag == null) {
            report.tag = defTag;
        }
        // A null extraData leaves dumpBytes at its default.
        if (extraData != null) {
            report.dumpBytes = extraData;
        }

        return report;
    }

    /**
     * Passes the listener to the core wrapped in Op; a RemoteException is logged, not thrown.
     */
    public void setAdListener(AdListener listener) {
        try {
            nq core = (nq) this.delegate;
            Op opListener = new Op(listener);
            if (false) throw new RemoteException();
            core.o2(opListener);
        } catch (RemoteException e) {
            i8.Z("Failed to set AdListener.", e);
        }
    }

    /**
     * Registers the listener on the core wrapped in Z0_2; a RemoteException is logged, not thrown.
     */
    public void setNativeAdListener(NativeAdListener listener) {
        try {
            nq core = (nq) this.delegate;
            Z0_2 listenerWrapper = new Z0_2(listener);
            if (false) throw new RemoteException();
            core.X1(listenerWrapper);
        } catch (RemoteException e) {
            i8.Z("Failed to add google native ad listener", e);
        }
    }

    /**
     * Uses the same rule as a_9: the p_2 answers only when set and the h_2's b() is false,
     * otherwise a fixed label string is returned.
     */
    @Override
    public String a() {
        p_2 delegateSvc = (p_2) this.target;
        Object switchObj = this.delegate;
        if (delegateSvc != null && !((Boolean) ((h_2) switchObj).b()).booleanValue()) {
            return delegateSvc.a();
        }
        String defaultId = "OnePlus/Oppo";
        return defaultId;
    }

    /**
     * A null binder gives null, and a local object that is an OpenIdInterface is returned as is;
     * otherwise a DeleteCallback holding the binder is returned, which fetchOuid later casts to
     * reach remote.
     */
    @Override
    public Object asInterface(IBinder binder) {
        int version = OpenIdConstants.version;
        if (binder == null) {
            return null;
        }
        String iface = "com.heytap.openid.IOpenID";
        IInterface existing = binder.queryLocalInterface(iface);
        if (existing != null && existing instanceof OpenIdInterface) {
            return (OpenIdInterface) existing;
        }
        DeleteCallback callback = new DeleteCallback();
        callback.remote = binder;
        return callback;
    }

    /**
     * Returns null when iface is null, when no signature can be read, or when hashing fails;
     * otherwise it sends the package name, the signature hash and "OUID" to the remote service and
     * returns the string it answers.
     */
    @Override
    public Object fetchOuid(Object iface) throws RemoteException {
        Context ctx = (Context) this.target;
        OpenIdInterface oid = (OpenIdInterface) iface;
        String output = null;
        if (oid != null) {
            B_2 holder = (B_2) this.delegate;
            holder.getClass();
            Signature[] sigs = null;
            try {
                PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 64);
                if (pi != null) {
                    sigs = pi.signatures;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String sha1 = null;
            if (sigs != null && sigs.length > 0) {
                byte[] certBytes = sigs[0].toByteArray();
                try {
                    String algo = "SHA1";
                    MessageDigest digest = MessageDigest.getInstance(algo);
                    if (digest != null) {
                        byte[] hash = digest.digest(certBytes);
                        StringBuilder sb = new StringBuilder();
                        for (byte b : hash) {
                            // Masking gives 0 to 255, OR 0x100 forces three hex digits, and
                            // substring keeps the last two: 0x0A gives "10a", then "0a", and -1
                            // gives "1ff", then "ff"; a SHA-1 digest thus yields 40 lowercase hex
                            // characters.
                            int val = b & 0xFF;
                            int hex = 0x100 | val;
                            String str = Integer.toHexString(hex);
                            String trimmed = str.substring(1, 3);
                            sb.append(trimmed);
                        }
                        sha1 = sb.toString();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(sha1)) {
                String pkg = ctx.getPackageName();
                DeleteCallback dc = (DeleteCallback) oid;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    String iface2 = "com.heytap.openid.IOpenID";
                    data.writeInterfaceToken(iface2);
                    data.writeString(pkg);
                    data.writeString(sha1);
                    String key = "OUID";
                    data.writeString(key);
                    IBinder remote = dc.remote;
                    int code = 1;
                    // Transaction code 1 with flags 0 is a blocking call; readException rethrows
                    // any exception the service wrote into the reply before the string is read.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    output = reply.readString();
                } finally {
                    // Both parcels come from Parcel.obtain, so they are recycled in finally even
                    // when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
        return output;
    }

    @Override
    public long a(long mulRet) {
        long[] rangeEnds = (long[]) this.target;
        long[] cumulative = (long[]) this.delegate;
        int index = Hm.a;
        // With cumulative [0, 10, 25], key 10 is found at index 1, and key 12 returns -3, which
        // maps to -(-3)-2 = 1, the last entry not above the key.
        index = Arrays.binarySearch(cumulative, mulRet);
        if (index < 0) {
            index = -index - 2;
        }
        // A key below the first entry maps to -1, and Math.max clamps that to 0, so such keys also
        // get rangeEnds[0].
        return rangeEnds[Math.max(0, index)];
    }

    @Override
    public void flushRecords(boolean flushed, String isSecondGroup) {
        // Nothing happens when flushed is false; otherwise every entry gets the same timestamp and
        // is passed to the dj in delegate with true.
        if (flushed) {
            long now = System.currentTimeMillis();
            ArrayList list = (ArrayList) this.target;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Object obj = list.get(i);
                CacheEntry entry = (CacheEntry) obj;
                entry.timestamp = now;
                dj cache = (dj) this.delegate;
                cache.d(entry, true);
            }
        }
    }
}
