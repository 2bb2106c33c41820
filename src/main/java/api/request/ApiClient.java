/*
 * Turns a controller/api call plus JSON parameters into a POST to a shared processor path and runs
 * it on a pooled thread. sendAfterSignatureCheck, and its alias request, first decide whether the
 * cached signature is stale; if it is, they refresh it and resend through RetryCallback, and
 * otherwise they call send directly. send builds the body, reads signature, timestamp and token
 * from PrefsStore at call time, and queues an ApiRequestTask. That task calls httpRequest and
 * posts the result back to the main thread.
 */
package api.request;

import app.display.NetworkRequester;
import json.JsonBuilder;
import app.permission.ToastUtil;
import app.util3.PrefsStore;
import app.util.ValueHelper;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP 接口请求客户端，负责统一封装请求体的拼装、签名注入以及请求的线程调度。
 */
public abstract class ApiClient {
    /**
     * 全局共享的业务请求线程池，复用线程减少开销。
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Only builds and queues the request, and the result reaches callback later through
     * ApiRequestTask. forceToken matters only for the token-less interfaces below, where true
     * makes them carry the stored token.
     */
    public static void send(String url, String controller, String api, JSONObject params, boolean showLoading, boolean forceToken, ResultCallback callback) {
        if (showLoading) {
            ToastUtil.showLoading("加载中···");
        }

        // 构建包含 data 数组的请求体
        JSONObject requestBody = new JSONObject();
        // A null params becomes an empty object, so later steps need no null check; the same
        // object goes to the task for logging.
        JSONObject payload = params != null ? params : new JSONObject();
        // adrecord 请求的明文参数日志
        if ("Advertising".equals(controller) && "adrecord".equals(api)) {
            Log.e("#### adrecord 明文参数", payload.toJSONString());
        }
        // 构建data
        if (payload.isEmpty()) {
            // An empty payload is sent as an empty JSON array rather than as an encoded empty
            // object.
            requestBody.put("data", new JSONArray());
        } else {
            requestBody.put("data", NetworkRequester.encode(payload.toJSONString()));
        }
        // 按需附加 copies_data
        if (!TextUtils.isEmpty(controller) && !TextUtils.isEmpty(api)) {
            JSONObject copies = JsonBuilder.of("controller", controller, "api_name", api);
            copies.put("request", "POST");
            requestBody.put("copies_data", NetworkRequester.encode(copies.toJSONString()));
        }

        boolean signedFlag = isSignatureExempt(controller, api);
        // 非豁免接口且已登录时，在请求体中附带签名
        if (!signedFlag && !TextUtils.isEmpty(PrefsStore.getString("token", ""))) {
            String signature = PrefsStore.getString("Signature", null);
            if (!TextUtils.isEmpty(signature)) {
                requestBody.put("signature", signature);
                // Same PrefsStore entry that sendAfterSignatureCheck compares against its
                // 295-second limit; it defaults to 0 when absent.
                long timestamp = PrefsStore.getLong("SignatureTimestamp", 0L);
                requestBody.put("timestamp", timestamp);
                Log.e("@@@", "请求附带签名 controller=" + controller + " api=" + api + " signature=" + abbreviate(signature) + " timestamp=" + timestamp);
            }
        }

        // 获取 token（需要特殊处理某些接口）
        String token;
        String bodyString = requestBody.toJSONString();
        // 拼接API路径
        if (!url.startsWith("http")) {
            // Relative paths get the backend base prepended; anything that starts with http,
            // including https, is used as given.
            url = backendUrl("https://app.backend.example") + url;
        }
        String method = "POST".toUpperCase();
        // 需要特殊处理 token 的接口列表
        boolean specialCase = ("pno".equals(controller) && "sendSms".equals(api))
                || ("account".equals(controller) && "register".equals(api))
                || ("pno".equals(controller) && "config".equals(api))
                || ("pno".equals(controller) && "getsignaturekey".equals(api))
                || ("pno".equals(controller) && "channel".equals(api))
                || ("pno".equals(controller) && "agreementHook".equals(api))
                || ("advertisingguration".equals(controller) && "adposition".equals(api));
        // The token-less list equals isSignatureExempt without the prv login calls, so those login
        // calls still carry any stored token.
        if (specialCase && !forceToken) {
            token = ""; // 特殊接口在未强制时不带 token
        } else {
            token = PrefsStore.getString("token", "");
        }
        Log.e("@@@", "请求发送 controller=" + controller + " api=" + api + " 豁免签名=" + isSignatureExempt(controller, api) + " 带token=" + !token.isEmpty());
        // 创建并执行任务
        ApiRequestTask runnable = new ApiRequestTask(url, method, bodyString, token, showLoading, callback, controller, api, payload, requestBody);
        EXECUTOR.execute(runnable);
    }

    /**
     * 后端地址的设置：Java 系统属性 drama.backend.url（如 http://localhost:8765）。
     */
    public static final String BACKEND_URL_PROPERTY = "drama.backend.url";

    /**
     * 设置了 drama.backend.url 时返回它（去掉末尾的 /），否则返回代码自带的地址 codeUrl。
     * 所有拼后端地址的地方都经过这里。
     */
    public static String backendUrl(String codeUrl) {
        // Example: a value with surrounding spaces and two trailing slashes is trimmed, and then
        // the loop strips both slashes. A blank value falls back to codeUrl.
        String configured = System.getProperty(BACKEND_URL_PROPERTY);
        if (configured == null || configured.trim().isEmpty()) {
            return codeUrl;
        }
        configured = configured.trim();
        while (configured.endsWith("/")) {
            configured = configured.substring(0, configured.length() - 1);
        }
        return configured;
    }

