/*
 * Returns the package name of the shared application context, or an empty string when that context
 * is null.
 */
package device.identity2;

import android.content.Context;

final class PackageNameProvider extends HandlerRegistry.BaseHandler {
   public PackageNameProvider() {
   }

   @Override
   public final Object handle(int code, long flags, String param, Object value) {
      AppContextHolder holder = AppContextHolder.holder;
      Context context = holder.context;
      if (context == null) {
         return "";
      } else {
         String result = context.getPackageName();
         return result;
      }
   }
}
