/*
 * Runnable that reports a failure to its ResultCallback when run; the 0 case and every other kind
 * both call onError.
 */
package app.callback;

public final class ErrorNotifier implements Runnable {
    public final int kind;

    public final ResultCallback callback;

    public ErrorNotifier(ResultCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                callback.onError();
                return;
            }
            default: {
                callback.onError();
            }
        }
    }
}
