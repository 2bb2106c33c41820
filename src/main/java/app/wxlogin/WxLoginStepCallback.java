/*
 * Drives the early steps of the WeChat login chain. A mode 0 outcome calls
 * activity.registerGuest(value); a mode 1 outcome requests a signature with true and a
 * WxLoginRetryCallback, which then calls loginWithWxCode. No step stops on error: each failure
 * logs and moves on. The value string passes unchanged through every step to loginWithWxCode. Only
 * a mode 1 success changes stored state, by saving the returned token and object with
 * PrefsStore.saveLogin.
 */
package app.wxlogin;

import api.request.Callbacks;
import api.request.ResultCallback;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import app.util3.PrefsStore;

import uni.UNI69D6F08.wxapi.WXEntryActivity;

/*
 * 微信登录流程的步骤回调，按 mode 分发：
 *   mode 0：步骤 1/4（获取签名）。成功或失败都以 value 继续 registerGuest。
 *   mode 1：步骤 2/4（游客注册）。成功时落库 token；成功或失败都进入步骤 3/4，重新获取签名。
 */
public final class WxLoginStepCallback implements ResultCallback {
    /** 0=步骤 1/4，1=步骤 2/4。 */
    public final int mode;
    public final WXEntryActivity activity;
    public final String value;

    /**
     * Any mode other than 0 takes the step 2 branches.
     */
    public WxLoginStepCallback(WXEntryActivity activity, String value, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void onError(int code, String message) {
        switch (mode) {
            case 0:
                // 步骤1失败：仍继续游客注册
                Log.e("￥￥￥", "微信登录流程 步骤1/4失败：code=" + code + " msg=" + message);
                int rt = WXEntryActivity.DEFAULT_TYPE;
                activity.registerGuest(value);
                break;
            default:
                // 步骤2失败：仍继续步骤3，重新获取签名
                Log.e("￥￥￥", "微信登录流程 步骤2/4失败：code=" + code + " msg=" + message + "，继续尝试步骤3/4");
                // The retry callback gets mode 1 here and mode 0 after a success; the two differ
                // only in what they log.
                Callbacks.requestSignature(true, new WxLoginRetryCallback(this, 1));
                break;
        }
    }

    @Override
    public final void onSuccess(int ok, Object data) {
        switch (mode) {
            case 0:
                // 步骤1成功：继续游客注册
                Log.e("￥￥￥", "微信登录流程 步骤1/4完成：签名获取成功，当前缓存签名=" + WXEntryActivity.maskToken(
                        PrefsStore.getString("Signature", "")) + " 时间戳=" + PrefsStore.getLong("SignatureTimestamp", 0L));
                WXEntryActivity act = activity;
                act.registerGuest(value);
                break;
            default:
                // A result that is not a JSONObject skips saving the token but still goes on to
                // the signature request.
                if (data instanceof JSONObject) {
                    // 落库注册返回的 token
                    JSONObject d = (JSONObject) data;
                    PrefsStore.saveLogin(d.getString("token"), d);
                    Log.e("￥￥￥", "微信登录流程 步骤2/4完成：游客注册成功，本地token已更新=" + WXEntryActivity.maskToken(
                            d.getString("token")));
                }
                Log.e("￥￥￥", "微信登录流程 步骤3/4：注册后带token重新获取签名");
                Callbacks.requestSignature(true, new WxLoginRetryCallback(this, 0));
                break;
        }
    }
}
