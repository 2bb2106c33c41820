/*
 * Drives the splash video's MediaPlayer from the TextureView surface lifecycle. When the texture
 * becomes available, any earlier player on the activity is released and replaced, a new Surface
 * wraps the texture, the prepared, completion and error listeners are attached, and preparation
 * starts asynchronously. When the texture is destroyed, both the player and the Surface are
 * released. The player is state shared through SplashActivity, while this listener owns the
 * Surface wrapper.
 */
package app.drama.listeners;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.elsavel.drama.ui.SplashActivity;

/**
 * 开屏视频 TextureView 监听：surface 可用时创建播放器，销毁时释放
 */
public final class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
    public final SplashActivity activity;
    public final String url;
    /**
     * Kept here so it can be released both when a new texture replaces it and when the texture is
     * destroyed.
     */
    private Surface surface;

    public VideoSurfaceListener(SplashActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width,
                                                int height) {
        final String videoUrl = this.url;
        final int initialCount = SplashActivity.initialCount;
        final SplashActivity activity = this.activity;
        // 释放旧播放器
        if (activity.player != null) {
            try { activity.player.release(); } catch (Throwable ignored) {}
            activity.player = null;
        }
        try {
            activity.player = new MediaPlayer();
            activity.player.setDataSource(videoUrl);
            // The previous wrapper is released before a new Surface is created for the new
            // texture.
            if (surface != null) { surface.release(); }
            surface = new Surface(surfaceTexture);
            activity.player.setSurface(surface);
            activity.player.setOnPreparedListener(new SplashPreparedListener(activity));
            activity.player.setOnCompletionListener(new SplashCompletionListener(activity));
            activity.player.setOnErrorListener(new SplashErrorListener(activity));
            // prepareAsync returns at once, and its outcome arrives through the listeners attached
            // above.
            activity.player.prepareAsync();
        } catch (Throwable e) {
            Log.e("#### 开屏", "开屏视频播放失败", e);
            activity.finishSplash();  // 异常兜底
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width,
                                                  int height) {
        int initialCount = SplashActivity.initialCount;
        // Refits the video to the view whenever the texture size changes.
        activity.fitVideoToView();
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        int initialCount = SplashActivity.initialCount;
        if (activity.player != null) {
            try { activity.player.release(); } catch (Throwable ignored) {}
            activity.player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true tells TextureView that the SurfaceTexture may be released now that the
        // player and wrapper are gone.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
