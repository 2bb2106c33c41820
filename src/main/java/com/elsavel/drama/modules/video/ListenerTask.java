package com.elsavel.drama.modules.video;

/**
 * Casts target according to type when run. Type 0 expects AzVideoViewPager$2 and any other type
 * expects VideoPlayerView$4; a mismatch throws ClassCastException.
 */
public final class ListenerTask implements Runnable {
    public final int type;
    public final Object target;

    public ListenerTask(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                AzVideoViewPager$2.runPageSelectedAction((AzVideoViewPager$2) target);
                break;
            default:
                VideoPlayerView$4.runPlayerErrorCheck((VideoPlayerView$4) target);
                break;
        }
    }
}
