/*
 * Turns Media3 player callbacks into state on a VideoPlayerView by writing straight into its
 * fields: the playing and prepared flags, duration, seekFlag, retryCount and the per-id maps. It
 * also drives the loading view and playback UI, and forwards play, pause, end and error events to
 * the view's listener. Each callback first checks that the player exists and is not released, so
 * events after release change nothing.
 */
package com.elsavel.drama.modules.video;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

class VideoPlayerListener implements Player.Listener {
   final VideoPlayerView playerView;

   public VideoPlayerListener(VideoPlayerView view) {
      this.playerView = view;
   }

   /**
    * Static entry point that only runs checkAndPrepare on the given listener.
    */
   public static void runPlayerErrorCheck(VideoPlayerListener listener) {
      listener.checkAndPrepare();
   }

   private void checkAndPrepare() {
      // Re-prepares only when the player is live and the current item still has a source.
      if (this.playerView.player != null && !this.playerView.isReleased && this.playerView.currentVideoItem() != null && this.playerView.currentVideoItem().getSrc() != null) {
         this.playerView.player.prepare();
      }
   }

   @Override
   public void onIsPlayingChanged(boolean isPlaying) {
      // Events during a progress-bar drag or click are ignored, including the onPlay and onPause
      // reports.
      if (this.playerView.player != null && !this.playerView.isReleased && !this.playerView.isUserDraggingOrClickingProgressBar) {
         // While seekFlag is set, the UI follows the player but onPause is never sent. The first
         // playing event clears a flag of 1 or 2, and only 2 reports onPlay.
         if (this.playerView.seekFlag > 0) {
            this.playerView.isPlaying = isPlaying;
            this.playerView.updatePlaybackUI(isPlaying);
            if ((this.playerView.seekFlag == 1 && isPlaying) || (this.playerView.seekFlag == 2 && isPlaying)) {
               int previousSeekFlag = this.playerView.seekFlag;
               this.playerView.seekFlag = 0;
               if (previousSeekFlag == 2 && this.playerView.listener != null) {
                  this.playerView.listener.onPlay(this.playerView.getVideoItem().getId());
               }
            }
         } else {
            this.playerView.isPlaying = isPlaying;
            this.playerView.updatePlaybackUI(isPlaying);
            if (isPlaying) {
               this.playerView.isPendingPlay = false;
               if (this.playerView.listener != null) {
                  this.playerView.listener.onPlay(this.playerView.getVideoItem().getId());
               }

               this.playerView.scheduleHideIcp();
            } else if (this.playerView.listener != null) {
               this.playerView.listener.onPause(this.playerView.getVideoItem().getId());
            }
         }
      }
   }

   @Override
   public void onPlaybackStateChanged(int playbackState) {
      if (this.playerView.player != null && !this.playerView.isReleased) {
         // Media3 states: 2 is STATE_BUFFERING, 3 is STATE_READY and 4 is STATE_ENDED; STATE_IDLE
         // gets no action.
         if (playbackState != 2) {
            if (playbackState != 3) {
               if (playbackState == 4) {
                  if (this.playerView.listener != null) {
                     this.playerView.listener.onVideoEnd();
                  }

                  if (this.playerView.currentVideoItem() != null) {
                     this.playerView.needResetMap.put(this.playerView.currentVideoItem().getId(), true);
                  }
               }
            } else {
               this.playerView.isPrepared = true;
               this.playerView.duration = this.playerView.player.getDuration();
               // Reaching READY resets the retry count, so a later error sequence starts from
               // zero.
               this.playerView.retryCount = 0;
               if (this.playerView.seekFlag > 0) {
                  this.playerView.isPlaying = this.playerView.player.isPlaying();
                  this.playerView.updatePlaybackUI(this.playerView.isPlaying);
               }

               // Both branches hide the loading view; a play requested before preparation finished
               // runs now.
               if (this.playerView.isPendingPlay) {
                  this.playerView.hideVideoLoadingView(true);
                  this.playerView.play();
               } else {
                  this.playerView.hideVideoLoadingView(true);
               }
            }
         } else {
            this.playerView.hideVideoLoadingView(false);
         }
      }
   }

   @Override
   public void onPlayerError(@NonNull PlaybackException error) {
      if (this.playerView.player != null && !this.playerView.isReleased) {
         Log.i(
            "VideoPlayerView",
            error.errorCode
               + " "
               + error.getMessage()
               + (this.playerView.currentVideoItem() == null ? "" : "" + this.playerView.currentVideoItem().getId() + this.playerView.currentVideoItem().getName())
         );
         this.playerView.hideVideoLoadingView(true);
         int errorCode = error.errorCode;
         // 网络类错误码范围内自动重试，最多 2 次
         if (errorCode < 2000 || errorCode > 2005 || ++this.playerView.retryCount > 2 || this.playerView.currentVideoItem() == null || this.playerView.currentVideoItem().getSrc() == null) {
            this.playerView.retryCount = 0;
            if (this.playerView.currentVideoItem() != null) {
               this.playerView.preloadErrorMap.put(this.playerView.currentVideoItem().getId(), this.playerView.friendlyPlaybackErrorMessage(error));
            }
            // A visible view reports the error at once and drops the stored message, while a
            // hidden one keeps it in preloadErrorMap under the item's id.
            if (this.playerView.isVideoViewVisible()) {
               if (this.playerView.listener != null) {
                  this.playerView.listener
                     .onError(this.playerView.friendlyPlaybackErrorMessage(error), this.playerView.getCurrentVideoId());
                  Log.i(
                     "VideoPlayerView",
                     "立即上报当前视频错误: "
                        + error.getMessage()
                        + " "
                        + (this.playerView.currentVideoItem() == null ? "" : this.playerView.currentVideoItem().getName() + " id=" + this.playerView.currentVideoItem().getId())
                  );
               }

               if (this.playerView.currentVideoItem() != null) {
                  this.playerView.preloadErrorMap.remove(this.playerView.currentVideoItem().getId());
               }
            } else {
               Log.d("VideoPlayerView", "预加载错误已记录，等待切换到视频 id=" + (this.playerView.currentVideoItem() == null ? null : this.playerView.currentVideoItem().getId()));
            }
         } else {
            Log.i("VideoPlayerView", "网络错误自动重试 " + this.playerView.retryCount + " 次: " + this.playerView.currentVideoItem().getSrc());
            this.playerView.uiHandler.postDelayed(new ListenerTask(this, 1), 1000L);
         }
      }
   }

   @Override
   public void onPositionDiscontinuity(
      @NonNull Player.PositionInfo oldPosition, @NonNull Player.PositionInfo newPosition, int reason
   ) {
      if (this.playerView.player != null && !this.playerView.isReleased) {
         this.playerView.updateProgress();
      }
   }

   @Override
   public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
      if (this.playerView.player != null && !this.playerView.isReleased) {
         // The video's own dimensions choose the resize mode for the inner player view and whether
         // the fullscreen button shows.
         boolean landscapeVideo = this.playerView.isLandscapeVideo(videoSize);
         VideoPlayerView.applyResizeModeTo(this.playerView.playerView, this.playerView, landscapeVideo);
         this.playerView.updateFullscreenButtonVisibility(landscapeVideo);
         if (this.playerView.isLandscape()) {
            this.playerView.scheduleLandscapeLayout();
         }
      }
   }
}
