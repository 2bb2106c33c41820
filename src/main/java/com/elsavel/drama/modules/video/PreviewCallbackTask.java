/*
 * Runnable that tells a PreviewCallback no preview can be produced: code 0 uses
 * notifyPreviewUnavailable and any other code reports that the retriever is unavailable.
 */
package com.elsavel.drama.modules.video;

public final class PreviewCallbackTask implements Runnable {
    public final int type;
    public final VideoPreviewManager.PreviewCallback callback;

    public PreviewCallbackTask(VideoPreviewManager.PreviewCallback callback, int type) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                VideoPreviewManager.notifyPreviewUnavailable(callback);
                break;
            default:
                VideoPreviewManager.reportRetrieverUnavailable(callback);
                break;
        }
    }
}
