/*
 * The constructor passes a fresh JSONObject and the given one to Callbacks.SdkHolder.merge; the
 * fresh object is not kept.
 */
package device.identity2;

import org.json.JSONObject;

public class JsonCopier {
   public JsonCopier(JSONObject fromJson) {
      Callbacks.SdkHolder.merge(new JSONObject(), fromJson);
   }
}
