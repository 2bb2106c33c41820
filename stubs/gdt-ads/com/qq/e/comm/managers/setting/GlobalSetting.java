// Stand-in for the Tencent GDT/YLH ad SDK (com.qq.e): process-wide settings the app hands over at
// start. The stand-in only keeps them.
package com.qq.e.comm.managers.setting;

import java.util.HashMap;
import java.util.Map;

public final class GlobalSetting {
    private static final Map<String, Boolean> CONV_OPTIMIZE_INFO = new HashMap<>();

    private GlobalSetting() {
    }

    /** Conversion-optimisation switches by key, e.g. "hieib" false. */
    public static void setConvOptimizeInfo(Map<String, Boolean> info) {
        synchronized (CONV_OPTIMIZE_INFO) {
            CONV_OPTIMIZE_INFO.clear();
            if (info != null) {
                CONV_OPTIMIZE_INFO.putAll(info);
            }
        }
    }
}
