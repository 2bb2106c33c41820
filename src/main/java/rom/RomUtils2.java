package rom;

import android.text.TextUtils;

import app.display.AppLogUtils;

/** 系统 ROM 判断（AppLogUtils.getRomName）：读取系统属性。 */
public final class RomUtils2 {
    private RomUtils2() {
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(AppLogUtils.getSystemProperty("ro.miui.ui.version.name"));
    }

    /** EMUI 版本，如 "EmotionUI_10.0.0"；非华为系统为空 */
    public static String getEmuiVersion() {
        return AppLogUtils.getSystemProperty("ro.build.version.emui");
    }
}
