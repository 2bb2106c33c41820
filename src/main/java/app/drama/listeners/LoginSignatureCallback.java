/*
 * Finishes step 3 of 4 of the phone login, the re-fetch of a signature with the token, and goes on
 * to the final mobile login whether the fetch succeeds or fails. Mode 0 follows a successful guest
 * registration and also logs the shortened cached Signature and its timestamp. Any other mode
 * follows a failed registration and differs only in its logs. The MobileLoginFlowCallback supplies
 * the activity, the mobile and the second string that are passed to loginWithMobile.
 */
package app.drama.listeners;

import android.util.Log;

import com.elsavel.drama.ui.MobileLoginActivity;

import api.request.ResultCallback;
import app.util3.PrefsStore;

public final class LoginSignatureCallback implements ResultCallback {
    /**
     * Must come from the four-argument constructor, because its context is cast to
     * MobileLoginActivity and its callback to String.
     */
    public final MobileLoginFlowCallback flow;
    public final int mode;

    public LoginSignatureCallback(MobileLoginFlowCallback flow, int mode) {
        this.mode = mode;
        this.flow = flow;
    }

    @Override
    public final void onSuccess(int code, Object result) {
        switch (mode) {
            case 0:
                Log.e("￥￥￥", "手机号登录流程 步骤3/4完成：带token签名获取成功，缓存签名=" + MobileLoginActivity.abbreviate(
                        PrefsStore.getString("Signature", "")) + " 时间戳=" + PrefsStore.getLong("SignatureTimestamp", 0L));
                MobileLoginActivity.loginWithMobile((MobileLoginActivity) flow.context, flow.mobile, (String) flow.callback);
                return;
            default:
                Log.e("￥￥￥", "手机号登录流程 步骤3/4完成（注册失败后）：带token签名获取成功");
                MobileLoginActivity.loginWithMobile((MobileLoginActivity) flow.context, flow.mobile, (String) flow.callback);
                return;
        }
    }

    @Override
    public final void onError(int code, String message) {
        switch (mode) {
            case 0:
                // The error is only logged, and the login still proceeds.
                Log.e("￥￥￥", "手机号登录流程 步骤3/4失败：code=" + code + " msg=" + message);
                MobileLoginActivity.loginWithMobile((MobileLoginActivity) flow.context, flow.mobile, (String) flow.callback);
                return;
            default:
                Log.e("￥￥￥", "手机号登录流程 步骤3/4失败（注册失败后）：code=" + code + " msg=" + message);
                MobileLoginActivity.loginWithMobile((MobileLoginActivity) flow.context, flow.mobile, (String) flow.callback);
                return;
        }
    }
}
