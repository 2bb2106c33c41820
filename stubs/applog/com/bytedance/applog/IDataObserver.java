/* A stand-in for the ByteDance app-log SDK's IDataObserver (not served by any registry): the callbacks the project implements. */
package com.bytedance.applog;

import org.json.JSONObject;

public interface IDataObserver {
    void onIdLoaded(String did, String iid, String ssid);

    void onRemoteIdGet(boolean isNewUser, String ssids, String clientUDID, String openudid, String saasIds, String clientids, String caids);

    void onRemoteAbConfigGet(boolean isNewUser, JSONObject abSdkVersionData);

    void onRemoteConfigGet(boolean isNewUser, JSONObject config);

    void onAbVidsChange(String abConfigVids, String abExposedVids);
}
