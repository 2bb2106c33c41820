/*
 * Holds the current Activity in a static weak reference; the three getters read the same reference
 * and return null once it is cleared or collected.
 */
package app.permission;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 简易 Activity 持有器，以弱引用保存当前 Activity。
 */
public abstract class ActivityHolder {
    public static WeakReference<Activity> activityRef = new WeakReference<>(null);

    public static Activity getActivity() {
        return activityRef.get();
    }

    public static void clear(Activity activity) {
        clearActivity(activity);
    }

    public static Activity current() {
        return activityRef.get();
    }

    public static Activity getTopActivity() {
        return activityRef.get();
    }

    /** App 的生命周期回调在 Activity 回到前台时调用。 */
    public static void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static void clearActivity(Activity activity) {
        // The identity check means a late clear from an older Activity leaves a newer one in
        // place.
        if (activityRef.get() == activity) {
            activityRef = new WeakReference<>(null);
        }
    }
}
