/*
 * Runnable that passes an Exception to a PreviewCallback: code 0 goes through notifyPreviewFailed
 * and any other code through reportFailure, both static methods of VideoPreviewManager.
 */
package com.elsavel.drama.modules.video;

public final class PreviewErrorTask implements Runnable {
    public final int type;
    public final VideoPreviewManager.PreviewCallback callback;
    public final Exception error;

    public PreviewErrorTask(VideoPreviewManager.PreviewCallback callback, Exception error, int type) {
        this.type = type;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                VideoPreviewManager.notifyPreviewFailed(callback, error);
                break;
            default:
                VideoPreviewManager.reportFailure(callback, error);
                break;
        }
    }
}
