/*
 * Message scheduler backed by a HandlerLooperThread. The constructor creates the thread but does
 * not start it. Until that thread sets handler, postDelayed buffers each message with its due time
 * in delayedQueue, and the drain task resends them once the handler exists. removeCallbacks clears
 * a runnable from both buffers and from the live handler.
 */
package task.dispatch;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import app.net.task.LocalDataStore;
import device.identity.DeviceIdProvider;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class MessageQueue {
    public static final DeviceIdProvider MESSAGE_MATCHER = new DeviceIdProvider(12);
    public static final LocalDataStore CALLBACK_MATCHER = new LocalDataStore(12);
    public final HandlerLooperThread thread;
    public final ConcurrentLinkedQueue delayedQueue = new ConcurrentLinkedQueue();
    public final ConcurrentLinkedQueue pendingQueue = new ConcurrentLinkedQueue();
    public final Object lock = new Object();
    public volatile Handler handler;

    public MessageQueue(String threadName) {
        this.thread = new HandlerLooperThread(this, threadName);
    }

    public final boolean postDelayed(Message msg, long delayMs) {
        if (delayMs < 0L) {
            delayMs = 0L;
        }

        // Due time uses the uptime clock, as sendMessageAtTime expects. Example: a delay of 30000
        // at uptime 1000 gives 31000, so a buffered message keeps its original deadline.
        long dueTime = SystemClock.uptimeMillis() + delayMs;
        // Unlocked fast path; the locked re-check prevents buffering a message after the handler
        // has appeared.
        if (this.handler == null) {
            synchronized (this.lock) {
                // Held until the looper thread has created its handler.
                if (this.handler == null) {
                    QueuedMessage queued = new QueuedMessage();
                    queued.message = msg;
                    queued.dueTime = dueTime;
                    return this.delayedQueue.add(queued);
                }
            }
        }

        // Per Handler.sendMessageAtTime, returns false if the looper has already quit.
        return this.handler.sendMessageAtTime(msg, dueTime);
    }

    public final void removeCallbacks(Runnable callback) {
        // The buffers are scanned only when they hold something; the handler's own queue is
        // cleared in every case.
        if (!this.delayedQueue.isEmpty() || !this.pendingQueue.isEmpty()) {
            ConcurrentLinkedQueue queue = this.delayedQueue;
            DeviceIdProvider matcher = MESSAGE_MATCHER;
            Iterator iterator = queue.iterator();

            while(iterator.hasNext()) {
                if (matcher.matchesCallback(callback, iterator.next())) {
                    // ConcurrentLinkedQueue iterators support remove while other threads add, so
                    // this scan does not take the lock.
                    iterator.remove();
                }
            }

            queue = this.pendingQueue;
            iterator = queue.iterator();

            while(iterator.hasNext()) {
                Message message = (Message) iterator.next();
                // pendingQueue holds raw Messages; null entries are skipped, and matching uses
                // callback.equals.
                if (message != null && callback.equals(message.getCallback())) {
                    iterator.remove();
                }
            }
        }

        if (this.handler != null) {
            this.handler.removeCallbacks(callback);
        }

    }
}
