/*
 * Reads the bridge's ad when call runs, not when the task is created, so a destroy that has
 * already cleared the field gives null. KsNativeAdBridge submits it and waits up to 500 ms.
 */
package app.telsanor;

import com.kwad.sdk.api.BaseKSAd;

import java.util.concurrent.Callable;

/*
 * 从广告的 getMediaExtraInfo() 读取 "llsid"；广告为空、无该值或出错时返回 null。
 */
public final class LlsidCallable implements Callable {
    public final KsNativeAdBridge bridge;

    public LlsidCallable(KsNativeAdBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public Object call() {
        KsNativeAdBridge b = bridge;
        try {
            // Reading the field once means the null check and the lookup use the same ad even if
            // it is cleared meanwhile.
            BaseKSAd ad = b.ad;
            if (ad != null) {
                Object o = ad.getMediaExtraInfo().get("llsid");
                if (o != null) {
                    return o.toString();
                }
            }
            return null;
        } catch (Throwable t) {
            return null;
        }
    }
}
