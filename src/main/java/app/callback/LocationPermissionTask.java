/*
 * Runnable that clears the location-request flag and then sends channel data with a callback built
 * from the same kind. The flag is always cleared before the send starts.
 */
package app.callback;

import android.content.Context;

import app.device.DeviceChannelUtils;

/**
 * 定位权限结果出来后继续执行的任务（BaseActivity 在 4101 权限回调里运行）。
 * kind 1：渠道前台上报（定位申请结束，带上可用的定位继续上报）。
 */
public final class LocationPermissionTask implements Runnable {
    public final Context context;
    public final int kind;

    public LocationPermissionTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        DeviceChannelUtils.locationRequesting = false;
        DeviceChannelUtils.sendChannelData(context, new AddChannelCallback(kind));
    }
}
