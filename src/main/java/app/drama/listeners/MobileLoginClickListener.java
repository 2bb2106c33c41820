/*
 * Dispatches taps on the phone-login screen by a fixed action code. The code-request and login
 * branches both read the trimmed phone field and require exactly 11 characters. Login also needs a
 * non-empty code. It then shows a loading toast and starts a multi-step flow, whose first step
 * fetches a signature and carries phone and code along in MobileLoginFlowCallback.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import api.request.Callbacks;

import app.device.DeviceChannelUtils;
import app.permission.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.MobileLoginActivity;

import json.JsonBuilder;

public final class MobileLoginClickListener implements View.OnClickListener {

    /*
     * 手机号登录页的点击事件分发：
     *   0 - 返回
     *   1 - 获取短信验证码（前置手机号 11 位校验）
     *   其他 - 登录（前置手机号 / 验证码校验，再走签名+登录流程）
     */
    public final int action;
    public final MobileLoginActivity activity;

    public MobileLoginClickListener(MobileLoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MobileLoginActivity a = this.activity;
        int e = this.action;
        switch (e) {
            case 0:
                int defaultIndex = MobileLoginActivity.DEFAULT_INDEX;
                a.finish();
                return;
            case 1:
                String phone = a.mobileEdit.getText().toString().trim();
                // Only the length is checked, so any 11 characters pass; a 10-digit entry such as
                // "1380013800" is rejected.
                if (phone.length() != 11) {
                    ToastUtil.show("请输入正确的手机号");
                    return;
                }
                JSONObject smsPayload =
                        JsonBuilder.build("mobile", phone, "event", "login");
                DeviceChannelUtils.sendSmsRequest(
                        smsPayload,
                        true,
                        new MobileLoginSmsCallback(a)
                );
                return;
            default:
                String phone2 = a.mobileEdit.getText().toString().trim();
                String code = a.codeEdit.getText().toString().trim();
                if (phone2.length() != 11) {
                    ToastUtil.show("请输入正确的手机号");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show("请输入验证码");
                    return;
                }
                Log.e("￥￥￥", "手机号登录流程 步骤1/4：获取签名（不带token）");
                ToastUtil.showLoading("登录中...");
                Callbacks.fetchSignature(
                        false,
                        new MobileLoginFlowCallback(a, phone2, code, 0)
                );
                return;
        }
    }
}
