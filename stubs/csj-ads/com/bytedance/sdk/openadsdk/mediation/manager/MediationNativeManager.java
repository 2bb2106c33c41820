// Stand-in for the CSJ ad SDK (GroMore mediation): the mediation side of a feed ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationNativeManager extends MediationBaseManager {
    /** True when the SDK renders the ad (render() then getAdView()); false for self-rendering. */
    boolean isExpress();
}
