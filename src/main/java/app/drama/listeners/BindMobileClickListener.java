/*
 * Handles the three buttons of the bind-mobile screen by action: 0 closes the activity, 1 requests
 * an SMS code for the typed number, and any other value submits number and code to the BindMobile
 * endpoint. Both requests reply through a BindMobileCallback whose action (0 for the code, 1 for
 * the bind) picks the matching toast and follow-up.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.view.View;

import com.elsavel.drama.ui.BindMobileActivity;

import app.device.DeviceChannelUtils;
import app.permission.ToastUtil;
import json.JsonBuilder;
import api.request.ApiClient;

/**
 * 绑定手机页点击：取消 / 发送验证码 / 确认绑定
 */
public final class BindMobileClickListener implements View.OnClickListener {

    public final int action;   // 0=取消, 1=发送验证码, 其他=确认绑定
    public final BindMobileActivity activity;

    public BindMobileClickListener(BindMobileActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                int requestCode = BindMobileActivity.requestCode;
                this.activity.finish();
                return;
            case 1:
                // Input is trimmed, so a number made only of spaces counts as empty and no request
                // is sent.
                String mobile = this.activity.mobileInput.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.show("请输入手机号");
                    return;
                }
                DeviceChannelUtils.sendSmsRequest(JsonBuilder.of("mobile", mobile, "event", "login"), false, new BindMobileCallback(this.activity, 0));
                return;
            default:
                String mobile2 = this.activity.mobileInput.getText().toString().trim();
                String code = this.activity.codeInput.getText().toString().trim();
                // The number is checked before the code, so with both empty only the number prompt
                // shows.
                if (TextUtils.isEmpty(mobile2)) {
                    ToastUtil.show("请输入手机号");
                    return;
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.show("请输入验证码");
                    return;
                } else {
                    ApiClient.sendAfterSignatureCheck("prv", "BindMobile", JsonBuilder.of("mobile", mobile2, "code", code), false, new BindMobileCallback(this.activity, 1));
                    return;
                }
        }
    }
}
