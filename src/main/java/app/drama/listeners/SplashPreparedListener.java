/*
 * Starts the splash video once the media player is ready, fitting it to its view first, and only
 * then reveals the skip button.
 */
package app.drama.listeners;

import android.media.MediaPlayer;
import android.view.View;

import com.elsavel.drama.ui.SplashActivity;

/**
 * 开屏视频准备完成：按视图裁剪适配、开始播放并显示跳过按钮；播放结束由完成监听结束开屏。
 */
public final class SplashPreparedListener implements MediaPlayer.OnPreparedListener {
    public final SplashActivity activity;

    public SplashPreparedListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        SplashActivity activity = this.activity;
        // Ignores stale callbacks: nothing is started if the screen is finishing or if this player
        // is no longer the activity's current one.
        if (activity.isFinishing() || activity.player != mp) return;
        activity.fitVideoToView();
        mp.start();
        activity.skipButton.setVisibility(View.VISIBLE);
        activity.skipButton.setText("跳过");
    }
}
