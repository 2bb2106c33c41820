/*
 * Packs two status checks into one predicate. apply() casts its input to
 * DefaultPreloadManager.Status once, before the switch, and then hands it to the check the
 * selector picks.
 */
package androidx.media3.exoplayer.source.preload;

import y2.h_2;

// Shared predicate over preload statuses; the index picks the check.
public final class b_2 implements h_2 {
    public final int a;

    public b_2(int selector) {
        this.a = selector;
    }

    @Override // y2.h_2
    public final boolean apply(Object value) {
        int selector = this.a;
        DefaultPreloadManager.Status status = (DefaultPreloadManager.Status) value;
        // Only selector 0 reaches the first check, and any other value uses the second.
        switch (selector) {
            case 0:
                return DefaultPreloadManager.SourcePreloadControl.b(status);
            default:
                return DefaultPreloadManager.SourcePreloadControl.c(status);
        }
    }
}
