/*
 * Holds one type code and four untyped slots (holder, callbacks, helper, cache), whose meaning
 * depends on which constructor or static factory filled them. Methods cast the slots back to the
 * types that layout stored, and c, m and bindAndFetch also switch on type. The layouts cover
 * several jobs: a crash bus that caches one assembler per crash type, a directory of paired .ctx
 * and .allData snapshot files named by time range, a battery and device header filler, a service
 * bind that waits on a latch to read an identifier, an ad-request HTTP client that follows
 * redirects, and listener forwarding for ad-load events. A method called on an instance built with
 * a different layout fails with a ClassCastException.
 */
package app.runtime;

import transport.InstallSession;

import crash.BlockCrashAssembler;
import crash.CrashAssembler;
import crash.CrashEnvironment;
import crash.CrashSource;
import crash.CrashStats;
import crash.EnsureCrashAssembler;
import crash.TypedCrashAssembler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.JsonWriter;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;

import com.apm.insight.AttachUserData;
import com.apm.insight.CrashType;
import com.apm.insight.entity.Header;
import com.apm.insight.g_2;
import com.bytedance.bdinstall.oaid.w_2;
import com.bytedance.sdk.component.utils.tu;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.internal.ads.B8;
import com.google.android.gms.internal.ads.D8;
import com.google.android.gms.internal.ads.F2_2;
import com.google.android.gms.internal.ads.F3;
import com.google.android.gms.internal.ads.F7;
import com.google.android.gms.internal.ads.Hm;
import com.google.android.gms.internal.ads.Id;
import com.google.android.gms.internal.ads.Jd;
import com.google.android.gms.internal.ads.K7;
import com.google.android.gms.internal.ads.K_2;
import com.google.android.gms.internal.ads.L9;
import com.google.android.gms.internal.ads.Lf;
import com.google.android.gms.internal.ads.Mf;
import com.google.android.gms.internal.ads.O_2;
import com.google.android.gms.internal.ads.Oa;
import com.google.android.gms.internal.ads.Of;
import com.google.android.gms.internal.ads.Pc;
import com.google.android.gms.internal.ads.Qf;
import com.google.android.gms.internal.ads.S5;
import com.google.android.gms.internal.ads.T1_2;
import com.google.android.gms.internal.ads.U5;
import com.google.android.gms.internal.ads.Uc;
import com.google.android.gms.internal.ads.Va;
import com.google.android.gms.internal.ads.Vc;
import com.google.android.gms.internal.ads.Vd;
import com.google.android.gms.internal.ads.W1_2;
import com.google.android.gms.internal.ads.Wa;
import com.google.android.gms.internal.ads.X5;
import com.google.android.gms.internal.ads.Xf;
import com.google.android.gms.internal.ads.Y1_2;
import com.google.android.gms.internal.ads.Y5;
import com.google.android.gms.internal.ads.Z1_2;
import com.google.android.gms.internal.ads.b1_2;
import com.google.android.gms.internal.ads.bd;
import com.google.android.gms.internal.ads.c2_2;
import com.google.android.gms.internal.ads.cb;
import com.google.android.gms.internal.ads.d2_2;
import com.google.android.gms.internal.ads.e1_2;
import com.google.android.gms.internal.ads.e3_2;
import com.google.android.gms.internal.ads.eq;
import com.google.android.gms.internal.ads.f6;
import com.google.android.gms.internal.ads.fc;
import com.google.android.gms.internal.ads.gd;
import com.google.android.gms.internal.ads.h5;
import com.google.android.gms.internal.ads.hd;
import com.google.android.gms.internal.ads.i6;
import com.google.android.gms.internal.ads.i8;
import com.google.android.gms.internal.ads.n6;
import com.google.android.gms.internal.ads.oa;
import com.google.android.gms.internal.ads.p6;
import com.google.android.gms.internal.ads.pd;
import com.google.android.gms.internal.ads.u2_2;
import com.google.android.gms.internal.ads.v9;
import com.google.android.gms.internal.ads.wo;

import app.device.IdentityProvider;
import mediation.BindParentCallback;
import mediation.SignatureConstants;
import mediation.NativeAdMapper;

import ad.exoplayer.AdExoPlayerHelper;
import ad.exoplayer.CrashBody;
import adservices.AdServices;
import adservices.OverlaySettings;
import app.delegate.TypedDelegate;
import app.device.AdOverlayOpener;
import app.receiver.CrashCollector;
import app.receiver.DeviceInfoCollector;
import app.receiver.DispatchReceiver;
import app.util.ValueHelper;
import app.util2.ShareUtils;
import check.BrowseContext;
import config.AppConfig;
import config.CrashKind;
import config.ProcessInfo;
import dialog.LoadingDialog;
import executor.TaskPoster;
import filter.SuffixFilter;
import header.HeaderBuilder;
import identifier.OaidReader;
import power.BatteryState;
import snapshot.ContextFile;
import storage.FlowState;
import support.LocaleContextWrapper;
import ui.DialogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves only the interfaces and methods whose slot layout its constructor or
 * factory set up; the other methods cannot run on it.
 */
