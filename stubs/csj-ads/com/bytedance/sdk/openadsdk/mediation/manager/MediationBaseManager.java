// Stand-in for the CSJ ad SDK (GroMore mediation): the mediation side of a loaded ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationBaseManager {
    /** Price and source of this ad. */
    MediationAdEcpmInfo getShowEcpm();

    boolean isReady();

    void destroy();
}
