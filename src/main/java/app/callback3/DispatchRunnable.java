/*
 * Defers a sign-in until run() is called: kind 0 casts target to WelfareFragment and calls
 * submitSign(arg), and any other kind does nothing.
 */
package app.callback3;


import com.elsavel.drama.ui.frag.WelfareFragment;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int arg;

    /**
     * Parameters come in the order arg, kind, target.
     */
    public DispatchRunnable(int arg, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((WelfareFragment) target).submitSign(arg);
                break;
            default:
                break;
        }
    }
}
