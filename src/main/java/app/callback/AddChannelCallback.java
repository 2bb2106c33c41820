/*
 * Logs the result of a channel report request, with kind choosing only which log wording is used.
 * If the trimmed error message equals one fixed string, it shows the low-version update dialog on
 * the current activity and passes along the error's data. The two-argument onError forwards with
 * null data.
 */
package app.callback;

import android.app.Activity;
import android.util.Log;

import api.request.ResultCallback;
import app.device.DeviceChannelUtils;
import app.permission.ActivityHolder;

public final class AddChannelCallback implements ResultCallback {
    /**
     * Kind 0 selects one log wording and any other value selects the other. Behaviour is otherwise
     * the same.
     */
    public final int kind;

    public AddChannelCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onError(int errorCode, String errorMessage, Object data) {
        switch (this.kind) {
            case 0:
                Log.e("@@@", "addChannel 接口错误 code=" + errorCode + " msg=" + errorMessage);
                if ("当前版本过低请更新版本".equals(errorMessage.trim())) {
                    Activity act = ActivityHolder.getActivity();
                    // With no current activity the error is only logged and no dialog appears.
                    if (act != null) {
                        DeviceChannelUtils.showLowVersionUpdateDialog(act, data);
                        return;
                    }
                    return;
                }
                return;
            default:
                Log.e("@@@", "addChannel 前台上报错误 code=" + errorCode + " msg=" + errorMessage);
                if ("当前版本过低请更新版本".equals(errorMessage.trim())) {
                    Activity act = ActivityHolder.getActivity();
                    if (act != null) {
                        DeviceChannelUtils.showLowVersionUpdateDialog(act, data);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onSuccess(int code, Object data) {
        switch (this.kind) {
            case 0:
                Log.e("@@@", "addChannel 接口返回 code=" + code + " data=" + data);
                return;
            default:
                Log.e("@@@", "addChannel 前台上报返回 code=" + code + " data=" + data);
                return;
        }
    }

    @Override
    public final void onError(int code, String msg) {
        switch (this.kind) {
            case 0:
                // The forwarded data is null, so the dialog gets no payload on this path.
                onError(code, msg, null);
                return;
            default:
                onError(code, msg, null);
                return;
        }
    }
}
