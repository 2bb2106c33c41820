/*
 * Builds a JSON array describing the accessibility services that the system AccessibilityManager
 * reports, and returns it as a string. The handler gets the manager from the shared application
 * context using a decoded service name. It then calls a decoded no-argument method on the
 * manager's class by reflection. Each returned AccessibilityServiceInfo becomes an object holding
 * its event-type mask and its id. A failure in reflection gives an empty array string, and an
 * entry that fails to serialize is skipped.
 */
package device.identity2;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccessibilityServicesProvider extends HandlerRegistry.BaseHandler {
   public AccessibilityServicesProvider() {
   }

   @Override
   public final Object handle(int code, long flags, String param, Object value) {
      Context context = AppContextHolder.holder.context;
      JSONArray services = new JSONArray();
      // The service name is decoded at run time; if the manager comes back null, the method
      // returns the empty array.
      String serviceName = (String)StringDecoder.decode(16777217, 0, 0L, "", new byte[0]);
      AccessibilityManager manager = (AccessibilityManager) context.getSystemService(serviceName);
      if (manager != null) {
         Class managerClass = manager.getClass();
         List serviceList = null;

         try {
            String methodName = (String)StringDecoder.decode(16777217, 0, 0L, "", new byte[0]);
            // getDeclaredMethod finds only methods declared on the runtime class itself, not
            // inherited ones. A miss throws and is swallowed, which leaves serviceList null.
            Method method = managerClass.getDeclaredMethod(methodName, (Class[])null);
            if (method != null) {
               // The reflective result is cast to List inside the try, so a non-list return is
               // absorbed by the catch as well.
               serviceList = (List) method.invoke(manager, (Object[])null);
            }
         } catch (Throwable e) {
         }

         // Returns "[]" when reflection failed or reported no services.
         if (serviceList == null || serviceList.size() == 0) {
            return services.toString();
         }

         for (AccessibilityServiceInfo info : (List<AccessibilityServiceInfo>) serviceList) {
            JSONObject entry = new JSONObject();
            try {
               // eventTypes is the bit mask of accessibility event types the service listens for.
               entry.put((String)StringDecoder.decode(16777217, 0, 0L, "", new byte[0]), info.eventTypes);
               entry.put((String)StringDecoder.decode(16777217, 0, 0L, "", new byte[0]), info.getId());
               services.put(entry);
            } catch (Throwable e) {
            }
         }
      }

      return services.toString();
   }
}
