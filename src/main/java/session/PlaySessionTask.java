package session;

import android.os.SystemClock;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.TimerTask;

import convert.ConvertLifecycle;

/**
 * kind 1：播放会话的定时上报（ConvertLifecycle.playSessionTimer 每 60 秒一次）：
 * 在前台时上报事件 play_session，带上距上次上报的秒数。
 */
public class PlaySessionTask extends TimerTask {
    public final int kind;
    private long lastTick = SystemClock.uptimeMillis();

    public PlaySessionTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        long seconds = (now - lastTick) / 1000;
        lastTick = now;
        if (ConvertLifecycle.inBackground) return;
        JSONObject params = new JSONObject();
        try {
            params.put("duration", seconds);
        } catch (JSONException ignored) {
        }
        AppLog.onEventV3("play_session", params);
    }
}
