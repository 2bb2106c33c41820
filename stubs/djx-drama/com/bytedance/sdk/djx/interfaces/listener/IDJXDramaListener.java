/* Stand-in for the DJX drama SDK's IDJXDramaListener: playback events of a drama detail widget (all optional). */
package com.bytedance.sdk.djx.interfaces.listener;

import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public abstract class IDJXDramaListener {

    /** an episode page became current; map: index, drama_id, title, total, duration, like_count */
    public void onDJXPageChange(int position, Map<String, Object> map) {
    }

    /** the episode started playing */
    public void onDJXVideoPlay(Map<String, Object> map) {
    }

    public void onDJXVideoPause(Map<String, Object> map) {
    }

    /** playing again after a pause */
    public void onDJXVideoContinue(Map<String, Object> map) {
    }

    public void onDJXVideoCompletion(Map<String, Object> map) {
    }

    /** play position of the current episode, ms, while it plays */
    public void onDurationChange(long position) {
    }

    /** infinite scroll moved on to another drama */
    public void onDramaSwitch(Map<String, Object> map) {
    }

    /** a view of the app laid over an episode page, or null for none */
    public View createCustomView(ViewGroup container, Map<String, Object> map) {
        return null;
    }
}
