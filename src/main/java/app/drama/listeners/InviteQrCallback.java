/*
 * Receives invite request results for InviteQRCodeActivity. Mode 0 handles the invite data call:
 * on success it stores the JSON object on the activity and shows its qrcode, or the fallback code
 * when the result is not an object or has no qrcode; on error it schedules a delayed runnable.
 * Other modes only copy shareUrl into the stored invite data and ignore errors.
 */
package app.drama.listeners;

import android.text.TextUtils;

import api.request.ResultCallback;
import app.permission.DispatchRunnable;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.InviteQRCodeActivity;

public final class InviteQrCallback implements ResultCallback {
    public final int mode;
    public final InviteQRCodeActivity activity;

    private final void ignoreError(int i, String str) {
    }

    @Override // api.request.ResultCallback
    public final void onError(int i, String str) {
        switch (this.mode) {
            case 0:
                // Retry after a second
                this.activity.handler.postDelayed(new DispatchRunnable(this, 5), 1000L);
                return;
            default:
                return;
        }
    }

    @Override // api.request.ResultCallback
    public final void onSuccess(int i, Object obj) {
        switch (this.mode) {
            case 0:
                InviteQRCodeActivity inviteQRCodeActivity = this.activity;
                if (obj instanceof JSONObject) {
                    inviteQRCodeActivity.inviteData = (JSONObject) obj;
                    String string = inviteQRCodeActivity.inviteData.getString("qrcode");
                    // TextUtils.isEmpty treats a missing qrcode and an empty string alike, so both
                    // show the fallback.
                    if (TextUtils.isEmpty(string)) {
                        inviteQRCodeActivity.showFallbackQrCode();
                        return;
                    } else {
                        InviteQRCodeActivity.showQrCode(inviteQRCodeActivity, string);
                        return;
                    }
                }
                inviteQRCodeActivity.showFallbackQrCode();
                return;
            default:
                InviteQRCodeActivity inviteQRCodeActivity2 = this.activity;
                if (obj instanceof JSONObject) {
                    // Relies on inviteData having been set by an earlier mode 0 success; a missing
                    // shareUrl is stored as null.
                    inviteQRCodeActivity2.inviteData.put("shareUrl", ((JSONObject) obj).getString("shareUrl"));
                    return;
                }
                return;
        }
    }

    public InviteQrCallback(InviteQRCodeActivity inviteQRCodeActivity, int i) {
        this.mode = i;
        this.activity = inviteQRCodeActivity;
    }
}
