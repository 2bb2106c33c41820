/* Stand-in for the DJX drama SDK's DJXRewardAdResult: whether the app's reward ad earned the reward. */
package com.bytedance.sdk.djx;

import java.util.Map;

public class DJXRewardAdResult {
    public final boolean isVerify;
    public final Map<String, Object> extra;

    public DJXRewardAdResult(boolean isVerify) {
        this(isVerify, null);
    }

    public DJXRewardAdResult(boolean isVerify, Map<String, Object> extra) {
        this.isVerify = isVerify;
        this.extra = extra;
    }
}
