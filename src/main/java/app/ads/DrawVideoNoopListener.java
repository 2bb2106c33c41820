/*
 * Draw video listener that ignores both plain clicks and retry clicks.
 */
package app.ads;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;

public final class DrawVideoNoopListener implements TTDrawFeedAd.DrawVideoListener {
    @Override
    public final void onClick() {
    }
    @Override
    public final void onClickRetry() {
    }
}
