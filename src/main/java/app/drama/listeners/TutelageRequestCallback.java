/*
 * Reports the two password-reset requests, chosen by mode: 0 for the SMS code and any other value
 * for the password change. Both prefer a non-empty msg from a JSONObject result over a default
 * text. A sent code starts the resend countdown on the activity's handler, and a successful change
 * closes the page. Errors show the server message or a fallback.
 */
package app.drama.listeners;

import android.os.Handler;
import android.text.TextUtils;

import api.request.ResultCallback;

import app.delegate.TaskRunner;
import app.permission.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.TutelageActivity;

public final class TutelageRequestCallback implements ResultCallback {

    public final int mode;
    public final TutelageActivity activity;

    public TutelageRequestCallback(TutelageActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(int requestId, Object result) {
        switch (this.mode) {
            case 0:
                TutelageActivity a = this.activity;
                TaskRunner timerTask = a.timerTask;
                Handler handler = a.handler;
                String msg = "验证码已发送";
                if (result instanceof JSONObject) {
                    JSONObject obj = (JSONObject) result;
                    String m = obj.getString("msg");
                    if (!TextUtils.isEmpty(m)) {
                        msg = m;
                    }
                }
                ToastUtil.show(msg);
                // Removing pending runs first keeps a second success from starting a parallel
                // countdown.
                handler.removeCallbacks(timerTask);
                // The counter and the disabled button are set before posting, so timerTask's first
                // run starts from 60 with the button locked.
                a.secondsLeft = 60;
                a.actionButton.setEnabled(false);
                handler.post(timerTask);
                return;
            default:
                String successMsg = "修改成功";
                if (result instanceof JSONObject) {
                    JSONObject obj2 = (JSONObject) result;
                    String m2 = obj2.getString("msg");
                    if (!TextUtils.isEmpty(m2)) {
                        successMsg = m2;
                    }
                }
                ToastUtil.show(successMsg);
                this.activity.finish();
                return;
        }
    }

    @Override
    public final void onError(int requestId, String message) {
        switch (this.mode) {
            case 0:
                ToastUtil.show(TextUtils.isEmpty(message) ? "发送失败" : message);
                return;
            default:
                // An empty or null message falls back to a fixed failure text for each mode.
                ToastUtil.show(TextUtils.isEmpty(message) ? "修改失败" : message);
                return;
        }
    }
}
