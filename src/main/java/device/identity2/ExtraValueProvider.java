/*
 * Returns the app's version name from AppInfoHelper.getVersionName for the shared application
 * context, ignoring every handler argument.
 */
package device.identity2;

import android.content.Context;

final class ExtraValueProvider extends HandlerRegistry.BaseHandler {
   public ExtraValueProvider() {
   }

   @Override
   public final Object handle(int code, long flags, String param, Object value) {
      AppContextHolder holder = AppContextHolder.holder;
      Context context = holder.context;
      String result = AppInfoHelper.getVersionName(context);
      return result;
   }
}
