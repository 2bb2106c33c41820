package com.elsavel.drama.modules.ad;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;

public final class AdLoadRunnable implements Runnable {
    public final int mode;
    public final TTAdNative adNative;
    public final AdSlot adSlot;
    public final String adUnitId;
    public final Activity activity;

    public AdLoadRunnable(TTAdNative tTAdNative, AdSlot adSlot, String str, Activity activity, int mode) {
        this.mode = mode;
        this.adNative = tTAdNative;
        this.adSlot = adSlot;
        this.adUnitId = str;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Mode 0 goes to the banner preload and any other value to the feed preload, which is the
        // reverse of ActivityRunnable's mode order.
        switch (this.mode) {
            case 0:
                AdManager.preloadBannerAdWhenReady(this.adNative, this.adSlot, this.adUnitId, this.activity);
                return;
            default:
                AdManager.preloadFeedAdWhenReady(this.adNative, this.adSlot, this.adUnitId, this.activity);
                return;
        }
    }
}
