package androidx.media3.extractor;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.media3.common.text.Cue;
import androidx.media3.extractor.metadata.id3.Id3Decoder;
import androidx.media3.extractor.mp3.Mp3Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.mp4.Track;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.CuesWithTimingSubtitle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.djx.setting.ILoadSettingCallback;
import com.bytedance.sdk.djx.setting.SettingsHelper;
import com.elsavel.drama.App;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.modules.ad.AdManager;
import com.sigmob.sdk.Sigmob;
import com.sigmob.sdk.base.common.ae;
import com.sigmob.sdk.base.common.u_2;
import com.sigmob.sdk.base.o_2;
import com.sigmob.sdk.mraid.h_2;
import com.sigmob.sdk.mraid.v;
import com.sigmob.sdk.nativead.z_2;
import com.sigmob.sdk.splash.f;

import app.callback.PermissionDenial;
import app.util3.PrefsStore;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import y2.e;

// Shared callback for many interfaces; the index picks which body runs where a method has several.
public final class a_2 implements DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier, Id3Decoder.FramePredicate, e, ILoadSettingCallback, ae.a_2, o_2.a_2, h_2.b_2, AdManager.RewardPermissionGate, ModuleCallback {
    /**
     * Only methods with several bodies read this index; the others ignore it.
     */
    public final int a;

    public a_2(int selector) {
        this.a = selector;
    }

    @Override // y2.e
    public final Object apply(Object value) {
        // Index 4 expects a Track, 5 a Cue, and any other index a CuesWithTiming.
        switch (this.a) {
            case 4:
                return Mp4Extractor.a((Track) value);
            case 5:
                return ((Cue) value).toSerializableBundle();
            default:
                return CuesWithTimingSubtitle.a((CuesWithTiming) value);
        }
    }

    @Override // com.elsavel.drama.modules.ad.AdManager.RewardPermissionGate
    public final void ensure(Activity activity, Runnable onGranted) {
        Handler handler = PermissionDenial.mainHandler;
        ArrayList denied = new ArrayList();
        JSONArray registry = PrefsStore.getJsonArray("permission_denied_registry");
        // A missing registry counts as empty, so nothing is requested and onGranted runs directly.
        if (registry == null) {
            registry = new JSONArray();
        }
        int size = registry.size();
        for (int i = 0; i < size; i++) {
            String permission = registry.getString(i);
            // Permissions outside the sensitive set are never re-asked here.
            if (PermissionDenial.sensitivePermissions.contains(permission)) {
                // A missing timestamp reads as 0 and skips the permission. Example: denied at T,
                // at T plus 59 minutes it is skipped, at T plus 60 minutes it is re-asked.
                long deniedAt = PrefsStore.getLong("permission_denied_at_" + permission, 0L);
                // A denied permission is asked again only once an hour has passed.
                if (deniedAt > 0 && System.currentTimeMillis() - deniedAt >= 3600000L) {
                    // A permission granted since its denial has its record cleared instead of
                    // being asked again; with a null activity it cannot be checked and is always
                    // re-asked.
                    if (activity != null && ContextCompat.checkSelfPermission(activity, permission) == 0) {
                        PermissionDenial.clearDenied(permission);
                    } else {
                        denied.add(permission);
                    }
                }
            }
        }
        // Asks only when the activity is still usable and something is pending; otherwise
        // onGranted runs at once, even with a null or finishing activity.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && (!denied.isEmpty())) {
            PermissionDenial.requestPermissionsFrom(activity, denied, 0, onGranted);
        } else if (onGranted != null) {
            onGranted.run();
        }
    }

    @Override // androidx.media3.extractor.metadata.id3.Id3Decoder.FramePredicate
    public final boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
        // Index 2 uses the Id3Decoder check; every other index uses the Mp3Extractor check.
        switch (this.a) {
            case 2:
                return Id3Decoder.a(majorVersion, id0, id1, id2, id3);
            default:
                return Mp3Extractor.b(majorVersion, id0, id1, id2, id3);
        }
    }

    @Override // androidx.media3.extractor.DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier
    public final Constructor getConstructor() {
        // Index 0 supplies constructor b; every other index supplies c.
        switch (this.a) {
            case 0:
                return DefaultExtractorsFactory.b();
            default:
                return DefaultExtractorsFactory.c();
        }
    }

    @Override // com.elsavel.drama.core.modules.ModuleCallback
    public final void invoke(JSONObject json) {
        App app = App.instance;
        // A null json gives an empty token and a missing key gives null; both skip the store, so
        // any earlier saved token stays.
        String token = json == null ? "" : json.getString("token");
        // Logs only whether a token arrived, never its value.
        Log.e("火山引擎", "dev_token received: " + (token != null && !token.isEmpty()));
        if (token != null && !token.isEmpty()) {
            PrefsStore.putString("vlocToken", token);
        }
    }

    @Override // com.bytedance.sdk.djx.setting.ILoadSettingCallback
    public final void loadSettingCfg() {
        SettingsHelper.a();
    }

    @Override // com.sigmob.sdk.base.common.ae.a_2
    public final void onAddExtra(Object extra) {
        // Index 8 goes to Sigmob; every other index goes to f.n.
        switch (this.a) {
            case 8:
                Sigmob.c(extra);
                return;
            default:
                f.n(extra);
                return;
        }
    }

    @Override // com.sigmob.sdk.mraid.h_2.b_2
    public final void onReady(v browseContext, u_2 payload) {
        // Index 10 calls z_2.u; every other index calls z_2.p.
        switch (this.a) {
            case 10:
                z_2.u(browseContext, payload);
                return;
            default:
                z_2.p(browseContext, payload);
                return;
        }
    }

    @Override // com.sigmob.sdk.base.o_2.a_2
    public final void onUpdate(boolean enabled) {
        Sigmob.g(enabled);
    }
}
