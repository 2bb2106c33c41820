/* Stand-in for the DJX drama SDK's DJXDramaUnlockInfo: the app's answer to unlockFlowStart (how many episodes, or cancel). */
package com.bytedance.sdk.djx.model;

public class DJXDramaUnlockInfo {
    public final long dramaId;
    /** number of episodes this unlock opens */
    public final int lockSet;
    public final DJXDramaUnlockMethod method;
    public final boolean isCustomPrice;
    public final String price;
    /** true: the user gave up, nothing is unlocked */
    public final boolean cancelUnlock;
    public final DJXUnlockModeType modeType;

    public DJXDramaUnlockInfo(long dramaId, int lockSet, DJXDramaUnlockMethod method, boolean isCustomPrice,
                              String price, boolean cancelUnlock) {
        this(dramaId, lockSet, method, isCustomPrice, price, cancelUnlock, DJXUnlockModeType.UNLOCKTYPE_DEFAULT);
    }

    public DJXDramaUnlockInfo(long dramaId, int lockSet, DJXDramaUnlockMethod method, boolean isCustomPrice,
                              String price, boolean cancelUnlock, DJXUnlockModeType modeType) {
        this.dramaId = dramaId;
        this.lockSet = lockSet;
        this.method = method;
        this.isCustomPrice = isCustomPrice;
        this.price = price;
        this.cancelUnlock = cancelUnlock;
        this.modeType = modeType == null ? DJXUnlockModeType.UNLOCKTYPE_DEFAULT : modeType;
    }
}
