/*
 * Handles the server's answer to a WeChat bind request made from WXEntryActivity. On success it
 * does not finish the activity itself. It fetches user info with the stored token and leaves
 * closing to WxLoginFinalCallback in mode 0, which saves the returned login and finishes the
 * activity on both outcomes.
 */
package app.wxlogin;

import app.permission.ToastUtil;
import api.request.ResultCallback;
import app.util2.ShareUtils;

import android.text.TextUtils;
import android.util.Log;

import uni.UNI69D6F08.wxapi.WXEntryActivity;

/*
 * 微信绑定结果回调：
 *   成功(onSuccess) → 提示"微信绑定成功"，再重新拉取用户信息；
 *   失败(onError) → 提示后端 message（为空则"微信绑定失败"）并关闭页面。
 */
public final class WxBindCallback implements ResultCallback {
    public final WXEntryActivity activity;

    public WxBindCallback(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(int code, String message) {
        Log.e("￥￥￥", "微信绑定失败 code=" + code + " msg=" + message);
        String text = TextUtils.isEmpty(message) ? "微信绑定失败" : message;
        int t = WXEntryActivity.DEFAULT_TYPE;
        ToastUtil.show(text);
        activity.finish();
    }

    @Override
    public final void onSuccess(int ok, Object data) {
        Log.e("￥￥￥", "微信绑定成功，刷新用户信息");
        int t = WXEntryActivity.DEFAULT_TYPE;
        ToastUtil.show("微信绑定成功");
        WXEntryActivity act = activity;
        ShareUtils.getUserInfo(ShareUtils.getToken(act), new WxLoginFinalCallback(act));
    }
}
