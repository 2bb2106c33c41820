/*
 * Runs one of several unrelated jobs chosen by the integer kind, with target and payload cast to
 * whatever types that job needs. Callers build an instance, as NetworkChangeReceiver.register does
 * with kind 0, and hand it to an executor or thread, which calls run(). The jobs include
 * registering a broadcast receiver, posting a JSON body over HTTPS, loading HTML into a view,
 * reporting a future's outcome, initializing mediation adapters, placing a native ad view, copying
 * a stream into a file descriptor and flushing queued monitor events. The three fields are final
 * and are set once by a constructor, so nothing is shared between runs except the objects they
 * point to.
 */
package app.net.task;

import app.telsanor.KsRewardHolder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.framwork.core.apm.SDKMonitor;
import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.internal.ads.Ab;
import com.google.android.gms.internal.ads.Dl;
import com.google.android.gms.internal.ads.F1_2;
import com.google.android.gms.internal.ads.H8;
import com.google.android.gms.internal.ads.K_2;
import com.google.android.gms.internal.ads.L1_2;
import com.google.android.gms.internal.ads.O_2;
import com.google.android.gms.internal.ads.P5;
import com.google.android.gms.internal.ads.S_2;
import com.google.android.gms.internal.ads.Yl;
import com.google.android.gms.internal.ads.a0;
import com.google.android.gms.internal.ads.a6;
import com.google.android.gms.internal.ads.ao;
import com.google.android.gms.internal.ads.b0;
import com.google.android.gms.internal.ads.c0_2;
import com.google.android.gms.internal.ads.d7;
import com.google.android.gms.internal.ads.dd;
import com.google.android.gms.internal.ads.e7;
import com.google.android.gms.internal.ads.eq;
import com.google.android.gms.internal.ads.f6;
import com.google.android.gms.internal.ads.i8;
import com.google.android.gms.internal.ads.k0_2;
import com.google.android.gms.internal.ads.m2_2;
import com.google.android.gms.internal.ads.m5;
import com.google.android.gms.internal.ads.n2_2;
import com.google.android.gms.internal.ads.ob;
import com.google.android.gms.internal.ads.pb;
import com.google.android.gms.internal.ads.r2_2;
import com.google.android.gms.internal.ads.sl;
import com.google.android.gms.internal.ads.ub;
import com.google.android.gms.internal.ads.ud;
import com.google.android.gms.internal.ads.zzapm;

