/*
 * Mutable holder for a native ad's assets that carries a store, a price and a numeric star rating
 * instead of an advertiser.
 */
package ads.mediation;

import com.google.android.gms.internal.ads.m0_2;

import ads.base.NativeAdBase;

import java.util.ArrayList;

public final class NativeAdData extends NativeAdBase {

    public String headline;
    public ArrayList images;
    public String body;
    public m0_2 icon;
    public String callToAction;
    public String store;
    public String price;
    public double starRating;

}
