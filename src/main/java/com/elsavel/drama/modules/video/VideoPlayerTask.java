/*
 * Runnable for deferred VideoPlayerView work: the int code picks long-press start, immediate
 * loading-view hide, landscape layout, or button alignment, each done by a static VideoPlayerView
 * method.
 */
package com.elsavel.drama.modules.video;

public final class VideoPlayerTask implements Runnable {
    public final int type;
    public final VideoPlayerView playerView;

    public VideoPlayerTask(VideoPlayerView playerView, int type) {
        this.type = type;
        this.playerView = playerView;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                VideoPlayerView.handleLongPressStart(playerView);
                break;
            case 1:
                VideoPlayerView.hideLoadingViewNow(playerView);
                break;
            case 2:
                VideoPlayerView.runLandscapeLayout(playerView);
                break;
            // Codes 0 to 2 are matched exactly; 3 and any other value run the button alignment.
            default:
                VideoPlayerView.alignButtonNow(playerView);
                break;
        }
    }
}
