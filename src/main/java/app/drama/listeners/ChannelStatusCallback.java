/*
 * Handles the splash screen's channel-status request. Both result paths store a channel config
 * under "appChannelData", post a checkChannelStatus event on "generalEvent", then read
 * status_switch back from storage. A status of 0 passes the SplashActivity to
 * DeviceChannelUtils.handleChannelClosed and stops there. Any other status may initialize risk
 * control and then calls SplashActivity.fetchAdPositions to continue startup. The only exit before
 * that decision is the low-version error, which shows the update dialog instead.
 */
package app.drama.listeners;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.App;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.ui.SplashActivity;

import api.request.ResultCallback;
import app.callback.AdControl;
import app.device.DeviceChannelUtils;
import app.util3.PrefsStore;

import java.util.HashMap;

/**
 * 渠道状态响应回调
 */
public final class ChannelStatusCallback implements ResultCallback {
    /**
     * The splash screen that every follow-up step receives.
     */
    public final SplashActivity activity;

    public ChannelStatusCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(int code, String msg) {
        // The two-argument error passes null data, so it ends in the fallback branch unless the
        // message is the low-version text.
        onError(code, msg, null);
    }

    @Override
    public final void onSuccess(int code, Object data) {
        // 保存到本地存储，并写入日志便于排查
        if (data instanceof JSONObject) {
            PrefsStore.put("appChannelData", (JSONObject) data);
            DeviceChannelUtils.logLongMessage("渠道配置已存储: " + data);
        }
        // 通知渠道状态检查事件
        Bus.post("generalEvent", new JSONObject().fluentPut("eventType", "checkChannelStatus"));
        // 仅读取 AdControl 的静态表，结果未使用
        HashMap requestMap = AdControl.requestMap;

        // 未配置 status_switch 时默认为 1
        JSONObject statusData = PrefsStore.get("appChannelData");
        int status;
        if (statusData == null || !statusData.containsKey("status_switch")) {
            status = 1;
        } else {
            status = statusData.getIntValue("status_switch");
        }
        Log.e("@@@", "状态开关 status_switch=" + status);
        SplashActivity splashActivity = this.activity;
        // For example, a stored status_switch of 0 closes the channel, while a missing key counts
        // as 1 and startup continues.
        if (status == 0) {
            DeviceChannelUtils.handleChannelClosed(splashActivity);
            return;
        }
        // 火山SDK开关：is_volc_switch==1 或未配置时初始化SDK
        JSONObject channelData = PrefsStore.get("appChannelData");
        // Risk control starts when the key is missing or equals 1, and any other value, such as 0
        // or 2, skips it. fetchAdPositions runs either way.
        if (channelData != null && channelData.containsKey("is_volc_switch")) {
            int volcSwitch = channelData.getIntValue("is_volc_switch");
            if (volcSwitch == 1) {
                App.initRiskControl();
            }
        } else {
            App.initRiskControl();
        }
        SplashActivity.fetchAdPositions(splashActivity);
    }

    @Override
    public final void onError(int code, String msg, Object data) {
        // msg.trim() needs a non-null message. Only an exact match, after trimming, with the
        // low-version text takes this branch.
        if ("当前版本过低请更新版本".equals(msg.trim())) {
            // 版本过低：直接弹窗，不走任何后续逻辑
            DeviceChannelUtils.showLowVersionUpdateDialog(this.activity, data);
            return;
        }
        // 其他错误：记录日志，继续走正常流程
        Log.e("@@@", "渠道拉取失败 code=" + code + " msg=" + msg + " 错误响应data=" + data);
        // 检查错误响应中是否包含渠道数据
        JSONObject errorData = data instanceof JSONObject ? (JSONObject) data : null;
        // The error payload is accepted as channel config only when it contains status_switch.
        if (errorData != null && errorData.containsKey("status_switch")) {
            PrefsStore.put("appChannelData", errorData);
            DeviceChannelUtils.logLongMessage("渠道拉取失败但错误响应携带渠道数据: " + errorData);
        }
        else {
            // 兜底：没有渠道数据时写入默认值，status_switch 默认为 0（关闭）
            JSONObject fallback = new JSONObject();
            fallback.put("status_switch", 0);
            PrefsStore.put("appChannelData", fallback);
        }

        // 通知渠道状态检查事件
        Bus.post("generalEvent", new JSONObject().fluentPut("eventType", "checkChannelStatus"));
        // 仅读取 AdControl 的静态表，结果未使用
        HashMap requestMap = AdControl.requestMap;

        // 未配置 status_switch 时默认为 1
        JSONObject statusData = PrefsStore.get("appChannelData");
        // After the fallback above, status_switch reads as 0, so a failed request without channel
        // data ends in handleChannelClosed.
        int status;
        if (statusData == null || !statusData.containsKey("status_switch")) {
            status = 1;
        } else {
            status = statusData.getIntValue("status_switch");
        }
        Log.e("@@@", "渠道拉取失败后采用渠道状态 status_switch=" + status);
        SplashActivity splashActivity = this.activity;
        if (status == 0) {
            DeviceChannelUtils.handleChannelClosed(splashActivity);
            return;
        }
        // 火山SDK开关：is_volc_switch==1 或未配置时初始化SDK
        JSONObject channelData = PrefsStore.get("appChannelData");
        if (channelData != null && channelData.containsKey("is_volc_switch")) {
            int volcSwitch = channelData.getIntValue("is_volc_switch");
            if (volcSwitch == 1) {
                App.initRiskControl();
            }
        } else {
            App.initRiskControl();
        }
        SplashActivity.fetchAdPositions(splashActivity);
    }
}