import E.DeviceIdHelper;
import ads.task.SpeedUpdateTask;
import ads.task.TaskRunnable;
import app.device.IdentityProvider;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(): values 0 through 13 each have their own case, and any other
     * value falls to the default, which treats target as a SpeedUpdateTask and payload as an
     * Activity.
     */
    public final int kind;
    /**
     * Neither object has a fixed type; each case casts them, so a mismatch between kind and the
     * objects passed shows up as a ClassCastException only when run() executes, not when the
     * instance is built.
     */
    public final Object target;
    public final Object payload;

    /**
     * This constructor takes target before payload, while the four-argument one takes payload
     * first; swapping them for a given kind makes the casts in run() fail.
     */
    public DispatchRunnable(int kind, Object t, Object p) {
        this.kind = kind;
        this.target = t;
        this.payload = p;
    }

    /**
     * Used by case 13: moves the events held in the target's three queues a, b and c into the
     * SDKMonitor held as payload, one queue after another.
     */
    private final void flushMonitorEvents() {
        // Any Throwable ends the flush silently; a queue already cleared then loses those snapshot
        // events that were not yet forwarded.
        try {
            List<d1.MonitorServiceEvent> serviceCopy;
            List<d1.MonitorCommonLogEvent> commonLogCopy;
            List<d1.MonitorSlaEvent> slaCopy;
            // Each queue is copied and cleared while holding its own lock, so producers wait only
            // for the copy and never during monitor calls; events added after the copy are left
            // for the next flush.
            synchronized (((d1.MonitorEventQueues) this.target).a) {
                serviceCopy = new LinkedList<>(((d1.MonitorEventQueues) this.target).a);
                ((d1.MonitorEventQueues) this.target).a.clear();
            }
            Iterator<d1.MonitorServiceEvent> serviceIterator = serviceCopy.iterator();
            while (serviceIterator.hasNext()) {
                d1.MonitorServiceEvent event = serviceIterator.next();
                // Service events that are null or have an empty or null name in field a are
                // dropped rather than forwarded.
                if (event != null && !TextUtils.isEmpty(event.a)) {
                    ((SDKMonitor) this.payload).monitorService(event.a, event.b, event.c,
                            event.d, event.e, event.f, event.g);
                }
            }

            // Common-log events follow the same snapshot-and-clear pattern, and only null entries
            // are skipped.
            synchronized (((d1.MonitorEventQueues) this.target).b) {
                commonLogCopy = new LinkedList<>(((d1.MonitorEventQueues) this.target).b);
                ((d1.MonitorEventQueues) this.target).b.clear();
            }
            Iterator<d1.MonitorCommonLogEvent> commonIterator = commonLogCopy.iterator();
            while (commonIterator.hasNext()) {
                d1.MonitorCommonLogEvent event = commonIterator.next();
                if (event != null) {
                    ((SDKMonitor) this.payload).monitorCommonLogInternal(event.a, event.b,
                            event.c);
                }
            }

            // SLA events are the third and last queue, handled the same way.
            synchronized (((d1.MonitorEventQueues) this.target).c) {
                slaCopy = new LinkedList<>(((d1.MonitorEventQueues) this.target).c);
                ((d1.MonitorEventQueues) this.target).c.clear();
            }
            Iterator<d1.MonitorSlaEvent> slaIterator = slaCopy.iterator();
            while (slaIterator.hasNext()) {
                d1.MonitorSlaEvent event = slaIterator.next();
                if (event != null && !TextUtils.isEmpty("api_all")) {
                    ((SDKMonitor) this.payload).monitorSLA(event.a, event.b, event.c,
                            event.d, event.e, event.f, event.g);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                try {
                    // getClass() on the static instance throws NullPointerException when
                    // getInstance has not run yet; the catch below prints it and no registration
                    // happens.
                    NetworkChangeReceiver.instance.getClass();
                    // Locks the payload, which register() passes as the same receiver as target.
                    // The permission argument requires broadcasters to hold that permission, and
                    // the null scheduler makes onReceive run on the main thread.
                    synchronized (((NetworkChangeReceiver) this.payload)) {
                        ((NetworkChangeReceiver) this.target).context.registerReceiver(NetworkChangeReceiver.instance,
                                ((NetworkChangeReceiver) this.target).filter,
                                "com.tencent.bugly.BuglyBroadcastReceiver.permission", null);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
            }
            // Posts the target string as a JSON body to the HTTPS URL held in payload; connecting
            // may take up to 10000 ms and each read up to 20000 ms.
            case 1: {
                String url = (String) this.payload;
                String body = (String) this.target;
                HttpsURLConnection conn = null;
                DataOutputStream dos = null;
                try {
                    conn = (HttpsURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setReadTimeout(20000);
                    conn.setConnectTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // The socket factory comes from a4.FlowState rather than the platform default.
                    conn.setSSLSocketFactory(a4.FlowState.g(a4.FlowState.h()));
                    conn.connect();
                    dos = new DataOutputStream(conn.getOutputStream());
                    dos.writeBytes(body);
                    dos.flush();
                    dos.close();
                    // getResponseCode sends the request and waits for the status; for error
                    // statuses getInputStream throws, so those end in the catch and are logged as
                    // upload errors instead of being read.
                    int code = conn.getResponseCode();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String line = br.readLine();
                        if (line == null) break;
                        sb.append(line);
                    }
                    // The whole response is read whatever the status, but it is logged only when
                    // the status is 200.
                    if (code == 200) {
                        Log.d("TT_TOOLS", sb.toString());
                    }
                } catch (Exception e) {
                    Log.e("TT_TOOLS", "upload event error", e);
                } finally {
                    // Runs on success and failure alike; dos is still null here if the failure
                    // happened before the output stream was opened.
                    if (conn != null) conn.disconnect();
                    O1.c.e(dos);
                }
                break;
            }
            case 2: {
                ((KsRewardHolder) this.target).a((Activity) this.payload);
                break;
            }
            // Here target is the HTML string and payload the object whose field e receives it.
            case 3: {
                ((F1_2) this.payload).e.loadData((String) this.target, "text/html",
                        "UTF-8");
                break;
            }
            // Opposite roles to case 3: target owns the field a that loads the HTML, and payload
            // is the HTML string.
            case 4: {
                ((L1_2) this.target).a.loadData((String) this.payload, "text/html",
                        "UTF-8");
                break;
            }
            case 5: {
                IdentityProvider overlays = b2.j_2.z.b;
                // Opens the overlay described by the payload parcel, using field a of the target.
                IdentityProvider.openAdOverlay(((zzapm) this.target).a,
                        (AdOverlayInfoParcel) this.payload, true);
                break;
            }
            // get() blocks until the target's value is ready, so this case holds its thread until
            // then; the value goes to v0 and any failure goes to r0.
            case 6: {
                a6 listener = (a6) this.payload;
                f6 future = (f6) this.target;
                try {
                    listener.v0(future.get());
                } catch (ExecutionException e) {
                    // The ExecutionException is unwrapped, so r0 receives the underlying cause and
                    // not the wrapper.
                    listener.r0(e.getCause());
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the thread's interrupt flag, so it is
                    // set again before the error is reported.
                    Thread.currentThread().interrupt();
                    listener.r0(e);
                } catch (Exception e) {
                    listener.r0(e);
                }
                break;
            }
            // Hands the target runnable to the payload executor; nothing else happens on the
            // current thread.
            case 7: {
                ((Executor) this.payload).execute((Runnable) this.target);
                break;
            }
            // Initializes the rewarded-video mediation adapters listed in the adapter configs,
            // after first running the optional onComplete callback.
            case 8: {
                H8 host = (H8) this.payload;
                Runnable onComplete = (Runnable) this.target;
                n2.v.a("Adapters must be initialized on the main thread.");
                Map<String, n2_2> adapterConfigs = b2.j_2.z.g.e()
                        .l().d;
                // With no adapter configs the case returns before onComplete runs, so the callback
                // is skipped entirely.
                if (adapterConfigs == null || adapterConfigs.isEmpty()) {
                    return;
                }
                // onComplete runs before any adapter; if it throws, the error is logged and no
                // adapter is initialized.
                if (onComplete != null) {
                    try {
                        onComplete.run();
                    } catch (Throwable t) {
                        i8.Z("Could not initialize rewarded ads.", t);
                        return;
                    }
                }
                // Also stops when the reference in host.d.a has been cleared.
                if (host.d.a.get() == null) {
                    return;
                }
                // Group adapter names by the class name each one is registered under
                Map<String, List<String>> adapterEvents = new HashMap<>();
                s2.c ctx = new s2.c(host.b);
                for (n2_2 cfg : adapterConfigs.values()) {
                    for (m2_2 adapterCfg : (List<m2_2>) cfg.a) {
                        String adapterName = adapterCfg.b;
                        for (String evt : (List<String>) adapterCfg.a) {
                            // A key is created even when adapterName is null, so a class listed
                            // only with null names still gets initialized, with an empty list.
                            // Example: two entries that give class X the names "n1" and null
                            // produce X mapped to ["n1"].
                            if (!adapterEvents.containsKey(evt)) {
                                adapterEvents.put(evt, new ArrayList<>());
                            }
                            if (adapterName != null) {
                                adapterEvents.get(evt).add(adapterName);
                            }
                        }
                    }
                }
                // One empty JSON object is shared by every lookup.
                JSONObject empty = new JSONObject();
                Iterator<Map.Entry<String, List<String>>> iter =
                        adapterEvents.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, List<String>> entry = iter.next();
                    String clsName = entry.getKey();
                    // Each class has its own try, so a failing adapter is logged and the loop
                    // moves on to the next one.
                    try {
                        // host.e.a resolves the adapter for the class name; a null result skips
                        // that class.
                        dd info = host.e.a(clsName, empty);
                        if (info == null) continue;
                        r2_2 rewarded = (r2_2) info.b;
                        // Skips adapters that are already initialized or whose i0() is false, so
                        // running this case again does not reinitialize an adapter.
                        if (rewarded.isInitialized() || !rewarded.i0()) {
                            continue;
                        }
                        rewarded.R(ctx, (ud) info.c, entry.getValue());
                        i8.a0("Initialized rewarded video mediation adapter "
                                + clsName);
                    } catch (Throwable t) {
                        i8.Z("Failed to initialize rewarded video mediation adapter \""
                                + clsName + "\"", t);
                    }
                }
                break;
            }
            // Builds or takes the native ad view, places it into the target view, then either
            // binds the custom ad view or fills it with the ad's first image.
            case 9: {
                com.google.android.gms.internal.ads.S_2 app =
                        (com.google.android.gms.internal.ads.S_2) this.payload;
                sl view = (sl) this.target;
                ob nativeAd = (ob) app.e;
                pb args = (pb) app.d;
                ViewGroup nativeContainer = null;
                // The tagged containers are searched only when args.c() or args.b() is true; the
                // first tag whose view is a ViewGroup is used, so "1098" takes precedence over
                // "3011".
                if (args.c() || args.b()) {
                    String[] containerTags = {"1098", "3011"};
                    for (int k = 0; k < containerTags.length; k++) {
                        View tag = ((Ab) view).z0(containerTags[k]);
                        if (tag != null && (tag instanceof ViewGroup)) {
                            nativeContainer = (ViewGroup) tag;
                            break;
                        }
                    }
                }
                // Decides below whether the view goes into that container or is wrapped in a new
                // full-size frame.
                boolean isCustom = nativeContainer != null;
                View nativeView = null;
                RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(-2, -2);
                View currentView;
                // Field d is read twice, each time under the ad's lock: once to choose the branch
                // and once to take the view.
                synchronized (nativeAd) {
                    currentView = nativeAd.d;
                }
                if (currentView != null) {
                    synchronized (nativeAd) {
                        nativeView = nativeAd.d;
                    }
                    // Layout params from app.i are applied only when the view is not going into
                    // the custom container.
                    if (((com.google.android.gms.internal.ads.e0_2) app.i) != null && !isCustom) {
                        S_2.b(((com.google.android.gms.internal.ads.e0_2) app.i).e, fullParams);
                        nativeView.setLayoutParams(fullParams);
                    }
                } else if (nativeAd.r() instanceof a0) {
                    // With no prebuilt view, an a0 returned by r() is turned into a new b0 layout;
                    // any other result leaves nativeView null and nothing is placed.
                    nativeView = null;
                    a0 atl = (a0) nativeAd.r();
                    if (!isCustom) {
                        S_2.b(atl.i, fullParams);
                    }
                    Context ctx = (Context) app.a;
                    b0 audioLayout = new b0(ctx);
                    n2.v.c(atl);
                    // The background is a rounded rectangle using the radii array b0.b, filled
                    // with color atl.e.
                    ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(
                            b0.b, null, null));
                    bg.getPaint().setColor(atl.e);
                    audioLayout.setLayoutParams(fullParams);
                    b2.j_2.z.e.getClass();
                    audioLayout.setBackground(bg);
                    RelativeLayout.LayoutParams textParams =
                            new RelativeLayout.LayoutParams(-2, -2);
                    String title = atl.b;
                    // The title view is added only for non-empty text, and the icon's params get a
                    // placement rule only then, so without a title the icon keeps its default
                    // placement.
                    if (!TextUtils.isEmpty(title)) {
                        RelativeLayout.LayoutParams tvParams =
                                new RelativeLayout.LayoutParams(-2, -2);
                        TextView tv = new TextView(ctx);
                        tv.setLayoutParams(tvParams);
                        tv.setId(1195835393);
                        tv.setTypeface(Typeface.DEFAULT);
                        tv.setText(title);
                        tv.setTextColor(atl.f);
                        tv.setTextSize(atl.g);
                        P5 helper = eq.i.a;
                        // Four units of padding on the left and right, converted by P5, and none
                        // at the top or bottom.
                        tv.setPadding(P5.a(ctx, 4), 0,
                                P5.b(ctx.getResources().getDisplayMetrics(), 4), 0);
                        audioLayout.addView(tv);
                        // Place the icon to the right of the title
                        textParams.addRule(1, tv.getId());
                    }
                    ImageView img = new ImageView(ctx);
                    img.setLayoutParams(textParams);
                    img.setId(1195835394);
                    java.util.ArrayList<c0_2> sources = atl.c;
                    // With more than one source, each source becomes a frame shown for atl.h. A
                    // source whose drawable fails is logged and left out, so two sources with one
                    // failure give a one-frame animation.
                    if (sources != null && sources.size() > 1) {
                        // Several images are shown as an animation
                        audioLayout.a = new AnimationDrawable();
                        for (c0_2 src : sources) {
                            try {
                                Drawable icon = (Drawable) s2.c.k3(src.L2());
                                audioLayout.a.addFrame(icon, atl.h);
                            } catch (Exception e) {
                                i8.V("Error while getting drawable.", e);
                            }
                        }
                        m5 utils = b2.j_2.z.e;
                        AnimationDrawable anim = audioLayout.a;
                        utils.getClass();
                        img.setBackground(anim);
                    } else if (sources != null && sources.size() == 1) {
                        // With exactly one source it is set as a still image; with none the image
                        // view stays empty but is still added.
                        try {
                            img.setImageDrawable((Drawable) s2.c.k3(((c0_2)
                                    sources.get(0)).L2()));
                        } catch (Exception e) {
                            i8.V("Error while getting drawable.", e);
                        }
                    }
                    audioLayout.addView(img);
                    K_2 descKey =
                            O_2.G1;
                    eq eqInst = eq.i;
                    // The content description is the config value for key O_2.G1.
                    audioLayout.setContentDescription((CharSequence) eqInst.f.a(descKey));
                    nativeView = audioLayout;
                }
                if (nativeView != null) {
                    // A View can have only one parent, and addView throws IllegalStateException
                    // otherwise, so the view is first detached from any earlier parent.
                    if (nativeView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) nativeView.getParent()).removeView(nativeView);
                    }
                    if (isCustom) {
                        // The custom container is emptied so that the native view is its only
                        // child.
                        nativeContainer.removeAllViews();
                        nativeContainer.addView(nativeView);
                    } else {
                        // Otherwise the view is wrapped in a match_parent frame (-1, -1) and added
                        // to f0(); when f0() returns null the frame is built but never attached.
                        Y1.a_2 fl = new Y1.a_2(((Ab) view).d0().getContext());
                        fl.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                        fl.addView(nativeView);
                        ViewGroup vg = ((Ab) view).f0();
                        if (vg != null) {
                            vg.addView(fl);
                        }
                    }
                    ((Ab) view).x1(((Ab) view).V2(), nativeView);
                }
                eq eqInstOut = eq.i;
                K_2 unloadKey = O_2.d3;
                // app.d runs only when the config flag for O_2.d3 is false.
                if (!((Boolean) eqInstOut.f.a(unloadKey))) {
                    app.d((Ab) view);
                }
                String[] customAssets = ub.l;
                ViewGroup customAdView = null;
                // Checks the first three names in ub.l and keeps the first one that resolves to a
                // ViewGroup, so ub.l must hold at least three entries.
                for (int k = 0; k < 3; k++) {
                    View cv = ((Ab) view).z0(customAssets[k]);
                    if (cv instanceof ViewGroup) {
                        customAdView = (ViewGroup) cv;
                        break;
                    }
                }
                ((Executor) app.h).execute(new TaskRunnable(app, customAdView, 9, false));
                // The TaskRunnable above has already been scheduled on app.h at this point, even
                // when customAdView is null.
                if (customAdView != null) {
                    // When app.c accepts the view, a DeviceIdHelper is attached through c0 if m()
                    // is non-null; otherwise the view is cleared and filled with the ad's first
                    // image.
                    if (app.c(customAdView)) {
                        if (nativeAd.m() != null) {
                            nativeAd.m().c0(
                                    new DeviceIdHelper(app, (Ab) view, customAdView));
                        }
                    } else {
                        // Fall back to showing the first image of the ad
                        customAdView.removeAllViews();
                        View containerView = ((Ab) view).d0();
                        Context ctx = containerView != null
                                ? containerView.getContext() : null;
                        // The fallback needs a context and a non-empty g() list, and only an
                        // IBinder first element is converted; anything else leaves the view empty.
                        if (ctx != null && nativeAd.g() != null && !nativeAd.g().isEmpty()) {
                            Object raw = nativeAd.g().get(0);
                            k0_2 imgBinder =
                                    raw instanceof IBinder ? c0_2.j3((IBinder) raw) : null;
                            if (imgBinder != null) {
                                try {
                                    s2.b_2 wrapper = imgBinder.L2();
                                    if (wrapper != null) {
                                        Drawable img = (Drawable) s2.c.k3(wrapper);
                                        if (img != null) {
                                            ImageView imageView = new ImageView(ctx);
                                            imageView.setImageDrawable(img);
                                            imageView.setScaleType(
                                                    ImageView.ScaleType.CENTER_INSIDE);
                                            imageView.setLayoutParams(
                                                    new FrameLayout.LayoutParams(-1, -1));
                                            customAdView.addView(imageView);
                                        }
                                    }
                                } catch (RemoteException ignored) {
                                    // A RemoteException from the binder call is logged and the
                                    // view stays empty.
                                    i8.h0("Could not get drawable from image");
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 10: {
                InputStream is = (InputStream) this.payload;
                // Copy the stream into the descriptor; an I/O failure closes the descriptor with an error
                try (InputStream input = is;
                     ParcelFileDescriptor.AutoCloseOutputStream autoCloseOutputStream =
                             new ParcelFileDescriptor.AutoCloseOutputStream((ParcelFileDescriptor) this.target)) {
                    // Resources close in reverse order, output first and then input, and closing
                    // AutoCloseOutputStream also closes the descriptor; IOExceptions from closing
                    // are swallowed by the outer catch.
                    try {
                        M0.LocaleContextWrapper.H(input, autoCloseOutputStream, false);
                    } catch (IOException e) {
                        ((ParcelFileDescriptor) this.target).closeWithError(e.toString());
                    }
                } catch (IOException ignored) {
                }
                break;
            }
            case 11: {
                Dl player = (Dl) this.target;
                player.C.d((Yl) this.payload);
                break;
            }
            // Reports the payload IOException to the loader's handler under "onLoadError"; when
            // there is no handler the error is dropped.
            case 12: {
                d7 loader = ((ao) this.target).d;
                IOException err = (IOException) this.payload;
                e7 handler = loader.j;
                if (handler != null) {
                    handler.f("onLoadError", err);
                }
                break;
            }
            case 13: {
                flushMonitorEvents();
                break;
            }
            // Shows the target's d on the payload activity only when d exists and the activity is
            // not finishing, since showing a window for a finishing activity can fail.
            default: {
                if (((SpeedUpdateTask) this.target).d != null && !((Activity) this.payload).isFinishing()) {
                    ((SpeedUpdateTask) this.target).d.show((Activity) this.payload);
                }
                break;
            }
        }
    }

    /**
     * Always sets kind 9 and stores the Ab argument as target through an sl cast, the shape that
     * case 9 reads.
     */
    public DispatchRunnable(com.google.android.gms.internal.ads.S_2 holder, Ab ab) {
        this.kind = 9;
        this.payload = holder;
        this.target = (sl) ab;
    }

    /**
     * Fills the same fields as the first constructor but takes payload before target.
     */
    public DispatchRunnable(Object payload, Object target, int discriminator, boolean usePrimitive) {
        this.kind = discriminator;
        this.payload = payload;
        this.target = target;
    }
}
