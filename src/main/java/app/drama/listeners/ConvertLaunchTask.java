package app.drama.listeners;

import android.util.Log;

import com.elsavel.drama.ui.SplashActivity;

import app.display.AppLogUtils;
import app.util3.PrefsStore;

/**
 * mode 0：开屏图片广告倒计时，每秒一次，到 0 时结束开屏；
 * mode 1：转化服务的启动事件（后台线程执行），记录本次启动的时间与设备 ID。
 */
public final class ConvertLaunchTask implements Runnable {
    public final SplashActivity activity;
    public final int mode;

    public ConvertLaunchTask(SplashActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        SplashActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                if (activity.countdownTask != this) return; // 已取消
                activity.countdownSeconds--;
                if (activity.countdownSeconds <= 0) {
                    activity.finishSplash();
                    return;
                }
                int s = activity.countdownSeconds;
                activity.skipButton.setText("跳过 " + (s < 10 ? "0" + s : String.valueOf(s)) + "s");
                activity.handler.postDelayed(this, 1000);
                return;
            }
            default: {
                long now = System.currentTimeMillis();
                String deviceId = AppLogUtils.getDeviceId(activity);
                PrefsStore.putLong("convert_launch_time", now);
                Log.e("#### 转化", "launch 事件 time=" + now + " did=" + deviceId);
            }
        }
    }
}
