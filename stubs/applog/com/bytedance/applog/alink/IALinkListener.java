/* A stand-in for the ByteDance app-log SDK's IALinkListener (not served by any registry): the callbacks the project implements. */
package com.bytedance.applog.alink;

import java.util.Map;

public interface IALinkListener {
    void onALinkData(Map<String, String> map, Exception e);

    void onAttributionData(Map<String, String> map, Exception e);

    void onAttributionFailedCallback(Exception e);
}
