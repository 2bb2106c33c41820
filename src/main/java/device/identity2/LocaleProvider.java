/*
 * Handler that returns the current configuration locale as language and country, joined by a
 * separator taken from getConfigValue and passed through BaseServiceProvider.sanitize. Any failure
 * leaves the value null before it is sanitized.
 */
package device.identity2;

import android.content.Context;

import java.util.Locale;

final class LocaleProvider extends HandlerRegistry.BaseHandler {
	public LocaleProvider() {
	}

	@Override
	public final Object handle(int type, long time, String key, Object arg) {
		Context context = AppContextHolder.instance.context;
		String locale = null;
		try {
			Locale preferredLocale = context.getResources().getConfiguration().locale;
			String language = preferredLocale.getLanguage();
			String country = preferredLocale.getCountry();
			locale = language + (String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{79}) + country;
		} catch (Throwable e) {
		}
		return BaseServiceProvider.sanitize(locale);
	}
}
