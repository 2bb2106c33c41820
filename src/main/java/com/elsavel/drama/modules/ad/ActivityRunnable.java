/*
 * Captures an activity and a name so an ad reload can run later as a Runnable; mode 0 picks the
 * feed reload, and every other mode value picks the banner reload.
 */
package com.elsavel.drama.modules.ad;

import android.app.Activity;

public final class ActivityRunnable implements Runnable {
    public final int mode;
    public final String name;
    public final Activity activity;

    public ActivityRunnable(Activity obj, int mode, String str) {
        this.mode = mode;
        this.name = str;
        this.activity = obj;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                FeedAdPreloadListener.reloadFeedAd(activity, name);
                return;
            default:
                BannerAdPreloadListener.reloadBannerAd(activity, name);
                return;
        }
    }
}
