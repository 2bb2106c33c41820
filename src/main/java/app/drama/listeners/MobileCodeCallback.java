/*
 * Result handler for MobilePhoneActivity's two requests, picked by type: sending a verification
 * code and changing the mobile number. Each outcome shows the server's msg when there is one, and
 * a fixed default text otherwise. A successful code send restarts the countdown: it resets
 * retryCount, disables the send view and posts pendingTask on mainHandler. A successful number
 * change closes the activity.
 */
package app.drama.listeners;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.MobilePhoneActivity;

import api.request.ResultCallback;
import app.delegate.TaskRunner;
import app.permission.ToastUtil;

public final class MobileCodeCallback implements ResultCallback {
    // 0: sending the verification code, otherwise: changing the mobile number
    public final int type;
    public final MobilePhoneActivity activity;

    public MobileCodeCallback(MobilePhoneActivity mobilePhoneActivity, int i) {
        this.type = i;
        this.activity = mobilePhoneActivity;
    }

    @Override // api.request.ResultCallback
    public final void onError(int i, String str) {
        switch (this.type) {
            case 0:
                // A null or empty server message falls back to a fixed failure text.
                ToastUtil.show(TextUtils.isEmpty(str) ? "发送失败" : str);
                break;
            default:
                ToastUtil.show(TextUtils.isEmpty(str) ? "修改失败" : str);
                break;
        }
    }

    @Override // api.request.ResultCallback
    public final void onSuccess(int i, Object obj) {
        switch (this.type) {
            case 0:
                MobilePhoneActivity mobilePhoneActivity = this.activity;
                TaskRunner taskRunner = mobilePhoneActivity.pendingTask;
                Handler handler = mobilePhoneActivity.mainHandler;
                if (obj instanceof JSONObject) {
                    String string = ((JSONObject) obj).getString("msg");
                    ToastUtil.show(!TextUtils.isEmpty(string) ? string : "验证码已发送");
                } else {
                    ToastUtil.show("验证码已发送");
                }
                // Any pending post of the countdown task is removed first, so a second success
                // does not leave two copies of it queued on the handler.
                handler.removeCallbacks(taskRunner);
                // The countdown value goes back to 60 on each successful send.
                mobilePhoneActivity.retryCount = 60;
                mobilePhoneActivity.sendCodeView.setEnabled(false);
                handler.post(taskRunner);
                break;
            default:
                if (obj instanceof JSONObject) {
                    String string2 = ((JSONObject) obj).getString("msg");
                    ToastUtil.show(!TextUtils.isEmpty(string2) ? string2 : "修改成功");
                } else {
                    ToastUtil.show("修改成功");
                }
                // Closing the screen ends the flow after a successful change.
                this.activity.finish();
                break;
        }
    }
}
