/*
 * Wraps a report of an unavailable ad for one AdManager so it can run later; mode 0 reports the
 * full-screen case and every other mode the reward case.
 */
package com.elsavel.drama.modules.ad;

public final class AdManagerRunnable implements Runnable {
    public final int mode;
    public final AdManager manager;

    public AdManagerRunnable(AdManager adManager, int mode) {
        this.mode = mode;
        this.manager = adManager;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AdManager.reportFullScreenAdUnavailable(this.manager);
                return;
            default:
                AdManager.reportRewardAdUnavailable(this.manager);
                return;
        }
    }
}
