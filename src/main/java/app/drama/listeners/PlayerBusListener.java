package app.drama.listeners;

import android.util.Log;

import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.ui.DramaPlayerActivity;

/**
 * DJX 播放页的金币广告流程事件：kind 0 收到 adFlowStart 暂停视频，kind 1 收到 adFlowFinish 恢复视频
 * （页面不在前台时留到 onResume 恢复）。
 */
public final class PlayerBusListener implements Bus.Listener {
    public final DramaPlayerActivity activity;
    public final int kind;

    public PlayerBusListener(DramaPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onEvent(Object data) {
        DramaPlayerActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) return;
        if (kind == 0) {
            Log.e("####", "DJX播放器 广告流程开始，暂停视频");
            a.floatAdFlowActive = true;
            a.restorePending = false;
            a.pauseVideo();
            return;
        }
        if (!a.floatAdFlowActive) return;
        a.floatAdFlowActive = false;
        if (a.resumed) {
            a.resumeVideo();
        } else {
            a.restorePending = true;
        }
    }
}
