/*
 * Takes a snapshot of a U0_2 native ad into final fields at construction. Most values are read
 * directly from the ad's accessors and fields. The price and the wrapped ad object come through
 * remote calls on its mapper a, and each of those falls back to null if a RemoteException is
 * raised. Both override flags are always set to true, which lets the native forwarder pass clicks
 * and impressions through.
 */
package ads.mediation;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.S0_2;
import com.google.android.gms.internal.ads.U0_2;
import com.google.android.gms.internal.ads.i8;
import com.google.android.gms.internal.ads.m0_2;

import ads.dynamic.WrappedObject;
import ads.dynamic.Wrappers;
import ads.listener.MediaContent;

import java.util.List;

public final class NativeAdInfo {

    public final U0_2 nativeAd;
    public final Object adObject;
    public final String headline;
    public final List images;
    public final String body;
    public final m0_2 icon;
    public final String callToAction;
    public final String advertiser;
    public final Double starRating;
    public final String store;
    public final String price;
    public final MediaContent mediaContent;
    public final boolean overrideImpressionRecording;
    public final boolean overrideClickHandling;
    /**
     * Created empty; this constructor never puts anything into it.
     */
    public final Bundle extras = new Bundle();

    public NativeAdInfo(U0_2 nativeAd) {
        this.nativeAd = nativeAd;
        this.headline = nativeAd.d();
        S0_2 nativeAdMapper = nativeAd.a;
        images = nativeAd.b;
        body = nativeAd.b();
        icon = nativeAd.c;
        this.callToAction = nativeAd.c();
        advertiser = nativeAd.a();
        starRating = nativeAd.e();
        store = nativeAd.f();
        // Stays null if the remote o() call throws, so price can be null.
        String priceText = null;
        try {
            priceText = nativeAdMapper.o();
        } catch (RemoteException e) {
            i8.V("", e);
        }
        this.price = priceText;
        Object obj = null;

        try {
            WrappedObject object = nativeAdMapper.m();
            // A null wrapper leaves adObject null instead of being unwrapped.
            if (object != null) {
                obj = Wrappers.unwrap(object);
            }
        } catch (RemoteException e) {
            i8.V("", e);
        }

        adObject = obj;
        // Set unconditionally, so the click and impression gates in NativeAdListenerForwarder
        // never drop an event because of this object's flags.
        overrideClickHandling = overrideImpressionRecording = true;
        mediaContent = nativeAd.g();

    }

}
