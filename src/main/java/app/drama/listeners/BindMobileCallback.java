/*
 * Handles the server reply for the bind-mobile screen, with action choosing between the
 * verification-code request (0) and the bind confirmation (any other value). Failures show the
 * server message or a default toast. A sent code starts the activity's 60-step countdown, and a
 * successful bind closes the activity.
 */
package app.drama.listeners;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.BindMobileActivity;

import api.request.ResultCallback;
import app.permission.ToastUtil;

/**
 * 绑定手机接口回调：发送验证码 / 确认绑定
 */
public final class BindMobileCallback implements ResultCallback {

    public final int action;   // 0=发送验证码, 其他=确认绑定
    public final BindMobileActivity activity;

    public BindMobileCallback(BindMobileActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onError(int code, String msg) {
        // An empty or null msg falls back to the default text for the action.
        switch (action) {
            case 0:
                ToastUtil.show(TextUtils.isEmpty(msg) ? "发送失败" : msg);
                return;
            default:
                ToastUtil.show(TextUtils.isEmpty(msg) ? "绑定失败" : msg);
                return;
        }
    }

    @Override
    public void onSuccess(int code, Object data) {
        switch (action) {
            case 0:
                String msg = "验证码已发送";
                if (data instanceof JSONObject) {
                    String resultMsg = ((JSONObject) data).getString("msg");
                    // A JSONObject reply with a non-empty msg field overrides the default text;
                    // any other data type uses the default.
                    ToastUtil.show(!TextUtils.isEmpty(resultMsg) ? resultMsg : msg);
                } else {
                    ToastUtil.show("验证码已发送");
                }
                Handler handler = this.activity.handler;
                // Removing any queued countdown first keeps a repeated send from running two
                // copies of the task at once.
                handler.removeCallbacks(this.activity.countdownTask);
                this.activity.countdown = 60;
                this.activity.sendCodeButton.setEnabled(false);
                handler.post(this.activity.countdownTask);
                return;
            default:
                ToastUtil.show("绑定成功");
                this.activity.finish();
                return;
        }
    }
}
