/*
 * Binds a CollectDelayPolicy, a device id helper and a dispatcher to a key built from the sdk id.
 * The constructor lazily creates the process-wide RuntimeContext and registers the client under
 * that key, so LogWriter.enqueueLog will accept logs for it.
 */
package sdk.monitor;

import android.content.Context;
import android.text.TextUtils;

import app.dispatch.TypedDispatcher;
import helper.DeviceIdHelper;
import app.runtime.RuntimeContext;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MonitorClient {
    public final CollectDelayPolicy owner;
    public final RuntimeContext store;
    public final DeviceIdHelper config;
    public final TypedDispatcher listener;
    public String sdkName;
    public final String name;
    public final String key;
    public long lastTimestamp;

    public MonitorClient(CollectDelayPolicy owner, Context context, DeviceIdHelper config, TypedDispatcher listener, String name) {
        this.owner = owner;
        this.name = name;
        this.config = config;
        this.listener = listener;
        // Example: an sdkId of 1234 gives the key 1234sdk_monitor.
        this.key = (String) config.sdkId + "sdk_monitor";
        if (TextUtils.isEmpty(this.key)) {
            throw new IllegalArgumentException("type is empty.");
        }
        // Double-checked locking so that only one RuntimeContext is created, from the first
        // context passed in.
        if (RuntimeContext.instance == null) {
            synchronized (RuntimeContext.class) {
                if (RuntimeContext.instance == null) {
                    RuntimeContext.instance = new RuntimeContext(context);
                }
            }
        }
        this.store = RuntimeContext.instance;
        // Not registered when the store's flag is already set, so enqueueLog then rejects logs for
        // this key.
        if (!((AtomicBoolean) this.store.helper).get()) {
            ((ConcurrentHashMap) this.store.holder).put(this.key, this);
        }
    }
}
