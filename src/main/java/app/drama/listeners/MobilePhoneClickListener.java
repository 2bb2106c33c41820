/*
 * Handles the buttons of the phone-change screen by action code: 0 closes it, 1 requests an SMS
 * code with the event resetmobile, and any other value submits the phone and code to mobileEdit.
 * Both requests report to a MobileCodeCallback, with mode 0 for the code request and mode 1 for
 * the change.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.view.View;

import com.elsavel.drama.ui.MobilePhoneActivity;

import api.request.ApiClient;
import app.device.DeviceChannelUtils;
import json.JsonBuilder;
import app.permission.ToastUtil;

public final class MobilePhoneClickListener implements View.OnClickListener {
    public final MobilePhoneActivity activity;
    public final int action;

    public MobilePhoneClickListener(MobilePhoneActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                activity.finish();
                return;
            case 1:
                // Trimmed, so input made only of spaces counts as empty and is rejected.
                String phone = activity.phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast("请输入手机号");
                    return;
                }
                DeviceChannelUtils.sendSmsRequest(JsonBuilder.of("mobile", phone, "event", "resetmobile"), false, new MobileCodeCallback(activity, 0));
                return;
            default:
                String phone2 = activity.phoneEdit.getText().toString().trim();
                String code = activity.codeEdit.getText().toString().trim();
                // The phone is checked before the code, so only one toast shows, naming the first
                // missing field.
                if (TextUtils.isEmpty(phone2)) {
                    ToastUtil.showToast("请输入手机号");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast("请输入验证码");
                } else {
                    // Goes through the signature-checked path with route "prv" and is sent only
                    // when both fields are non-empty.
                    ApiClient.sendAfterSignatureCheck("prv", "mobileEdit", JsonBuilder.of("mobile", phone2, "code", code), false, new MobileCodeCallback(activity, 1));
                }
                return;
        }
    }
}
