/*
 * Screen the WeChat SDK opens to deliver results. onCreate and onNewIntent hand the intent to the
 * IWXAPI, which calls back onReq or onResp. An auth response whose state is "lemon_bind_wechat"
 * sends its code to appAuthLogin for account binding. Any other successful auth starts the login
 * sequence, whose log text numbers its steps. onResp begins step 1 with a signature fetch,
 * registerGuest sends step 2 and loginWithWxCode step 4, each passing the auth code to its
 * callback. Denials, cancels and errors show a toast and close the screen.
 */
package uni.UNI69D6F08.wxapi;

import api.request.ApiClient;
import api.request.Callbacks;

import app.display.AppLogUtils;
import app.permission.ActivityHolder;
import app.permission.ToastUtil;
import app.wxlogin.JsonPayload;
import app.wxlogin.WxBindCallback;
import app.wxlogin.WxLoginFinalCallback;
import app.wxlogin.WxLoginStepCallback;

import app.util3.PrefsStore;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Step type given to the first login callback; registerGuest passes 1 instead.
     */
    public static final int DEFAULT_TYPE = 0;
    public IWXAPI api;

    /**
     * Stores the code under "wxcode" in PrefsStore before sending, then shows a loading indicator
     * while the wxAuthLogin request runs.
     */
    public static void loginWithWxCode(WXEntryActivity activity, String code) {
        Log.e("￥￥￥", "微信登录流程 步骤4/4：调用微信登录 wxcode=" + maskToken(code) + " retried=true 携带token=" + maskToken(PrefsStore.getString("token", "")));
        PrefsStore.putString("wxcode", code);
        JSONObject params = new JSONObject();
        params.put("wxcode", code);
        params.put("device_id", AppLogUtils.getDeviceId(activity));
        params.put("dev_token", PrefsStore.getString("vlocToken", ""));
        params.put("app_version", AppLogUtils.getAppVersionName(activity));
        params.put("device_platform", "android");
        params.put("device_type", Build.MODEL);
        params.put("device_brand", Build.BRAND);
        params.put("os_version", Build.VERSION.RELEASE);
        Log.e("#### wxAuthLogin 参数", params.toJSONString());
        ToastUtil.showLoading("登录中...");
        ApiClient.sendAfterSignatureCheck("prv", "wxAuthLogin", params, false, new WxLoginFinalCallback(activity, code));
    }

    /**
     * Null or empty gives ""; up to 12 characters is returned unchanged; a 20-character token
     * becomes its first 12 characters plus "...(20)".
     */
    public static String maskToken(String token) {
        if (token != null && !token.isEmpty()) {
            if (token.length() <= 12) {
                return token;
            }
            return token.substring(0, 12) + "...(" + token.length() + ")";
        }
        return "";
    }

    /**
     * Both invite fields are sent as empty strings; the callback gets the auth code and step type
     * 1.
     */
    public final void registerGuest(String code) {
        Log.e("￥￥￥", "微信登录流程 步骤2/4：开始游客注册");
        JSONObject params = new JSONObject();
        params.put("agent_invite", "");
        params.put("user_invite", "");
        params.put("device_id", AppLogUtils.getDeviceId(this));
        params.put("device_type", Build.MODEL);
        params.put("dev_token", PrefsStore.getString("vlocToken", ""));
        params.put("app_version", AppLogUtils.getAppVersionName(this));
        params.put("device_platform", "android");
        params.put("device_brand", Build.BRAND);
        params.put("os_version", Build.VERSION.RELEASE);
        Log.e("#### register 参数", params.toJSONString());
        ApiClient.sendAfterSignatureCheck("account", "register", params, false, new WxLoginStepCallback(this, code, 1));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A weak reference lets the holder reach this screen without keeping it alive after it is
        // destroyed; onDestroy clears it.
        ActivityHolder.activityRef = new WeakReference<>(this);
        IWXAPI iwxapiCreateWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        this.api = iwxapiCreateWXAPI;
        // handleIntent parses the launching intent and calls onReq or onResp on this handler.
        iwxapiCreateWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    public void onDestroy() {
        ActivityHolder.clearActivity(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the newest intent rather than the one that
        // first launched the screen.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            // The state string sent with the auth request comes back in the response and separates
            // binding from login.
            if ("lemon_bind_wechat".equals(resp.state)) {
                // Binding needs both errCode 0 and a non-empty code; anything else is treated as
                // cancelled or failed.
                if (resp.errCode == 0 && !TextUtils.isEmpty(resp.code)) {
                    String code = resp.code;
                    Log.e("￥￥￥", "微信绑定流程：授权成功 code=" + maskToken(code) + "，调用 appAuthLogin 绑定");
                    JSONObject params = new JsonPayload();
                    params.put("code", code);
                    ApiClient.sendAfterSignatureCheck("prv", "appAuthLogin", params, false, new WxBindCallback(this));
                    // Returns without finish, so the screen stays open for WxBindCallback, which
                    // receives this activity.
                    return;
                }
                Log.e("####", "微信绑定：取消或失败 errCode=" + resp.errCode);
                ToastUtil.showToast("未完成微信绑定");
                finish();
                return;
            }
            switch (resp.errCode) {
                case 0:
                    String code2 = resp.code;
                    Log.e("￥￥￥", "微信登录流程 步骤1/4：获取签名（不带token） code=" + maskToken(code2) + " 当前token=" + maskToken(PrefsStore.getString("token", "")));
                    // No finish here: the screen stays open while the signature fetch and the
                    // later login steps run.
                    Callbacks.fetchSignature(false, new WxLoginStepCallback(this, code2, DEFAULT_TYPE));
                    return;
                case -4:
                    Log.e("####", "微信登录：用户拒绝授权");
                    ToastUtil.showToast("登录被拒绝");
                    finish();
                    return;
                case -2:
                    Log.e("####", "微信登录：用户取消");
                    ToastUtil.showToast("已取消登录");
                    finish();
                    return;
                default:
                    Log.e("####", "微信登录失败 errCode=" + resp.errCode + " " + resp.errStr);
                    ToastUtil.showToast("微信登录失败");
                    finish();
                    return;
            }
        }
        // Responses other than SendAuth just close the screen.
        finish();
    }
}
