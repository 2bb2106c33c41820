// Stand-in for the CSJ ad SDK: the mediation side of a placeholder ad (its price info).
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

final class StandInMediationManager implements MediationNativeManager {
    private final MediationAdEcpmInfo info;
    private final boolean express;
    private boolean destroyed;

    StandInMediationManager(MediationAdEcpmInfo info, boolean express) {
        this.info = info;
        this.express = express;
    }

    @Override
    public MediationAdEcpmInfo getShowEcpm() {
        return info;
    }

    @Override
    public boolean isReady() {
        // Ready until destroy is called, with no expiry. The SDK also counts an ad that has gone
        // stale as not ready.
        return !destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    @Override
    public boolean isExpress() {
        return express;
    }
}
