/*
 * Wraps an already known value as a Kotlin Lazy: getValue returns the public value field as is, so
 * a caller can also build an empty holder and assign the value later.
 */
package app.callback2;

import java.io.Serializable;

import kotlin.Lazy;

public final class LazyValue implements Serializable, Lazy {
    public final int type;
    public Object value;

    @Override // kotlin.Lazy
    public final boolean isInitialized() {
        return true;
    }

    @Override // kotlin.Lazy
    public final Object getValue() {
        return this.value;
    }

    public LazyValue(Object obj) {
        this.type = 1;
        this.value = obj;
    }

    @Override // java.lang.Object
    public final String toString() {
        // Only holders built with a value print that value; empty ones fall back to the default
        // Object text.
        switch (this.type) {
            case 1:
                return String.valueOf(this.value);
            default:
                return super.toString();
        }
    }

    public LazyValue() {
        this.type = 0;
    }
}
