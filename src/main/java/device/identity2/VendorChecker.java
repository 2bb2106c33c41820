/*
 * Static checks on android.os.Build fields and on a reflected system class, used to tell device
 * vendors and systems apart. The boolean methods read their inputs fresh on each call.
 * harmonyChecker wraps the reflective lookup in a CachedValue.
 */
package device.identity2;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class VendorChecker {
    public static final CachedValue<Boolean> harmonyChecker;

    public static boolean isFlyme() { // check if system is Flyme
        String display = Build.DISPLAY;
        // DISPLAY is matched case-sensitively as a substring, while USER must equal the lowercase
        // marker exactly. For example, USER "Flyme" does not match.
        if (!TextUtils.isEmpty(display)) {
            if (display.contains("Flyme")) {
                return true;
            }
        }

        String user = Build.USER;
        if ("flyme".equals(user)) {
            return true;
        }

        return false;
    }

    public static boolean isHarmony() {
        boolean found = false;
        try {
            // Any exception, including a class that cannot be found, leaves found false.
            if (Class.forName("").getName().length() > 0) {
                found = true;
            }
        } catch (Exception ignored) {
        }
        return found;
    }

    public static boolean isHonor() {
        String brand = Build.BRAND;
        // Returns true when either BRAND or MANUFACTURER starts with the marker, ignoring case,
        // with BRAND checked first. For example, BRAND "HONOR" matches. Empty values fall through
        // to false.
        if (TextUtils.isEmpty(brand) || !brand.toLowerCase().startsWith("honor")) {
            String manufacturer = Build.MANUFACTURER;
            if (TextUtils.isEmpty(manufacturer) || !manufacturer.toLowerCase().startsWith("honor")) {
                return false;
            }
            return true;
        }
        return true;
    }

    public static boolean isOppo() {
        String oppoString = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(oppoString)) {
            return oppoString.toLowerCase().contains("oppo");
        }
        return false;
    }

    static {
        harmonyChecker = new CachedValue<Boolean>() {
            @Override
            public final Object compute(Object[] args) {
                try {
                    Class<?> harmonyClass = Class.forName("");
                    // compute returns true only when getOsBrand's result equals the lowercase
                    // marker string. Any throwable is logged and yields Boolean.FALSE.
                    Method getOsBrand = harmonyClass.getMethod("getOsBrand");
                    Object brand = getOsBrand.invoke(harmonyClass);
                    return "harmony".equals(brand);
                } catch (Throwable unused) {
                    LogUtils.Logger.error("isn't harmony");
                    return Boolean.FALSE;
                }
            }
        };
    }
}
