/*
 * A watchdog thread that waits up to timeoutMs for the latch to reach zero. If the wait times out
 * or is interrupted, it finishes the advertising-id client, if that client is still reachable, and
 * sets finished.
 */
package ads.advertisingid;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class AdIdFetcher extends Thread {
    public long timeoutMs;
    public CountDownLatch latch;
    public boolean finished;
    /**
     * Held weakly so the watchdog does not keep the client alive; a cleared reference means there
     * is nothing to finish.
     */
    public WeakReference clientRef;

    @Override
    public final void run() {
        Reference ref = this.clientRef;
        try {
            if (!this.latch.await(this.timeoutMs, TimeUnit.MILLISECONDS)) {
                AdvertisingIdClient client = (AdvertisingIdClient) ref.get();
                if (client != null) {
                    client.finish();
                    this.finished = true;
                }
            }
        } catch (InterruptedException e) {
            AdvertisingIdClient client = (AdvertisingIdClient) ref.get();
            if (client != null) {
                client.finish();
                this.finished = true;
            }
        }

    }
}
