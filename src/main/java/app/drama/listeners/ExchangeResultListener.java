/*
 * Handles exchange request results for ExchangeActivity in one of two modes fixed at construction.
 * Mode 0 refreshes the points and balance display from user info. Any other mode reports the
 * exchange outcome, clears the amount input, and then requests user info again with a mode 0
 * listener, so every success is followed by a display refresh.
 */
package app.drama.listeners;

import api.request.ResultCallback;
import app.permission.ToastUtil;
import app.util2.ShareUtils;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.ExchangeActivity;

public final class ExchangeResultListener implements ResultCallback {
    public final int mode;
    public final ExchangeActivity activity;

    private final void ignoreError(int i, String str) {
    }

    @Override // api.request.ResultCallback
    public final void onError(int i, String str) {
        // Mode 0 failures are dropped and the shown values stay as they were; other modes toast
        // the server message, or a default failure text when it is null or empty.
        switch (this.mode) {
            case 0:
                return;
            default:
                ToastUtil.show(str == null || str.isEmpty() ? "兑换失败" : str);
                return;
        }
    }

    @Override // api.request.ResultCallback
    public final void onSuccess(int i, Object obj) {
        switch (this.mode) {
            case 0:
                if (obj instanceof JSONObject) {
                    JSONObject jSONObject = (JSONObject) obj;
                    ExchangeActivity exchangeActivity = this.activity;
                    exchangeActivity.pointsText.setText(String.valueOf(jSONObject.getLongValue("coin")));
                    double money = jSONObject.getDoubleValue("money");
                    // The balance adds current_money, current_income and money; for example 1.5, 2
                    // and 0.25 give 3.75, which amountFormat then formats.
                    double income = jSONObject.getDoubleValue("current_income") + money;
                    exchangeActivity.balanceText.setText(exchangeActivity.amountFormat.format(jSONObject.getDoubleValue("current_money") + income));
                    return;
                }
                return;
            default:
                if (obj instanceof JSONObject) {
                    String string = ((JSONObject) obj).getString("msg");
                    // A missing or empty msg falls back to the default success text, as does a
                    // result that is not a JSON object.
                    ToastUtil.show(string == null || string.isEmpty() ? "兑换成功" : string);
                } else {
                    ToastUtil.show("兑换成功");
                }
                ExchangeActivity exchangeActivity2 = this.activity;
                exchangeActivity2.amountInput.setText("");
                ShareUtils.saveUserInfoExtends(new JSONObject(), new ExchangeResultListener(exchangeActivity2, 0));
                return;
        }
    }

    public ExchangeResultListener(ExchangeActivity exchangeActivity, int i) {
        this.mode = i;
        this.activity = exchangeActivity;
    }
}
