/*
 * Click listener for the controls of a VideoPlayerView. One class serves every button: the int
 * code given at construction picks which static VideoPlayerView handler receives the player and
 * the clicked view.
 */
package com.elsavel.drama.modules.video;

import android.view.View;

public final class VideoPlayerClickListener implements View.OnClickListener {
    public final int type;
    public final VideoPlayerView playerView;

    public VideoPlayerClickListener(VideoPlayerView playerView, int type) {
        this.type = type;
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                VideoPlayerView.handleBackClick(playerView, view);
                break;
            case 1:
                VideoPlayerView.handlePlayPauseClick(playerView, view);
                break;
            case 2:
                VideoPlayerView.handleLikeClick(playerView, view);
                break;
            case 3:
                VideoPlayerView.handleCollectClick(playerView, view);
                break;
            case 4:
                VideoPlayerView.handleNameClick(playerView, view);
                break;
            case 5:
                VideoPlayerView.handleNameArrowClick(playerView, view);
                break;
            case 6:
                VideoPlayerView.handleLookAllClick(playerView, view);
                break;
            // Codes 0 to 6 are matched explicitly; 7 and any unmatched value, negatives included,
            // go to the fullscreen handler.
            default:
                VideoPlayerView.handleFullscreenClick(playerView, view);
                break;
        }
    }
}
