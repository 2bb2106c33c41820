/*
 * Takes a bridge call whose parameter is a JSON object and asks AdTracker2 to load a preview
 * config. A callback fills in the response object and passes it back through a(...). Mode 0 loads
 * by sub-rit id through SubRitConfigCallback, and any other mode loads by rit id through
 * PreviewLoadCallback. Both callbacks read the public context field when they save, so it must be
 * set before a load succeeds.
 */
package ad.mediation.bridge;

import android.content.Context;

import preview.AdTracker2;

import org.json.JSONException;
import org.json.JSONObject;

public final class PreviewHandler extends com.bytedance.sdk.a.a.d {
   public Context context;
   public final int mode;

   public PreviewHandler(int mode) {
      this.mode = mode;
   }

   @Override
   public final void a(Object param, com.bytedance.sdk.a.a.f callContext) throws JSONException {
      JSONObject response;
      JSONObject params;
      switch(this.mode) {
      case 0:
         params = (JSONObject)param;
         response = new JSONObject();
         // A null parameter object is answered at once with code 10000. Otherwise this method
         // sends no reply, and only the callback answers.
         if (params != null) {
            String ritId = params.optString("rit_id");
            params.optString("rit_type");
            String subRitId = params.optString("sub_rit_id");
            String subAdType = params.optString("sub_adtype_csj");
            String imageMode = params.optString("image_mode");
            String previewExtra = params.optString("preview_extra");
            // The sub-rit id and the sub ad-type field are what get loaded. The parent rit id goes
            // only to the callback, which uses it as a preference key.
            AdTracker2.loadPreviewConfig(subRitId, subAdType, imageMode, previewExtra, new SubRitConfigCallback(this, response, subRitId, imageMode, previewExtra, ritId));
         } else {
            response.put("code", 10000);
            response.put("msg", "params is null");
            this.a(response);
         }
         return;
      default:
         params = (JSONObject)param;
         response = new JSONObject();
         if (params != null) {
            String ritId = params.optString("rit_id");
            String ritType = params.optString("rit_type");
            String imageMode = params.optString("image_mode");
            String previewExtra = params.optString("preview_extra");
            AdTracker2.loadPreviewConfig(ritId, ritType, imageMode, previewExtra, new PreviewLoadCallback(this, response, ritId, imageMode, previewExtra));
         } else {
            response.put("code", 10000);
            response.put("msg", "params is null");
            this.a(response);
         }
      }
   }
}
