// Stand-in for the CSJ ad SDK: how a load is marked (preload or show-now).
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    UNKNOWN, PRELOAD, LOAD
}
