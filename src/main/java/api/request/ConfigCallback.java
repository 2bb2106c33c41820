/*
 * Turns a configDetail response into a JSON object, accepting either an already parsed object or
 * JSON text. Only kind 6 stores the result; other kinds parse the value and then drop it.
 * Unparseable text is logged and dropped. Errors are only logged.
 */
package api.request;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.util3.PrefsStore;

/**
 * pno configDetail 的回调。kind 6：key=ad_interval 的广告间隔配置，存为 prefs 的 adInterval
 * （index、drama_ad_time、unlock 等，由首页、福利页和悬浮球读取）。
 */
public final class ConfigCallback implements ResultCallback {
    public final int kind;

    public ConfigCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onSuccess(int code, Object data) {
        JSONObject value = null;
        if (data instanceof JSONObject) {
            value = (JSONObject) data;
        } else if (data instanceof String) {
            // 配置值以 JSON 文本返回时先解析
            try {
                value = JSON.parseObject((String) data);
            } catch (Exception e) {
                Log.e("####", "configDetail 解析失败 data=" + data);
            }
        }
        // Also returns when data is null or of another type, so adInterval keeps its previous
        // value.
        if (value == null) return;
        if (kind == 6) {
            PrefsStore.putJsonObject("adInterval", value);
        }
    }

    @Override
    public void onError(int code, String msg) {
        Log.e("####", "configDetail 失败 kind=" + kind + " code=" + code + " msg=" + msg);
    }
}
