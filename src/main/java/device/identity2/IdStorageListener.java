/*
 * Passes device identifiers from storage callbacks to MetaSecManager.updateDeviceIds, but only
 * when both values are non-empty.
 */
package device.identity2;

import android.text.TextUtils;

import device.identity2.StorageCallback;

final class IdStorageListener implements StorageCallback {

    public IdStorageListener() {
    }

    @Override
    public final void onUpdate(String str, String str2, String str3) {
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2)) {
            MetaSecManager.updateDeviceIds(str, str2);
        }
    }

    @Override
    public final void onResult(boolean z, String str, String str2, String str3, String str4, String str5, String str6) {
        // The second and fourth arguments form the pair here, while onUpdate forwards its first
        // two.
        if (!TextUtils.isEmpty(str2) && !TextUtils.isEmpty(str4)) {
            MetaSecManager.updateDeviceIds(str2, str4);
        }
    }
}
