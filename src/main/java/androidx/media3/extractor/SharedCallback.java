/*
 * Implements three callback interfaces in one class. ensure() gates a flow on permissions: it
 * reads the stored denied-permission list, collects sensitive permissions denied over an hour ago,
 * and either requests them with onGranted as the continuation or runs onGranted directly. invoke()
 * saves a token from a JSON payload, and loadSettingCfg() forwards to SettingsHelper.a().
 */
package androidx.media3.extractor;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.djx.setting.ILoadSettingCallback;
import com.bytedance.sdk.djx.setting.SettingsHelper;
import com.elsavel.drama.App;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.modules.ad.AdManager;

import app.callback.PermissionDenial;
import app.util3.PrefsStore;

import java.lang.reflect.Constructor;
import java.util.ArrayList;


// Shared callback for many interfaces; the index picks which body runs where a method has several.
public final class SharedCallback implements ILoadSettingCallback, AdManager.RewardPermissionGate, ModuleCallback {
    public final int selector;

    public SharedCallback(int selector) {
        this.selector = selector;
    }

    @Override // com.elsavel.drama.modules.ad.AdManager.RewardPermissionGate
    public final void ensure(Activity activity, Runnable onGranted) {
        Handler handler = PermissionDenial.mainHandler;
        ArrayList denied = new ArrayList();
        JSONArray registry = PrefsStore.getJsonArray("permission_denied_registry");
        // A missing registry counts as empty, so nothing is collected and onGranted runs directly.
        if (registry == null) {
            registry = new JSONArray();
        }
        int size = registry.size();
        for (int i = 0; i < size; i++) {
            String permission = registry.getString(i);
            if (PermissionDenial.sensitivePermissions.contains(permission)) {
                // A missing timestamp reads as 0, which fails the deniedAt > 0 test, so that
                // permission is neither cleared nor requested.
                long deniedAt = PrefsStore.getLong("permission_denied_at_" + permission, 0L);
                // A denied permission is asked again only once an hour has passed.
                if (deniedAt > 0 && System.currentTimeMillis() - deniedAt >= 3600000L) {
                    // A value of 0 means the permission is already granted, so its denial record
                    // is cleared rather than asked for again. With a null activity the permission
                    // is still queued, but nothing is requested below.
                    if (activity != null && ContextCompat.checkSelfPermission(activity, permission) == 0) {
                        PermissionDenial.clearDenied(permission);
                    } else {
                        denied.add(permission);
                    }
                }
            }
        }
        // The request goes out only from a live activity with permissions to ask for. Otherwise
        // onGranted, if present, runs at once, even when permissions stay denied.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && (!denied.isEmpty())) {
            PermissionDenial.requestPermissionsFrom(activity, denied, 0, onGranted);
        } else if (onGranted != null) {
            onGranted.run();
        }
    }

    @Override // com.elsavel.drama.core.modules.ModuleCallback
    public final void invoke(JSONObject json) {
        App app = App.instance;
        // A null payload yields an empty token and a missing key yields null. Both skip the save,
        // and the log shows only whether a token arrived.
        String token = json == null ? "" : json.getString("token");
        Log.e("火山引擎", "dev_token received: " + (token != null && !token.isEmpty()));
        if (token != null && !token.isEmpty()) {
            PrefsStore.putString("vlocToken", token);
        }
    }

    @Override // com.bytedance.sdk.djx.setting.ILoadSettingCallback
    public final void loadSettingCfg() {
        SettingsHelper.a();
    }

}
