/*
 * Drives the early phone-login steps and also a reward-ad request, with mode choosing the branch.
 * Mode 0 handles the step-1 signature fetch and registers a guest whether or not that fetch
 * worked. Mode 1 handles the registration, saves the returned token, and then fetches a signature
 * with the token through a LoginSignatureCallback, which continues to the mobile login. Mode 2,
 * set by the App constructor, uses the returned signature to request a reward video and reports
 * failures to the module callback as an onError event.
 */
package app.drama.listeners;

import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.App;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.ui.MobileLoginActivity;

import api.request.Callbacks;
import api.request.ResultCallback;
import json.JsonBuilder;
import app.display.AppLogUtils;
import app.util3.PrefsStore;

public final class MobileLoginFlowCallback implements ResultCallback {
    public final ContextWrapper context;
    /**
     * Holds the phone String for the login modes and a ModuleCallback for the reward-ad mode; each
     * branch casts it to match.
     */
    public final Object callback;
    public final String mobile;
    public final int mode;

    /**
     * Both strings are stored as given and are later passed together to registerGuest and
     * loginWithMobile.
     */
    public MobileLoginFlowCallback(MobileLoginActivity activity, String mobile, String phone, int mode) {
        this.mode = mode;
        this.context = activity;
        this.mobile = mobile;
        this.callback = phone;
    }

    /** Reward ad flow */
    public MobileLoginFlowCallback(App app, ModuleCallback adCallback, String mobileText) {
        // Fixing mode 2 sends both callbacks of this instance to the default branches, which cast
        // context to App and callback to ModuleCallback.
        this.mode = 2;
        this.context = app;
        this.callback = adCallback;
        this.mobile = mobileText;
    }

    @Override
    public final void onSuccess(int code, Object result) {
        switch (mode) {
            case 0:
                Log.e("￥￥￥", "手机号登录流程 步骤1/4完成：签名获取成功");
                ((MobileLoginActivity) context).registerGuest(mobile, (String) callback);
                return;
            case 1:
                // A non-JSON result skips the token save, but the flow still moves on to step 3.
                if (result instanceof JSONObject) {
                    JSONObject json = (JSONObject) result;
                    PrefsStore.saveToken(json.getString("token"), json);
                    Log.e("￥￥￥", "手机号登录流程 步骤2/4完成：游客注册成功，本地token已更新=" + MobileLoginActivity.abbreviate(json.getString("token")));
                }
                Log.e("￥￥￥", "手机号登录流程 步骤3/4：注册后带token重新获取签名");
                Callbacks.fetchSignature(true, new LoginSignatureCallback(this, 0));
                return;
            default:
                String signature = String.valueOf(result);
                // String.valueOf turns a null result into "null", so both an empty and a null
                // reply report onError instead of requesting the ad.
                if (TextUtils.isEmpty(signature) || "null".equals(signature)) {
                    JSONObject errResult = JsonBuilder.of("adType", "reward", "eventType", "onError");
                    ((ModuleCallback) callback).invoke(errResult);
                } else {
                    JSONObject reqParams = new JSONObject();
                    reqParams.put("device_id", AppLogUtils.getDeviceId((App) context));
                    reqParams.put("sign", signature);
                    JSONObject userInfo = PrefsStore.getJson("userInfo");
                    // A missing userInfo gives an empty user id rather than stopping the request.
                    String userId = userInfo == null ? "" : userInfo.getString("user_id");
                    // The signed parameters travel as one JSON string; mobile here holds the
                    // mobileText given to the App constructor.
                    AdManager.getInstance().RewardVideoAd(mobile, userId, reqParams.toJSONString(), 101, (ModuleCallback) callback);
                }
                return;
        }
    }

    @Override
    public final void onError(int code, String message) {
        switch (mode) {
            case 0:
                // A step-1 failure does not stop the login; guest registration is tried anyway.
                Log.e("￥￥￥", "手机号登录流程 步骤1/4失败：code=" + code + " msg=" + message);
                ((MobileLoginActivity) context).registerGuest(mobile, (String) callback);
                return;
            case 1:
                Log.e("￥￥￥", "手机号登录流程 步骤2/4失败：code=" + code + " msg=" + message + "，继续尝试步骤3/4");
                // Mode 1 of LoginSignatureCallback marks that registration failed, which changes
                // only its logs.
                Callbacks.fetchSignature(true, new LoginSignatureCallback(this, 1));
                return;
            default:
                JSONObject errResult = JsonBuilder.of("adType", "reward", "eventType", "onError");
                ((ModuleCallback) callback).invoke(errResult);
                return;
        }
    }
}
