/*
 * Holds per-type monitor state: the client, the app id, send and report timestamps, and a stepped
 * collect delay that advanceCollectDelay raises and pushes to the SDKMonitorUtils instance for
 * appId.
 */
package sdk.monitor;

import com.bytedance.framwork.core.apm.SDKMonitorUtils;

public final class CollectDelayPolicy {
    public String label;
    public MonitorClient client;
    public String appId;
    public volatile long lastSent;
    public volatile long lastReport;
    public volatile long collectDelay;
    public boolean enabled;
    public int step;
    public int count;

    // Backs off the collect delay: 5 minutes, then 15, then 30 from then on.
    public final void advanceCollectDelay() {
        if (this.step == 0) {
            this.collectDelay = 300000;
            this.step++;
        } else if (this.step == 1) {
            this.collectDelay = 900000;
            this.step++;
        } else if (this.step == 2) {
            this.collectDelay = 1800000;
            this.step++;
        } else {
            this.collectDelay = 1800000;
            this.step++;
        }
        // Pushed on every call, even when the value did not change.
        SDKMonitorUtils.getInstance(this.appId).setCollectDelay(this.collectDelay);
    }
}
