/*
 * Wraps one of three static calls as a Runnable so it can run later. The constructor captures a
 * selector and three untyped arguments, and run() casts those arguments to the types the chosen
 * call expects.
 */
package androidx.camera.video;

import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.SessionConfig;
import androidx.camera.core.impl.Timebase;

import java.util.concurrent.atomic.AtomicBoolean;

// Shared Runnable; the index picks which deferred call runs with the captured arguments.
public final class c implements Runnable {
    /**
     * Selector: 0 and 1 pick the two Recorder calls, and any other value, not just 2, falls to the
     * VideoCapture call.
     */
    public final int a;
    public final Object b;
    public final Object c;
    public final Object d;

    public c(int selector, Object first, Object second, Object third) {
        this.a = selector;
        this.b = first;
        this.c = second;
        this.d = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A selector paired with the wrong argument types fails only when run() executes, with a
        // ClassCastException.
        switch (this.a) {
            case 0:
                Recorder.f((Recorder) this.b, (SurfaceRequest) this.c, (Timebase) this.d);
                return;
            case 1:
                Recorder.d((Recorder) this.b, (SurfaceRequest) this.c, (Timebase) this.d);
                return;
            default:
                VideoCapture.e((AtomicBoolean) this.b, (SessionConfig.Builder) this.c, (CameraCaptureCallback) this.d);
                return;
        }
    }
}
