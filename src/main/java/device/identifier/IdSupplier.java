/*
 * Contract for a source that reports support and fetches OAID results for a Context.
 */
package device.identifier;

import android.content.Context;

public interface IdSupplier {
    OaidResult fetchOaidInfo(Context context);

    String getName();

    boolean isSupported(Context context);
}
