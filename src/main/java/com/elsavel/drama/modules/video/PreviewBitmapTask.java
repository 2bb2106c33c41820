/*
 * Runnable that hands a Bitmap to a VideoPreviewManager.PreviewCallback through one of three
 * static routes chosen by the int code; code 0 and 1 are matched exactly and every other value
 * takes the third route.
 */
package com.elsavel.drama.modules.video;

import android.graphics.Bitmap;

public final class PreviewBitmapTask implements Runnable {
    public final int type;
    public final VideoPreviewManager.PreviewCallback callback;
    public final Bitmap bitmap;

    public PreviewBitmapTask(VideoPreviewManager.PreviewCallback callback, Bitmap bitmap, int type) {
        this.type = type;
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                VideoPreviewManager.notifyPreviewReady(callback, bitmap);
                break;
            case 1:
                VideoPreviewManager.dispatchPreviewReady(callback, bitmap);
                break;
            default:
                VideoPreviewManager.deliverPreviewReady(callback, bitmap);
                break;
        }
    }
}
