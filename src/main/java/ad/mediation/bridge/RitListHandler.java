/*
 * Serves two bridge calls, and the constructor picks which one. The context constructor sets mode
 * 0, which returns the rit ids with per-id info. The no-arg constructor sets mode 1, which opens a
 * preview detail screen for one rit id. Mode 0 reads the local setting_rit table or, when
 * useMediation is true, the MediationStore slots. Both sources return {"rit_ids": [...],
 * "rit_info_map": {...}}. Mode 1 needs context to hold a ToolsBaseInfoActivity and forwards
 * useMediation to the screen it starts.
 */
package ad.mediation.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.bytedance.tools.ui.webview.ToolsAdPreviewDetailActivity;
import com.bytedance.tools.ui.webview.ToolsBaseInfoActivity;

import java.util.ArrayList;
import java.util.Iterator;

import mediation.MediationStore;
import model.RitItem;
import util.RitListUtils;
import util.ToolsHelper;
import waterfall.SlotConfig;
import waterfall.WaterfallConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RitListHandler extends com.bytedance.sdk.a.a.e {
   public final int mode;
   public Context context;
   /**
    * Picks the mediation slot source in mode 0 and is passed on as an intent extra in mode 1.
    */
   public boolean useMediation;

   /**
    * Leaves context null. Mode 1 then finds no activity and opens nothing.
    */
   public RitListHandler() {
      this.mode = 1;
   }

   @Override
   public final Object a(Object param, com.bytedance.sdk.a.a.f callContext) throws JSONException {
      switch(this.mode) {
         case 0:
            JSONObject params = (JSONObject)param;
            // With no context nothing can be queried, so the call returns null.
            if (this.context == null) {
               return null;
            } else if (!this.useMediation) {
               ArrayList<RitItem> rits = new ArrayList<>();
               // Rows come back ordered by rit ascending. A null cursor leaves the list empty, and
               // the method then returns null.
               Cursor cursor = ToolsHelper.query(this.context, "setting_rit", new String[]{"rit", "value"}, (String)null, (String[])null, "rit ASC");

               if (cursor != null) {
                  try {
                     while (cursor.moveToNext()) {
                        RitItem rit = new RitItem();
                        rit.ritId = cursor.getString(cursor.getColumnIndex("rit"));
                        String value = cursor.getString(cursor.getColumnIndex("value"));

                        try {
                           JSONObject valueJson = new JSONObject(value);
                           // info is kept only when value parses as JSON, has a message key, and
                           // ToolsHelper.parseMessage of that message is non-empty. Otherwise info
                           // stays null.
                           if (valueJson.has("message") && !TextUtils.isEmpty(ToolsHelper.parseMessage(valueJson.optString("message")))) {
                              rit.info = new JSONObject(value);
                           }
                        } catch (JSONException e) {
                        }

                        // A row whose value fails to parse is still added, only without info.
                        rits.add(rit);
                     }
                  } finally {
                     // Closing in finally frees the cursor even when a row throws, before any
                     // sorting.
                     cursor.close();
                  }

                  // RitListUtils sorts only when a cursor existed, and the output follows that
                  // order.
                  RitListUtils.sort(rits);
               }

               // An empty table returns null, not an empty result as the mediation branch does.
               if (rits.isEmpty()) {
                  return null;
               } else {
                  JSONArray ritIds = new JSONArray();
                  JSONObject ritInfoMap = new JSONObject();
                  Iterator<RitItem> ritIterator = rits.iterator();

                  while(ritIterator.hasNext()) {
                     RitItem rit = ritIterator.next();
                     ritIds.put(rit.ritId);
                     // JSONObject.put with a null value removes the key, so a rit without info is
                     // listed in rit_ids but has no rit_info_map entry. A duplicate id is listed
                     // twice, and the later row decides its map entry.
                     ritInfoMap.put(rit.ritId, rit.info);
                  }

                  JSONObject result = new JSONObject();
                  result.put("rit_ids", ritIds);
                  result.put("rit_info_map", ritInfoMap);
                  return result;
               }
            } else {
               // An empty slot list gives empty rit_ids and rit_info_map rather than null.
               JSONArray ritIds = new JSONArray();
               JSONObject ritInfoMap = new JSONObject();
               Iterator slotIterator = MediationStore.slots.iterator();

               while(slotIterator.hasNext()) {
                  SlotConfig slot = (SlotConfig)slotIterator.next();
                  Iterator adnIterator = slot.adnConfigs.iterator();

                  while(adnIterator.hasNext()) {
                     WaterfallConfig adn = (WaterfallConfig)adnIterator.next();
                     // Only an enabled network entry whose adnName equals this literal qualifies.
                     if ("pangle".equals(adn.adnName) && !adn.isDisabled()) {
                        JSONObject slotInfo = new JSONObject();
                        ritIds.put(slot.ritId);
                        ritInfoMap.put(slot.ritId, slotInfo);
                        slotInfo.put("slot_type", slot.slotType);
                        slotInfo.put("is_mediation", 1);
                        // break stops at the first match, so a slot is listed once. For example, a
                        // slot with two matching entries yields one id and one info {slot_type,
                        // is_mediation: 1}.
                        break;
                     }
                  }
               }

               JSONObject result = new JSONObject();
               result.put("rit_ids", ritIds);
               result.put("rit_info_map", ritInfoMap);
               return result;
            }
         default:
            JSONObject request = (JSONObject)param;
            // context must be a ToolsBaseInfoActivity or null here, or the cast throws
            // ClassCastException.
            Activity activity = (ToolsBaseInfoActivity)this.context;
            if (request != null && request.has("rit_id")) {
               String ritId = request.getString("rit_id");
               // The detail screen starts only for a non-empty rit_id and a non-null activity. In
               // every case the call returns null.
               if (!TextUtils.isEmpty(ritId) && activity != null) {
                  Intent intent = new Intent((Context)activity, ToolsAdPreviewDetailActivity.class);
                  intent.putExtra("rit_id", ritId);
                  intent.putExtra("useMediation", this.useMediation);
                  activity.startActivity(intent);
               }
            }

            return null;
      }
   }

   /**
    * Mode 0 constructor. The context is used to query the local table.
    */
   public RitListHandler(Context context, boolean useMediation) {
      this.mode = 0;
      this.context = context;
      this.useMediation = useMediation;
   }
}
