/*
 * Static helpers for toasts and a loading dialog, each running its work on the main thread through
 * runOnMain. Toasts use the application instance when it is set, otherwise the current activity
 * from ActivityHolder. Each new toast cancels the previous one. The loading dialog is one shared
 * instance: showLoading only updates its text while it is visible, and hideLoading runs
 * DeferredTask(1) to close it. The remaining public methods are aliases that route to show, cancel
 * or hideLoading.
 */
package app.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elsavel.drama.App;

/**
 * 全局 Toast 与加载框工具：Toast 使用应用 Context，加载框挂在当前 Activity 上。
 */
public abstract class ToastUtil {
    /** 当前显示的加载框（DeferredTask(1) 负责关闭并清空）。 */
    public static Dialog loadingDialog;
    /** 最近一次显示的 Toast，供 cancel()/hide() 取消。 */
    public static Toast currentToast;

    private static Handler mainHandler() {
        // Falls back to a new main-looper handler when the app-wide handler has not been set.
        Handler handler = App.mainHandler;
        return handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    private static void runOnMain(Runnable runnable) {
        // Runs inline when already on the main thread, so the work is done before the call
        // returns. Otherwise it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }

    private static Context context() {
        // Prefers the application context and uses the current activity only as a fallback.
        if (App.instance != null) return App.instance;
        Activity activity = ActivityHolder.getActivity();
        return activity;
    }

    public static void show(final String message) {
        // A null or empty message shows nothing.
        if (TextUtils.isEmpty(message)) return;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context context = context();
                if (context == null) {
                    // Without any context the message is only logged.
                    Log.w("ToastUtil", message);
                    return;
                }
                // The previous toast is cancelled, so rapid calls replace each other instead of
                // queueing.
                if (currentToast != null) currentToast.cancel();
                currentToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                currentToast.show();
            }
        });
    }

    public static void showToast(String message) {
        show(message);
    }

    public static void showMessage(String message) {
        show(message);
    }

    /** 取消当前 Toast。 */
    public static void cancel() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (currentToast != null) {
                    currentToast.cancel();
                    // The field is cleared, so later cancel calls do nothing.
                    currentToast = null;
                }
            }
        });
    }

    public static void hide() {
        cancel();
    }

    /** 在当前 Activity 上显示带文字的加载框；已有加载框时只更新文字。 */
    public static void showLoading(final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityHolder.getActivity();
                // Needs a live activity to attach the dialog to; otherwise it silently returns.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    // The label is found by android.R.id.message, the id that createLoading
                    // assigns to it.
                    TextView label = loadingDialog.findViewById(android.R.id.message);
                    if (label != null) label.setText(text);
                    return;
                }
                try {
                    // If creating or showing the dialog throws, the field is nulled so the next
                    // call builds a new one.
                    loadingDialog = createLoading(activity, text);
                    loadingDialog.show();
                } catch (Exception e) {
                    Log.e("####", "showLoading error", e);
                    loadingDialog = null;
                }
            }
        });
    }

    private static Dialog createLoading(Activity activity, String text) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = Math.round(20 * density);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(10 * density);
        box.setBackground(bg);
        box.addView(new ProgressBar(activity));
        TextView label = new TextView(activity);
        // This id lets showLoading find the label later and update its text.
        label.setId(android.R.id.message);
        label.setTextColor(Color.WHITE);
        label.setText(text);
        label.setPadding(0, Math.round(10 * density), 0, 0);
        box.addView(label);
        dialog.setContentView(box);
        // Not cancelable, so only hideLoading closes the dialog.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The transparent background leaves only the rounded box visible, and dim 0 leaves the
            // screen behind undarkened.
            window.setDimAmount(0f);
        }
        return dialog;
    }

    /** 关闭加载框（在主线程执行 DeferredTask(1)）。 */
    public static void hideLoading() {
        // Runs on the main thread, inline if the caller is already there.
        runOnMain(new DeferredTask(1));
    }

    public static void dismiss() {
        hideLoading();
    }

    public static void dismissLoading() {
        hideLoading();
    }
}
