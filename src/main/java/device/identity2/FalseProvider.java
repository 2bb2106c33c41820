/*
 * Handler that ignores its arguments and always returns Boolean false.
 */
package device.identity2;

final class FalseProvider extends HandlerRegistry.BaseHandler {
   public FalseProvider() {
   }

   @Override
   public final Object handle(int code, long flags, String param, Object value) {
      return false;
   }
}
