/*
 * Exposes three header filter calls through one predicate class, so a caller gets the variant it
 * needs by passing a selector to the constructor.
 */
package androidx.media3.datasource;

import java.util.Map;

import y2.h_2;

// Shared predicate; the index picks which header filter is applied.
public final class e implements h_2 {
    public final int a;

    public e(int selector) {
        this.a = selector;
    }

    @Override // y2.h_2
    public final boolean apply(Object value) {
        // Case 0 casts to Map.Entry and the rest cast to String. Any selector above 1 picks
        // HttpDataSource.a.
        switch (this.a) {
            case 0:
                return DefaultHttpDataSource.NullFilteringHeadersMap.b((Map.Entry) value);
            case 1:
                return DefaultHttpDataSource.NullFilteringHeadersMap.c((String) value);
            default:
                return HttpDataSource.a((String) value);
        }
    }
}
