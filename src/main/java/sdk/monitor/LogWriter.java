/*
 * Queues a log string for a monitor type into the shared RuntimeContext queue and wakes its flush
 * thread. configs maps a type to its CollectDelayPolicy, whose client supplies the store and the
 * key. A record is queued only if the store's flag is false and the key is registered in the
 * holder map, which the MonitorClient constructor does.
 */
package sdk.monitor;

import android.text.TextUtils;

import app.runtime.LogFlushThread;
import app.runtime.LogRecord;
import app.runtime.RuntimeContext;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LogWriter {
    public static final ConcurrentHashMap clients = new ConcurrentHashMap();
    public static final ConcurrentHashMap configs = new ConcurrentHashMap();

    public static boolean enqueueLog(String type, String log) {
        if (!TextUtils.isEmpty(log)) {
            // A policy must already be registered for type, because the result is dereferenced
            // without a check.
            CollectDelayPolicy policy = (CollectDelayPolicy) configs.get(type);
            MonitorClient client = policy.client;
            byte[] bytes = null;
            if (log != null) {
                try {
                    // Only non-empty strings are encoded; if UTF-8 is unsupported, the platform
                    // default charset is used instead.
                    if (log.length() > 0) {
                        bytes = log.getBytes("UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    bytes = log.getBytes();
                }
            }

            RuntimeContext store = client.store;
            String key = client.key;
            // The flag is checked here and again inside the queue lock, so a flag set between the
            // two checks still stops the add.
            if (!((AtomicBoolean) store.helper).get() && bytes != null && bytes.length > 0
                    && ((ConcurrentHashMap) store.holder).get(key) != null) {
                LinkedList queue = (LinkedList) store.queue;
                synchronized (queue) {
                    if (!((AtomicBoolean) store.helper).get()) {
                        // Drops the oldest record once 2000 are queued.
                        if (queue.size() >= 2000) {
                            queue.poll();
                        }
                        LogRecord record = new LogRecord();
                        record.type = key;
                        record.data = bytes;
                        boolean added = queue.add(record);
                        LogFlushThread flusher = (LogFlushThread) store.flusher;
                        // Object.notify requires holding the flusher's lock; this wakes a flusher
                        // waiting on that lock.
                        synchronized (flusher.lock) {
                            flusher.lock.notify();
                        }
                        return added;
                    }
                }
            }
        }

        // Returns false for an empty log, a set flag, empty bytes, or a key missing from the
        // holder map.
        return false;
    }
}
