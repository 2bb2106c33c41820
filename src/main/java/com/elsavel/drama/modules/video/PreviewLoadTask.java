/*
 * Runnable that asks a VideoPreviewManager to preload a frame of the given source at the given
 * time: code 0 takes the key-frame path and any other code the batch path.
 */
package com.elsavel.drama.modules.video;

public final class PreviewLoadTask implements Runnable {
    public final int type;
    public final VideoPreviewManager manager;
    public final String source;
    public final long time;

    public PreviewLoadTask(VideoPreviewManager manager, String source, long time, int type) {
        this.type = type;
        this.manager = manager;
        this.source = source;
        this.time = time;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                VideoPreviewManager.preloadKeyFrame(manager, source, time);
                break;
            default:
                VideoPreviewManager.preloadBatchFrame(manager, source, time);
                break;
        }
    }
}
