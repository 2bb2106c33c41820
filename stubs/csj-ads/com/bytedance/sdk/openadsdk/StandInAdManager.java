// Stand-in for the CSJ ad SDK: TTAdManager implementation; every TTAdNative it creates serves
// placeholder ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

final class StandInAdManager implements TTAdManager {
    @Override
    public TTAdNative createAdNative(Context context) {
        return new StandInAdNative(context);
    }

    @Override
    public String getSDKVersion() {
        return "standin-6.0";
    }
}
