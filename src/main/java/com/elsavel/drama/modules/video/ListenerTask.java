package com.elsavel.drama.modules.video;

/**
 * Casts target according to type when run. Type 0 expects VideoPageChangeCallback and any other type
 * expects VideoPlayerListener; a mismatch throws ClassCastException.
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
                VideoPageChangeCallback.runPageSelectedAction((VideoPageChangeCallback) target);
                break;
            default:
                VideoPlayerListener.runPlayerErrorCheck((VideoPlayerListener) target);
                break;
        }
    }
}
