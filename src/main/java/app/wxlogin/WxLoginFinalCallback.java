/*
 * Closes the WeChat login screen: both modes finish the activity on success and on error, so this
 * callback always ends its chain. The constructor that is used fixes the mode. Mode 1 also calls
 * ToastUtil.dismiss before finishing on both outcomes.
 */
package app.wxlogin;

import app.permission.ToastUtil;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import app.device.DeviceChannelUtils;

import api.request.ResultCallback;

import app.util3.PrefsStore;

import uni.UNI69D6F08.wxapi.WXEntryActivity;

/*
 * 按 mode 分发的结果回调：
 *   mode 0（1 参构造）：成功时把返回 JSONObject 的 token 落库，成功或失败都关闭页面；
 *   mode 1（2 参构造）：微信登录流程第 4/4 步，成功时交 DeviceChannelUtils.onLoginSuccess 处理，
 *     成功或失败都关闭页面。
 */
public final class WxLoginFinalCallback implements ResultCallback {
    /** 0=1 参构造，1=2 参构造。 */
    public final int mode;
    public final WXEntryActivity activity;

    public WxLoginFinalCallback(WXEntryActivity activity) {
        mode = 0;
        this.activity = activity;
    }

    @Override
    public final void onError(int code, String message) {
        switch (mode) {
            case 0:
                this.activity.finish();
                break;
            default:
                ToastUtil.dismiss();
                Log.e("￥￥￥", "微信登录流程 步骤4/4失败：code=" + code + " msg=" + message);
                this.activity.finish();
                break;
        }
    }

    @Override
    public final void onSuccess(int ok, Object data) {
        switch (mode) {
            case 0:
                // A result that is not a JSONObject, including null, saves nothing but still
                // closes the page.
                if (data instanceof JSONObject) {
                    JSONObject d = (JSONObject) data;
                    PrefsStore.saveLogin(d.getString("token"), d);
                }
                this.activity.finish();
                break;
            default:
                ToastUtil.dismiss();
                // The log shows user_id when the result is a JSONObject and otherwise the raw
                // result itself.
                Log.e("￥￥￥", "微信登录流程 步骤4/4完成：微信登录成功 user_id=" + (
                        data instanceof JSONObject ? ((JSONObject) data).getString("user_id") : data));
                // onLoginSuccess is called on every mode 1 success, with null when the result is
                // not a JSONObject.
                JSONObject json = data instanceof JSONObject ? (JSONObject) data : null;
                Activity act = this.activity;
                DeviceChannelUtils.onLoginSuccess(act, json);
                act.finish();
                break;
        }
    }

    public WxLoginFinalCallback(WXEntryActivity activity, String token) {
        mode = 1;
        this.activity = activity;
    }
}
