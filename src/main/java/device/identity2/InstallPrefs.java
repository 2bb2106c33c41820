/*
 * Exposes the "ug_install_settings_pref" SharedPreferences, opened in private mode by the loader's
 * compute method from the Context that getInstallPrefs passes in.
 */
package device.identity2;

import android.content.Context;
import android.content.SharedPreferences;

class InstallPrefs {
   public static final CachedValue loader = new CachedValue<SharedPreferences>() {
      @Override
      public final Object compute(Object[] args) {
         return ((Context) args[0]).getSharedPreferences("ug_install_settings_pref", 0);
      }
   };

   public static SharedPreferences getInstallPrefs(Context context) {
      return (SharedPreferences) loader.get(context);
   }
}
