/*
 * Runs one of several kinds of deferred work as a Runnable, picked by taskId, with payload and
 * argument cast to whatever types that branch expects. Codes 0 to 13 each do a short job, such as
 * showing an ad, cancelling a future, starting adapters from a JSON config or queueing scanned
 * view content. Any other code runs a scheduler step that checks connectivity and timing, runs a
 * ScheduledTask when it is due, and posts the task back to the scheduler's handler with a delay
 * taken from its interval or a retry table. A code paired with the wrong objects fails with
 * ClassCastException only when run() is called.
 */
package ads.task;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.webkit.WebView;

import binder.ObjectBinder;

import com.google.android.gms.internal.ads.A_2;
import com.google.android.gms.internal.ads.Bk;
import com.google.android.gms.internal.ads.E8;
import com.google.android.gms.internal.ads.Ek;
import com.google.android.gms.internal.ads.F7;
import com.google.android.gms.internal.ads.K1_2;
import com.google.android.gms.internal.ads.L1_2;
import com.google.android.gms.internal.ads.Ml;
import com.google.android.gms.internal.ads.O_2;
import com.google.android.gms.internal.ads.P0_2;
import com.google.android.gms.internal.ads.P7;
import com.google.android.gms.internal.ads.V1_2;
import com.google.android.gms.internal.ads.W7;
import com.google.android.gms.internal.ads.b9;
import com.google.android.gms.internal.ads.bp;
import com.google.android.gms.internal.ads.eq;
import com.google.android.gms.internal.ads.f6;
import com.google.android.gms.internal.ads.fp;
import com.google.android.gms.internal.ads.gg;
import com.google.android.gms.internal.ads.h6;
import com.google.android.gms.internal.ads.i8;
import com.google.android.gms.internal.ads.n6;
import com.google.android.gms.internal.ads.p9;
import com.google.android.gms.internal.ads.r2_2;
import com.google.android.gms.internal.ads.rl;
import com.google.android.gms.internal.ads.so;
import com.google.android.gms.internal.ads.t1;
import com.google.android.gms.internal.ads.tl;
import com.google.android.gms.internal.ads.uc;
import com.google.android.gms.internal.ads.wc;
import com.google.android.gms.internal.ads.xc;
import com.google.android.gms.internal.ads.y1;
import com.google.android.gms.internal.ads.y4_2;
import com.google.android.gms.internal.ads.yc;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.telsanor.KsFullVideoHolder;
import telsanor.TaskRunner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import overlay.AdOverlay;
import overlay.OverlayDelegate;

import queue.ContentQueue;

import runtime.AdsRuntime;

import scan.ScanResult;

import scheduler.ScheduledTask;
import scheduler.TaskLog;
import scheduler.TaskScheduler;

public final class TaskDispatcher implements Runnable {
    /**
     * Branch selector: 0 to 13 pick the fixed cases, and every other value, negative ones
     * included, runs the scheduler step after the switch.
     */
    public final int taskId;
    /**
     * In the scheduler step, payload is the TaskScheduler and argument is the ScheduledTask; in
     * the other branches their types vary by case.
     */
    public final Object payload;
    public final Object argument;

