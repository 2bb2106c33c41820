/*
 * Callback that receives the current wall-clock time in milliseconds from the periodic timer
 * tasks.
 */
package task.dispatch;

public interface TimeListener {
    void onTimeEvent(long time);
}
