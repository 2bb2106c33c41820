/*
 * Handler that returns the raw bytes of the first signing certificate recorded for the app's own
 * package, or null when none is listed. Any failure, checked exceptions included, is rethrown
 * unchanged to the caller instead of being wrapped.
 */
package device.identity2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

final class SignatureProvider extends HandlerRegistry.BaseHandler {
	public SignatureProvider() {
	}

	@Override
	public final Object handle(int type, long time, String key, Object arg) {
		try {
			Context context = AppContextHolder.instance.context;
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			return (signatures != null && signatures.length > 0) ? signatures[0].toByteArray() : null;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
