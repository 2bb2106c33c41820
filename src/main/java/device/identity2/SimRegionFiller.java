/*
 * A JsonTask that stores the SIM country ISO code from TelephonyManager under "sim_region" in the
 * given JSON and always returns true.
 */
package device.identity2;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

class SimRegionFiller extends JsonTask {
   public final Context context;

   public SimRegionFiller(Context context) {
      super(true, false);
      this.context = context;
   }

   @Override
   public final boolean parse(JSONObject jsonObj) throws JSONException {
      String field ;
      TelephonyManager tm = (TelephonyManager)this.context.getSystemService("phone");
      // getSimCountryIso returns an empty string when no SIM country is known, and that value is
      // passed to put as is.
      field = tm.getSimCountryIso();
      Callbacks.SdkHolder.put(jsonObj, "sim_region", field);
      return true;
   }
}
