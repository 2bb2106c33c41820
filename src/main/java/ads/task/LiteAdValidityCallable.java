/*
 * Checks the ad held by a LiteAdHolder as a Callable: call() yields 2 when the ad is non-null and
 * isValid() returns true, and 4 otherwise, including when no ad is held.
 */
package ads.task;

import com.qq.e.ads.LiteAbstractAD;

import java.util.concurrent.Callable;

public final class LiteAdValidityCallable implements Callable {
    public final LiteAdHolder holder;

    public LiteAdValidityCallable(LiteAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public Object call() {
        LiteAdHolder holder = this.holder;
        LiteAbstractAD liteAbstractAD = holder.ad;
        return liteAbstractAD != null && liteAbstractAD.isValid() ? 2 : 4;
    }
}
