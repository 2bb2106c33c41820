// Stand-in for the CSJ ad SDK (GroMore mediation): price and source of the ad that showed. The
// eCPM is a decimal string in cents per thousand shows.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationAdEcpmInfo {
    private final String sdkName;
    private final String slotId;
    private final String ecpm;
    private final String requestId;

    public MediationAdEcpmInfo(String sdkName, String slotId, String ecpm, String requestId) {
        this.sdkName = sdkName;
        this.slotId = slotId;
        this.ecpm = ecpm;
        this.requestId = requestId;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getEcpm() {
        return ecpm;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "MediationAdEcpmInfo{sdkName=" + sdkName + ", slotId=" + slotId + ", ecpm=" + ecpm
                + ", requestId=" + requestId + "}";
    }
}
