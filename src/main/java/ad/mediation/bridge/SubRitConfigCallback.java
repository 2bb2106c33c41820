/*
 * Finishes a preview load by sub-rit id that PreviewHandler starts in mode 0. On success it saves
 * the loaded config under the sub-rit id. It also records in shared preferences, keyed by the
 * parent rit id, which sub-rit was saved and when. On failure or a null config it fills in code
 * and msg instead. In each path the response object given at construction is passed to the
 * handler's a(...) once.
 */
package ad.mediation.bridge;

import android.content.Context;

import app.callback2.LazyValue;
import app.callback2.ResponseHandler;
import util.NativeCrashState;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubRitConfigCallback extends ResponseHandler {
   public final PreviewHandler handler;
   public final JSONObject response;
   public final String subRitId;
   public final String imageMode;
   public final String previewExtra;
   public final String ritId;

   public SubRitConfigCallback(PreviewHandler handler, JSONObject response, String subRitId, String imageMode, String previewExtra, String ritId) {
      this.handler = handler;
      this.response = response;
      this.subRitId = subRitId;
      this.imageMode = imageMode;
      this.previewExtra = previewExtra;
      this.ritId = ritId;
   }

   @Override
   public final void onFailure(int code, String message) {
      JSONObject response = this.response;

      // A JSONException from put is swallowed so that the reply is still sent.
      try {
         response.put("code", code);
         response.put("msg", message);
      } catch (JSONException e) {
      }

      this.handler.a(response);
   }

   @Override
   public final void onSuccess(LazyValue result) {
      String subRitId = this.subRitId;
      PreviewHandler handler = this.handler;
      Context context = handler.context;
      JSONObject config = (JSONObject)result.value;
      JSONObject response = this.response;
      // A null config is treated as failure with code -3, and the early return keeps a second
      // reply from going out.
      if (config != null) {
         try {
            // code and msg are set before saving, so if a later step throws JSONException the
            // reply still reports success.
            response.put("code", 1);
            response.put("msg", "success");
            NativeCrashState.savePreviewConfig(context, subRitId, this.imageMode, this.previewExtra, config);
            // The preferences file is opened lazily in private mode (0) and cached in
            // NativeCrashState.previewPrefs. ToolsBridgeHandler mode 0 uses the same handle to
            // remove this record.
            if (NativeCrashState.previewPrefs == null) {
               NativeCrashState.previewPrefs = context.getSharedPreferences("tools_pre_view_name", 0);
            }

            // Example: ritId "1001" and subRitId "2002" store key "1001" →
            // {"sub_rit_id":"2002","save_time":<current millis>}. A later save for the same rit
            // overwrites it.
            JSONObject record = new JSONObject();
            record.put("sub_rit_id", subRitId);
            record.put("save_time", System.currentTimeMillis());
            String key = this.ritId;
            String recordText = record.toString();
            NativeCrashState.previewPrefs.edit().putString(key, recordText).apply();
         } catch (JSONException e) {
         }
      } else {
         this.onFailure(-3, "config is null");
         return;
      }

      handler.a(response);
   }
}
