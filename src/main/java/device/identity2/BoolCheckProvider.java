/*
 * Asks CheckUtil.check whether the key and the string form of value match in the app context. A
 * match returns a decoded marker string and no match returns null. Any Throwable, including one
 * from a null value, counts as no match.
 */
package device.identity2;

import android.content.Context;

final class BoolCheckProvider extends HandlerRegistry.BaseHandler {
   public BoolCheckProvider() {
   }

   @Override
   public final Object handle(int code, long flags, String key, Object value) {
      boolean matched;
      try {
         AppContextHolder holder = AppContextHolder.holder;
         Context context = holder.context;
         String valueText = value.toString();
         matched = CheckUtil.check(context, key, valueText);
      } catch (Throwable e) {
         String fallback = (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[] {});
         matched = false;
      }
      return matched ? (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[] {}) : null;
   }
}
