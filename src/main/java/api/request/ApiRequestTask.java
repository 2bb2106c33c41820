/*
 * Runs one prepared request on a worker thread and turns the outcome into a main-thread callback.
 * Transport, parse and empty-response failures post ErrorCallbackTask with kinds 0, 1 and 2.
 * Success codes post DispatchTask type 0, and other codes post ActionTask type 0 after logging and
 * an optional toast. The loading indicator is hidden on every path once httpRequest ends.
 */
package api.request;

import app.permission.ActivityHolder;
import app.permission.ToastUtil;
import app.util3.PrefsStore;
import app.util.ValueHelper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.App;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.ui.ErrorPageActivity;

import java.io.IOException;

/**
 * 接口请求任务：在后台线程发起 HTTP 请求，解析响应并回调结果。
 */
public final class ApiRequestTask implements Runnable {
    public final String url;
    public final String method;
    public final String requestBody;
    public final String token;
    public final boolean showLoading;
    public final ResultCallback callback;
    public final String controller;
    public final String api;
    public final JSONObject params;
    /**
     * The body as built before serialisation, kept so a signature failure can log the signature
     * and timestamp actually sent.
     */
    public final JSONObject signedBody;

    public ApiRequestTask(String url, String method, String requestBody, String token, boolean showLoading,
                   ResultCallback callback, String controller, String api, JSONObject params,
                   JSONObject signedBody) {
        this.url = url;
        this.method = method;
        this.requestBody = requestBody;
        this.token = token;
        this.showLoading = showLoading;
        this.callback = callback;
        this.controller = controller;
        this.api = api;
        this.params = params;
        this.signedBody = signedBody;
    }

    @Override
    public void run() {
        String log;
        try {
            // 发起 HTTP 请求
            log = ApiClient.httpRequest(url, method, requestBody, token);
        } catch (IOException e) {
            // 请求失败：关闭加载提示并回调错误
            Log.e("####", "request fail: url=" + url + " err=" + e);
            if (showLoading) ToastUtil.hideLoading();
            if (callback != null) {
                App.mainHandler.post(new ErrorCallbackTask(callback, 0));
            }
            return;
        }

        if (showLoading) {
            ToastUtil.hideLoading();
        }

        // 调试日志：createAds 的明文请求与原始响应
        if ("Advertising".equals(controller) && "createAds".equals(api)) {
            Log.e("#### createAds 明文请求", params.toJSONString());
            Log.e("#### createAds 原始响应", log);
        }

        JSONObject json;
        try {
            // 解析响应 JSON
            json = JSON.parseObject(log);
        } catch (Exception e2) {
            Log.e("####", ValueHelper.concat4("response parse error: url=", url, " resp=", log), e2);
            if (callback != null) {
                App.mainHandler.post(new ErrorCallbackTask(callback, 1));
            }
            return;
        }

        // Covers a parse that produced no object; the caller sees the same network-error callback
        // as the other failures.
        if (json == null) {
            Log.e("####", "response empty: url=" + url + " resp=" + log);
            if (callback != null) {
                App.mainHandler.post(new ErrorCallbackTask(callback, 2));
            }
            return;
        }

        // getIntValue gives 0 when code is missing, so such a response is handled as a failure.
        int i = json.getIntValue("code");
        Object object = json.get("data");
        String string = json.getString("msg");

        // 业务成功
        if (i == 1 || i == 101 || i == 102 || i == 103) {
            if (callback != null) {
                // Codes 1, 101, 102 and 103 all count as success, and data goes unchanged to
                // onSuccess; msg is unused on this path.
                App.mainHandler.post(new DispatchTask(callback, i, object, 0));
            }
        } else {
            //拿到服务器 code
            if ("验签失败".equals(string)) {
                // This block only logs. It compares the signature and timestamp sent with the
                // cached ones, shortened to 12 characters, plus a 20-character prefix of the
                // public key with whitespace removed. The error callback still follows below.
                JSONObject signed = signedBody;
                String string1 = signed.getString("signature");
                long longValue = signed.getLongValue("timestamp");
                String cachedSignature = PrefsStore.getString("Signature", "");
                long cachedTimestamp = PrefsStore.getLong("SignatureTimestamp", 0L);
                String publicKey = PrefsStore.getString("PublicKey", "");
                String replaceAll = !TextUtils.isEmpty(publicKey) ? publicKey.replaceAll("\\s", "") : "";
                StringBuilder builder = ValueHelper.newBuilder5("验签失败详情 controller=", controller, " api=", api, " 实际发送签名=");
                builder.append((string1 == null || string1.length() <= 12) ? string1 : string1.substring(0, 12) + "...");
                builder.append(" 实际发送时间戳=");
                builder.append(longValue);
                builder.append(" 当前缓存签名=");
                builder.append(cachedSignature.length() > 12 ? cachedSignature.substring(0, 12) + "..." : cachedSignature);
                builder.append(" 当前缓存时间戳=");
                builder.append(cachedTimestamp);
                builder.append(" 公钥指纹=");
                builder.append(replaceAll.length() > 20 ? replaceAll.substring(0, 20) + "...(" + replaceAll.length() + ")" : replaceAll);
                Log.e("@@@", builder.toString());
            }

            //账号被锁定，跳转错误页
            if (string != null && string.contains("账号已被锁定")) {
                // A locked-account message opens the error page and returns, so neither the error
                // callback nor the login-expired event follows.
                Activity activity = ActivityHolder.getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, ErrorPageActivity.class);
                    intent.putExtra("msg", string);
                    activity.startActivity(intent);
                }
                return;
            }

            Log.e("####", ValueHelper.newBuilder5("api error: controller=", controller, " api=", api, " code=").append(i)
                    .append(" msg=").append(string).append("\nreq=").append(requestBody).append("\nresp=").append(log)
                    .toString());
            // A toast appears only for a non-blank message that is not one of the listed quiet
            // messages and not the literal error.
            if (string != null && !string.trim().isEmpty()
                    && !"金币池上限".equals(string)
                    && !"数据验证错误".equals(string)
                    && !"请登录后操作".equals(string)
                    && !"请登录".equals(string)
                    && !"加载中".equals(string)) {
                if (!"error".equals(string)) {
                    ToastUtil.showToast(string.trim());
                }
            }

            if (callback != null) {
                App.mainHandler.post(new ActionTask(callback, i, string, object, 0));
            }
        }

        //登录失效，通知重新登录
        if ((i == 401 && "请登录后操作".equals(string)) || (i == 0 && "验签失败".equals(string))) {
            // Reached after a success or after the error callback is posted; a 401 with the
            // login-required message, or code 0 with a signature failure, broadcasts loginExpired.
            Bus.post("loginExpired", null);
        }
    }
}
