/*
 * Handler that reports whether the SIM is ready. It fetches a system service by a name from
 * getConfigValue, casts it to TelephonyManager and returns Boolean true only for the ready state.
 * A null service yields false.
 */
package device.identity2;

import android.content.Context;
import android.telephony.TelephonyManager;

final class SimStateProvider extends HandlerRegistry.BaseHandler {
	public SimStateProvider() {
	}

	@Override
	public final Object handle(int type, long time, String key, Object arg) {
		boolean result = false;
		Context context = AppContextHolder.instance.context.getApplicationContext();
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(
						(String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{}));

		if (telephonyManager != null) {
			// 5 is TelephonyManager.SIM_STATE_READY
			if (telephonyManager.getSimState() == 5) {
				result = true;
			}
		}
		return Boolean.valueOf(result);
	}
}
