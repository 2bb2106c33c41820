/*
 * One click handler for the buttons of WithdrawalActivity, where type picks the action. 0 closes
 * the screen, 1 opens the wallet, 2 opens the exchange screen, 3 submits a withdrawal and 5 shows
 * the QR dialog. Any other value starts WeChat authorisation for binding. A withdrawal needs a
 * stored mobile number and a selected option whose amount is positive and covered by the balance
 * before the request is sent.
 */
package app.drama.listeners;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.BindMobileActivity;
import com.elsavel.drama.ui.ExchangeActivity;
import com.elsavel.drama.ui.WalletActivity;
import com.elsavel.drama.ui.WithdrawalActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import api.request.ApiClient;
import app.permission.ToastUtil;
import app.util3.PrefsStore;

public final class WithdrawalClickListener implements View.OnClickListener {
    public final WithdrawalActivity activity;
    // Selects which button this listener handles
    public final int type;

    public WithdrawalClickListener(WithdrawalActivity withdrawalActivity, int i) {
        this.type = i;
        this.activity = withdrawalActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        WithdrawalActivity withdrawalActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = WithdrawalActivity.DEFAULT_VALUE;
                withdrawalActivity.finish();
                break;
            case 1:
                int i3 = WithdrawalActivity.DEFAULT_VALUE;
                withdrawalActivity.startActivity(new Intent(withdrawalActivity, WalletActivity.class));
                break;
            case 2:
                int i4 = WithdrawalActivity.DEFAULT_VALUE;
                withdrawalActivity.startActivity(new Intent(withdrawalActivity, ExchangeActivity.class));
                break;
            case 3:
                int i5 = WithdrawalActivity.DEFAULT_VALUE;
                // The mobile number comes from the cached userInfo; if that entry or its number is
                // missing, the user is sent to bind a phone instead.
                JSONObject jSONObjectLoadJson = PrefsStore.loadJson("userInfo");
                String string = "";
                if (jSONObjectLoadJson != null) {
                    string = jSONObjectLoadJson.getString("mobile");
                }
                if (!TextUtils.isEmpty(string)) {
                    // With selectedCount at 0 or less, the click does nothing.
                    if (withdrawalActivity.selectedCount > 0) {
                        double doubleValue = withdrawalActivity.selectedOption.getDoubleValue("money");
                        // Zero, negative and above-balance amounts are rejected: a balance of 5.0
                        // and an amount of 10.0 show the insufficient-balance toast.
                        if (doubleValue <= 0.0d || withdrawalActivity.balance < doubleValue) {
                            ToastUtil.show("账户余额不足");
                            break;
                        } else {
                            JSONObject jSONObject = new JSONObject();
                            jSONObject.put("money", Double.valueOf(doubleValue));
                            // The callback receives the same amount that is sent in the request.
                            ApiClient.sendAfterSignatureCheck("prv", "tixianAdd", jSONObject, false, new WithdrawalDialogCallback(withdrawalActivity, doubleValue));
                            break;
                        }
                    }
                } else {
                    withdrawalActivity.startActivity(new Intent(withdrawalActivity, BindMobileActivity.class));
                    break;
                }
                break;
            case 5:
                // 公众号二维码弹窗
                WithdrawalActivity.showQrDialog(withdrawalActivity);
                break;
            default:
                int i7 = WithdrawalActivity.DEFAULT_VALUE;
                // The default branch also covers type 4. The app is registered with the WeChat API
                // before the install check and the auth request.
                IWXAPI iwxapiCreateWXAPI = WXAPIFactory.createWXAPI(withdrawalActivity, "YOUR_WECHAT_APP_ID", true);
                iwxapiCreateWXAPI.registerApp("YOUR_WECHAT_APP_ID");
                if (iwxapiCreateWXAPI.isWXAppInstalled()) {
                    SendAuth.Req req = new SendAuth.Req();
                    // Asks for user-info scope; the state string comes back in the auth response,
                    // so the reply can be matched to this binding request.
                    req.scope = "snsapi_userinfo";
                    req.state = "lemon_bind_wechat";
                    iwxapiCreateWXAPI.sendReq(req);
                    break;
                } else {
                    // Without WeChat installed, only a toast is shown.
                    ToastUtil.show("未安装微信，无法绑定");
                    break;
                }
        }
    }
}
