/*
 * Wraps an optional IDJXAdListener so that each ad request, show and click is logged through
 * DemoLog and then passed on unchanged. With no delegate, events are only logged.
 */
package com.elsavel.drama.modules.drama;

import com.bytedance.sdk.djx.interfaces.listener.IDJXAdListener;

import java.util.Map;

/**
 * 短剧组件广告事件的默认监听：记录日志，并转给传入的监听（可为 null）。
 */
public class DefaultAdListener extends IDJXAdListener {
    private static final String TAG = "DefaultAdListener";
    private final IDJXAdListener listener;

    /**
     * With no delegate, every event is only logged.
     */
    public DefaultAdListener() {
        this(null);
    }

    public DefaultAdListener(IDJXAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDJXAdRequest(Map<String, Object> map) {
        DemoLog.d(TAG, "onDJXAdRequest " + map);
        if (listener != null) listener.onDJXAdRequest(map);
    }

    @Override
    public void onDJXAdShow(Map<String, Object> map) {
        DemoLog.d(TAG, "onDJXAdShow " + map);
        if (listener != null) listener.onDJXAdShow(map);
    }

    @Override
    public void onDJXAdClicked(Map<String, Object> map) {
        DemoLog.d(TAG, "onDJXAdClicked " + map);
        if (listener != null) listener.onDJXAdClicked(map);
    }
}
