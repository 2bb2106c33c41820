/*
 * One Runnable class carries two unrelated jobs chosen by type, with untyped target, payload and
 * extra fields that run casts to what each job expects, so a mismatched combination fails with
 * ClassCastException in run. The initialization job passes the application context, not the given
 * context, to both of its calls. The notify job reposts this same instance, so the int[] counter
 * in extra accumulates across attempts.
 */
package app.telsanor;

import common.ContextHolder;
import common.Logger2;
import common.ThreadUtil;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.bytedance.msdk.adapter.ks.base.config.MediationAdSlotValueSet;

/*
 * 按 type 分发的 Runnable：
 *   type 0：target=AdSdkInitializer，payload=Context，extra=MediationAdSlotValueSet；
 *     用应用上下文初始化后，再以本类类名调用 EpisodeSelectListener.finishTask。
 *   其他：target=ContextHolder，payload=Uri，extra=int[1] 重试计数；
 *     notifyChange 失败时 1 秒后重试，最多 4 次。
 */
public final class RetryNotifyRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final Object payload;
    public final Object extra;

    public RetryNotifyRunnable(int type, Object target, Object payload, Object extra) {
        this.type = type;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                AdSdkInitializer initializer = (AdSdkInitializer) target;
                Context context = (Context) payload;
                initializer.init(context.getApplicationContext(), (MediationAdSlotValueSet) extra);
                String name = RetryNotifyRunnable.class.getName();
                EpisodeSelectListener.finishTask(context.getApplicationContext(), name);
                break;
            }
            default: {
                int[] retries = (int[]) extra;
                try {
                    ((ContextHolder) target).context.getContentResolver().notifyChange((Uri) payload, null);
                } catch (Exception e) {
                    // Pre-increment makes the first failure count 1. Starting from 0, failures 1
                    // to 4 repost, which allows at most five notify calls; the fifth failure drops
                    // the exception without logging.
                    if (++retries[0] <= 4) {
                        Logger2.log(this + "retry " + retries[0] + " times after 1 second");
                        // The retry is posted to the looper from ThreadUtil.getLooper, so later
                        // attempts run there whatever thread ran the first one.
                        new Handler(ThreadUtil.getLooper()).postDelayed(this, 1000L);
                    }
                }
                break;
            }
        }
    }
}