public class RuntimeContext
    implements Y5, p6, IdentityProvider, BindParentCallback, SignatureConstants, U5, Xf, Wa {

    public static RuntimeContext sInstance;
    /**
     * Written once by initBattery and read through the volatile field; its slots follow the
     * battery layout that fillHeader reads.
     */
    public static volatile RuntimeContext sBatteryInstance;
    /**
     * Created lazily by getRuntimeContext with the snapshot-directory layout used by
     * listContextFiles, saveRuntimeContext and recordRuntimeContext.
     */
    public static RuntimeContext sRuntimeContext;
    /**
     * Created lazily by getBus with the crash-bus layout used by getCrashHandler, decorateCrash,
     * buildCrashReport and addCallbackData.
     */
    public static volatile RuntimeContext sBus;

    /**
     * Set by every constructor; c, m and bindAndFetch choose their branch from it, and any value
     * without its own case falls to the default branch.
     */
    public int type;
    /**
     * The four slots below are untyped; each constructor or factory documents what it puts in
     * them, and readers cast them back, so swapping two assignments changes every method that
     * reads this layout.
     */
    public Object holder;
    public Object callbacks;
    public Object helper;
    public Object cache;

    /**
     * Sets only the type and leaves the slots null, so the static factories can fill them one by
     * one; the boolean only picks this overload.
     */
    public RuntimeContext(int kind, boolean marker) {
        type = kind;
    }

    /**
     * Type-9 layout: holder is the listener that notifyAdLoaded and the notifyAdFailed methods
     * call.
     */
    public RuntimeContext(u2_2 listener) {
        type = 9;
        this.holder = listener;
    }

    /**
     * Type-12 layout: callbacks is the view, cache the F7 web view, holder the L9 handler and
     * helper the Mf config.
     */
    public RuntimeContext(View view, F7 webView, L9 handler, Mf config) {
        type = 12;
        this.callbacks = view;
        cache = webView;
        this.holder = handler;
        this.helper = config;
    }

    /**
     * Type-11 layout; holder gets the application context when one exists, otherwise the context
     * passed in.
     */
    public RuntimeContext(Context context, K7 primary, K7 secondary) {
        type = 11;
        this.holder = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.helper = primary;
        this.callbacks = secondary;
        this.cache = null;
    }

    /**
     * Type-7 layout, which m sends to fetchOaid: helper is the install session, cache the function
     * name, callbacks the Z1_2 converter and holder the Y1_2 source; b later reads cache and
     * callbacks from this instance as its invoker.
     */
    public RuntimeContext(InstallSession session, String functionName, Z1_2 converter, Y1_2 source) {
        type = 7;
        this.helper = session;
        cache = functionName;
        this.callbacks = converter;
        this.holder = source;
    }

    /**
     * Type-5 layout for bindAndFetch, which hands this count-one latch to the service connection
     * and waits on it; once the count reaches zero, a later wait on the same instance returns at
     * once.
     */
    public RuntimeContext(Context context, Intent intent, w_2 provider) {
        type = 5;
        cache = context;
        callbacks = intent;
        helper = provider;
        holder = new CountDownLatch(1);
    }

    /**
     * Type 25 has no case of its own in bindAndFetch, so it takes the default branch that reads
     * through a LoadingDialog and skips the bind on the main thread.
     */
    public RuntimeContext(Context context, Intent intent, LoadingDialog reader) {
        type = 25;
        cache = context;
        callbacks = intent;
        helper = reader;
        holder = new CountDownLatch(1);
    }

    /**
     * Type-24 layout; bindAndFetch reads the result through the OaidReader in helper.
     */
    public RuntimeContext(Context context, Intent intent, OaidReader reader) {
        type = 24;
        cache = context;
        callbacks = intent;
        helper = reader;
        holder = new CountDownLatch(1);
    }

    /**
     * The slots set here depend on the kind; kinds other than 21 and 22 get two plain Objects.
     */
    public RuntimeContext(int kind) {
        type = kind;
        switch (kind) {
            case 21:
                // The CryptoInfo is created only when Hm.a is at least 16; otherwise cache stays
                // null.
                cache = Hm.a >= 16 ? new MediaCodec.CryptoInfo() : null;
                return;
            case 22:
                callbacks = new SparseArray();
                helper = new SparseBooleanArray();
                cache = new AtomicReference(new wo());
                return;
            default:
                // These two Objects serve as monitors: getAdRequestServiceCached locks on holder
                // and getAdRequestService locks on callbacks, so both methods need an instance
                // built by this branch.
                holder = new Object();
                callbacks = new Object();
                return;
        }
    }

    /**
     * Stores the arguments in the order cache, holder, callbacks, helper. fetchOaid builds (this,
     * oaid, o, future, 8), which gives cache the invoker, holder the request, callbacks the
     * arguments and helper the future, exactly the casts b performs.
     */
    public RuntimeContext(Object first, Object second, Object
            third, Object fourth, int kind) {
        type = kind;
        cache = first;
        holder = second;
        callbacks = third;
        helper = fourth;
    }

    /**
     * Stores the arguments in declaration order (holder, callbacks, helper, cache), unlike the
     * other five-argument constructor; the boolean only selects this overload.
     */
    public RuntimeContext(Object first, Object second, Object
            third, Object fourth, int kind, boolean marker) {
        type = kind;
        holder = first;
        callbacks = second;
        helper = third;
        cache = fourth;
    }

    /**
     * Type-0 layout. A LogFlushThread is started before the constructor returns and shares the
     * linked-list queue (cache) and the atomic flag (helper) with this instance; holder is a
     * concurrent map.
     */
    public RuntimeContext(Context paramContext) {
        type = 0;
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        this.helper = atomicBoolean;
        LinkedList linkedList = new LinkedList();
        this.cache = linkedList;
        Context context = paramContext.getApplicationContext();
        this.holder = new ConcurrentHashMap();
        LogFlushThread thread = new LogFlushThread(context, this, linkedList, atomicBoolean);
        this.callbacks = thread;
        thread.start();
    }

    /**
     * Looks only at the low two bits of flags. For example, 6 & 3 is 2, so the result is
     * allowPartial; 7 & 3 is 3, so it is true; 4 & 3 is 0, so it is false.
     */
    public static boolean matchesFlags(int flags, boolean allowPartial) {
        switch (flags & 0x3) {
            case 0:
            case 1:
            default:
                return false;
            case 2:
                return allowPartial;
            case 3:
                return true;
        }
    }

    /**
     * Builds the type-2 snapshot layout on the first call: holder is the apminsight/RuntimeContext
     * directory under the files directory, callbacks and helper are the did and device_uuid files
     * (only named here, not created), and cache, the newest ContextFile, starts null.
     */
    public static RuntimeContext getRuntimeContext() {
        if (sRuntimeContext == null) {
            Context applicationContext = g_2.a;
            RuntimeContext context = new RuntimeContext(2, false);
            context.cache = null;
            File file = new File(ShareUtils.getFilesDirPath(applicationContext), "apminsight/RuntimeContext");
            // recreate the directory when it is missing or a plain file was in its place
            if (!file.exists() || (!file.isDirectory() && file.delete())) {
                file.mkdirs();
                CrashEnvironment.runtimeDirCreated = true;
            }

            context.holder = file;
            context.callbacks = new File(file, "did");
            context.helper = new File(file, "device_uuid");
            sRuntimeContext = context;
        }

        return sRuntimeContext;
    }

    /**
     * Builds the type-3 crash-bus layout on the first call: callbacks maps crash types to
     * assemblers, holder is the context, helper the crash environment and cache the crash stats.
     */
    public static RuntimeContext getBus() {
        if (sBus == null) {
            Context context = g_2.a;
            if (context == null) {
                // Without an initialised context the bus cannot be built, so the call throws
                // instead of publishing a half-made bus.
                throw new IllegalArgumentException("NpthBus not init");
            }
            RuntimeContext bus = new RuntimeContext(3, false);
            bus.callbacks = new HashMap();
            bus.holder = context;
            try {
                // If create or the stats setup throws, the error is reported and the bus is still
                // published, with helper and possibly cache left null for the assemblers that read
                // them.
                bus.helper = CrashEnvironment.create();
                CrashStats stats = new CrashStats();
                stats.lastTime = -1L;
                bus.cache = stats;
            } catch (Throwable err) {
                LocaleContextWrapper.reportError("NPTH_CATCH", err);
            }
            sBus = bus;
        }
        return sBus;
    }

    /**
     * Builds the type-1 battery layout that fillHeader reads: callbacks maps CrashKind to
     * CrashCollector, holder is the context, helper the device info collector and cache the
     * battery state.
     */
    public static void initBattery(Context context) {
        if (sBatteryInstance == null) {
            RuntimeContext bus = new RuntimeContext(1, false);

            bus.callbacks = new HashMap();
            bus.holder = context;
            bus.helper = new DeviceInfoCollector(context);
            BatteryState receiver = new BatteryState(2);

            try {
                // BATTERY_CHANGED is a sticky broadcast, so the platform delivers the current
                // battery intent as soon as the receiver is registered; if registration throws,
                // the error is ignored and the BatteryState is stored anyway.
                context.registerReceiver(new DispatchReceiver(receiver, 0),
                        new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            } catch (Throwable ignored) {
            }

            bus.cache = receiver;
            sBatteryInstance = bus;
        }

    }

    /**
     * Type-9 layout. Records the mapper in callbacks and clears helper before forwarding
     * onAdLoaded to the listener in holder; the F2_2 task is posted only when the adapter is not
     * of the checked adapter class.
     */
    public void notifyAdLoaded(MediationNativeAdapter adapter, NativeAdMapper mapper)
    {
        BrowseContext.checkMainThread("#008 Must be called on the main UI thread.");
        i8.a0("Adapter called onAdLoaded.");
        callbacks = mapper;
        helper = null;
        if (!(adapter instanceof AdMobAdapter))
            (new TaskPoster()).post(new F2_2());
        try
        {
            // keeps the RemoteException handler valid for the stripped listener signature
            if (false) {
                throw (RemoteException) null;
            }
            ((u2_2)holder).onAdLoaded();
            return;
        }
        catch (RemoteException e)
        {
            // A RemoteException from the listener is logged and not rethrown, so the caller sees a
            // normal return.
            i8.e0("#007 Could not call remote method.", e);
        }
    }

    /**
     * Lazily builds the c2_2 stored in cache while holding the lock on callbacks, so concurrent
     * callers share one instance. It prefers the application context and reads the O_2.a flag only
     * when creating.
     */
    public c2_2 getAdRequestService(Context context, X5 x5) {
        synchronized (callbacks) {
            if ((c2_2) cache== null) {
                Context applicationContext = context.getApplicationContext();
                if (applicationContext != null) {
                    context = applicationContext;
                }
                K_2 flag = O_2.a;
                String flagValue = (String) eq.i.f.a(flag);
                (cache) = new c2_2(context, x5, flagValue);
            }
            return (c2_2) cache;
        }


    }

    public oa wrapSet(Set set) {
        return new oa(set);
    }

    /**
     * Same lazy pattern as getAdRequestService but with its own lock (holder), slot (helper) and
     * flag (O_2.b), so one instance can hold two independent c2_2 services.
     */
    public c2_2 getAdRequestServiceCached(Context context, X5 x5) {
        synchronized (holder) {
            if ((c2_2) helper == null) {
                Context applicationContext = context.getApplicationContext();
                if (applicationContext != null) {
                    context = applicationContext;
                }
                K_2 flag = O_2.b;
                String flagValue = (String) eq.i.f.a(flag);
                (helper) = new c2_2(context, x5, flagValue);
            }
            return (c2_2) helper;
        }
    }

    /**
     * Returns the n6 future at once; the request built by the session is given a type-8
     * RuntimeContext (the invoker, request, argument and future, handled by b) and a cb handler
     * that also holds the future and the request.
     */
    public n6 fetchOaid(Object o) {
        n6 future = new n6();
        com.bytedance.bdinstall.oaid.d oaid = ((InstallSession) helper).newOaidRequest();
        oaid.p(new RuntimeContext(this, oaid, o, future, 8), new cb(9, future, oaid));
        return future;
    }

    /**
     * Lets the assembler for the crash type add to an existing body; a null type, or a type that
     * getCrashHandler cannot build, returns the body unchanged.
     */
    public CrashBody decorateCrash(CrashType crashType, CrashBody body) {
        if (crashType == null) {
            return body;
        } else {
            CrashAssembler handler = getCrashHandler(crashType);
            return handler != null ? handler.assemble(body, null, false) : body;
        }
    }

    /**
     * Reads the cookie from cache, the version string from callbacks and the context from holder.
     * It sends the Uc request, follows 3xx redirects and returns a Vc with the status code, body
     * text, headers from every hop and the elapsed time.
     */
    @Override
    public Object apply(Object o) {
        try {
            Uc adRequest = (Uc) o;
            F3 request = adRequest.b;
            String requestUrl = request.d;
            JSONObject signals = adRequest.a;
            String cookie = (String) cache;
            String sdkVersion = (String) callbacks;
            try {
                Vc response = new Vc();
                i8.g0("SDK version: " + sdkVersion);
                i8.a0("AdRequestServiceImpl: Sending request: " + requestUrl);
                URL url = new URL(requestUrl);
                HashMap headers = new HashMap();
                // The timer starts before the first hop, so response.d covers every redirect as
                // well as the final read.
                long startTime = SystemClock.elapsedRealtime();
                // The count is raised before it is compared with the O_2.v2 limit; with a limit of
                // 2, the third redirect throws "Too many redirects".
                int redirects = 0;
                while (true) {
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try {
                        AdServices.instance.utils.f((Context) holder, sdkVersion, connection);
                        if (!TextUtils.isEmpty(cookie)) {
                            connection.addRequestProperty("Cookie", cookie);
                        }
                        // The pii headers are sent only when request.c is set; if the signals lack
                        // a pii object, the request still goes out and the gap is just logged.
                        if (request.c) {
                            JSONObject pii = signals.optJSONObject("pii");
                            if (pii != null) {
                                if (!TextUtils.isEmpty(pii.optString("doritos", ""))) {
                                    connection.addRequestProperty("x-afma-drt-cookie", pii.optString("doritos", ""));
                                }
                                if (!TextUtils.isEmpty(pii.optString("doritos_v2", ""))) {
                                    connection.addRequestProperty("x-afma-drt-v2-cookie", pii.optString("doritos_v2", ""));
                                }
                            } else {
                                i8.b0("DSID signal does not exist.");
                            }
                        }
                        String body = request.b;
                        byte[] bytes;
                        // A null or empty body sends no output and leaves bytes null for the
                        // logger. Otherwise the fixed-length mode sets the Content-Length from the
                        // encoded size; getBytes uses the default charset, which is UTF-8 on
                        // Android.
                        if (!TextUtils.isEmpty(body)) {
                            connection.setDoOutput(true);
                            bytes = body.getBytes();
                            connection.setFixedLengthStreamingMode(bytes.length);
                            BufferedOutputStream stream = null;
                            try {
                                stream = new BufferedOutputStream(connection.getOutputStream());
                                stream.write(bytes);
                            } finally {
                                LocaleContextWrapper.closeQuietly(stream);
                            }
                        } else {
                            bytes = null;
                        }
                        S5 networkLogger = new S5(0);
                        networkLogger.e(connection, bytes);
                        int responseCode = connection.getResponseCode();
                        // Headers from every hop are merged by name. If the first hop sends
                        // Set-Cookie a and the second sends Set-Cookie b, the list ends as [a, b];
                        // the status line arrives under a null key, which HashMap accepts.
                        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                            String key = entry.getKey();
                            List value = entry.getValue();
                            if (headers.containsKey(key)) {
                                ((List) headers.get(key)).addAll(value);
                            } else {
                                headers.put(key, new ArrayList(value));
                            }
                        }
                        networkLogger.d(connection, responseCode);
                        // Only a 2xx status reads a body and returns; 3xx continues to the
                        // redirect code, and anything else throws.
                        if (responseCode >= 200 && responseCode < 300) {
                            InputStreamReader reader = null;
                            String content;
                            try {
                                reader = new InputStreamReader(connection.getInputStream());
                                // Reads the whole body as text in 2048-char chunks using the
                                // reader's default charset.
                                StringBuilder builder = new StringBuilder(8192);
                                char[] buffer = new char[2048];
                                int read;
                                while ((read = reader.read(buffer)) != -1) {
                                    builder.append(buffer, 0, read);
                                }
                                content = builder.toString();
                            } finally {
                                LocaleContextWrapper.closeQuietly(reader);
                            }
                            if (S5.a() && content != null) {
                                networkLogger.c("onNetworkResponseBody", new v9(content.getBytes(), 6));
                            }
                            response.a = responseCode;
                            response.c = content;
                            response.b = headers;
                            // An empty body counts as "No Fill" (Pc code 3) unless the O_2.E2 flag
                            // allows empty responses, in which case the empty content is returned.
                            if (TextUtils.isEmpty(content)) {
                                K_2 allowEmpty = O_2.E2;
                                if (!(Boolean) eq.i.f.a(allowEmpty)) {
                                    throw new Pc("No Fill", 3);
                                }
                            }
                            response.d = SystemClock.elapsedRealtime() - startTime;
                            return response;
                        }
                        // For example, 404 or 500 reaches this throw with Pc code 0, while 301 or
                        // 302 goes on to the Location header.
                        if (responseCode < 300 || responseCode >= 400) {
                            i8.h0(new StringBuilder(46).append("Received error HTTP response code: ")
                                    .append(responseCode).toString());
                            throw new Pc(new StringBuilder(46).append("Received error HTTP response code: ")
                                    .append(responseCode).toString(), 0);
                        }
                        String location = connection.getHeaderField("Location");
                        if (TextUtils.isEmpty(location)) {
                            i8.h0("No location header to follow redirect.");
                            throw new Pc("No location header to follow redirect", 0);
                        }
                        // The Location value is parsed as an absolute URL; a relative value makes
                        // the URL constructor throw MalformedURLException, which the IOException
                        // handler reports as Pc code 2.
                        url = new URL(location);
                        redirects++;
                        K_2 maxRedirects = O_2.v2;
                        if (redirects > ((Integer) eq.i.f.a(maxRedirects)).intValue()) {
                            i8.h0("Too many redirects.");
                            throw new Pc("Too many redirects", 0);
                        }
                    } finally {
                        // Runs on every hop, including the one that returns the response, so no
                        // connection stays open after the loop moves on.
                        connection.disconnect();
                    }
                }
            } catch (IOException e) {
                String message = String.valueOf(e.getMessage());
                i8.h0("Error while connecting to ad server: " + message);
                throw new Pc("Error connecting to ad server:" + message, 2);
            }
        } catch (Throwable t) {
            // Every throwable, including Pc, leaves unchanged and unwrapped through sneakyThrow.
            throw sneakyThrow(t);
        }
    }

    /**
     * Type-8 layout from fetchOaid. It registers a d2_2 entry (invoker, session, future) under a
     * new callback id, then sends {"id": callbackId, "args": converted args} to the target under
     * the invoker's function name, converting the args with the invoker's Z1_2.
     */
    @Override
    public void b(Object o) {
        W1_2 target = (W1_2) o;
        RuntimeContext invoker = (RuntimeContext) cache;
        T1_2 session = (T1_2) holder;
        Object args = callbacks;
        n6 future = (n6) helper;
        try {
            String callbackId = h5.C();
            // The d2_2 entry is stored under the id before the message is sent.
            e1_2.j.b(callbackId, new d2_2(invoker, session, future));
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("id", callbackId);
            jSONObject.put("args", ((Z1_2) invoker.callbacks).d(args));
            target.k0((String) invoker.cache, jSONObject);
        } catch (Exception e) {
            // On failure the future fails with the exception, and session.q() runs in the finally
            // block even if failing the future or logging throws.
            try {
                future.c(e);
                i8.V("Unable to invokeJavascript", e);
            } finally {
                session.q();
            }
        }

    }

    /**
     * Both branches read the gd source from holder, the web view from callbacks, the Lf config
     * from helper and an n6 future from cache, and they block on future.get(). If anything throws,
     * the exception is swallowed and no overlay opens.
     */
    @Override
    public void c(Context context, boolean flag) {
        switch (type) {
            // Type 17 takes the Va from the B8 result's z and always passes false as the last
            // OverlaySettings argument.
            case 17:
                gd source = (gd) holder;
                F7 webView = (F7) callbacks;
                Lf adConfig = (Lf) helper;
                n6 adapterFuture = (n6) cache;
                try {
                    webView.B0(true);
                    boolean contextCheck = h5.n(source.b);
                    boolean configFlag = adConfig.F;
                    AdOverlayOpener.openAdOverlay(context,
                            new AdOverlayInfoParcel(((Va) ((B8) adapterFuture.get()).z.get()), webView, adConfig.H, (X5) source.g, adConfig.y, new OverlaySettings(contextCheck, flag, configFlag, false)), true);
                } catch (Exception ignored) {
                }
                break;
            // Other types take the result as D8, use its y for the overlay and pass adConfig2.G as
            // the last OverlaySettings argument.
            default:
                source = (gd) holder;
                F7 webView2 = (F7) callbacks;
                Lf adConfig2 = (Lf) helper;
                n6 adapterFuture2 = (n6) cache;
                try {
                    D8 d8 = (D8) adapterFuture2.get();
                    // A replacement web view is built only when webView2.C() returns true and the
                    // O_2.z0 flag is on; it gets a /reward handler, is bound through d8.A and
                    // sized from adConfig2.p before being shown in place of the original.
                    if (webView2.C()) {
                        K_2 z0 = O_2.z0;
                        if (((Boolean) eq.i.f.a(z0)).booleanValue()) {
                            webView2 = source.c.a(source.d.e);
                            webView2.h("/reward", new b1_2(((Oa) d8.z.get()), 3));
                            e3_2 hbVar = new e3_2(20);
                            webView2.getView();
                            ((fc) d8.A.get()).b(webView2, true);
                            webView2.a0().c(new Vd(hbVar, webView2));
                            webView2.a0().a(new hd(webView2));
                            Of p = adConfig2.p;
                            webView2.V(p.b, p.a);
                        }
                    }
                    // B0(true) is applied to whichever web view, original or replacement, goes
                    // into the overlay.
                    webView2.B0(true);
                    boolean contextCheck2 = h5.n(source.b);
                    boolean configFlag2 = adConfig2.F;
                    AdOverlayOpener.openAdOverlay(context,
                            new AdOverlayInfoParcel(((Va) ((D8) adapterFuture2.get()).y.get()), webView2, adConfig2.H, (X5) source.g, adConfig2.y, new OverlaySettings(contextCheck2, flag, configFlag2, adConfig2.G)), true);
                } catch (Exception ignored) {
                }
        }
    }

    /**
     * Unlike decorateCrash, this starts from the source with no existing body; it returns null
     * when the type is null or no assembler exists for it.
     */
    public CrashBody buildCrashReport(CrashType crashType, CrashSource source) {
        if (crashType != null) {
            CrashAssembler handler = this.getCrashHandler(crashType);
            if (handler != null) {
                return handler.assemble(null, source, true);
            }
        }

        return null;
    }

    /**
     * Returns null for an empty list. Otherwise "data" holds each body's json in list order,
     * "all_data" holds the given array, and a header with the runtime fields is attached.
     */
    public CrashBody buildDataReport(LinkedList list, JSONArray jSONArray) {
        if (list.isEmpty()) {
            return null;
        } else {
            CrashBody report = new CrashBody();
            JSONArray data = new JSONArray();
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                data.put(((CrashBody) iterator.next()).json);
            }

            report.put("data", data);
            report.put("all_data", jSONArray);
            Header header = Header.a();
            Header.addRuntimeHeader(header.a);
            header.h();
            header.j();
            header.k();
            Header.f(header);
            report.setHeader(header);
            return report;
        }
    }

    /**
     * Crash-bus layout. Assemblers are created on first use and cached in the callbacks map, so a
     * second JAVA request returns the same TypedCrashAssembler built with 5; types with no case,
     * such as ALL, return null and are not stored.
     */
    public CrashAssembler getCrashHandler(CrashType crashType) {
        CrashStats stats = (CrashStats) cache;
        CrashEnvironment environment = (CrashEnvironment) helper;
        Context context = (Context) holder;
        HashMap map = (HashMap) callbacks;
        CrashAssembler e = (CrashAssembler) map.get(crashType);
        if (e != null) {
            return e;
        } else {
            switch (crashType) {
                case JAVA:
                    e = new TypedCrashAssembler(CrashType.JAVA, context, environment, stats, 5);
                    break;
                case NATIVE:
                    e = new TypedCrashAssembler(CrashType.NATIVE, context, environment, stats, 7);
                    break;
                case CUSTOM_JAVA:
                    e = new TypedCrashAssembler(CrashType.CUSTOM_JAVA, context, environment, stats, 2);
                    break;
                case BLOCK:
                    e = new BlockCrashAssembler(CrashType.BLOCK, context, environment, stats);
                    break;
                case DART:
                    e = new TypedCrashAssembler(CrashType.DART, context, environment, stats, 3);
                    break;
                case ANR:
                    e = new TypedCrashAssembler(CrashType.ANR, context, environment, stats, 0);
                    break;
                case LAUNCH:
                    e = new TypedCrashAssembler(CrashType.LAUNCH, context, environment, stats, 6);
                    break;
                case ENSURE:
                    e = new EnsureCrashAssembler(CrashType.ENSURE, context, environment, stats);
                    break;
                case EXIT:
                    e = new TypedCrashAssembler(CrashType.EXIT, context, environment, stats, 4);
                    break;
                case PORTRAIT:
                    e = new TypedCrashAssembler(CrashType.PORTRAIT, context, environment, stats, 1);
                    break;
                default:
                    break;
            }

            if (e != null) {
                map.put(crashType, e);
            }

            return e;
        }
    }

    /**
     * Binds to the service in callbacks, waits for the connection to count down the latch, reads
     * the result from the connection's c field and then unbinds. Any bind failure, interrupted
     * wait or read error yields null.
     */
    public Object bindAndFetch() {
        switch (type) {
            // Type 5 reads the result through the w_2 provider.
            case 5: {
                Context context = (Context) cache;
                w_2 provider = (w_2) helper;
                CountDownLatch latch = (CountDownLatch) holder;
                Object result = null;
                com.bytedance.bdinstall.oaid.v serviceConnection;
                try {
                    serviceConnection = new com.bytedance.bdinstall.oaid.v(latch, provider, 0);
                    // Flag 1 is Context.BIND_AUTO_CREATE. A false return means no connection was
                    // made, so there is nothing to wait for or unbind.
                    if (!context.bindService((Intent) callbacks, serviceConnection, 1)) {
                        return result;
                    }
                    // await has no timeout, so this thread blocks until the connection counts the
                    // latch down.
                    latch.await();
                } catch (Throwable th) {
                    // the connection is not unbound when binding or waiting failed
                    th.printStackTrace();
                    return result;
                }
                try {
                    // The read failing does not skip the unbind, which runs in the finally block.
                    result = provider.a(serviceConnection.c);
                } catch (Throwable th) {
                    th.printStackTrace();
                } finally {
                    try {
                        context.unbindService(serviceConnection);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                return result;
            }
            // Same sequence as type 5, but it reads through the OaidReader and discards the error
            // messages instead of printing them.
            case 24: {
                Context context = (Context) cache;
                OaidReader reader = (OaidReader) helper;
                CountDownLatch latch = (CountDownLatch) holder;
                Object result = null;
                com.bytedance.bdinstall.oaid.v serviceConnection;
                try {
                    serviceConnection = new com.bytedance.bdinstall.oaid.v(latch, reader, 1);
                    if (!context.bindService((Intent) callbacks, serviceConnection, 1)) {
                        return result;
                    }
                    latch.await();
                } catch (Throwable th) {
                    // the connection is not unbound when binding or waiting failed
                    th.getMessage();
                    return result;
                }
                try {
                    result = reader.read(serviceConnection.c);
                } catch (Throwable th) {
                    th.getMessage();
                } finally {
                    try {
                        context.unbindService(serviceConnection);
                    } catch (Throwable th) {
                        th.getMessage();
                    }
                }
                return result;
            }
            // Types other than 5 and 24, including 25, read through a LoadingDialog and return
            // null at once when called on the main thread.
            default: {
                Context context = (Context) cache;
                LoadingDialog reader = (LoadingDialog) helper;
                CountDownLatch latch = (CountDownLatch) holder;
                Looper mainLooper = Looper.getMainLooper();
                Looper myLooper = Looper.myLooper();
                Object result = null;
                // waiting on the latch would block the main thread
                if (mainLooper != myLooper) {
                    com.bytedance.bdinstall.oaid.v serviceConnection;
                    try {
                        serviceConnection = new com.bytedance.bdinstall.oaid.v(latch, reader, 2);
                        if (!context.bindService((Intent) callbacks, serviceConnection, 1)) {
                            return result;
                        }
                        latch.await();
                    } catch (Throwable th) {
                        th.printStackTrace();
                        return result;
                    }
                    try {
                        result = reader.read(serviceConnection.c);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    } finally {
                        try {
                            context.unbindService(serviceConnection);
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                }
                return result;
            }
        }
    }

    /**
     * Picks the first .ctx file whose inclusive [startTime, endTime] contains time. Failing that,
     * it picks the file whose endTime is nearest and marks the result with unauthentic_version =
     * 1. It returns null when no file exists or the file cannot be parsed.
     */
    public JSONObject readNearestContext(long time) {
        ArrayList files = this.listContextFiles(".ctx");
        boolean approximate = false;
        JSONObject object = null;
        File file = null;

        for (int index = 0; index < files.size(); index++) {
            ContextFile entry = (ContextFile) files.get(index);
            // File.listFiles gives no ordering guarantee, so when ranges overlap, whichever
            // matching file is listed first wins.
            if (time >= entry.startTime && time <= entry.endTime) {
                file = entry.file;
                break;
            }
        }

        // no file covers the time: fall back to the one whose end is closest
        if (file == null) {
            ArrayList candidates = this.listContextFiles(".ctx");
            ContextFile nearest = null;
            for (int index = 0; index < candidates.size(); index++) {
                ContextFile entry = (ContextFile) candidates.get(index);
                // Example: ranges 100–200 and 300–400 with time 250 give distances 50 and 150, so
                // the first file is chosen; because the comparison is strict, a tie keeps the
                // earlier-listed file.
                if (nearest == null || Math.abs(nearest.endTime - time) > Math.abs(entry.endTime - time)) {
                    nearest = entry;
                }
            }
            file = nearest == null ? null : nearest.file;
            approximate = true;
        }

        if (file != null) {
            String content = null;
            try {
                content = FlowState.readText(file.getAbsolutePath());
                object = new JSONObject(content);
            } catch (Throwable th) {
                // The failure report includes the text that was read (null if the read itself
                // failed), and the method goes on to return null.
                LocaleContextWrapper.reportError("NPTH_CATCH",
                        new IOException(androidx.camera.camera2.internal.w_2.o("content :", content), th));
            }
        }

        // The marker is added only when a fallback file was actually parsed; an exact match is
        // returned as read.
        if (object != null && approximate) {
            try {
                object.put("unauthentic_version", 1);
            } catch (JSONException e) {
                LocaleContextWrapper.reportError("NPTH_CATCH", e);
            }
        }

        return object;
    }

    /**
     * Both files live in the snapshot directory and get the same time-based name with different
     * suffixes, so the readers can match a .ctx to its .allData through the startTime and endTime
     * that ContextFile exposes.
     */
    public void saveRuntimeContext(long startTime, long endTime, JSONObject header, JSONArray allData) {
        File directory = (File) this.holder;
        File contextFile = new File(directory, ValueHelper.join(endTime, ".ctx", androidx.camera.camera2.internal.w_2.v(startTime, "", "-")));
        File dataFile = new File(directory, ValueHelper.join(endTime, ".allData", androidx.camera.camera2.internal.w_2.v(startTime, "", "-")));

        try {
            FlowState.writeJson(contextFile, header);
            FlowState.writeJsonArray(dataFile, allData);
            // cache moves to the new file only after both writes succeed; if either write throws,
            // the error is reported and cache keeps its previous entry.
            this.cache = new ContextFile(contextFile);
        } catch (Exception e) {
            LocaleContextWrapper.reportError("NPTH_CATCH", e);
        }

    }

    /**
     * CrashType.ALL expands to six types (LAUNCH, JAVA, CUSTOM_JAVA, NATIVE, ANR, DART); EXIT,
     * BLOCK, ENSURE and PORTRAIT are not included.
     */
    public void attachUserData(AttachUserData data, CrashType crashType) {
        if (crashType == CrashType.ALL) {
            this.addUserData(data, CrashType.LAUNCH);
            this.addUserData(data, CrashType.JAVA);
            this.addUserData(data, CrashType.CUSTOM_JAVA);
            this.addUserData(data, CrashType.NATIVE);
            this.addUserData(data, CrashType.ANR);
            this.addUserData(data, CrashType.DART);
        } else {
            this.addUserData(data, crashType);
        }

    }

    /**
     * Records a header snapshot only when Header.i rejects the new header. It either extends the
     * newest .ctx file over to now or starts a new file at now, and then prunes old files.
     */
    public void recordRuntimeContext(Map params, JSONArray allData) {
        JSONObject header = Header.a().c(params);
        if (!Header.i(header)) {
            long now = System.currentTimeMillis();
            // listContextFiles(".ctx") fills cache with the newest file as a side effect, so a
            // fresh instance still continues the latest snapshot on disk.
            if ((ContextFile) this.cache == null) {
                this.listContextFiles(".ctx");
            }

            ContextFile current = (ContextFile) this.cache;
            // With no snapshot on disk, the first file covers the single instant now..now.
            if (current == null) {
                this.saveRuntimeContext(now, now, header, allData);
                return;
            }

            File currentFile = current.file;
            // The previous content is read once and kept on the ContextFile; an unreadable file
            // counts as an empty object, which cannot hold a valid aid and so leads to extending.
            if (current.content == null) {
                try {
                    current.content = new JSONObject(FlowState.readText(currentFile.getAbsolutePath()));
                } catch (Throwable ignored) {
                }

                if (current.content == null) {
                    current.content = new JSONObject();
                }
            }

            JSONObject previous = current.content;
            boolean save = true;
            boolean extendCurrent = false;
            if (!Header.i(previous)) {
                if (Header.i(header)) {
                    save = false;
                } else if (String.valueOf(header.opt("update_version_code"))
                        .equals(String.valueOf(previous.opt("update_version_code")))) {
                    boolean validAid = false;
                    if (previous.length() != 0) {
                        String aid = previous.optString("aid");
                        if (!TextUtils.isEmpty(aid)) {
                            try {
                                // The aid counts as valid only when it parses to a positive int;
                                // "0", "-1", "abc" or an empty value all lead to extending. For
                                // example, previous {"update_version_code":"7","aid":"0"} with a
                                // new version 7 gets extended, while aid "1234" starts a new file
                                // at now.
                                validAid = Integer.parseInt(aid) > 0;
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                    // same version without a usable aid: merge into the current file
                    extendCurrent = !validAid;
                }
            }

            if (save) {
                if (extendCurrent) {
                    // The replacement keeps the old startTime, so the merged file covers old
                    // start..now, and the old .ctx file is removed after it.
                    this.saveRuntimeContext(current.startTime, now, header, allData);
                    FlowState.delete(currentFile);
                } else {
                    this.saveRuntimeContext(now, now, header, allData);
                }
            }

            try {
                // Pruning runs only when the empty-suffix listing has more than six entries. An
                // entry is deleted when it starts more than seven days after now, ended more than
                // seven days before now, or was last modified more than seven days ago; for
                // example, an entry that ended eight days ago is deleted.
                ArrayList entries = this.listContextFiles("");
                if (entries.size() > 6) {
                    Iterator iterator = entries.iterator();

                    while (iterator.hasNext()) {
                        ContextFile entry = (ContextFile) iterator.next();
                        File entryFile = entry.file;
                        // keep entries within seven days of now
                        if ((entry.startTime <= now) || (entry.startTime - now <= 604800000L)) {
                            if (((entry.endTime >= now) || (now - entry.endTime <= 604800000L))
                                    && ((entryFile.lastModified() >= now) || (now - entryFile.lastModified() <= 604800000L))) {
                                continue;
                            }
                        }

                        entry.file.delete();
                    }
                }
            } catch (Throwable th) {
                LocaleContextWrapper.reportError("NPTH_CATCH", th);
            }
        }

    }

    /**
     * Type 7 fetches through fetchOaid and type 16 forwards the holder, callbacks, helper and
     * cache slots to pd.c. Other types use the player-helper layout, where the loader future is
     * passed to i8.j with adConfig.I milliseconds and the helper's scheduler.
     */
    @Override
    public f6 m(Object o) {
        f6 result;
        switch(type) {
            case 7:
                result = this.fetchOaid(o);
                break;
            case 16:
                result = ((pd)this.holder).c((Uri)this.callbacks, (Qf)this.helper, (Lf)this.cache);
                break;
            default:
                AdExoPlayerHelper player = (AdExoPlayerHelper)this.holder;
                Lf adConfig = (Lf)this.callbacks;
                bd loader = (bd)this.helper;
                Qf renderer = (Qf)this.cache;
                Id tracker = (Id)player.hwIdVersionCode;
                n6 future = i8.j(loader.a(renderer, adConfig), adConfig.I, TimeUnit.MILLISECONDS, (ScheduledExecutorService)player.scheduler);
                // The start time is taken after the future is created; when adConfig.t is null, no
                // Jd listener is attached and the future is returned as is.
                long startTime = SystemClock.elapsedRealtime();
                String label = adConfig.t;
                result = future;
                if (label != null) {
                    Jd jd = new Jd();
                    jd.c = tracker;
                    jd.b = label;
                    jd.a = startTime;
                    i8.y(future, jd, i6.b);
                }
        }

        return result;
    }

    /**
     * Same selection as readNearestContext but over .allData files: an exact inclusive range match
     * first, then the nearest endTime. A fallback result carries no marker, and a parse failure is
     * reported and returns null.
     */
    public JSONArray readNearestAllData(long time) {
        ArrayList files = this.listContextFiles(".allData");
        File file = null;

        for (int index = 0; index < files.size(); index++) {
            ContextFile entry = (ContextFile) files.get(index);
            if (time >= entry.startTime && time <= entry.endTime) {
                file = entry.file;
                break;
            }
        }

        // no file covers the time: fall back to the one whose end is closest
        if (file == null) {
            ArrayList candidates = this.listContextFiles(".allData");
            ContextFile nearest = null;
            for (int index = 0; index < candidates.size(); index++) {
                ContextFile entry = (ContextFile) candidates.get(index);
                if (nearest == null || Math.abs(nearest.endTime - time) > Math.abs(entry.endTime - time)) {
                    nearest = entry;
                }
            }
            file = nearest == null ? null : nearest.file;
        }

        if (file != null) {
            String content = null;
            try {
                content = FlowState.readText(file.getAbsolutePath());
                return new JSONArray(content);
            } catch (Throwable th) {
                LocaleContextWrapper.reportError("NPTH_CATCH",
                        new IOException(androidx.camera.camera2.internal.w_2.o("content :", content), th));
                return null;
            }
        }
        return null;
    }

    /**
     * holder must be a HashMap keyed by crash type. A list is created on first use, and duplicates
     * are allowed, so adding the same data twice stores it twice.
     */
    public void addUserData(AttachUserData attachUserData, CrashType crashType) {
        HashMap hashMap = (HashMap) holder;
        List list;
        if (hashMap.get(crashType) == null) {
            list = new ArrayList();
            hashMap.put(crashType, list);
        } else {
            list = (List) hashMap.get(crashType);
        }
        list.add(attachUserData);
    }

    /**
     * Wraps each file matching the suffix in a ContextFile, in listing order, and returns an empty
     * list when the directory cannot be listed.
     */
    public ArrayList listContextFiles(String suffix) {
        File[] runtimeContextFiles = ((File) holder).listFiles(new SuffixFilter(suffix));
        ArrayList arrayList = new ArrayList();
        if (runtimeContextFiles != null) {
            DialogUtil.log("foundRuntimeContextFiles " + runtimeContextFiles.length);
            ContextFile newest = null;

            for (int i = 0; i < runtimeContextFiles.length; i++) {
                try {
                    ContextFile entry = new ContextFile(runtimeContextFiles[i]);
                    arrayList.add(entry);
                    // remember the latest .ctx file when none is cached yet
                    if ((ContextFile) cache == null && ".ctx".equals(suffix) && (newest == null || entry.endTime >= newest.endTime)) {
                        newest = entry;
                    }
                } catch (Throwable th) {
                    LocaleContextWrapper.reportError("NPTH_CATCH", th);
                    try {
                        // A file that ContextFile cannot accept is reported and deleted, so it
                        // does not appear in later listings.
                        runtimeContextFiles[i].delete();
                    } catch (Throwable th2) {
                    }
                }
            }
            if ((ContextFile) cache == null && newest != null) {
                cache = newest;
            }
        }
        return arrayList;
    }

    /**
     * Writes "params" as {"firstline": {"uri", "verb"}, headers written by S5.b, optional "body"};
     * the writer must already be inside an open object. The body is omitted when null, and flag 0
     * is Base64.DEFAULT, which inserts line breaks into long output.
     */
    @Override
    public void r(JsonWriter jsonWriter) throws IOException {
        String uri = (String) holder;
        String verb = (String) callbacks;
        Map headers = (Map) helper;
        byte[] body = (byte[]) cache;
        jsonWriter.name("params").beginObject();
        jsonWriter.name("firstline").beginObject();
        jsonWriter.name("uri").value(uri);
        jsonWriter.name("verb").value(verb);
        jsonWriter.endObject();
        S5.b(jsonWriter, headers);
        if (body != null) {
            jsonWriter.name("body").value(Base64.encodeToString(body, 0));
        }
        jsonWriter.endObject();
    }

    /**
     * Same as addUserData but uses the map in callbacks, which is where getBus and initBattery put
     * their maps.
     */
    public void addCallbackData(AttachUserData attachUserData, CrashType crashType) {
        HashMap hashMap = (HashMap) callbacks;
        List list;
        if (hashMap.get(crashType) == null) {
            list = new ArrayList();
            hashMap.put(crashType, list);
        } else {
            list = (List) hashMap.get(crashType);
        }
        list.add(attachUserData);
    }

    /**
     * Battery layout. CrashCollectors are created lazily and cached for ANR, JAVA and CUSTOM_JAVA
     * only; any other kind returns the delegate untouched.
     */
    public TypedDelegate fillHeader(CrashKind kind, TypedDelegate delegate) {
        BatteryState batteryState = (BatteryState) cache;
        DeviceInfoCollector collector = (DeviceInfoCollector) helper;
        Context context = (Context) holder;
        HashMap hashMap = (HashMap) callbacks;
        CrashCollector crashCollector = (CrashCollector) hashMap.get(kind);
        if (crashCollector == null) {
            switch (kind) {
                case ANR:
                    crashCollector = new CrashCollector(CrashKind.ANR, context, collector, batteryState, 0);
                    break;
                case JAVA:
                    crashCollector = new CrashCollector(CrashKind.JAVA, context, collector, batteryState, 1);
                    break;
                case CUSTOM_JAVA:
                    crashCollector = new CrashCollector(CrashKind.CUSTOM_JAVA, context, collector, batteryState, 2);
                    break;
                default:
                    break;
            }
            if (crashCollector != null) {
                hashMap.put(kind, crashCollector);
            }
        }
        if (crashCollector != null) {
            switch (crashCollector.mode) {
                // Mode 0 adds the common fields, a header with the config params, device_id and
                // device info, the process name, and the extras from ShareUtils.
                case 0: {
                    crashCollector.fillCommon(delegate);
                    HeaderBuilder builder = HeaderBuilder.create(crashCollector.context);
                    builder.putAll(AppConfig.source.getParams());
                    String deviceId = AppConfig.getInstance().getDeviceId();
                    JSONObject header = builder.json;
                    try {
                        header.put("device_id", deviceId);
                    } catch (JSONException e) {
                        tu.e(e);
                    }
                    builder.append(crashCollector.deviceInfo.collect());
                    delegate.put("header", header);
                    delegate.put("process_name", ProcessInfo.getProcessName());
                    ShareUtils.attachExtras(delegate, builder, crashCollector.crashKind);
                    break;
                }
                // Mode 1 renames config params: app_version becomes crash_version and version_name
                // becomes app_version. Version codes are stored as ints when they parse, so "12"
                // becomes 12 while "1.2" fails to parse and is stored as given.
                case 1: {
                    crashCollector.fillCommon(delegate);
                    delegate.put("app_count", 1);
                    delegate.put("magic_tag", "ss_app_log");
                    Map params = AppConfig.source.getParams();
                    if (params.containsKey("app_version")) {
                        delegate.put("crash_version", params.get("app_version"));
                    }
                    if (params.containsKey("version_name")) {
                        delegate.put("app_version", params.get("version_name"));
                    }
                    if (params.containsKey("version_code")) {
                        try {
                            delegate.put("crash_version_code", Integer.parseInt(params.get("version_code").toString()));
                        } catch (Exception e) {
                            delegate.put("crash_version_code", params.get("version_code"));
                        }
                    }
                    if (params.containsKey("update_version_code")) {
                        try {
                            delegate.put("crash_update_version_code",
                                    Integer.parseInt(params.get("update_version_code").toString()));
                        } catch (Exception e) {
                            delegate.put("crash_update_version_code", params.get("update_version_code"));
                        }
                    }
                    HeaderBuilder builder = HeaderBuilder.create(crashCollector.context);
                    JSONObject header = builder.json;
                    builder.putAll(AppConfig.source.getParams());
                    String deviceId = AppConfig.getInstance().getDeviceId();
                    try {
                        header.put("device_id", deviceId);
                    } catch (JSONException e) {
                        tu.e(e);
                    }
                    builder.append(crashCollector.deviceInfo.collect());
                    delegate.put("header", header);
                    ShareUtils.attachExtras(delegate, builder, crashCollector.crashKind);
                    break;
                }
                // The remaining mode writes the common fields and header but no process name or
                // extras.
                default: {
                    crashCollector.fillCommon(delegate);
                    HeaderBuilder builder = HeaderBuilder.create(crashCollector.context);
                    builder.putAll(AppConfig.source.getParams());
                    String deviceId = AppConfig.getInstance().getDeviceId();
                    JSONObject header = builder.json;
                    try {
                        header.put("device_id", deviceId);
                    } catch (JSONException e) {
                        tu.e(e);
                    }
                    builder.append(crashCollector.deviceInfo.collect());
                    delegate.put("header", header);
                    break;
                }
            }
        }
        return delegate;
    }

 /**
  * Does nothing when the type has no list; List.remove removes only the first equal entry, so one
  * copy of a twice-added item stays.
  */
 public void removeUserData(AttachUserData data, CrashType crashType) {
    List list = (List)((HashMap)this.holder).get(crashType);
    if (list != null) {
    list.remove(data);
    }

 }

 /**
  * Same as removeUserData, but for the map in callbacks.
  */
 public void removeCallbackData(AttachUserData data, CrashType crashType) {
    List list = (List)((HashMap)this.callbacks).get(crashType);
    if (list != null) {
    list.remove(data);
    }

 }

    /**
     * Type-9 layout. Forwards the error code to the listener's s method; it differs from the two
     * methods below only in its log text.
     */
    public void notifyAdFailedToLoad(int errorCode)
    {
        BrowseContext.checkMainThread("#008 Must be called on the main UI thread.");
        i8.a0(new StringBuilder(55).append("Adapter called onAdFailedToLoad with error. ").append(errorCode).toString());
        try
        {
            if (false) {
                throw (RemoteException) null;
            }
            ((u2_2)holder).s(errorCode);
            return;
        }
        catch (RemoteException e)
        {
            i8.e0("#007 Could not call remote method.", e);
        }
    }

    /**
     * Log text puts the period after the code rather than before it; the forwarding is the same.
     */
    public void notifyAdFailedWithCode(int errorCode)
    {
        BrowseContext.checkMainThread("#008 Must be called on the main UI thread.");
        i8.a0(new StringBuilder(55).append("Adapter called onAdFailedToLoad with error ").append(errorCode).append(".").toString());
        try
        {
            if (false) {
                throw (RemoteException) null;
            }
            ((u2_2)holder).s(errorCode);
            return;
        }
        catch (RemoteException e)
        {
            i8.e0("#007 Could not call remote method.", e);
        }
    }

    /**
     * Same log text and forwarding as notifyAdFailedWithCode.
     */
    public void notifyAdFailedWithErrorCode(int errorCode)
    {
        BrowseContext.checkMainThread("#008 Must be called on the main UI thread.");
        i8.a0(new StringBuilder(55).append("Adapter called onAdFailedToLoad with error ").append(errorCode).append(".").toString());
        try
        {
            if (false) {
                throw (RemoteException) null;
            }
            ((u2_2)holder).s(errorCode);
            return;
        }
        catch (RemoteException e)
        {
            i8.e0("#007 Could not call remote method.", e);
        }
    }

    // rethrows checked exceptions from apply, whose signature declares none
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is; the
        // declared RuntimeException return never happens, which lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }

}
