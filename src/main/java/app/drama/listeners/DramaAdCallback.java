package app.drama.listeners;

import android.util.Log;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.djx.DJXRewardAdResult;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.ui.DramaPlayerActivity;

/**
 * DJX 播放页的两用回调：作为窗口 insets 监听记下底部导航栏高度并重排控件；作为解锁激励视频的广告回调，
 * 按 eventType 驱动解锁（奖励到达才解锁，失败或未得奖励关闭则回到解锁卡）。
 */
public final class DramaAdCallback implements ModuleCallback, OnApplyWindowInsetsListener {
    public final DramaPlayerActivity activity;
    /** this ad's reward has arrived (the unlock flow's end clears the activity's own flags before the ad closes) */
    private boolean rewarded;

    public DramaAdCallback(DramaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int bottom = insets.getSystemWindowInsetBottom();
        if (bottom != activity.bottomInset) {
            activity.bottomInset = bottom;
            activity.layoutControls();
        }
        return insets;
    }

    @Override
    public void invoke(JSONObject data) {
        DramaPlayerActivity a = activity;
        if (data == null || a.isFinishing() || a.isDestroyed()) return;
        String event = data.getString("eventType");
        if (event == null) return;
        IDJXDramaUnlockListener.CustomAdCallback custom = a.customAdCallback;
        Log.e("####", "DJX 解锁广告事件 " + event);
        switch (event) {
            case "onRewardVideoAdLoad":
                AdManager.getInstance().showRewardVideoAd();
                return;
            case "onAdShow":
                a.setLoading(false);
                // 广告盖在播放页上时视频保持暂停
                a.wasPausedForAd = true;
                a.pauseForUnlockAd();
                if (custom != null) custom.onShow("");
                return;
            case "onRewardArrived": {
                boolean valid = data.getBooleanValue("isRewardValid");
                a.unlockCheckDone = true;
                if (!valid) return;
                rewarded = true;
                if (custom != null) custom.onRewardVerify(new DJXRewardAdResult(true));
                a.onUnlockAdSuccess();
                return;
            }
            case "onError":
                a.setLoading(false);
                if (custom != null) custom.onError();
                a.wasPausedForAd = false;
                a.resumeAfterUnlockAd();
                a.showUnlockOverlay("广告加载失败，请稍后重试");
                return;
            case "onAdClose":
                a.setLoading(false);
                if (!rewarded && !a.unlockSucceeded) {
                    // 没拿到奖励就关闭：视频恢复，解锁卡重新出现
                    a.wasPausedForAd = false;
                    a.resumeAfterUnlockAd();
                    a.showUnlockOverlay("观看完整广告才能解锁");
                }
                return;
            default:
                return;
        }
    }
}
