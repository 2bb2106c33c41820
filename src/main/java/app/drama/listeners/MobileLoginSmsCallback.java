/*
 * Handles two SMS-login replies, with the constructor choosing the step: the one-argument form
 * (step 0) for sending a code and the three-argument form (step 1) for the final login. A sent
 * code starts a 60-count resend countdown on the activity's main handler and disables the send
 * button. A login success hides the loading indicator and passes the user JSON to
 * DeviceChannelUtils.onLoginSuccess. A login failure hides the indicator and toasts the server
 * message.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.MobileLoginActivity;

import api.request.ResultCallback;
import app.delegate.TaskRunner;
import app.device.DeviceChannelUtils;
import app.permission.ToastUtil;

public final class MobileLoginSmsCallback implements ResultCallback {
    public final int step;
    public final MobileLoginActivity activity;

    public MobileLoginSmsCallback(MobileLoginActivity activity) {
        this.step = 0;
        this.activity = activity;
    }

    public MobileLoginSmsCallback(MobileLoginActivity activity, String mobile, String code) {
        this.step = 1;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(int code, Object message) {
        switch (step) {
            case 0:
                Log.e("####", "sendSms success: " + message);
                // The count and the disabled button are set before the first tick is posted one
                // second later, so the button cannot be pressed again during the wait.
                activity.retryCount = 60;
                activity.sendCodeView.setEnabled(false);
                activity.pendingTask = new TaskRunner(activity, 12);
                activity.mainHandler.postDelayed(activity.pendingTask, 1000L);
                return;
            default:
                StringBuilder sb = new StringBuilder("手机号登录流程 步骤4/4完成：手机号登录成功 user_id=");
                // Logs user_id when the reply is JSON, and the raw message otherwise.
                sb.append(message instanceof JSONObject ? ((JSONObject) message).getString("user_id") : message);
                Log.e("￥￥￥", sb.toString());
                ToastUtil.hideLoading();
                // A non-JSON reply is passed on as null.
                DeviceChannelUtils.onLoginSuccess(activity, message instanceof JSONObject ? (JSONObject) message : null);
                return;
        }
    }

    @Override
    public final void onError(int code, String message) {
        switch (step) {
            case 0:
                // A failed send is only logged; no toast is shown, and the button stays enabled.
                Log.e("####", "sendSms fail: code=" + code + " msg=" + message);
                return;
            default:
                Log.e("￥￥￥", "手机号登录流程 步骤4/4失败：code=" + code + " msg=" + message);
                ToastUtil.hideLoading();
                // A null or empty server message falls back to a generic login-failed text.
                if (TextUtils.isEmpty(message)) message = "登录失败";
                ToastUtil.showToast(message);
                return;
        }
    }
}
