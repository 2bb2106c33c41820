/*
 * An okio async timeout that cancels the wrapped call when the timeout fires.
 */
package transport;

import okio.AsyncTimeout;

public final class CallTimeout extends AsyncTimeout {
    public final BindParentCallback call;

    public CallTimeout(BindParentCallback call) {
        super();
        this.call = call;
    }

    @Override
    public final void timedOut() {
        this.call.cancel();
    }
}
