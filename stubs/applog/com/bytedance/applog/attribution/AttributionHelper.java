/* Stand-in for the ByteDance app-log SDK's AttributionHelper: attribution needs its servers; init only marks it ready. */
package com.bytedance.applog.attribution;

public final class AttributionHelper {
    private static boolean initialized;

    private AttributionHelper() {
    }

    public static void init() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
