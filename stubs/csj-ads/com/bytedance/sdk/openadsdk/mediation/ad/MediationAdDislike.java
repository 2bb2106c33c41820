// Stand-in for the CSJ ad SDK (GroMore mediation): a dislike dialog of a feed ad.
package com.bytedance.sdk.openadsdk.mediation.ad;

public interface MediationAdDislike {
}