    public TaskDispatcher(int taskId, Object payload, Object argument) {
        this.taskId = taskId;
        this.payload = payload;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Each case returns on its own, so only codes outside 0 to 13 reach the code after the
        // switch.
        switch (this.taskId) {
            case 0: {
                LiteAdHolder holder = (LiteAdHolder)this.payload;
                Context context = (Context)this.argument;
                // The holder gets the application context rather than the passed one, and the
                // record call runs only if init returns normally.
                holder.init(context.getApplicationContext());
                PlotAdapter.record(context, TaskDispatcher.class.getName());
                return;
            }
            case 1: {
                ((KsFullVideoHolder)this.payload).show((Activity)this.argument);
                return;
            }
            case 2: {
                OverlayDelegate delegate = (OverlayDelegate)this.argument;
                Drawable background = (Drawable)this.payload;
                ((AdOverlay)delegate.overlay).activity.getWindow().setBackgroundDrawable(background);
                return;
            }
            case 3: {
                L1_2 source = (L1_2)this.argument;
                String string2 = (String)this.payload;
                source.a.f(string2);
                return;
            }
            case 4: {
                b9 owner = (b9)this.argument;
                K1_2 adView = (K1_2)this.payload;
                ((V1_2)owner.b).e.b(adView);
                // The view is passed to the owner's handler before destroy(), so that call still
                // sees an undestroyed view.
                adView.destroy();
                return;
            }
            case 5: {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                ((Bitmap)this.argument).compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
                y4_2 imageHolder = (y4_2)this.payload;
                // The replacement object is created and filled under imageHolder.j, so other code
                // that locks the same object sees either the old value or the fully set one.
                synchronized (imageHolder.j) {
                    Bk bk = imageHolder.a;
                    Ek ek = new Ek(0);
                    ek.d = null;
                    ek.c = null;
                    ek.e = null;
                    ek.a = -1;
                    // Any previous value in bk.h is dropped; the fresh one starts with its fields
                    // cleared and a = -1, then receives the PNG bytes, the "image/png" type and d
                    // = 1.
                    bk.h = ek;
                    ((y4_2)this.payload).a.h.e = byteArrayOutputStream.toByteArray();
                    ((y4_2)this.payload).a.h.c = "image/png";
                    ((y4_2)this.payload).a.h.d = 1;
                }
                return;
            }
            case 6: {
                Future source = (f6)this.argument;
                Future target = (Future)this.payload;
                // The check happens once, when this runs: only an already cancelled source passes
                // its cancellation on, and cancel(true) may interrupt the target if it is running.
                if (!source.isCancelled()) return;
                target.cancel(true);
                return;
            }
            case 7: {
                P7 gmsgHandler = (P7)this.argument;
                String gmsg = (String)this.payload;
                E8 webViewHolder = gmsgHandler.a;
                Uri uri = Uri.parse(gmsg);
                // The holder's b is cast through WebView to F7; when a0() gives null, the message
                // is logged and dropped instead of parsed further.
                W7 webViewClient = ((F7)(WebView)webViewHolder.b).a0();
                if (webViewClient == null) {
                    i8.f0("Unable to pass GMSG, no AdWebViewClient for AdWebView!");
                    return;
                }
                webViewClient.g(uri);
                return;
            }
            case 8: {
                p9 service = (p9)this.argument;
                A_2 task = (A_2)this.payload;
                try {
                    rl proxy = (P0_2)service.f;
                    Parcel parcel = proxy.d0();
                    tl.b(parcel, new ObjectBinder(task));
                    parcel = proxy.f0(parcel, 2);
                    // A nonzero reply int skips the local run; a zero reply, or a RemoteException
                    // from the call, runs the task on the current thread instead.
                    boolean bl = parcel.readInt() != 0;
                    parcel.recycle();
                    if (bl) return;
                    task.run();
                    return;
                }
                catch (RemoteException remoteException) {
                    task.run();
                    return;
                }
            }
            case 9: {
                uc initializer = (uc)this.argument;
                String response = (String)this.payload;
                h6 callbackExecutor = initializer.g;
                try {
                    ArrayList futures = new ArrayList();
                    // Expects a response with initializer_settings.config, an object keyed by
                    // adapter name; an unparsable response or a missing level is logged by the
                    // catch below and no adapter is started.
                    JSONObject config = new JSONObject(response).getJSONObject("initializer_settings").getJSONObject("config");
                    Iterator<String> iterator = config.keys();
                    while (iterator.hasNext()) {
                        String adapterName = iterator.next();
                        Object lock = new Object();
                        n6 result = new n6();
                        // Each adapter gets its own result future, wrapped with a timeout that
                        // eq.i.f.a(O_2.g1) gives in seconds, with initializer.i passed along.
                        n6 timedResult = i8.j(result, (Long)eq.i.f.a(O_2.g1), TimeUnit.SECONDS, initializer.i);
                        // getClass() is called only for its NullPointerException when the runtime
                        // clock is null.
                        AdsRuntime.instance.clock.getClass();
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // wc and yc share one start time, one result future and one lock object,
                        // so the listener on the timed future and the callback given to the
                        // adapter refer to the same state.
                        timedResult.a(new wc(elapsedRealtime, result, initializer, lock, adapterName), callbackExecutor);
                        futures.add(timedResult);
                        yc callback = new yc(elapsedRealtime, result, initializer, lock, adapterName);
                        JSONObject adapterConfig = config.optJSONObject(adapterName);
                        ArrayList configs = new ArrayList();
                        if (adapterConfig != null) {
                            try {
                                JSONArray data = adapterConfig.getJSONArray("data");
                                for (int i = 0; i < data.length(); ++i) {
                                    JSONObject entry = data.getJSONObject(i);
                                    String format = entry.optString("format", "");
                                    JSONObject entryData = entry.optJSONObject("data");
                                    Bundle bundle = new Bundle();
                                    if (entryData != null) {
                                        Iterator<String> entryKeys = entryData.keys();
                                        while (entryKeys.hasNext()) {
                                            String key = entryKeys.next();
                                            // Every value is kept as a string: optString gives the
                                            // text of numbers and booleans, and "" for a missing
                                            // or null value.
                                            bundle.putString(key, entryData.optString(key, ""));
                                        }
                                    }
                                    // An entry with no "format" key gets format "", and one with
                                    // no "data" object gets an empty bundle.
                                    configs.add(new y1(format, bundle));
                                }
                            }
                            catch (JSONException jSONException) {
                                // a malformed "data" array keeps the entries read so far
                            }
                        }
                        // This call is made for every adapter name before its creation is tried,
                        // including adapters whose creation then fails.
                        initializer.a(0, adapterName, "", false);
                        try {
                            r2_2 adapter = initializer.f.a(adapterName, new JSONObject());
                            Executor executor = initializer.h;
                            // The adapter, its callback and the parsed configs go to a TaskRunner
                            // run on initializer.h, so the adapter starts off this thread.
                            executor.execute(new TaskRunner(initializer, adapter, callback, configs, 2));
                        }
                        catch (RemoteException remoteException) {
                            try {
                                // Creation failure is reported through the same callback the
                                // adapter would have used; if that report also throws, it is only
                                // logged.
                                callback.j3("Failed to create Adapter.");
                            }
                            catch (RemoteException failure) {
                                i8.V("", failure);
                            }
                        }
                    }
                    // xc is attached to a t1 built from the timed future of every adapter; an
                    // empty config gives an empty list. This line is skipped when the response
                    // fails to parse.
                    new t1(futures).a(new xc(initializer), callbackExecutor);
                }
                catch (JSONException jSONException) {
                    i8.E("Malformed CLD response", jSONException);
                }
                return;
            }
            case 10: {
                try {
                    gg worker = (gg)this.payload;
                    // put may block; an interrupt abandons the hand-off and sets the thread's
                    // interrupt flag again so that callers further up can still see it.
                    worker.b.put((so)this.argument);
                    return;
                }
                catch (InterruptedException interruptedException) {
                    Thread.currentThread().interrupt();
                }
                return;
            }
            case 11: {
                ((Ml)this.payload).C.f((Surface)this.argument);
                return;
            }
            case 12: {
                fp contentFetcher = (fp)this.payload;
                View view = (View)this.argument;
                try {
                    // The fetcher's fields are copied into a new content object before the view is
                    // scanned.
                    bp content = new bp(contentFetcher.f, contentFetcher.g, contentFetcher.h, contentFetcher.i, contentFetcher.j, contentFetcher.k, contentFetcher.l, contentFetcher.o);
                    Context context = AdsRuntime.instance.contextProvider.getContext();
                    // The tag check runs only when there is a context and a non-empty fetcher.m;
                    // the tag key is a resource id looked up by a name read from config, and a
                    // view already tagged with m is skipped.
                    if (context != null && !TextUtils.isEmpty(contentFetcher.m)) {
                        Resources resources = context.getResources();
                        String tag = (String)view.getTag(resources.getIdentifier((String)eq.i.f.a(O_2.Z), "id", context.getPackageName()));
                        if (tag != null && tag.equals(contentFetcher.m)) {
                            return;
                        }
                    }
                    ScanResult scanResult = contentFetcher.a(view, content);
                    // d() runs on every scanned item, including ones dropped by the checks below.
                    content.d();
                    // Example: primary 3, secondary 0 and content.k 2 passes both checks, then is
                    // added only if the queue does not already hold an equal item; with secondary
                    // 1 it is added without that duplicate check.
                    if (scanResult.primaryCount == 0 && scanResult.secondaryCount == 0) {
                        return;
                    }
                    int secondaryCount = scanResult.secondaryCount;
                    if (secondaryCount == 0 && content.k == 0) {
                        return;
                    }
                    if (secondaryCount == 0) {
                        ContentQueue queue = contentFetcher.d;
                        synchronized (queue.lock) {
                            // contains uses equals and runs under the queue's lock; the add below
                            // happens after that lock is released.
                            if (((LinkedList)queue.items).contains(content)) {
                                return;
                            }
                        }
                    }
                    contentFetcher.d.add(content);
                    return;
                }
                catch (Exception exception) {
                    // Any Exception is logged, then reported under
                    // "ContentFetchTask.fetchContent", and nothing is queued.
                    i8.V("Exception in fetchContentOnUIThread", exception);
                    AdsRuntime.instance.exceptionReporter.report("ContentFetchTask.fetchContent", exception);
                    return;
                }
            }
            case 13: {
                AccountActionListener listener = (AccountActionListener)this.payload;
                Activity activity = (Activity)this.argument;
                UnifiedInterstitialAD interstitialAd = listener.interstitialAd;
                // A listener with no interstitial ad does nothing.
                if (interstitialAd != null) {
                    interstitialAd.showFullScreenAD(activity);
                }
                return;
            }
        }
        TaskScheduler scheduler = (TaskScheduler)this.payload;
        // getClass() is called only for its NullPointerException when host is null, before any
        // work starts.
        scheduler.host.getClass();
        ScheduledTask task = (ScheduledTask)this.argument;
        boolean networkReady;
        try {
            // Any failure while reading connectivity, including a missing system service, counts
            // as no network.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager)task.context.getSystemService("connectivity")).getActiveNetworkInfo();
            networkReady = activeNetworkInfo != null && activeNetworkInfo.isAvailable();
        }
        catch (Exception exception) {
            networkReady = false;
        }
        long delay;
        if (!networkReady) {
            TaskLog.warn("network not ready. delay 60000 ms do ".concat(task.name()));
            // Without a network the task is not run, failureCount and lastRunTime stay as they
            // are, and the step is retried after 60 s.
            delay = 60000L;
        } else {
            long lastRunTime = task.lastRunTime;
            long dueTime = task.interval() + lastRunTime;
            long currentTimeMillis = System.currentTimeMillis();
            // A due time up to 1 s ahead counts as now. Example: lastRunTime 10000 and interval
            // 5000 give due 15000; at now 12000 the step waits 3000 ms, while at now 14500 the
            // task runs.
            if (dueTime > 1000L + currentTimeMillis) {
                delay = dueTime - currentTimeMillis;
                TaskLog.debug("time not ready. need " + delay);
            } else {
                boolean worked;
                try {
                    // An exception from execute() is logged and treated like a false result.
                    worked = task.execute();
                }
                catch (Exception exception) {
                    TaskLog.error(exception);
                    worked = false;
                }
                if (worked) {
                    task.failureCount = 0;
                    // lastRunTime moves only on success, so after a failure the due check keeps
                    // passing and the retry delay alone spaces the attempts.
                    task.lastRunTime = System.currentTimeMillis();
                    delay = task.interval();
                } else {
                    // the retry mode selects the back-off table, cycled by the failure count
                    long[] delays = ScheduledTask.RETRY_DELAYS_1;
                    int mode = task.retryPolicy.mode();
                    if (mode == 0) {
                        delays = ScheduledTask.RETRY_DELAYS_0;
                    } else if (mode == 2) {
                        delays = ScheduledTask.RETRY_DELAYS_2;
                    } else if (mode != 1) {
                        // Modes other than 0, 1 and 2 log an error and keep RETRY_DELAYS_1.
                        TaskLog.error(null);
                    }
                    // failureCount is read, then incremented. Example: with a three-entry table
                    // and failureCount 4, entry 1 is used and the count becomes 5, so the table
                    // repeats from its start while failures continue.
                    delay = delays[task.failureCount++ % delays.length];
                }
                TaskLog.logger.info(task.name() + " worked:" + worked + " " + delay);
            }
        }
        Handler handler = scheduler.handler;
        // Every path through the scheduler step ends here, posting message 1235 with the task as
        // its object to the scheduler's handler after the computed delay.
        handler.sendMessageDelayed(handler.obtainMessage(1235, task), delay);
    }

    // same as the main constructor with argument and payload in the other order; the flag only tells the overloads apart
    public TaskDispatcher(Object argument, Object payload, int taskId, boolean argumentFirst) {
        this.taskId = taskId;
        this.argument = argument;
        this.payload = payload;
    }
}
