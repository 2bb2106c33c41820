/*
 * Creates one of two values depending on type: 0 returns shared preferences from the Context in
 * args[0], and any other type returns a fresh random UUID string, ignoring args.
 */
package app.track;

import android.content.Context;

import java.util.UUID;

public final class InstallIdFactory extends Creator {
    public final int type;

    public InstallIdFactory(int type) {
        super(0);
        this.type = type;
    }

    @Override
    public final Object create(Object[] args) {
        switch (this.type) {
            case 0: {
                return ((Context) args[0]).getSharedPreferences("ug_install_settings_pref", 0);
            }
            default: {
                return UUID.randomUUID().toString();
            }
        }
    }
}
