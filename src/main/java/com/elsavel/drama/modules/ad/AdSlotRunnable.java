/*
 * Defers an ad request for an AdManager, keeping the loader and slot in final fields so the task
 * can be posted and run later; mode 0 requests the full-screen ad, every other mode the reward
 * video ad.
 */
package com.elsavel.drama.modules.ad;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;

public final class AdSlotRunnable implements Runnable {
    public final int mode;
    public final AdManager manager;
    public final TTAdNative adNative;
    public final AdSlot adSlot;

    public AdSlotRunnable(AdManager adManager, TTAdNative tTAdNative, AdSlot adSlot, int mode) {
        this.mode = mode;
        this.manager = adManager;
        this.adNative = tTAdNative;
        this.adSlot = adSlot;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AdManager.requestFullScreenAd(this.manager, this.adNative, this.adSlot);
                return;
            default:
                AdManager.requestRewardVideoAd(this.manager, this.adNative, this.adSlot);
                return;
        }
    }
}
