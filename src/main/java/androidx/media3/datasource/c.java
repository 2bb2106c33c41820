/*
 * Supplier whose get() returns DataSourceBitmapLoader.b() on every call.
 */
package androidx.media3.datasource;

import y2.l_2;

public final class c implements l_2 {
    @Override // y2.l_2
    public final Object get() {
        return DataSourceBitmapLoader.b();
    }
}
