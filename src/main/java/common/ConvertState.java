package common;

import java.io.Closeable;
import java.util.Collection;

/** Small stream and collection helpers shared by the diagnostics and storage code. */
public final class ConvertState {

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
