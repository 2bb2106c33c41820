/*
 * Reads telephony and hardware identifiers through the IdSource held in SdkHolder. Each read is
 * gated on API level, target SDK and the READ_PHONE_STATE permission, and a non-null
 * AppTraitCallback skips the permission check. The device ID and serial are memoized through
 * CachedValue, so only the first non-null lookup reaches the source, while IMEI reads go to the
 * source on every call.
 */
package device.identity2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import device.identity2.AppTraitCallback;
import device.identity2.IdSource;
import device.identity2.SdkHolder;

public class DeviceIdUtils {
    public static final CachedValue imeiFetcher = new CachedValue<String>() {
        @Override
        public final Object compute(Object[] args) {
            // args must hold the context then the callback; a shorter array throws
            // ArrayIndexOutOfBoundsException.
            Context context = (Context) args[0];
            AppTraitCallback appTraitCallback = (AppTraitCallback) args[1];
            if (context != null) {
                if (appTraitCallback == null) {
                    try {
                        // checkSelfPermission returns 0 only for a granted permission, so any
                        // other result means no access.
                        if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
                            // Returning null leaves the cache empty, so a later call retries, for
                            // instance after the permission is granted.
                            return null;
                        }
                    } catch (Exception unused) {
                        return null;
                    }
                }
                IdSource source = SdkHolder.source;
                if (source != null) {
                    return source.fetchDeviceId(context);
                }
            }
            return null;
        }
    };

    public static final CachedValue serialFetcher = new CachedValue<String>() {
        @Override
        public final Object compute(Object[] args) {
            int i = Build.VERSION.SDK_INT;
            // On API 29 and up, or a 28 preview, with an app targeting 29 or higher, the serial is
            // not requested; the empty string is non-null and so stays cached for the process.
            if ((i >= 29 || (i == 28 && Build.VERSION.PREVIEW_SDK_INT > 0)) && ((Context) args[0]).getApplicationInfo().targetSdkVersion >= 29) {
                return "";
            }
            IdSource source = SdkHolder.source;
            if (source != null) {
                return source.fetchSerial((Context) args[0]);
            }
            return null;
        }
    };

    public static JSONObject buildSlotJson(String str, int i, String str2) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        // An empty or null value yields an empty object with no slot or type fields.
        if (!TextUtils.isEmpty(str)) {
            jSONObject.put("", str);
            jSONObject.put("slot_index", i);
            jSONObject.put("type", str2);
        }
        return jSONObject;
    }

    public static String getImei(Context context, AppTraitCallback appTraitCallback) {
        if (context == null) {
            return null;
        }
        // Permission is checked only on API 26+ for apps targeting 26+ that pass no callback.
        if (Build.VERSION.SDK_INT >= 26 && context.getApplicationInfo().targetSdkVersion >= 26 && appTraitCallback == null) {
            try {
                if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
                    return null;
                }
            } catch (Exception unused) {
                return null;
            }
        }
        return SdkHolder.source.fetchImei(context);
    }

    public static String[] getImeis(Context context, AppTraitCallback appTraitCallback) {
        if (context != null) {
            CachedValue cachedValue = VendorChecker.harmonyChecker;
            int i = Build.VERSION.SDK_INT;
            // IMEIs are read only below API 30, excluding a 29 preview; newer levels get an empty
            // array.
            if (i < 30 && (i != 29 || Build.VERSION.PREVIEW_SDK_INT <= 0)) {
                if (appTraitCallback == null) {
                    try {
                        if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
                            return new String[0];
                        }
                    } catch (Exception unused) {
                        return new String[0];
                    }
                }
                IdSource source = SdkHolder.source;
                String[] fetchImeis = source != null ? source.fetchImeis(context) : null;
                // The result is never null; a missing source or a null answer becomes an empty
                // array.
                return fetchImeis != null ? fetchImeis : new String[0];
            }
        }
        return new String[0];
    }
}
