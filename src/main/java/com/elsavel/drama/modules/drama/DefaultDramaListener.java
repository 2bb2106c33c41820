/*
 * Decorator over an optional IDJXDramaListener. Page changes, play, pause, continue, completion
 * and drama switches are logged under one tag and forwarded with the same arguments. Duration
 * changes are forwarded without logging, which keeps frequent progress updates out of the log.
 * Custom view creation falls back to the base class when no delegate is set.
 */
package com.elsavel.drama.modules.drama;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;

import java.util.Map;

/**
 * 短剧组件播放事件的默认监听：记录日志，并把每个回调原样转给传入的监听（可为 null）。
 */
public class DefaultDramaListener extends IDJXDramaListener {
    private static final String TAG = "DefaultDramaListener";
    private final IDJXDramaListener listener;

    public DefaultDramaListener(IDJXDramaListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDJXPageChange(int position, Map<String, Object> map) {
        DemoLog.d(TAG, "onDJXPageChange " + position + " " + map);
        if (listener != null) listener.onDJXPageChange(position, map);
    }

    @Override
    public void onDJXVideoPlay(Map<String, Object> map) {
        DemoLog.d(TAG, "onDJXVideoPlay " + map);
        if (listener != null) listener.onDJXVideoPlay(map);
    }

    @Override
    public void onDJXVideoPause(Map<String, Object> map) {
        DemoLog.d(TAG, "onDJXVideoPause " + map);
        if (listener != null) listener.onDJXVideoPause(map);
    }

    @Override
    public void onDJXVideoContinue(Map<String, Object> map) {
        DemoLog.d(TAG, "onDJXVideoContinue " + map);
        if (listener != null) listener.onDJXVideoContinue(map);
    }

    @Override
    public void onDJXVideoCompletion(Map<String, Object> map) {
        DemoLog.d(TAG, "onDJXVideoCompletion " + map);
        if (listener != null) listener.onDJXVideoCompletion(map);
    }

    @Override
    public void onDurationChange(long position) {
        if (listener != null) listener.onDurationChange(position);
    }

    @Override
    public void onDramaSwitch(Map<String, Object> map) {
        DemoLog.d(TAG, "onDramaSwitch " + map);
        if (listener != null) listener.onDramaSwitch(map);
    }

    @Override
    public View createCustomView(ViewGroup container, Map<String, Object> map) {
        // The only method that returns a value. Without a delegate, the base class decides which
        // view, if any, is created.
        if (listener != null) return listener.createCustomView(container, map);
        return super.createCustomView(container, map);
    }
}
