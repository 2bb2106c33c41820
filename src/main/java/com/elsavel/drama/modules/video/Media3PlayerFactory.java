/*
 * Builds one fully configured ExoPlayer per call. Track selection is capped in size and bitrate,
 * renderers may fall back to other decoders, buffering is kept short, and HTTP loads carry an
 * optional Referer header. The header comes from static state set by setReferer. A player picks up
 * the value current at its creation and keeps that header afterwards, because each call builds a
 * fresh HTTP factory. Each player gets a listener that logs playback errors and does nothing else.
 */
package com.elsavel.drama.modules.video;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import java.util.HashMap;

/**
 * Factory for creating standard ExoPlayer instances.
 * 工厂类，用于创建标准的 ExoPlayer 实例
 */
@UnstableApi
public class Media3PlayerFactory {

    /**
     * Empty means "send no Referer". It is volatile so a value set on one thread is seen by
     * createProductionPlayer running on another.
     */
    private static volatile String referer = "";

    /**
     * Called by PlayerPool.obtain whenever both of its queues are empty, so every pooled player
     * has this configuration.
     */
    public static ExoPlayer createProductionPlayer(@NonNull Context context) {
        // 1. Track Selector Configuration
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        // Limits selection to tracks no larger than 1920x1080 and 10,000,000 bit/s; higher
        // variants are skipped rather than downscaled.
        trackSelector.setParameters(trackSelector.getParameters().buildUpon()
                .setMaxVideoSize(1920, 1080)
                .setMaxVideoBitrate(10_000_000)
                .setForceHighestSupportedBitrate(false)
                .build());

        // 2. Renderers Factory
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                .setEnableDecoderFallback(true)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        // 3. Load Control Configuration
        // min buffer 3 s, max buffer 6 s, playback starts after 1.5 s (3 s after a rebuffer)
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(3000, 6000, 1500, 3000)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();

        // 4. DataSource Factory
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(context, "LemonPlay"));

        // 添加Referer头（如果已设置）
        if (!referer.isEmpty()) {
            // Reached only for a non-empty value; setReferer maps null to "", so isEmpty never
            // sees null.
            java.util.HashMap<String, String> headers = new java.util.HashMap<>();
            headers.put("Referer", referer);
            // These headers become defaults on this factory only, so a later setReferer leaves
            // already built players unchanged.
            httpFactory.setDefaultRequestProperties(headers);
        }

        // Wrapping the HTTP factory lets the same player also open local, asset and content URIs;
        // only network URIs go through httpFactory.
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context, httpFactory);

        // 5. Build Player
        ExoPlayer player = new ExoPlayer.Builder(context, renderersFactory)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setHandleAudioBecomingNoisy(true)
                .setSeekBackIncrementMs(10000)
                .setSeekForwardIncrementMs(10000)
                .build();

        // 6. Error Listener
        player.addAnalyticsListener(new AnalyticsListener() {
            // Errors are logged with their stack trace only; there is no retry or recovery, so
            // callers must react to the player's error state themselves.
            @Override
            public void onPlayerError(@NonNull EventTime eventTime, @NonNull PlaybackException error) {
                // 记录错误信息
                String errorMsg = "Playback error: " + error.getMessage();
                android.util.Log.e("Media3PlayerFactory", errorMsg, error);
            }
        });

        return player;
    }

    /**
     * 设置Referer
     * 
     * @param refererUrl Referer URL，为 null 时清空
     */
    public static void setReferer(String refererUrl) {
        // Normalising null to "" keeps the isEmpty test in createProductionPlayer from throwing.
        referer = refererUrl != null ? refererUrl : "";
    }

}
