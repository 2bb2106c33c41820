/*
 * Location provider fed with latitude and longitude as text; the getters parse that text, and
 * resolveLocationString picks one string from several sources in turn.
 */
package app.view;

import android.text.TextUtils;

import com.apm.insight.g_2;
import com.bytedance.sdk.openadsdk.LocationProvider;

import java.io.File;

import app.flow.FlowState;
import app.store.FileStore;

public final class ManualLocation implements LocationProvider {
    public String latitude;
    public String longitude;

    @Override
    public double getLatitude() {
        // Null or empty text gives 0.0 instead of being parsed.
        return TextUtils.isEmpty(this.latitude) ? 0.0 : Double.valueOf(this.latitude).doubleValue();
    }

    @Override
    public double getLongitude() {
        return TextUtils.isEmpty(this.longitude) ? 0.0 : Double.valueOf(this.longitude).doubleValue();
    }

    /**
     * Returns the first value that is neither empty nor "0": latitude, then longitude, then
     * g_2.a().g(); otherwise the text of FileStore's data file, or "0" if that read throws. The
     * last two steps overwrite latitude and longitude, which changes what the getters return
     * afterwards.
     */
    public String resolveLocationString() {
        String fallback = "0";
        if (!TextUtils.isEmpty(this.latitude) && !"0".equals(this.latitude)) {
            return this.latitude;
        }
        if (!TextUtils.isEmpty(this.longitude) && !"0".equals(this.longitude)) {
            return this.longitude;
        }
        this.latitude = g_2.a().g();
        if (!TextUtils.isEmpty(this.latitude) && !"0".equals(this.latitude)) {
            return this.latitude;
        }
        FileStore fileStore = FileStore.getInstance();
        Object dataFile = fileStore.dataFile;
        try {
            fallback = FlowState.readFileText(((File) dataFile).getAbsolutePath());
        } catch (Throwable ignored) {
        }
        this.longitude = fallback;
        return fallback;
    }
}
