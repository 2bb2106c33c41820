/*
 * A buffered Message paired with its absolute uptime due time, held until the queue's handler
 * exists.
 */
package task.dispatch;

import android.os.Message;

public final class QueuedMessage {
    public Message message;
    public long dueTime;
}
