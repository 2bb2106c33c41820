/*
 * Runs one of three argument-free static actions chosen by mode: 0 retries the SDK start, 1
 * releases the screen hold now, and any other value releases the ad screen.
 */
package com.elsavel.drama.modules.ad;

public final class HolderRunnable implements Runnable {
    public final int mode;

    public HolderRunnable(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AdSdkStartCallback.retryStart();
                return;
            case 1:
                AdManager.releaseScreenHoldNow();
                return;
            default:
                AdManager.releaseAdScreen();
                return;
        }
    }
}
