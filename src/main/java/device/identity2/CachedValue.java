/*
 * Computes a value lazily from the first call's arguments and returns it on later calls, using
 * double-checked locking on the volatile field.
 */
package device.identity2;

public abstract class CachedValue<T> {
    public volatile Object value;

    public final Object get(Object... args) {
        if (value == null) {
            synchronized (this) {
                // A null result is not stored, so compute runs again on the next get.
                if (value == null) {
                    value = compute(args);
                }
            }
        }
        return value;
    }

    public abstract Object compute(Object... args);
}
