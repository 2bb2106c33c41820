package listeners;

import android.util.Log;

import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.ui.SplashActivity;

import app.callback.AdControl;

/**
 * 开屏流程中的延时步骤。mode 0：设备检测通过，继续开屏广告流程；
 * mode 1：SDK 初始化后预加载穿山甲开屏广告（开关 109 打开且已有广告位时）。
 */
public final class SplashStepListener implements Runnable {
    public final SplashActivity activity;
    public final int mode;

    public SplashStepListener(SplashActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        SplashActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        switch (this.mode) {
            case 0:
                SplashActivity.continueFlow(activity);
                return;
            default:
                if (!AdControl.isSwitchOn(109)) return;
                String adId = AdControl.getAdId(109);
                if (adId == null || adId.isEmpty()) return;
                Log.e("#### 开屏", "预加载穿山甲开屏 adId=" + adId);
                AdManager.setContext(activity);
                AdManager.getInstance().preloadSplashAd(adId);
        }
    }
}
