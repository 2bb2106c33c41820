/*
 * Dislike callback for a draw ad: choosing a reason empties the VideoPlayListener's container,
 * while cancel and show do nothing.
 */
package app.ads;

import com.bytedance.sdk.openadsdk.TTAdDislike;

public final class DrawDislikeListener implements TTAdDislike.DislikeInteractionCallback {
    public final VideoPlayListener drawAd;
    public DrawDislikeListener(VideoPlayListener videoPlayListener) {
        drawAd = videoPlayListener;
    }
    @Override
    public final void onCancel() {
    }
    @Override
    public final void onSelected(int position, String value, boolean enforce) {
        // Skipped when no container was set.
        if(drawAd.container != null){
            drawAd.container.removeAllViews();
        }
    }
    @Override
    public final void onShow() {
    }
}
