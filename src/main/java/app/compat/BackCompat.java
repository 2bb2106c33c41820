/*
 * Static wrappers around platform APIs: registering a back callback on a dispatcher, and reading
 * the ordinals of the four ICU hour-cycle constants as plain ints.
 */
package app.compat;

import android.icu.text.DateFormat;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.b_2;

public abstract class BackCompat {
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, b_2 callback) {
        // 1000000 is OnBackInvokedDispatcher's overlay priority, so this callback is offered the
        // back event ahead of default-priority callbacks.
        dispatcher.registerOnBackInvokedCallback(1000000, callback);
    }

    public static int getHourCycle11Ordinal() {
        // Ordinals follow the enum's declaration order, so callers can compare or store hour
        // cycles as ints.
        return DateFormat.HourCycle.HOUR_CYCLE_11.ordinal();
    }

    public static int getHourCycle12Ordinal() {
        return DateFormat.HourCycle.HOUR_CYCLE_12.ordinal();
    }

    public static int getHourCycle23Ordinal() {
        return DateFormat.HourCycle.HOUR_CYCLE_23.ordinal();
    }

    public static int getHourCycle24Ordinal() {
        return DateFormat.HourCycle.HOUR_CYCLE_24.ordinal();
    }

}
