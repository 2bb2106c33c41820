/*
 * Click handler for the splash screen's custom ad views. Mode 1 opens the configured link through
 * the system view action, and any other mode ends the splash.
 */
package app.drama.listeners;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.elsavel.drama.ui.SplashActivity;

/**
 * 开屏自定义广告按钮。mode 1：点击广告区域，配置了 open_ad_url 时用浏览器打开；
 * mode 2：跳过按钮，结束开屏。
 */
public final class SplashButtonListener implements View.OnClickListener {
    public final SplashActivity activity;
    public final int mode;

    public SplashButtonListener(SplashActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        SplashActivity activity = this.activity;
        switch (this.mode) {
            case 1: {
                // A missing config or key yields null, and the click is then ignored.
                String url = activity.config == null ? null : activity.config.getString("open_ad_url");
                if (url == null || url.trim().isEmpty()) return;
                // Any failure to start the view intent is logged rather than thrown, and the
                // splash stays open.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
                    activity.startActivity(intent);
                } catch (Throwable e) {
                    Log.e("#### 开屏", "打开广告链接失败", e);
                }
                return;
            }
            // Every mode other than 1, not only 2, ends the splash.
            default:
                activity.finishSplash();
        }
    }
}
