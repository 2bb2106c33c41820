/*
 * Static holder of one shared ReportHelper created with the int 9.
 */
package task.dispatch;

import app.report.ReportHelper;

public abstract class TimerTaskHolder9 {
    public static final ReportHelper TIMER_TASK_9 = new ReportHelper(9);
}
