package common;

import java.io.Closeable;
import java.util.Collection;

/**
 * Small stream and collection helpers shared by the diagnostics and storage code, and the
 * once-per-process state of the conversion (app-launch) report.
 */
public final class ConvertState {
    /** When the conversion report was set up; -1 until then. */
    public static long initTime = -1L;
    /** Whether the launch event has been sent in this process. */
    public static boolean launchEventSent;

    private ConvertState() {
    }

    /** Closes the stream, ignoring a null stream and any error while closing. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
