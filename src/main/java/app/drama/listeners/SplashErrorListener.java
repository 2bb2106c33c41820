/*
 * Ends the splash screen when its MediaPlayer reports an error. Returning true marks the error as
 * handled, so the player does not go on to call its completion listener.
 */
package app.drama.listeners;

import android.media.MediaPlayer;

import com.elsavel.drama.ui.SplashActivity;

public final class SplashErrorListener implements MediaPlayer.OnErrorListener {
    public final SplashActivity activity;

    public SplashErrorListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        int i = SplashActivity.initialCount;
        activity.finishSplash();
        return true;
    }
}
