package tracker;

import com.alibaba.fastjson.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;

import api.request.ApiClient;
import api.request.ResultCallback;

/**
 * 广告上报：申请广告签名、展示记录、关闭/ecpm 上报（服务端校验后发金币）、观看次数计数；
 * 以及全局的“广告进行中”标记和两个小的 IO 工具。
 */
public final class AdTracker2 {
    private AdTracker2() {
    }

    /** 广告流程进行中（请求、展示中），各页面开始/结束广告时置位。 */
    public static volatile boolean adShowing;

    /**
     * 申请一次广告签名：params {is_pool, ad_type, coding}，成功时 data 为签名字符串
     * （也是 ecpm 加密的密钥）。
     */
    public static void sendSignRequest(JSONObject params, ResultCallback callback) {
        ApiClient.sendAfterSignatureCheck("Advertising", "createAds", params, false, callback);
    }

    /** 广告展示记录：{ad_type, ad_platform, slot_id, sign, start_time, ecpm, position_coding}，不关心结果。 */
    public static void reportAdRecord(JSONObject params) {
        ApiClient.sendAfterSignatureCheck("Advertising", "adrecord", params, false, null);
    }

    /**
     * 广告关闭后的上报：ecpm（以签名为密钥加密）、sign、起止时间与 is_click/is_transmit/is_award/is_skip_ad 等，
     * 服务端校验后按 ecpm 发金币，data 为本次金币数。callback 可为 null。
     */
    public static void reportEcpmUpdate(JSONObject params, ResultCallback callback) {
        ApiClient.sendAfterSignatureCheck("advertising", "getCoinByTransID", params, false, callback);
    }

    /** 观看次数计数：params {key, act: get|add}，data {count, all}。callback 可为 null。 */
    public static void requestConfig(JSONObject params, ResultCallback callback) {
        ApiClient.sendAfterSignatureCheck("prv", "lookNums", params, false, callback);
    }

    public static void setAdShowing(boolean showing) {
        adShowing = showing;
    }

    /** 同 setAdShowing，首页/福利页回调用这个名字。 */
    public static void setLoading(boolean loading) {
        setAdShowing(loading);
    }

    /** 关闭流，忽略 null 和关闭时的异常。 */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // 关闭失败不影响调用方
        }
    }

    /** 上报用的连接设置：连接/读取超时各 10 秒，不走缓存。 */
    public static void setupConnection(HttpURLConnection connection) {
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setUseCaches(false);
    }
}
