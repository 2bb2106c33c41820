/*
 * Adapts two static callbacks to one Consumer. The constructor stores a selector and two fixed
 * arguments, and accept() passes the delivered value as the last argument, cast to Uri or
 * Throwable.
 */
package androidx.camera.video;

import android.content.Context;
import android.net.Uri;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.util.Consumer;

// Shared Consumer; the index picks which call receives the accepted value.
public final class m_2 implements Consumer {
    public final int a;
    public final Object b;
    public final Object c;

    public m_2(int selector, Object first, Object second) {
        this.a = selector;
        this.b = first;
        this.c = second;
    }

    @Override // androidx.core.util.Consumer
    public final void accept(Object value) {
        // Selector 0 expects a Uri. Every other selector expects a Throwable, and a value of the
        // wrong type fails with ClassCastException.
        switch (this.a) {
            case 0:
                Recorder.RecordingRecord.c((MediaStoreOutputOptions) this.b, (Context) this.c, (Uri) value);
                return;
            default:
                Recorder.e((Recorder) this.b, (CallbackToFutureAdapter.Completer) this.c, (Throwable) value);
                return;
        }
    }
}
