/*
 * Another draw video listener whose click and retry callbacks both do nothing.
 */
package app.ads;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;

public final class DrawVideoNoopRetryListener implements TTDrawFeedAd.DrawVideoListener {
    @Override
    public final void onClick() {
    }
    @Override
    public final void onClickRetry() {
    }
}
