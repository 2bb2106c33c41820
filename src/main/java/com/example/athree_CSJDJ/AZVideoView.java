/*
 * Wraps an ExoPlayer in a uni-app native component so a page can play a video from a URL. Building
 * the host view creates a FrameLayout, keeps the window awake and calls init, which binds a new
 * ExoPlayer to a PlayerView inside that layout. The src and autoplay props then drive the player,
 * and the JS methods stop or pause it. destroy clears the screen flag and releases the player,
 * nulling it so later props and calls do nothing.
 */
package com.example.athree_CSJDJ;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

public class AZVideoView extends UniComponent<FrameLayout> { //定义原生组件
    private ExoPlayer exoPlayer;
    /**
     * Defaults to true, so a player built before any autoplay prop arrives starts on its own once
     * prepared.
     */
    private boolean autoPlay = true;
    private FrameLayout MainView;
    /**
     * Assigned only in the three-argument constructor, by casting the instance context; init and
     * the window-flag calls read it.
     */
    public FragmentActivity MainActivity;

    public AZVideoView(UniSDKInstance instance, AbsVContainer parent, int index, AbsComponentData data) {
        super(instance, parent, index, data);
    }

    public AZVideoView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData data) {
        super(instance, parent, data);
        MainActivity = (FragmentActivity) instance.getContext();
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        MainView = new FrameLayout(context);
        MainView.setBackgroundColor(Color.RED);
        MainActivity.getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
        MainView.setId(View.generateViewId());
        // The player must exist before props arrive, because each setter skips its work while
        // exoPlayer is null.
        init();
        return MainView;
    }

    private void init() {
        exoPlayer = new ExoPlayer.Builder(MainActivity).build();
        // Applies the stored flag, so an autoplay value set before init still takes effect.
        exoPlayer.setPlayWhenReady(this.autoPlay);
        final PlayerView playerView = new PlayerView(MainActivity);
        playerView.setPlayer(exoPlayer);
        MainView.addView(playerView);
    }

    @UniComponentProp(name = "src")
    public void setSrc(String src) {
        // Before init or after destroy the URL is dropped, not queued for later.
        if (exoPlayer != null) {
            Log.i("createCustomView",src);
            final MediaItem mediaItem = MediaItem.fromUri(src);
            exoPlayer.setMediaItem(mediaItem);
            // prepare starts loading; playback starts when ready only if playWhenReady is true.
            exoPlayer.prepare();
        }
    }

    @UniComponentProp(name = "autoplay")
    public void setAutoPlay(boolean autoplay) {
        // Stored so init can apply it if the player does not exist yet.
        this.autoPlay = autoplay;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(autoplay);
        }
    }

    @UniJSMethod
    public void onStop(){
        if (exoPlayer != null) {
            // stop returns ExoPlayer to idle, so it must be prepared again before it can play.
            exoPlayer.stop();
        }
    }

    @UniJSMethod
    public void onPause(){
        if (exoPlayer != null) {
            exoPlayer.pause();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (MainActivity != null) {
            MainActivity.getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
        }
        if (exoPlayer != null) {
            exoPlayer.release();
            // Nulling turns later setters and JS methods into no-ops instead of calls on a
            // released player.
            exoPlayer = null;
        }
    }

}
