/*
 * Dispatches taps on the password-reset screen by a fixed action code. The code branch only
 * requires a non-empty phone field before requesting an SMS code for the resetpwd event. The
 * submit branch checks phone, code, new password and confirmation in that order, stops at the
 * first failure with a toast, and then sends all four values through a signature-checked API call.
 * Both requests report to TutelageRequestCallback: mode 0 for the code and mode 1 for the change.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.TutelageActivity;

import api.request.ApiClient;

import app.device.DeviceChannelUtils;
import app.permission.ToastUtil;

import json.JsonBuilder;

public final class TutelageClickListener implements View.OnClickListener {

    /*
     * 修改密码页的点击事件分发：
     *   0 - 返回
     *   1 - 获取短信验证码（先校验手机号非空）
     *   其他 - 提交修改密码（按顺序校验：手机号、验证码、新密码、确认密码一致性）
     */
    public final int action;
    public final TutelageActivity activity;

    public TutelageClickListener(TutelageActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        TutelageActivity a = this.activity;
        int e = this.action;
        switch (e) {
            case 0:
                int defaultState = TutelageActivity.defaultState;
                a.finish();
                return;
            case 1:
                String phone = a.firstInput.getText().toString().trim();
                // Unlike the phone-login page, this check does not test the phone number's length.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show("请输入手机号");
                    return;
                }
                JSONObject verifyObj =
                        JsonBuilder.build("mobile", phone, "event", "resetpwd");
                DeviceChannelUtils.sendSmsRequest(
                        verifyObj,
                        false,
                        new TutelageRequestCallback(a, 0)
                );
                return;
            default:
                String phone2 = a.firstInput.getText().toString().trim();
                String code = a.secondInput.getText().toString().trim();
                String pass = a.thirdInput.getText().toString().trim();
                String confirm = a.fourthInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone2)) {
                    ToastUtil.show("请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show("请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(pass)) {
                    ToastUtil.show("请输入新密码");
                    return;
                }
                // An empty confirmation never equals the non-empty password checked above, so it
                // is rejected here too.
                if (!pass.equals(confirm)) {
                    ToastUtil.show("两次密码输入不一致");
                    return;
                }
                JSONObject editParams =
                        JsonBuilder.build("mobile", phone2, "code", code);
                // Both password and sure_password are sent, even though they were just checked to
                // match.
                editParams.put("password", pass);
                editParams.put("sure_password", confirm);
                // The call targets keepPasswordEdit under prv; callback mode 1 shows the result
                // and closes the page on success.
                ApiClient.sendAfterSignatureCheck(
                        "prv",
                        "keepPasswordEdit",
                        editParams,
                        false,
                        new TutelageRequestCallback(a, 1)
                );
                return;
        }
    }
}
