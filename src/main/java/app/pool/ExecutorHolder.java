/*
 * Provides one process-wide TaskExecutor, built at class load with the argument 4, next to the
 * device's available processor count.
 */
package app.pool;

import java.util.concurrent.atomic.AtomicBoolean;

import app.executor.TaskExecutor;

public abstract class ExecutorHolder {
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

    public static final TaskExecutor executor;

    static {
        new AtomicBoolean(false);
        executor = new TaskExecutor(4);
    }
}
