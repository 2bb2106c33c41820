/*
 * Glide listener for the invite QR image. Each failure raises the activity's shared retryCount,
 * and while the count is at most 2 and the activity is alive, a DispatchRunnable2 carrying this
 * listener and the URL is posted one second later. A third failure, or a finishing or destroyed
 * activity, shows the fallback instead. Both callbacks return false, leaving Glide's own handling
 * of the target in place.
 */
package app.drama.listeners;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elsavel.drama.ui.InviteQRCodeActivity;

import app.permission.DispatchRunnable2;

/**
 * 二维码图片加载监听：失败时延迟重试，超过次数后显示兜底
 */
public final class QrCodeLoadListener implements RequestListener<Drawable> {
    public final InviteQRCodeActivity activity;
    public final String url;

    public QrCodeLoadListener(InviteQRCodeActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        InviteQRCodeActivity activity = this.activity;
        // Because the increment comes first, failures 1 and 2 are retried and failure 3 falls
        // back. The counter lives on the activity and is not reset here when a load succeeds.
        if (++activity.retryCount <= 2 && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.handler.postDelayed(new DispatchRunnable2(5, this, url), (long) 1000);
        } else {
            activity.showFallback();
        }
        return false;
    }

    @Override
    public final boolean onResourceReady(Drawable obj, Object obj2, Target<Drawable> target, DataSource dataSource, boolean z) {
        Drawable drawable = obj;
        return false;
    }
}