    /**
     * 部分页面用的名字，同 sendAfterSignatureCheck。
     */
    public static void request(String controller, String api, JSONObject params, boolean showLoading, ResultCallback callback) {
        sendAfterSignatureCheck(controller, api, params, showLoading, callback);
    }

    /**
     * 登录、发送短信、注册、获取配置、获取签名公钥等无需验签的接口
     */
    public static boolean isSignatureExempt(String controller, String api) {
        return ("prv".equals(controller) && ("mobileLogin".equals(api) || "mobileAuthLogin".equals(api)
                || "wxAuthLogin".equals(api) || "iosAuthLogin".equals(api)))
                || ("pno".equals(controller) && "sendSms".equals(api))
                || ("account".equals(controller) && "register".equals(api))
                || ("pno".equals(controller) && "config".equals(api))
                || ("pno".equals(controller) && "getsignaturekey".equals(api))
                || ("pno".equals(controller) && "channel".equals(api))
                || ("pno".equals(controller) && "agreementHook".equals(api))
                || ("advertisingguration".equals(controller) && "adposition".equals(api));
    }

    /**
     * 截取签名前 12 位并附加长度，在日志中只输出关键信息，避免完整签名泄漏。
     */
    public static String abbreviate(String str) {
        // Example: a 40-character signature becomes its first 12 characters followed by ...(40).
        // Strings of 12 characters or fewer come back whole, and null or empty gives an empty
        // string.
        return TextUtils.isEmpty(str) ? "" : (str.length() <= 12 ? str : str.substring(0, 12) + "..." + '(' + str.length() + ')');
    }

    public static String httpRequest(String urlString, String method, String body, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();

        String result;
        try {
            connection.setRequestMethod(method);
            // Connecting gives up after 15 seconds and reading after 60; a timeout reaches
            // ApiRequestTask as an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // token must be non-null here. send passes an empty string when no token applies,
            // which leaves the header off.
            if (!token.isEmpty()) {
                connection.setRequestProperty("token", token);
            }

            if (body != null && !body.isEmpty()) {
                OutputStream os = connection.getOutputStream();

                // The stream is closed on both paths. A failure while closing after a write error
                // is attached as suppressed, so the write error stays the one thrown.
                try {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                } catch (Throwable writeError) {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (Throwable closeError) {
                            writeError.addSuppressed(closeError);
                        }
                    }

                    throw writeError;
                }

                os.close();
            }

            // For status 400 and above the error stream is read, so a server error body still
            // reaches the JSON parser; a null stream yields an empty result.
            InputStream is = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (is != null) {
                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];

                    int len;
                    while ((len = is.read(chunk)) != -1) {
                        buffer.write(chunk, 0, len);
                    }

                    byte[] responseBytes = buffer.toByteArray();
                    String utf8Text = new String(responseBytes, StandardCharsets.UTF_8);
                    // A U+FFFD replacement character means some bytes were not valid UTF-8, so the
                    // same bytes are decoded again as GBK. If the platform lacks GBK, the UTF-8
                    // text is kept.
                    if (utf8Text.contains("\uFFFD")) {
                        try {
                            utf8Text = new String(responseBytes, "GBK");
                        } catch (UnsupportedEncodingException ignored) {
                            // UTF-8 已替换解码的结果作为兜底。
                        }
                    }

                    result = utf8Text;
                } catch (Throwable readError) {
                    try {
                        is.close();
                    } catch (Throwable closeError) {
                        readError.addSuppressed(closeError);
                    }

                    throw readError;
                }

                is.close();
                return result;
            }

            result = "";
        } finally {
            // disconnect runs whether the call returns text, returns an empty string or throws.
            connection.disconnect();
        }

        return result;
    }

    /**
     * 签名刷新检查入口：若签名过期或被触发强制刷新，则先刷新签名，成功后再发送原请求
     */
    public static void sendAfterSignatureCheck(String controller, String api, JSONObject params, boolean showLoading, ResultCallback callback) {
        // Exempt interfaces and logged-out users skip the freshness check and go straight to send.
        if (isSignatureExempt(controller, api) || TextUtils.isEmpty(PrefsStore.getString("token", ""))) {
            send("/api/advertising/interfaceProcessor", controller, api, params, showLoading, false, callback);
            return;
        }
        long nowSecond = System.currentTimeMillis() / 1000L;
        long timestamp = PrefsStore.getLong("SignatureTimestamp", 0L);
        boolean forceAfterLogin = false;
        if (PrefsStore.prefs != null) {
            forceAfterLogin = PrefsStore.prefs.getBoolean("signature_refresh_after_login", false);
        }
        // Example: now 1000 and stored 700 give 300, which is above 295, so a refresh runs. A
        // missing timestamp defaults to 0 and so always counts as stale. The after-login flag
        // forces a refresh regardless of age.
        if (forceAfterLogin || nowSecond - timestamp > 295) {
            Log.e("@@@", "签名刷新触发 controller=" + controller + " api=" + api + " forceAfterLogin=" + forceAfterLogin + " now=" + nowSecond + " ts=" + timestamp + " 差值=" + (nowSecond - timestamp) + " TTL=295 旧签名=" + abbreviate(PrefsStore.getString("Signature", "")));
            // RetryCallback resends through send, not through this method, so this path refreshes
            // at most once; refresh errors go to the original callback.
            Callbacks.refreshSignature(true, new RetryCallback(controller, api, params, showLoading, callback));
            return;
        }
        send("/api/advertising/interfaceProcessor", controller, api, params, showLoading, false, callback);
    }
}
