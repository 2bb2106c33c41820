/*
 * Reports whether the active network uses a VPN transport, returning one decoded string for VPN
 * and another for non-VPN. Any failure returns a third decoded string.
 */
package device.identity2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

final class NetworkTypeProvider extends HandlerRegistry.BaseHandler {
   public NetworkTypeProvider() {
   }

   @Override
   public final Object handle(int code, long flags, String param, Object value) {
      String result;
      try {
         AppContextHolder holder = AppContextHolder.holder;
         String service = (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[] {});
         Context context = holder.context;
         ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(service);
         // With no active network, either the capabilities lookup or the hasTransport call fails,
         // so the catch fallback is returned.
         Network active = connectivityManager.getActiveNetwork();
         NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(active);
         // transport 4 is TRANSPORT_VPN
         boolean hasVpn = caps.hasTransport(4);
         if (hasVpn) {
            result = (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[] {});
         } else {
            result = (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[] {});
         }
         return result;
      } catch (Throwable e) {
         return (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[] {});
      }
   }
}
