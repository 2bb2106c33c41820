/*
 * Builds a new ExoPlayer for video playback on each call. It sets a track selector capped at 1080p
 * and 10 Mbps, a renderers factory that can fall back to other decoders and turns extension
 * renderers on, a short-buffer load control, and 10-second seek steps. Before the player is
 * returned, an analytics listener is attached so that playback errors are logged. The caller owns
 * each returned player and is responsible for releasing it.
 */
package com.example.uniplugin_component.azvideoview;

import android.content.Context;
import android.util.Log;

import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

/**
 * Media3 ExoPlayer 工厂类
 * 用于创建配置好的 ExoPlayer 实例
 */
public class Media3PlayerFactory {

    /**
     * The pool is not involved here, so each call allocates a separate player. Buffering is set to
     * a 3 s minimum and a 6 s maximum. Playback starts once 1.5 s is buffered and resumes after a
     * rebuffer once 3 s is buffered. Because time thresholds take priority over size, filling the
     * byte budget does not stop loading before the minimum duration is reached.
     */
    public static ExoPlayer createProductionPlayer(Context context) {
        // 配置轨道选择器
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        // The selector is limited to video tracks within 1920x1080 and 10,000,000 bps. With forced
        // highest bitrate off, it picks among those tracks by its normal rules.
        trackSelector.setParameters(
                trackSelector.getParameters()
                        .buildUpon()
                        .setMaxVideoSize(1920, 1080)
                        .setMaxVideoBitrate(10_000_000)
                        .setForceHighestSupportedBitrate(false)
                        .build()
        );

        // 配置渲染器工厂
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                .setEnableDecoderFallback(true)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        // 配置负载控制
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(3_000, 6_000, 1_500, 3_000)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();

        // 构建 ExoPlayer
        ExoPlayer player = new ExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setHandleAudioBecomingNoisy(true)
                .setSeekBackIncrementMs(10_000)
                .setSeekForwardIncrementMs(10_000)
                .build();

        // 添加错误监听器
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onPlayerError(
                    AnalyticsListener.EventTime eventTime,
                    PlaybackException error) {
                // The error is only logged here and not handled, so any recovery has to come from
                // listeners the caller adds.
                Log.e("Media3PlayerFactory",
                        "Playback error: " + error.getMessage(), error);
            }
        });

        return player;
    }
}
