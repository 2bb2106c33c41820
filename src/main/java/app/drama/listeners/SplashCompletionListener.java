/*
 * Ends the splash through finishSplash once the splash video plays to its end, so reaching the end
 * has the same effect as the skip button.
 */
package app.drama.listeners;

import android.media.MediaPlayer;

import com.elsavel.drama.ui.SplashActivity;

/**
 * 开屏视频播放完成后结束开屏。
 */
public final class SplashCompletionListener implements MediaPlayer.OnCompletionListener {
    public final SplashActivity activity;

    public SplashCompletionListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        activity.finishSplash();
    }
}
