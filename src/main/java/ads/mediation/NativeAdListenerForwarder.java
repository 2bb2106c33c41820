/*
 * Forwards unified native ad events to the mediation listener stored on RuntimeContext, and
 * records the loaded ad there. When a unified native ad loads, it is wrapped in a NativeAdInfo and
 * stored as context.nativeAdInfo with nativeAdMapper cleared, and onAdLoaded is sent on. Later
 * click and impression events read those two context fields. Unless context.customAd is set, such
 * an event is dropped when neither field is present or when a present one has its override flag
 * off. Other events pass straight through with a main-thread check and RemoteException caught, and
 * the plain onAdLoaded callback does nothing.
 */
package ads.mediation;

import android.os.RemoteException;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.internal.ads.F2_2;
import com.google.android.gms.internal.ads.U0_2;
import com.google.android.gms.internal.ads.i8;
import com.google.android.gms.internal.ads.u2_2;
import com.google.android.gms.internal.ads.z0_2;

import ads.base.NativeAdBase;
import ads.base.NativeAdListener;
import ads.listener.ListenerBase;
import ads.listener.MediaContent;
import ads.nativead.UnifiedNativeAd;
import ads.nativead.UnifiedNativeAdListener;
import ads.util.Asserts;
import app.runtime.RuntimeContext;

public final class NativeAdListenerForwarder extends ListenerBase implements UnifiedNativeAdListener {

    /**
     * Read only on load, to decide whether the adapter is an AdMobAdapter.
     */
    public final AbstractAdViewAdapter adapter;
    /**
     * Must be a RuntimeContext at run time; it is cast in every method, and its fields carry the
     * loaded-ad state between callbacks.
     */
    public final NativeAdListener listener;

    public NativeAdListenerForwarder(AbstractAdViewAdapter adapter, NativeAdListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public final void onAdClicked() {
        RuntimeContext context = (RuntimeContext) listener;
        Asserts.checkMainThread("#008 Must be called on the main UI thread.");
        NativeAdBase nativeAdMapper = (NativeAdBase) context.nativeAdMapper;
        NativeAdInfo nativeAdInfo = (NativeAdInfo) context.nativeAdInfo;
        // Without a custom ad, clicks are only forwarded when the loaded ad overrides click handling.
        if ((z0_2) context.customAd == null) {
            // With neither a mapper nor an info object there is no recorded ad, so the click is
            // dropped. For example, after onUnifiedNativeAdLoaded the info is set and the mapper
            // is null, and with overrideClickHandling true the click reaches the mediation
            // listener.
            if (nativeAdMapper == null && nativeAdInfo == null) {
                i8.e0("#007 Could not call remote method.", null);
                return;
            }
            // When both objects exist, both checks must pass; either one with the flag off drops
            // the click.
            if (nativeAdInfo != null && !nativeAdInfo.overrideClickHandling) {
                i8.a0("Could not call onAdClicked since setOverrideClickHandling is not set to true");
                return;
            }
            if (nativeAdMapper != null && !nativeAdMapper.overrideClickHandling) {
                i8.a0("Could not call onAdClicked since setOverrideClickHandling is not set to true");
                return;
            }
        }
        i8.a0("Adapter called onAdClicked.");
        try {
            ((u2_2) context.mediationListener).onAdClicked();
        } catch (RemoteException e) {
            i8.e0("#007 Could not call remote method.", e);
        }
    }

    @Override
    public final void onAdClosed() {
        RuntimeContext context = (RuntimeContext) listener;
        Asserts.checkMainThread("#008 Must be called on the main UI thread.");
        i8.a0("Adapter called onAdClosed.");
        try {
            ((u2_2) context.mediationListener).onAdClosed();
        } catch (RemoteException e) {
            i8.e0("#007 Could not call remote method.", e);
        }
    }

    /**
     * Goes to notifyAdFailedWithErrorCode with no thread check in this method.
     */
    @Override
    public final void onAdFailedToLoad(int errorCode) {
        ((RuntimeContext) listener).notifyAdFailedWithErrorCode(errorCode);
    }

    @Override
    public final void onAdImpression() {
        RuntimeContext context = (RuntimeContext) listener;
        Asserts.checkMainThread("#008 Must be called on the main UI thread.");
        NativeAdBase nativeAdMapper = (NativeAdBase) context.nativeAdMapper;
        NativeAdInfo nativeAdInfo = (NativeAdInfo) context.nativeAdInfo;
        // Without a custom ad, impressions are only forwarded when the loaded ad overrides impression recording.
        if ((z0_2) context.customAd == null) {
            // Same gate as for clicks, keyed on overrideImpressionRecording; a NativeAdInfo always
            // has that flag true, so after a unified load impressions pass.
            if (nativeAdMapper == null && nativeAdInfo == null) {
                i8.e0("#007 Could not call remote method.", null);
                return;
            }
            if (nativeAdInfo != null && !nativeAdInfo.overrideImpressionRecording) {
                i8.a0("Could not call onAdImpression since setOverrideImpressionRecording is not set to true");
                return;
            }
            if (nativeAdMapper != null && !nativeAdMapper.overrideImpressionRecording) {
                i8.a0("Could not call onAdImpression since setOverrideImpressionRecording is not set to true");
                return;
            }
        }
        i8.a0("Adapter called onAdImpression.");
        try {
            ((u2_2) context.mediationListener).onAdImpression();
        } catch (RemoteException e) {
            i8.e0("#007 Could not call remote method.", e);
        }
    }

    @Override
    public final void onAdLeftApplication() {
        RuntimeContext context = (RuntimeContext) listener;
        Asserts.checkMainThread("#008 Must be called on the main UI thread.");
        i8.a0("Adapter called onAdLeftApplication.");
        try {
            ((u2_2) context.mediationListener).onAdLeftApplication();
        } catch (RemoteException e) {
            i8.e0("#007 Could not call remote method.", e);
        }
    }

    /**
     * Does nothing; in this class the mediation listener's onAdLoaded is reached only through
     * onUnifiedNativeAdLoaded.
     */
    @Override
    public final void onAdLoaded() {
    }

    @Override
    public final void onAdOpened() {
        RuntimeContext context = (RuntimeContext) listener;
        Asserts.checkMainThread("#008 Must be called on the main UI thread.");
        i8.a0("Adapter called onAdOpened.");
        try {
            ((u2_2) context.mediationListener).onAdOpened();
        } catch (RemoteException e) {
            i8.e0("#007 Could not call remote method.", e);
        }
    }

    @Override
    public final void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

        // The ad must be a U0_2, or this cast throws ClassCastException before anything is stored;
        // the info is built before the main-thread check.
        NativeAdInfo mapper = new NativeAdInfo((U0_2) nativeAd);
        RuntimeContext context = (RuntimeContext) listener;
        Asserts.checkMainThread("#008 Must be called on the main UI thread.");
        i8.a0("Adapter called onAdLoaded.");
        // Stored before onAdLoaded is forwarded, so the click and impression gates see it from
        // then on; with nativeAdMapper cleared, only this info object's flags are checked.
        context.nativeAdInfo = mapper;
        context.nativeAdMapper = null;
        if (!(this.adapter instanceof AdMobAdapter)) {
            new MediaContent().set(new F2_2());
        }
        try {
            ((u2_2) context.mediationListener).onAdLoaded();
        } catch (RemoteException e) {
            i8.e0("#007 Could not call remote method.", e);
        }

    }

}
