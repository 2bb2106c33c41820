/* Stand-in for the DJX drama SDK's DJXSdkConfig: start options (none are set by the app). */
package com.bytedance.sdk.djx;

public class DJXSdkConfig {

    private DJXSdkConfig() {
    }

    public static class Builder {
        public DJXSdkConfig build() {
            return new DJXSdkConfig();
        }
    }
}
