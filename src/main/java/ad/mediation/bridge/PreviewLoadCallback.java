/*
 * Finishes a preview load by rit id that PreviewHandler starts in any mode other than 0. A
 * non-null config gets code 1 and is saved under the rit id with its image mode and preview extra.
 * A reported failure or a null config fills in code and msg instead. In each path the shared
 * response object goes back through the handler's a(...).
 */
package ad.mediation.bridge;

import app.callback2.LazyValue;
import app.callback2.ResponseHandler;
import util.NativeCrashState;

import org.json.JSONException;
import org.json.JSONObject;

public final class PreviewLoadCallback extends ResponseHandler {
   public final PreviewHandler handler;
   public final JSONObject response;
   public final String ritId;
   public final String imageMode;
   public final String previewExtra;

   public PreviewLoadCallback(PreviewHandler handler, JSONObject response, String ritId, String imageMode, String previewExtra) {
      this.handler = handler;
      this.response = response;
      this.ritId = ritId;
      this.imageMode = imageMode;
      this.previewExtra = previewExtra;
   }

   @Override
   public final void onFailure(int status, String message) {
      JSONObject statusObj = this.response;

      // A put failure is ignored so that the reply still goes out.
      try {
         statusObj.put("code", status);
         statusObj.put("msg", message);
      } catch (JSONException ex) {
      }

      this.handler.a(statusObj);
   }

   @Override
   public final void onSuccess(LazyValue target) {
      JSONObject payload = (JSONObject) target.value;
      PreviewHandler local = this.handler;
      JSONObject statusObj = this.response;

      // The success status is written before the save, so a JSONException from saving still yields
      // a code 1 reply. A null payload becomes failure code -3 and returns early, so no second
      // reply is sent.
      if (payload != null) {
         try {
            statusObj.put("code", 1);
            statusObj.put("msg", "success");
            NativeCrashState.savePreviewConfig(local.context, this.ritId, this.imageMode, this.previewExtra, payload);
         } catch (JSONException ex) {
         }
      } else {
         this.onFailure(-3, "config is null");
         return;
      }

      local.a(statusObj);
   }
}
