/*
 * Holds a native ad's assets, including an advertiser, as plain mutable public fields on top of
 * NativeAdBase.
 */
package ads.mediation;

import com.google.android.gms.internal.ads.m0_2;

import ads.base.NativeAdBase;

import java.util.ArrayList;

public final class NativeAdAssets extends NativeAdBase {

    public String headline;
    public ArrayList images;
    public String body;
    public m0_2 icon;
    public String callToAction;
    public String advertiser;

}
