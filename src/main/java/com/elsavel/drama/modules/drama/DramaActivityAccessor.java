/*
 * Wraps one of twelve static reads on DramaDetailActivity as a Kotlin no-argument function, so a
 * caller can hold a value supplier and evaluate it later through invoke. The kind given at
 * construction fixes which read runs, and the stored activity is the argument to each of them.
 */
package com.elsavel.drama.modules.drama;

import kotlin.jvm.functions.Function0;

public final class DramaActivityAccessor implements Function0 {
    /**
     * Fixed selector: 0 through 10 map to the named reads in invoke, and any other value, negative
     * ones included, reaches readFromGid.
     */
    public final int kind;
    public final DramaDetailActivity activity;

    public DramaActivityAccessor(DramaDetailActivity dramaDetailActivity, int kind) {
        this.kind = kind;
        this.activity = dramaDetailActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Nothing is cached, so every invoke calls the selected static method again; for example,
        // kind 6 returns readPlayDuration(activity).
        int i = this.kind;
        DramaDetailActivity dramaDetailActivity = this.activity;
        switch (i) {
            case 0:
                return DramaDetailActivity.readFreeSet(dramaDetailActivity);
            case 1:
                return DramaDetailActivity.readInsertDrawAd(dramaDetailActivity);
            case 2:
                return DramaDetailActivity.readInsertDrawAdConfig(dramaDetailActivity);
            case 3:
                return DramaDetailActivity.readRewardAdId(dramaDetailActivity);
            case 4:
                return DramaDetailActivity.createDramaDetailListener(dramaDetailActivity);
            case 5:
                return DramaDetailActivity.readLockSet(dramaDetailActivity);
            case 6:
                return DramaDetailActivity.readPlayDuration(dramaDetailActivity);
            case 7:
                return DramaDetailActivity.readEnableInfiniteScroll(dramaDetailActivity);
            case 8:
                return DramaDetailActivity.readEnableContinuesUnlock(dramaDetailActivity);
            case 9:
                return DramaDetailActivity.readEnableCustomReport(dramaDetailActivity);
            case 10:
                return DramaDetailActivity.readAdMode(dramaDetailActivity);
            // Covers kind 11 and every out-of-range kind.
            default:
                return DramaDetailActivity.readFromGid(dramaDetailActivity);
        }
    }
}
