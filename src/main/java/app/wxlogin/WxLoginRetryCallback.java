/*
 * Both modes respond the same way to both outcomes: they resume login through loginWithWxCode with
 * the parent's activity and value, so a failed signature refresh never stops the flow. The modes
 * differ only in log text. Mode 0's success log prints the cached signature masked by maskToken
 * and its timestamp from PrefsStore, which is 0 when none is stored. The parent
 * WxLoginStepCallback is held only to reach its activity and value.
 */
package app.wxlogin;

import android.util.Log;

import api.request.ResultCallback;

import app.util3.PrefsStore;

import uni.UNI69D6F08.wxapi.WXEntryActivity;

/*
 * 微信登录流程步骤 3/4（带 token 重新获取签名）的回调。
 * 无论签名获取成功与否，都以 parent 的 Activity 和 value 调用 WXEntryActivity.loginWithWxCode。
 *   mode 0：游客注册成功后的重新获取签名；
 *   mode 1：游客注册失败后的重新获取签名。
 */
public final class WxLoginRetryCallback implements ResultCallback {
    /** 0=注册成功后，1=注册失败后。 */
    public final int mode;
    public final WxLoginStepCallback parent;

    /**
     * Any mode other than 0 behaves as mode 1.
     */
    public WxLoginRetryCallback(WxLoginStepCallback parent, int mode) {
        this.mode = mode;
        this.parent = parent;
    }

    @Override
    public final void onError(int code, String message) {
        switch (mode) {
            case 0:
                Log.e("￥￥￥", "微信登录流程 步骤3/4失败：code=" + code + " msg=" + message);
                WXEntryActivity a0 = parent.activity;
                WXEntryActivity.loginWithWxCode(a0, parent.value);
                break;
            default:
                Log.e("￥￥￥", "微信登录流程 步骤3/4失败（注册失败后）：code=" + code + " msg=" + message);
                WXEntryActivity a1 = parent.activity;
                WXEntryActivity.loginWithWxCode(a1, parent.value);
                break;
        }
    }

    @Override
    public final void onSuccess(int ok, Object data) {
        switch (mode) {
            case 0:
                Log.e("￥￥￥", "微信登录流程 步骤3/4完成：带token签名获取成功，缓存签名=" + WXEntryActivity.maskToken(
                        PrefsStore.getString("Signature", "")) + " 时间戳=" + PrefsStore.getLong("SignatureTimestamp", 0L));
                WXEntryActivity a0 = parent.activity;
                WXEntryActivity.loginWithWxCode(a0, parent.value);
                break;
            default:
                Log.e("￥￥￥", "微信登录流程 步骤3/4完成（注册失败后）：带token签名获取成功");
                WXEntryActivity a1 = parent.activity;
                WXEntryActivity.loginWithWxCode(a1, parent.value);
                break;
        }
    }
}
