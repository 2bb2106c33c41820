/*
 * Guards service binding so that no bind is attempted to a package the system marks as stopped,
 * and offers a lazily created shared tracker for bind and unbind calls. The static check reads the
 * target package's ApplicationInfo flags; if the package manager cannot find the package, that
 * failure is ignored and binding goes ahead as normal.
 */
package app.connection;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.util2.ContextProvider;

public final class ConnectionTracker {
    public static final Object LOCK = new Object();
    public static volatile ConnectionTracker instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked read skip the lock once the
     * tracker exists, and the second check under LOCK keeps two racing threads from each
     * publishing their own tracker.
     */
    public static ConnectionTracker getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    ConnectionTracker tracker = new ConnectionTracker();
                    List list = Collections.EMPTY_LIST;
                    ConnectionTracker.instance = tracker;
                }
            }
        }

        return ConnectionTracker.instance;
    }

    /**
     * Returns false without binding when the intent names a component whose package has
     * FLAG_STOPPED set; an intent with no explicit component skips the check and is bound
     * directly.
     */
    public static boolean bindIfNotStopped(Context context, Intent intent, ServiceConnection serviceConnection, int BIND_FLAG) {
        ComponentName componentName = intent.getComponent();
        if(componentName != null) {
            String packageName = componentName.getPackageName();
            "com.google.android.gms".equals(packageName);
            try {
                ApplicationInfo appInfo = ContextProvider.from(context).context.getPackageManager().getApplicationInfo(packageName, 0);
                if((appInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            }
            catch(PackageManager.NameNotFoundException ignored) {
            }
        }

        // Reached for implicit intents, for packages that are not stopped, and for packages the
        // package manager does not know.
        return context.bindService(intent, serviceConnection, BIND_FLAG);
    }

    /**
     * Throws NullPointerException for a null context before any binding is attempted.
     */
    public boolean bindService(Context ctx, Intent intent, ServiceConnection conn, int flags) {
        ((Context)Objects.requireNonNull(ctx)).getClass();
        return ConnectionTracker.bindIfNotStopped(ctx, intent, conn, flags);
    }

    @SuppressLint("UntrackedBindService")
    public void unbindService(Context context, ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }
}
