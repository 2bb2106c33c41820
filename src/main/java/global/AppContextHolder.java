package global;

import android.content.Context;

/** The application context for code that has none at hand (App sets it when it starts). */
public final class AppContextHolder {
    public static Context context;

    private AppContextHolder() {
    }
}
