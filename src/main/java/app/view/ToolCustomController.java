/*
 * Answers the controller's privacy and device questions from options kept in OptionStore, each
 * read by a numeric option id. Boolean answers are true only when the stored text is exactly "1",
 * so a missing value or any other text means false, and string answers return the stored text as
 * it is.
 */
package app.view;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.tools.ToolsProvider;

import app.option.OptionStore;

public final class ToolCustomController extends TTCustomController {
    @Override
    public final boolean isCanUseWifiState() {
        return "1".equals(OptionStore.getValue(ToolsProvider.a, 11));
    }

    @Override
    public final String getDevImei() {
        // Option 10 is the one the sub-option editor labels IMEI.
        return OptionStore.getValue(ToolsProvider.a, 10);
    }

    @Override
    public final String getDevOaid() {
        return OptionStore.getValue(ToolsProvider.a, 13);
    }

    @Override
    public final boolean isCanUseWriteExternal() {
        return "1".equals(OptionStore.getValue(ToolsProvider.a, 12));
    }

    /**
     * Always false; no option is consulted.
     */
    @Override
    public final boolean isCanUsePermissionRecordAudio() {
        return false;
    }

    /**
     * Option 8 holds "latitude,longitude". Empty or the text "null" falls back to the superclass;
     * "31.2,121.5" yields a ManualLocation with both parts, "31.2" one with an empty longitude,
     * and "," splits to nothing, so null is returned.
     */
    @Override
    public final LocationProvider getTTLocation() {
        ManualLocation manualLocation;
        String value = OptionStore.getValue(ToolsProvider.a, 8);

        if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
            String[] split = value.split(",");
            if (split != null) {
                String latitude = split.length > 0 ? split[0] : "";
                String longitude = split.length > 1 ? split[1] : "";

                if (!TextUtils.isEmpty(latitude) || !TextUtils.isEmpty(longitude)) {
                    manualLocation = new ManualLocation();
                    manualLocation.latitude = latitude;
                    manualLocation.longitude = longitude;

                } else {
                    manualLocation = null;
                }
                return manualLocation;
            } else {
                return super.getTTLocation();
            }
        } else {
            return super.getTTLocation();
        }
    }

    @Override
    public final boolean isCanUseAndroidId() {
        return "1".equals(OptionStore.getValue(ToolsProvider.a, 22));
    }

    @Override
    public final boolean isCanUseLocation() {
        return "1".equals(OptionStore.getValue(ToolsProvider.a, 7));
    }

    @Override
    public final boolean isCanUsePhoneState() {
        return "1".equals(OptionStore.getValue(ToolsProvider.a, 9));
    }

    @Override
    public final boolean alist() {
        return "1".equals(OptionStore.getValue(ToolsProvider.a, 17));
    }

    /**
     * Option 18 is the one the sub-option editor labels MAC.
     */
    @Override
    public final String getMacAddress() {
        return OptionStore.getValue(ToolsProvider.a, 18);
    }
}
