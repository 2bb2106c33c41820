package locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * 页面 attachBaseContext 用：把 Context 的语言固定为简体中文（应用只有中文文案）。
 */
public final class LocaleContextWrapper {
    private LocaleContextWrapper() {
    }

    public static Context wrap(Context base) {
        if (base == null) {
            return null;
        }
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        Configuration current = base.getResources().getConfiguration();
        if (locale.equals(current.getLocales().get(0))) {
            return base;
        }
        Configuration config = new Configuration(current);
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
