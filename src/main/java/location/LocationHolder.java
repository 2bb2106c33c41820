package location;

import android.content.Context;

/** The context the location client runs in; set once the user has agreed to the privacy terms. */
public final class LocationHolder {
    public static volatile Context context;

    private LocationHolder() {
    }
}
