/*
 * A JsonTask that fills a header JSON with install and user identifiers. parse takes the AAID from
 * the DeviceIdResult registered in ServiceLocator and stores it as device_id. It reads bd_did,
 * install_id and ssid from the preferences supplied by prefsProvider, and writes all of them
 * through Callbacks.SdkHolder.put. user_unique_id is looked up in the install prefs, then in
 * header_custom, and falls back to bd_did. onResult strips the four identifier keys again and
 * leaves user_unique_id.
 */
package device.identity2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoFiller extends JsonTask {
   public final Callbacks.AppTraitCallback parent;
   public final Callbacks.PrefsProvider prefsProvider;

   public UserInfoFiller(Callbacks.AppTraitCallback parent, Callbacks.PrefsProvider prefsProvider) {
      super(true, false);
      this.parent = parent;
      this.prefsProvider = prefsProvider;
   }

   @Override
   public final boolean parse(JSONObject headerJson) throws JSONException {
      Callbacks.AppTraitCallback parent = this.parent;
      Context context = parent.context;
      Callbacks.PrefsProvider installPrefs = this.prefsProvider;
      SharedPreferences installPref = installPrefs.get(context);
      String aaid = ((DeviceIdResult) ServiceLocator.get(DeviceIdResult.class)).getAaid();
      String bdDid = installPref.getString("bd_did", null);
      String installId = installPref.getString("install_id", null);
      String ssId = installPref.getString("ssid", null);
      Callbacks.Config config = Callbacks.Logger2.config;
      Callbacks.SdkHolder.put(headerJson, "install_id", installId);
      Callbacks.SdkHolder.put(headerJson, "device_id", aaid);
      Callbacks.SdkHolder.put(headerJson, "ssid", ssId);
      Callbacks.SdkHolder.put(headerJson, "bd_did", bdDid);
      int success = ResultCodes.SUCCESS_CODE;
      String userUniqueId = InstallPrefs.getInstallPrefs(context).getString("user_unique_id", null);
      // A null or empty id in the install prefs falls through to the header_custom preferences.
      if (TextUtils.isEmpty(userUniqueId)) {
         userUniqueId = context.getSharedPreferences("header_custom", 0).getString("user_unique_id", null);
      }

      String headerUserId = userUniqueId;
      // For example, with no stored user id and bd_did "123", user_unique_id becomes "123"; if
      // bd_did is also null, null is passed to put.
      if (!TextUtils.isEmpty(userUniqueId)) {
         headerUserId = userUniqueId;
      } else {
         headerUserId = bdDid;
      }

      Callbacks.SdkHolder.put(headerJson, "user_unique_id", headerUserId);
      return true;
   }

   @Override
   public final void onResult(JSONObject headerJson) {
      // Removes install_id, device_id, ssid and bd_did, so user_unique_id is the only key written
      // by parse that remains.
      headerJson.remove("bd_did");
      headerJson.remove("install_id");
      headerJson.remove("ssid");
      headerJson.remove("device_id");
   }
}
