/*
 * Static holder of one shared ReportHelper created with the int 10.
 */
package task.dispatch;

import app.report.ReportHelper;

public abstract class TimerTaskHolder10 {
    public static final ReportHelper TIMER_TASK_10 = new ReportHelper(10);
}
