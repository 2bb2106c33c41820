/*
 * Starts an ad load when the page asks for one. Handler a stores the call's media_id in mediaId
 * and has the FavoriteApi loader load the waterfall config given at construction. It passes an
 * AdCallbackRouter wrapping this handler with route 6, so load callbacks come back through that
 * router. Nothing happens when the context or the call data is null.
 */
package ad.mediation.bridge;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.a.a.d;
import com.bytedance.sdk.a.a.f;
import com.bytedance.sdk.a.a.r_2;

import org.json.JSONObject;

import app.ads.bridge.AdCallbackRouter;
import callback.AdLoadListener;
import loading.FavoriteApi;
import model.WaterfallConfig;

public final class MediationLoadHandler extends d {
    public final Context context;
    public final r_2 request;

    public final WaterfallConfig ritConfig;
    public final FavoriteApi loader;
    public final AdLoadListener listener;
    /**
     * Volatile so a value written on a callback thread is seen by other threads reading it.
     */
    public volatile boolean loaded = false;

    public MediationLoadHandler(Context context, r_2 request, WaterfallConfig ritConfig, FavoriteApi loader,
                                AdLoadListener listener) {
        this.context = context;
        this.request = request;
        this.ritConfig = ritConfig;
        this.loader = loader;
        this.listener = listener;
    }

    /**
     * Null until a runs with non-null context and call data; optString stores "" when media_id is
     * absent.
     */
    public String mediaId;

    @Override
    public final void a(Object obj, f listener) {

        JSONObject callData = (JSONObject) obj;

        Context currentContext = context;


        if (currentContext != null && callData != null) {
            mediaId = callData.optString("media_id");
            String mediationId = callData.optString("mediation_id");


            if (loader != null) {
                // The cast needs the stored context to be an Activity, or a ClassCastException is
                // thrown; the 0 and 1 arguments are passed to loadAd unchanged.
                loader.loadAd((Activity) currentContext, (WaterfallConfig) ritConfig, 0, 1, new AdCallbackRouter(this, 6));
            }
        }
    }

}
