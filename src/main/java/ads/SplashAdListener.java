/*
 * Receives splash-ad events as JSON objects, branches on eventType, and writes event details into
 * preferences under the CSJAD_SPLASH_* keys. Load and render success only hide the loading
 * indicator. A show event records eCPM, SDK name, slot id and show time. A close event, or a load
 * or render failure, records its details and then ends the splash on the owning activity. A null
 * result is ignored. A result without eventType is logged and then ignored. The mode field is
 * stored but invoke never reads it.
 */
package ads;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.ui.SplashActivity;

import app.permission.ToastUtil;
import app.util3.PrefsStore;

/**
 * 穿山甲开屏广告事件回调（AdManager.SplashAd）。记录展示/关闭/错误信息到 CSJAD_SPLASH_*，
 * 广告关闭或加载、渲染失败时结束开屏。mode 4 为开屏页使用的回调。
 */
public final class SplashAdListener implements ModuleCallback {
    public final SplashActivity activity;
    public final int mode;

    public SplashAdListener(SplashActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void invoke(JSONObject result) {
        if (result == null) return;
        String eventType = result.getString("eventType");
        // The payload is logged before the eventType check, so events with no eventType still show
        // up in the log.
        Log.e("#### 开屏", "CSJ 开屏事件 " + result.toJSONString());
        if (eventType == null) return;
        switch (eventType) {
            case "onSplashRenderSuccess":
            case "onSplashLoadSuccess":
                ToastUtil.dismissLoading();
                return;
            case "onSplashAdShow":
                ToastUtil.dismissLoading();
                // Uses parseEcpm, so for example an Ecpm of "12.9" is stored as 12, and a missing
                // or unparseable value is stored as 0.
                PrefsStore.putInt("CSJAD_SPLASH_ECPM", parseEcpm(result.getString("Ecpm")));
                PrefsStore.putString("CSJAD_SPLASH_SDK_NAME", nonNull(result.getString("sdkName")));
                PrefsStore.putString("CSJAD_SPLASH_SLOT_ID", nonNull(result.getString("slotId")));
                PrefsStore.putLong("CSJAD_SPLASH_AD_SHOW_TIME", System.currentTimeMillis());
                return;
            case "onSplashAdClose":
                PrefsStore.putLong("CSJAD_SPLASH_AD_CLOSE_TIME", System.currentTimeMillis());
                PrefsStore.putString("CSJAD_SPLASH_CLOSE_TYPE", nonNull(result.getString("closeType")));
                activity.finishSplash();
                return;
            case "onSplashLoadFail":
            case "onSplashRenderFail":
                PrefsStore.putString("CSJAD_SPLASH_ERROR_CODE", nonNull(result.getString("errorCode")));
                PrefsStore.putString("CSJAD_SPLASH_ERROR_MSG", nonNull(result.getString("errorMsg")));
                activity.finishSplash();
                return;
            // Unknown event types do nothing here, so the splash stays until a close or failure
            // event arrives.
            default:
        }
    }

    /**
     * Turns a missing field into an empty string, so the stored string preference is never null.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** ECPM 可能带小数（分），取整数部分 */
    private static int parseEcpm(String ecpm) {
        if (ecpm == null || ecpm.isEmpty()) return 0;
        try {
            // The cast truncates toward zero: "12.9" gives 12 and "-3.7" gives -3. A value above
            // the int range becomes Integer.MAX_VALUE. Text such as "abc" throws, and the catch
            // returns 0.
            return (int) Double.parseDouble(ecpm);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
