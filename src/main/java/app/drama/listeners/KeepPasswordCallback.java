package app.drama.listeners;

import com.elsavel.drama.ui.AdolescentOpenActivity;

import api.request.ApiClient;
import json.JsonBuilder;

/**
 * 青少年模式开关的监护密码输入回调：enable 为 true 时用该密码开启（prv keepLogin），
 * 否则用该密码关闭（prv keepOut）。
 */
public final class KeepPasswordCallback implements PasswordInputCallback {
    public final AdolescentOpenActivity activity;
    public final boolean enable;

    public KeepPasswordCallback(AdolescentOpenActivity activity, boolean enable) {
        this.activity = activity;
        this.enable = enable;
    }

    @Override
    public final void onResult(String password) {
        if (enable) {
            activity.submitPassword(password);
        } else {
            ApiClient.sendAfterSignatureCheck("prv", "keepOut", JsonBuilder.of("password", password), false,
                    new ApiResponseHandler(activity, 0));
        }
    }
}
