/*
 * Reads the "request_id" entry from the extra info of a LiteAdHolder's ad and returns it from
 * call() as a string, or null.
 */
package ads.task;

import com.qq.e.ads.LiteAbstractAD;

import java.util.concurrent.Callable;

public final class RequestIdCallable implements Callable {
    public final LiteAdHolder holder;

    public RequestIdCallable(LiteAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public Object call() {
        LiteAdHolder holder = this.holder;
        try {
            LiteAbstractAD liteAbstractAD = holder.ad;
            if (liteAbstractAD != null) {
                Object requestId = liteAbstractAD.getExtraInfo().get("request_id");
                if (requestId != null) {
                    return requestId.toString();
                }
            }
        }
        catch (Throwable throwable) {}
        // Null covers a missing ad, a missing key, and any Throwable raised while reading, such as
        // a null extra-info map.
        return null;
    }
}
