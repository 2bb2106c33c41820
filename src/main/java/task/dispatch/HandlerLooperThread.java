/*
 * Looper thread for a MessageQueue. Once its looper is prepared, it creates the queue's Handler
 * under the queue lock, posts a task that drains the messages buffered before the handler existed,
 * and then runs the loop.
 */
package task.dispatch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class HandlerLooperThread extends HandlerThread {
    public final MessageQueue queue;

    public HandlerLooperThread(MessageQueue q, String threadName) {
        super(threadName);
        this.queue = q;
    }

    @Override
    public final void onLooperPrepared() {
        super.onLooperPrepared();
        synchronized (this.queue.lock) {
            // Handler() binds to this thread's looper; assigning it under the lock pairs with the
            // check in postDelayed, so no message can be buffered after the drain task is queued.
            this.queue.handler = new Handler();
        }

        // TaskRunnable type 2 moves pendingQueue and delayedQueue into the new handler.
        this.queue.handler.post(new TaskRunnable(this.queue, 2));

        // Keeps the looper running even after a message throws.
        while(true) {
            try {
                Looper.loop();
            } catch (Throwable ignored) {
            }
        }
    }
}
