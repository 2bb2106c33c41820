/*
 * Checks the ad held by a NetResponse as a Callable: call() returns 2 when the ad exists and
 * isValid() is true, otherwise 4.
 */
package ads.task;

import com.qq.e.comm.pi.LADI;

import java.util.concurrent.Callable;

public final class LadiValidityCallable implements Callable {
    public final NetResponse holder;

    public LadiValidityCallable(NetResponse netResponse) {
        this.holder = netResponse;
    }

    @Override
    public Object call() {
        NetResponse netResponse = this.holder;
        LADI ad = netResponse.adData;
        return ad != null && ad.isValid() ? 2 : 4;
    }
}
