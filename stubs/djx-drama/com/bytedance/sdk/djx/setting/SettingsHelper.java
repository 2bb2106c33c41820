/* Stand-in for the DJX drama SDK's SettingsHelper: a() reloads the SDK settings, here the catalogue's category list. */
package com.bytedance.sdk.djx.setting;

import android.util.Log;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.internal.DJXCatalog;

public final class SettingsHelper {

    private SettingsHelper() {
    }

    public static void a() {
        if (DJXSdk.service() == null) return;
        DJXCatalog.categories((names, error) ->
                Log.i("DJXSettings", names != null ? "categories " + names : "settings load failed: " + error));
    }
}
