/*
 * Keeps string values in an in-memory concurrent map. Each key is the given name with keySuffix
 * appended, so stores built with different suffixes keep separate entries. get and put build keys
 * the same way, and get reports an empty stored value as null. Sim serial numbers are stored as
 * one newline-joined entry and split again on read.
 */
package device.identity2;

import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class IdStore extends EpisodeListAdapter {
    public final AccountManager accountManager;
    public final String keySuffix;
    public final ConcurrentHashMap cache = new ConcurrentHashMap();

    public IdStore(Context context, String str) {
        this.accountManager = AccountManager.get(context);
        this.keySuffix = str;
    }

    @Override
    public final String get(String str) {
        String sb = androidx.camera.camera2.internal.w_2.w(str).append(this.keySuffix).toString();
        String str2 = (String) this.cache.get(sb);
        if (TextUtils.isEmpty(str2)) {
            str2 = null;
        }
        return str2;
    }


    @Override
    public final void setSimSerialNumbers(String[] strArr) {
        if (strArr != null) {
            String s = "\n";
            put("sim_serial_number", TextUtils.join(s, strArr));
        }
    }

    @Override
    public final String[] getSimSerialNumbers() {
        String str = get("sim_serial_number");
        // An empty array joins to an empty string, which get reports as null, so it reads back as
        // null rather than as an empty array.
        return TextUtils.isEmpty(str) ? null : str.split("\n");
    }

    @Override
    public final void put(String str, String str2) {
        String sb = androidx.camera.camera2.internal.w_2.w(str).append(this.keySuffix).toString();
        // ConcurrentHashMap rejects null values, so putting null throws a NullPointerException.
        this.cache.put(sb, str2);
    }
}
