/*
 * Receives WeChat payment results. The SDK parses the launching or new intent and calls onResp.
 * For a pay response, onResp shows a toast for any failure other than a user cancel, then closes
 * the screen.
 */
package uni.UNI69D6F08.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI iwxapiCreateWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        this.api = iwxapiCreateWXAPI;
        iwxapiCreateWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The cast below relies on type 5 marking a pay response.
        if (baseResp.getType() == 5) {
            PayResp payResp = (PayResp) baseResp;
            int errCode = baseResp.errCode;
            // 0 (success) and -2 (user cancel) close silently; any other code, such as -1, shows
            // "支付失败（-1）" with the short toast duration.
            if (errCode != 0 && errCode != -2) {
                Toast.makeText(this, "支付失败（" + baseResp.errCode + "）", 0).show();
            }
            finish();
        }
    }
}
