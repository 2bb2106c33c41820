/* Stand-in for the DJX drama SDK's DJXPlayerView: the view a drama widget plays an episode in (a media3 PlayerView). */
package com.bytedance.sdk.djx.core.vod;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.OptIn;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

public class DJXPlayerView extends FrameLayout {

    private final PlayerView playerView;

    @OptIn(markerClass = UnstableApi.class)
    public DJXPlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        playerView = new PlayerView(context);
        playerView.setUseController(false);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        addView(playerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(Player player) {
        playerView.setPlayer(player);
    }

    public Player getPlayer() {
        return playerView.getPlayer();
    }

    /** {width, height} of the episode shown, {0, 0} before the first frame */
    public int[] getVideoSize() {
        Player player = playerView.getPlayer();
        if (player == null) return new int[]{0, 0};
        VideoSize size = player.getVideoSize();
        return new int[]{size.width, size.height};
    }
}
