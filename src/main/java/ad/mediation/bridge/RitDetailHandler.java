/*
 * Serves two page calls chosen by action, and both return null. Action 0 opens the waterfall
 * detail activity for the given media_id and mediation_id. Any other action shows the ad cached by
 * the loader that MediationRitDetailActivity keeps in its static fields i and j. The activity
 * passed in must be a MediationRitInfoActivity for action 0 and a MediationRitDetailActivity
 * otherwise, or the cast throws ClassCastException.
 */
package ad.mediation.bridge;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.a.a.e;
import com.bytedance.sdk.a.a.f;
import com.bytedance.tools.ui.webview.MediationRitDetailActivity;
import com.bytedance.tools.ui.webview.MediationRitInfoActivity;

import org.json.JSONException;
import org.json.JSONObject;

import loading.FavoriteApi;

public final class RitDetailHandler extends e {
    public final AppCompatActivity activity;
    public final int action;
    public RitDetailHandler(AppCompatActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object a(Object obj, f fVar) throws JSONException {
        switch (action) {
            case 0:
                JSONObject callData = (JSONObject) obj;
                Context context = (MediationRitInfoActivity) activity;


            if (context != null && callData != null) {

                // getString throws JSONException if either key is missing, before any intent is
                // built.
                String mediaId = callData.getString("media_id");
                String mediationId = callData.getString("mediation_id");


                Intent intent = new Intent(context, MediationRitDetailActivity.class);
                intent.putExtra("media_id", mediaId);
                intent.putExtra("mediation_id", mediationId);
                context.startActivity(intent);
            }

            break;
            default:
                JSONObject callDatae = (JSONObject) obj;

            MediationRitDetailActivity contexte = (MediationRitDetailActivity) activity;

            // The three view fields are emptied before showing, so a repeated show does not add to
            // views left from an earlier one.
            if (contexte.f != null) contexte.f.removeAllViews();
            if (contexte.g != null) contexte.g.removeAllViews();
            if (contexte.h != null) contexte.h.removeAllViews();

            FavoriteApi loader = MediationRitDetailActivity.i;
            // Shows only when a loader exists and reports ready; otherwise the user gets a toast
            // saying caching is in progress and to retry later.
            if (loader != null && loader.isReady()) {
                // Types 1, 3, 5 and 9 make a view visible and show into it, while 2, 7, 8 and 10
                // pass a null container. Any other type shows nothing and gives no toast.
                switch (MediationRitDetailActivity.j.ritType) {
                    case 1:
                        contexte.f.setVisibility(View.VISIBLE);
                        MediationRitDetailActivity.i.showAd(contexte.f, contexte);
                        break;
                    case 2:
                        MediationRitDetailActivity.i.showAd(null, contexte);
                        break;
                    case 3:
                        contexte.e_4.setVisibility(View.VISIBLE);
                        MediationRitDetailActivity.i.showAd(contexte.e_4, contexte);
                        break;
                    case 5:
                        contexte.g.setVisibility(View.VISIBLE);
                        MediationRitDetailActivity.i.showAd(contexte.g, contexte);
                        break;
                    case 7:
                        MediationRitDetailActivity.i.showAd(null, contexte);
                        break;
                    case 8:
                        MediationRitDetailActivity.i.showAd(null, contexte);
                        break;
                    case 9:
                        contexte.h.setVisibility(View.VISIBLE);
                        MediationRitDetailActivity.i.showAd(contexte.h, contexte);
                        break;
                    case 10:
                        MediationRitDetailActivity.i.showAd(null, contexte);
                        break;

                }
            } else {
                FavoriteApi.showToast(contexte, "正在缓存中，请稍后重试");
            }

                break;
        }
        return null;
    }
}
