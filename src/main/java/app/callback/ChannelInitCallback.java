/*
 * Handles a channel init result. For kind 0, success caches a JSONObject reply under
 * "appChannelData". It then passes the current activity to the closed-channel handler if either
 * the status or login switch reports closed, and otherwise collects foreground channel data.
 * Errors take the same route but check only the status switch. Any other kind reports channel data
 * with the application context on both outcomes.
 */
package app.callback;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import api.request.ResultCallback;
import app.device.DeviceChannelUtils;
import app.permission.ActivityHolder;
import app.util3.PrefsStore;

public final class ChannelInitCallback implements ResultCallback {
    public final int kind;
    /**
     * This context is used for foreground collection, and its application context is used when
     * reporting.
     */
    public final Context context;

    public ChannelInitCallback(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void onError(int code, String msg) {
        switch (this.kind) {
            case 0:
                Activity act = ActivityHolder.getActivity();
                // The closed handler needs an activity, so with none the code falls back to
                // collection even when the switch is closed.
                if (!DeviceChannelUtils.isStatusSwitchClosed() || act == null) {
                    DeviceChannelUtils.collectForegroundChannelData(this.context);
                    return;
                } else {
                    DeviceChannelUtils.handleChannelClosed(act);
                    return;
                }
            default:
                DeviceChannelUtils.reportChannelData(this.context.getApplicationContext());
                return;
        }
    }

    @Override
    public final void onSuccess(int code, Object data) {
        Activity act;
        switch (this.kind) {
            case 0:
                if (data instanceof JSONObject) {
                    // A reply that is not a JSONObject is not cached, and this key is not written.
                    PrefsStore.putJSONObject("appChannelData", (JSONObject) data);
                }
                if (DeviceChannelUtils.isStatusSwitchClosed() || DeviceChannelUtils.isLoginSwitchClosed()) {
                    act = ActivityHolder.getActivity();
                    // Unlike onError, a closed switch with no activity ends here without
                    // collecting anything.
                    if (act != null) {
                        DeviceChannelUtils.handleChannelClosed(act);
                        return;
                    }
                    return;
                }
                DeviceChannelUtils.collectForegroundChannelData(this.context);
                return;
            default:
                DeviceChannelUtils.reportChannelData(this.context.getApplicationContext());
                return;
        }
    }
}
