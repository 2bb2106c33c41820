/* Stand-in for the DJX drama SDK's ILoadSettingCallback: told to (re)load the SDK settings. */
package com.bytedance.sdk.djx.setting;

public interface ILoadSettingCallback {
    void loadSettingCfg();
}
