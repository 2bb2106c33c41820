/*
 * Listens for connectivity broadcasts through a single shared receiver. getInstance creates it
 * with skipNext set, and register stores the context and schedules DispatchRunnable kind 0, which
 * performs the actual registerReceiver call. onReceive passes each broadcast to
 * onConnectivityChanged, which records the latest network state and schedules an UploadManager
 * task when that state changes and enough time has passed.
 */
package app.net.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.internal.ads.Q5;

public final class NetworkChangeReceiver extends BroadcastReceiver {
    public static NetworkChangeReceiver instance;
    public IntentFilter filter;
    public Context context;
    public String lastState;
    public boolean skipNext;

    /**
     * The static synchronized method and the inner block both lock the class object, so the inner
     * lock is reentrant and adds no further exclusion.
     */
    public static synchronized NetworkChangeReceiver getInstance() {
        NetworkChangeReceiver nc;
        synchronized (NetworkChangeReceiver.class) {
            if (instance == null) {
                NetworkChangeReceiver nc2 = new NetworkChangeReceiver();
                // Starts true so that the first connectivity broadcast after registration is
                // ignored.
                nc2.skipNext = true;
                nc2.filter = new IntentFilter();
                instance = nc2;
            }
            nc = instance;
        }
        return nc;
    }

    public final synchronized void register(Context ctx) {
        this.context = ctx;
        // Both target and payload are this receiver, as case 0 of DispatchRunnable expects.
        DispatchRunnable task = new DispatchRunnable(0, this, this);
        TaskExecutor executor = TaskExecutor.a();
        if (executor != null) {
            executor.c(task);
        } else {
            // No executor available: run on a thread named after the task class
            String[] parts = DispatchRunnable.class.getName().split("\\.");
            CommonUtils.l(task, parts[parts.length - 1]);
        }
    }

    public final synchronized void onConnectivityChanged(Context ctx, Intent intent) {
        if (ctx == null) return;
        if (intent == null) return;
        String action = intent.getAction();
        // A null action makes equals throw NullPointerException, which onReceive catches and
        // prints.
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // The first broadcast arrives right after registration and is ignored
            if (skipNext) {
                skipNext = false;
                return;
            }
            String state = NetworkUtils.c(this.context);
            // A null state is stored, so the next non-null state always counts as a change.
            if (state == null) {
                lastState = state;
                return;
            }
            String prev = lastState;
            lastState = state;
            long now = System.currentTimeMillis();
            AdolescentCheckTask crash = AdolescentCheckTask.a();
            ByteSignature strategy = ByteSignature.b();
            ClientInfo local = ClientInfo.a(ctx);
            // All three singletons must exist; crash and local are only checked for presence.
            if (crash == null || strategy == null || local == null) {
                return;
            }
            // Uploads only on a state change and when more than 30000 ms have passed since the
            // time strategy.a gives for UploadManager.f_3; at 25000 ms the new state is still kept
            // in lastState, but no upload is scheduled.
            if (!state.equals(prev) && now - strategy.a(UploadManager.f_3) > 30000) {
                UploadManager bk = UploadManager.a();
                if (bk != null) {
                    TaskExecutor.a().b(new Q5(bk, 2), 0L);
                }
                CommonUtils.j.h();
            }
        }
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        // Catching Throwable keeps any exception from escaping onReceive.
        try {
            onConnectivityChanged(ctx, intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
