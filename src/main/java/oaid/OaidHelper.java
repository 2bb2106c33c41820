package oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.display.AppLogUtils;

/**
 * 设备标识初始化：同意隐私协议后调用一次。
 * 已取得的 OAID 存于 device_id_prefs/device_id_oaid；没有厂商 OAID 服务时，
 * 由 AppLogUtils.getDeviceId 依次回退到 IMEI、生成并保存的 UUID，保证后续上报有稳定的设备 ID。
 */
public final class OaidHelper {

    /** 最近一次得到的设备标识 */
    public static volatile String deviceId;

    private OaidHelper() {
    }

    public static void init(Context context) {
        if (context == null) return;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences sp = app.getSharedPreferences("device_id_prefs", Context.MODE_PRIVATE);
        String oaid = sp.getString("device_id_oaid", "");
        if (oaid == null || oaid.isEmpty()) {
            Log.e("####", "OAID 不可用，使用回退设备 ID");
        }
        deviceId = AppLogUtils.getDeviceId(app);
    }
}
