/*
 * Wraps a NetResponse as a Callable whose call() returns that response's getResult() value, so an
 * executor can compute it.
 */
package ads.task;

import java.util.concurrent.Callable;

public final class AdResultCallable implements Callable {
    public final NetResponse holder;

    public AdResultCallable(NetResponse netResponse) {
        this.holder = netResponse;
    }

    @Override
    public Object call() {
        NetResponse netResponse = this.holder;
        return netResponse.getResult();
    }
}
