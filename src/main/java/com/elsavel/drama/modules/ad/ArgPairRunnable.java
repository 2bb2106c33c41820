/*
 * Holds two untyped arguments and casts them when run: mode 0 treats second as a Context and first
 * as a String, and any other mode treats both as Runnables; a wrong type throws
 * ClassCastException.
 */
package com.elsavel.drama.modules.ad;

import android.content.Context;

public final class ArgPairRunnable implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;

    public ArgPairRunnable(int mode, Object obj, Object obj2) {
        this.mode = mode;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SplashAdPreloadListener.reloadSplashAd((Context) this.second, (String) this.first);
                return;
            default:
                AdManager.runWhenReady((Runnable) this.first, (Runnable) this.second);
                return;
        }
    }
}
