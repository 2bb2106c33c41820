/*
 * Requests the signature key from the backend and stores the result in preferences before telling
 * the caller. Every public method funnels into refreshSignature, whose flag decides whether the
 * request is bound to the current token. SignatureResult checks the response and saves the
 * signature, the timestamp and an optional public key. For token-bound results it also clears the
 * post-login refresh flag. Finally it hands the caller the signature string rather than the whole
 * response.
 */
package api.request;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import app.util3.PrefsStore;

/**
 * 签名与公钥的获取：pno getsignaturekey。
 * 后端返回 {signature, timestamp, public_key}：签名与 token、时间戳绑定，存入 prefs 的
 * Signature / SignatureTimestamp / PublicKey，ApiClient 在非豁免接口的请求体里附带签名与时间戳。
 * 各调用处用的名字不同（刷新签名、获取签名、获取公钥、登录状态变化后重取签名），做的是同一件事。
 */
public final class Callbacks {

    private Callbacks() {
    }

    /**
     * 重新获取签名。withToken 为 true 时请求带上当前 token（签名绑定该 token），
     * 成功后清除 signature_refresh_after_login 标记。callback 可为 null；成功时收到签名串。
     */
    public static void refreshSignature(boolean withToken, ResultCallback callback) {
        // The reply always goes through SignatureResult, so preferences are updated even when
        // callback is null.
        ApiClient.send("/api/advertising/interfaceProcessor", "pno", "getsignaturekey", new JSONObject(),
                false, withToken, new SignatureResult(withToken, callback));
    }

    /** 登录流程中获取签名，同 refreshSignature。 */
    public static void fetchSignature(boolean withToken, ResultCallback callback) {
        refreshSignature(withToken, callback);
    }

    /** 微信登录流程中获取签名，同 refreshSignature。 */
    public static void requestSignature(boolean withToken, ResultCallback callback) {
        refreshSignature(withToken, callback);
    }

    /** 获取公钥（随签名一起返回并保存），同 refreshSignature。 */
    public static void fetchPublicKey(boolean withToken, ResultCallback callback) {
        refreshSignature(withToken, callback);
    }

    /** 首页按当前登录状态重取签名：已登录带 token，未登录不带。 */
    public static void notifyLogin(boolean loggedIn, ResultCallback callback) {
        refreshSignature(loggedIn, callback);
    }

    /** 登录成功后重取与新 token 绑定的签名。 */
    public static void notifyLoginChanged(boolean loggedIn, ResultCallback callback) {
        refreshSignature(loggedIn, callback);
    }

    /**
     * 保存 getsignaturekey 的结果后再通知调用方。
     */
    static final class SignatureResult implements ResultCallback {
        final boolean withToken;
        final ResultCallback callback;

        SignatureResult(boolean withToken, ResultCallback callback) {
            this.withToken = withToken;
            this.callback = callback;
        }

        @Override
        public void onSuccess(int code, Object data) {
            // A response that is not a JSON object, or that lacks a non-empty signature, reaches
            // the caller as an error with the original code, and no preference is changed.
            JSONObject json = data instanceof JSONObject ? (JSONObject) data : null;
            String signature = json == null ? null : json.getString("signature");
            if (TextUtils.isEmpty(signature)) {
                Log.e("@@@", "签名获取失败：返回中没有 signature data=" + data);
                if (callback != null) callback.onError(code, "签名获取失败");
                return;
            }
            // getLongValue gives 0 for a missing field, so a missing or non-positive timestamp
            // falls back to the current time in seconds. For example, 5,000,123 ms becomes 5000.
            long timestamp = json.getLongValue("timestamp");
            if (timestamp <= 0) {
                timestamp = System.currentTimeMillis() / 1000L;
            }
            PrefsStore.putString("Signature", signature);
            PrefsStore.putLong("SignatureTimestamp", timestamp);
            // A missing public key leaves any earlier saved key in place.
            String publicKey = json.getString("public_key");
            if (!TextUtils.isEmpty(publicKey)) {
                PrefsStore.putString("PublicKey", publicKey);
            }
            // 只有带 token 取到的签名才算完成“登录后刷新”
            if (withToken) {
                PrefsStore.putBoolean("signature_refresh_after_login", false);
            }
            // Only an abbreviated form of the signature goes to the log.
            Log.e("@@@", "签名已更新 signature=" + ApiClient.abbreviate(signature) + " timestamp=" + timestamp + " 带token=" + withToken);
            if (callback != null) callback.onSuccess(code, signature);
        }

        @Override
        public void onError(int code, String msg) {
            Log.e("@@@", "签名获取失败 code=" + code + " msg=" + msg);
            // Errors are passed through unchanged, and the stored signature stays as it was.
            if (callback != null) callback.onError(code, msg);
        }
    }
}
