/*
 * Runnable holding an AzVideoViewPager and an int code; run() calls one of four pager actions
 * picked by that code, so one class can be posted for several deferred pager steps.
 */
package com.elsavel.drama.modules.video;

public final class AzPagerTask implements Runnable {
    public final int type;
    public final AzVideoViewPager pager;

    public AzPagerTask(AzVideoViewPager pager, int type) {
        this.type = type;
        this.pager = pager;
    }

    @Override
    public final void run() {
        // Codes 0 to 2 are matched explicitly; 3 and any other value, negatives included, fall to
        // the tip-mode touch listener.
        switch (type) {
            case 0:
                pager.play();
                break;
            case 1:
                AzVideoViewPager.callPlayCurrentVideo(pager);
                break;
            case 2:
                AzVideoViewPager.attachGlideScrollListener(pager);
                break;
            default:
                AzVideoViewPager.attachTipModeTouchListener(pager);
                break;
        }
    }
}
