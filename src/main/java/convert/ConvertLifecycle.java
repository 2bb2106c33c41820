package convert;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.applog.alink.IALinkListener;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.WeakHashMap;

import session.PlaySessionTask;

/**
 * 转化服务（AdSpark）的前后台状态，由 AppLogUtils.initAdSpark 启动：
 * instance 的生命周期回调记下前台页面，全部退到后台时停止播放会话的定时上报，
 * 回到前台时重新开始（每 60 秒一次 PlaySessionTask）。instance 同时是修改定时器时的锁。
 * kind 5：A/D Link 数据监听（AppLog.setALinkListener），回调结果只记日志。
 */
public class ConvertLifecycle implements Application.ActivityLifecycleCallbacks, IALinkListener {
    public static final ConvertLifecycle instance = new ConvertLifecycle(0);
    public static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = instance;
    /** 初始化前视为在后台；initAdSpark 置为 false */
    public static volatile boolean inBackground = true;
    /** 播放会话的定时上报（修改时锁 instance） */
    public static Timer playSessionTimer;

    private static final Set<Activity> started = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public final int kind;

    public ConvertLifecycle(int kind) {
        this.kind = kind;
    }

    /** 重新开始播放会话的定时上报 */
    public static void restartPlaySession() {
        synchronized (instance) {
            if (playSessionTimer != null) playSessionTimer.cancel();
            playSessionTimer = new Timer();
            playSessionTimer.schedule(new PlaySessionTask(1), 60000L, 60000L);
        }
    }

    /** 停止播放会话的定时上报 */
    public static void stopPlaySession() {
        synchronized (instance) {
            if (playSessionTimer != null) {
                playSessionTimer.cancel();
                playSessionTimer = null;
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean resume;
        synchronized (started) {
            started.add(activity);
            resume = inBackground;
            inBackground = false;
        }
        if (resume) restartPlaySession();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean toBackground;
        synchronized (started) {
            // 注册前已启动的页面（如开屏页）不在集合中，它的 stop 不算退到后台
            toBackground = started.remove(activity) && started.isEmpty();
            if (toBackground) inBackground = true;
        }
        if (toBackground) stopPlaySession();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    // ---- kind 5: A/D Link ----

    @Override
    public void onALinkData(Map<String, String> map, Exception e) {
        Log.i("ConvertLifecycle", "ALink data: " + map, e);
    }

    @Override
    public void onAttributionData(Map<String, String> map, Exception e) {
        Log.i("ConvertLifecycle", "attribution data: " + map, e);
    }

    @Override
    public void onAttributionFailedCallback(Exception e) {
        Log.w("ConvertLifecycle", "attribution failed", e);
    }
}
