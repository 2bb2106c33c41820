/*
 * Returns a JSON object whose content depends on mode. Mode 0 clears a saved sub-rit preview and
 * its preference record. Mode 1 builds a diagnostic report of base info, config states, live
 * settings and granted permissions. Mode 2 looks up a rit and answers with a code 10000 message.
 * Any other mode clears the saved preview for a rit id. All modes share the context field, and
 * mode 0 undoes what SubRitConfigCallback writes: the config under the sub-rit id and the record
 * under the parent rit id.
 */
package ad.mediation.bridge;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import feedback.FeedbackState;
import model.GroupItem;
import model.RitItem;
import util.NativeCrashState;
import util.ToolsHelper;
import util.ToolsSettings;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static app.util.ValueHelper.putAndCollect;

public final class ToolsBridgeHandler extends com.bytedance.sdk.a.a.e {
   // Selects which bridge method this instance answers.
   public final int mode;
   public Context context;

   /**
    * Leaves context null. Mode 1 then returns null, and the other modes pass the null context on,
    * so the public field should be assigned before calls.
    */
   public ToolsBridgeHandler(int mode) {
      this.mode = mode;
   }

   @Override
   public final Object a(Object param, com.bytedance.sdk.a.a.f callContext) throws JSONException {
      switch(this.mode) {
      case 0:
         JSONObject params = (JSONObject)param;
         Context context = this.context;
         JSONObject response = new JSONObject();
         if (params != null) {
            // rit_id is read with optString and serves only as the preference key to remove.
            String ritId = params.optString("rit_id");
            String subRitId = params.optString("sub_rit_id");
            if (!TextUtils.isEmpty(subRitId)) {
               response.put("code", 1);
               response.put("msg", "success");
               // The preview config is removed first, then the record SubRitConfigCallback stored
               // under the parent rit id. This clears both pieces a sub-rit preview load writes.
               NativeCrashState.removePreviewConfig(context, subRitId);
               // The preferences handle is created lazily and cached on NativeCrashState, which
               // needs a non-null context the first time.
               if (NativeCrashState.previewPrefs == null) {
                  NativeCrashState.previewPrefs = context.getSharedPreferences("tools_pre_view_name", 0);
               }

               NativeCrashState.previewPrefs.edit().remove(ritId).apply();
            } else {
               // An empty or missing sub_rit_id answers code 10000 and removes nothing.
               response.put("code", 10000);
               response.put("msg", "ritId is null");
            }
         } else {
            // A null parameter object gets the separate code 10001.
            response.put("code", 10001);
            response.put("msg", "params is null");
         }

         return response;
      case 1:
         params = (JSONObject)param;
         JSONObject current = null;
         // With no context nothing can be queried, so the call returns null instead of a response
         // object.
         if (this.context == null) {
            return current;
         } else {
            // The base-info list is read by fixed position, index 0 the SDK version through index
            // 9 the Android id. A non-empty list must therefore hold at least ten GroupItems, or
            // get(...) throws IndexOutOfBoundsException.
            ArrayList baseInfoItems = NativeCrashState.getBaseInfo(this.context);
            JSONArray data = new JSONArray();
            if (baseInfoItems.size() > 0) {
               JSONArray baseInfo = new JSONArray();
               // The base_info array starts with an os entry. Each device field then goes through
               // putAndCollect, which gets baseInfo along with the running object, and the
               // finished device object is appended after them.
               baseInfo.put(new JSONObject().put("os", "android"));
               JSONObject deviceEntry = putAndCollect(new JSONObject(), "sdk_version", ((GroupItem)baseInfoItems.get(0)).value, baseInfo);
               deviceEntry = putAndCollect(deviceEntry, "app_name", ((GroupItem)baseInfoItems.get(1)).value, baseInfo);
               deviceEntry = putAndCollect(deviceEntry, "app_id", ((GroupItem)baseInfoItems.get(2)).value, baseInfo);
               deviceEntry = putAndCollect(deviceEntry, "device_id", ((GroupItem)baseInfoItems.get(3)).value, baseInfo);
               deviceEntry = putAndCollect(deviceEntry, "os_version", ((GroupItem)baseInfoItems.get(4)).value, baseInfo);
               deviceEntry = putAndCollect(deviceEntry, "manufacturer", ((GroupItem)baseInfoItems.get(5)).value, baseInfo);
               // JSONObject.put with a null value removes the key, so idfa is not stored as JSON
               // null.
               deviceEntry = deviceEntry.put("idfa", (Object)null);
               baseInfo.put(deviceEntry);
               // The identifier fields go into a separate object that also carries the base_info
               // array. That object, not the device entry, becomes the first data element.
               JSONObject idEntry = new JSONObject();
               idEntry = putAndCollect(idEntry, "imei", ((GroupItem)baseInfoItems.get(6)).value, baseInfo);
               idEntry = putAndCollect(idEntry, "oaid", ((GroupItem)baseInfoItems.get(7)).value, baseInfo);
               idEntry = putAndCollect(idEntry, "environment", ((GroupItem)baseInfoItems.get(8)).value, baseInfo);
               idEntry = putAndCollect(idEntry, "androidId", ((GroupItem)baseInfoItems.get(9)).value, baseInfo);
               idEntry = idEntry.put("base_info", baseInfo);
               data.put(idEntry);
            }

            // configStates is a raw HashMap probed with int literals, which autobox to Integer.
            // Its keys must be Integer for containsKey to match, and a missing key reports "0".
            HashMap configStates = NativeCrashState.getConfigStates(this.context);
            // An empty map skips the global, privacy and live sections entirely rather than
            // filling them with zeros.
            if (configStates.size() != 0) {
               JSONArray globalConfig;
               JSONObject globalEntry;
               // The labeled block only chooses feedback_init: "1" when FeedbackState.initialized
               // is set, "0" otherwise. It leaves the resulting object in current for the put that
               // follows.
               feedbackFlag: {
                  globalConfig = new JSONArray();
                  globalEntry = putAndCollect(new JSONObject(), "sdk_init", configStates.containsKey(1) ? ((GroupItem)configStates.get(1)).value : "0", globalConfig);
                  globalEntry = putAndCollect(globalEntry, "confuse", configStates.containsKey(2) ? ((GroupItem)configStates.get(2)).value : "0", globalConfig);
                  globalEntry = putAndCollect(globalEntry, "provider", configStates.containsKey(3) ? ((GroupItem)configStates.get(3)).value : "0", globalConfig);
                  globalEntry = putAndCollect(globalEntry, "use_texture_view", configStates.containsKey(14) ? ((GroupItem)configStates.get(14)).value : "0", globalConfig);
                  if (FeedbackState.initialized) {
                     current = putAndCollect(globalEntry, "feedback_init", "1", globalConfig);
                     break feedbackFlag;
                  }

                  current = putAndCollect(globalEntry, "feedback_init", "0", globalConfig);
               }

               // This object carries global_config and is added to data before current is
               // reassigned for the permission section.
               data.put(current.put("global_config", globalConfig));
               JSONArray privacyConfig = new JSONArray();
               // Privacy keys are not read in numeric order, since key 22 comes before key 18. The
               // output order follows these calls, not the map.
               JSONObject privacyEntry = putAndCollect(new JSONObject(), "is_can_use_location", configStates.containsKey(7) ? ((GroupItem)configStates.get(7)).value : "0", privacyConfig);
               privacyEntry = putAndCollect(privacyEntry, "get_tt_location", configStates.containsKey(8) ? ((GroupItem)configStates.get(8)).value : "0", privacyConfig);
               privacyEntry = putAndCollect(privacyEntry, "is_can_use_phonestate", configStates.containsKey(9) ? ((GroupItem)configStates.get(9)).value : "0", privacyConfig);
               privacyEntry = putAndCollect(privacyEntry, "get_dev_imei", configStates.containsKey(10) ? ((GroupItem)configStates.get(10)).value : "0", privacyConfig);
               privacyEntry = putAndCollect(privacyEntry, "is_can_use_wifi_state", configStates.containsKey(11) ? ((GroupItem)configStates.get(11)).value : "0", privacyConfig);
               privacyEntry = putAndCollect(privacyEntry, "is_can_use_write_external", configStates.containsKey(12) ? ((GroupItem)configStates.get(12)).value : "0", privacyConfig);
               privacyEntry = putAndCollect(privacyEntry, "get_dev_oaid", configStates.containsKey(13) ? ((GroupItem)configStates.get(13)).value : "0", privacyConfig);
               privacyEntry = putAndCollect(privacyEntry, "is_can_use_app_list", configStates.containsKey(17) ? ((GroupItem)configStates.get(17)).value : "0", privacyConfig);
               privacyEntry = putAndCollect(privacyEntry, "is_can_use_android_id", configStates.containsKey(22) ? ((GroupItem)configStates.get(22)).value : "0", privacyConfig);
               privacyEntry = putAndCollect(privacyEntry, "get_dev_mac", configStates.containsKey(18) ? ((GroupItem)configStates.get(18)).value : "0", privacyConfig);
               data.put(privacyEntry.put("privacy_config", privacyConfig));
               JSONArray liveConfig = new JSONArray();
               JSONObject installEntry = new JSONObject();
               // Each live entry pairs a state flag with a version. The install flag (key 21) goes
               // with ToolsHelper.getPackageVersion for the package named here, and the SDK init
               // flag (key 20) goes with getLiveSdkVersion.
               globalEntry = putAndCollect(installEntry, "pl_install", configStates.containsKey(21) ? ((GroupItem)configStates.get(21)).value : "0", liveConfig).put("pl_install_version", ToolsHelper.getPackageVersion("com.byted.live.lite"));
               liveConfig.put(globalEntry);
               globalEntry = putAndCollect(new JSONObject(), "live_sdk_init", configStates.containsKey(20) ? ((GroupItem)configStates.get(20)).value : "0", liveConfig).put("live_sdk_init_version", ToolsHelper.getLiveSdkVersion());
               liveConfig.put(globalEntry);
               // The live array is wrapped in a fresh object so that the section gets its own data
               // element.
               data.put((new JSONObject()).put("live_config", liveConfig));
            }

            // Permission checks run even when the base-info list and config map were empty, so
            // data may hold only this section.
            PackageManager packageManager = this.context.getPackageManager();
            if (packageManager != null) {
               JSONArray permissionConfig = new JSONArray();
               // checkPermission returns 0, PackageManager.PERMISSION_GRANTED, when the app holds
               // the permission, which maps to "1". A denial (-1) maps to "0", so a granted
               // INTERNET permission yields internet "1".
               current = putAndCollect(new JSONObject(), "internet", packageManager.checkPermission("android.permission.INTERNET", this.context.getPackageName()) == 0 ? "1" : "0", permissionConfig);
               current = putAndCollect(current, "read_phone_state", packageManager.checkPermission("android.permission.READ_PHONE_STATE", this.context.getPackageName()) == 0 ? "1" : "0", permissionConfig);
               current = putAndCollect(current, "access_network_state", packageManager.checkPermission("android.permission.ACCESS_NETWORK_STATE", this.context.getPackageName()) == 0 ? "1" : "0", permissionConfig);
               current = putAndCollect(current, "write_external_storage", packageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", this.context.getPackageName()) == 0 ? "1" : "0", permissionConfig);
               current = putAndCollect(current, "access_wifi_state", packageManager.checkPermission("android.permission.ACCESS_WIFI_STATE", this.context.getPackageName()) == 0 ? "1" : "0", permissionConfig);
               current = putAndCollect(current, "access_coarse_location", packageManager.checkPermission("android.permission.ACCESS_COARSE_LOCATION", this.context.getPackageName()) == 0 ? "1" : "0", permissionConfig);
               current = putAndCollect(current, "request_install_packages", packageManager.checkPermission("android.permission.REQUEST_INSTALL_PACKAGES", this.context.getPackageName()) == 0 ? "1" : "0", permissionConfig);
               current = putAndCollect(current, "get_tasks", packageManager.checkPermission("android.permission.GET_TASKS", this.context.getPackageName()) == 0 ? "1" : "0", permissionConfig);
               current = putAndCollect(current, "access_fine_location", packageManager.checkPermission("android.permission.ACCESS_FINE_LOCATION", this.context.getPackageName()) == 0 ? "1" : "0", permissionConfig);
               current = putAndCollect(current, "wake_lock", packageManager.checkPermission("android.permission.WAKE_LOCK", this.context.getPackageName()) == 0 ? "1" : "0", permissionConfig);
               data.put(current.put("permission_config", permissionConfig));
            }

            // The result is {"data": [...]} with sections in the order they were appended, and a
            // skipped section leaves no element.
            current = new JSONObject();
            current.put("data", data);
            return current;
         }
      case 2:
         params = (JSONObject)param;
         response = new JSONObject();
         String ritId;
         // A missing rit_id or null params is treated as an empty id.
         if (params != null && params.has("rit_id")) {
            ritId = params.optString("rit_id");
         } else {
            ritId = "";
         }

         // The rit is looked up before the empty check, so RitItem.query runs even for an empty
         // id.
         RitItem rit = RitItem.query(this.context, ritId);
         int settingsMode = ToolsSettings.mode;
         TextUtils.isEmpty(ritId);
         // Every branch answers code 10000, and only msg differs. It names the first check
         // reached: an empty id, then a ritType of -1, else the query message.
         if (TextUtils.isEmpty(ritId)) {
            response.put("code", 10000);
            response.put("msg", "ritId is empty");
            return response;
         } else if (rit.ritType == -1) {
            response.put("code", 10000);
            response.put("msg", "ritType is empty");
            return response;
         } else {
            response.put("code", 10000);
            response.put("msg", "queryConfig is null");
            return response;
         }
      default:
         // Default mode clears the saved preview config for rit_id. Unlike mode 0, it leaves the
         // preference record untouched.
         params = (JSONObject)param;
         JSONObject result = new JSONObject();
         if (params != null) {
            String removedRitId = params.optString("rit_id");
            // An empty rit_id answers code 10000 and removes nothing. Null params get 10001, as in
            // mode 0.
            if (!TextUtils.isEmpty(removedRitId)) {
               result.put("code", 1);
               result.put("msg", "success");
               NativeCrashState.removePreviewConfig(this.context, removedRitId);
            } else {
               result.put("code", 10000);
               result.put("msg", "ritId is null");
            }
         } else {
            result.put("code", 10001);
            result.put("msg", "params is null");
         }

         return result;
      }
   }

   /**
    * Binds mode 0 to a context up front, so the preferences cache can be created on first use.
    */
   public ToolsBridgeHandler(Context context) {
      this.mode = 0;
      this.context = context;
   }
}
