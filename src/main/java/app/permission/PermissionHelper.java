/*
 * Lets only one runtime permission request be in progress at a time. requestPermission filters out
 * permissions that need no request, shows a rationale overlay, and then either calls
 * ActivityCompat.requestPermissions or queues a task. The activity must forward its results to
 * onRequestPermissionsResult, which records denials, removes the overlay, clears the in-flight
 * flag, posts the stored callback 250 ms later and starts the next queued task. All of this state
 * lives in plain unsynchronised static fields shared by every caller.
 */
package app.permission;

import app.callback.PermissionDenial;
import app.callback.PermissionRetry;

import api.request.ActionTask;

import app.display.AppLogUtils;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 权限申请助手。
 */
public abstract class PermissionHelper {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // ========== 冲突管理 ==========
    public static boolean requestInFlight = false;
    /**
     * First in, first out; onRequestPermissionsResult starts one task per result.
     */
    public static final ArrayDeque<Runnable> pendingQueue = new ArrayDeque<>();
    // requestCode -> 结果回调
    public static final HashMap<Integer, PermissionRetry> pendingCallbacks = new HashMap<>();
    // 当前说明弹框与超时收起任务
    public static FrameLayout overlay;
    public static DeferredTask pendingTask;

    public static void dismissOverlay() {
        // The timeout is cancelled first so an old timer cannot later close a newer overlay;
        // calling this when nothing is shown does nothing.
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
        if (overlay != null) {
            ViewParent parent = overlay.getParent();
            if (parent instanceof ViewGroup)
                ((ViewGroup) parent).removeView(overlay);
            overlay = null;
        }
    }

    public static int dpToPx(Activity activity, int dp) {
        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * 供 Activity 转发 onRequestPermissionsResult 调用。
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("@@@", "权限申请结果回调 requestCode=" + requestCode);
        // 1. 记录申请结果
        PermissionDenial.recordDenials(permissions, grantResults);
        // 2. 收起说明弹框，释放飞行锁
        dismissOverlay();
        requestInFlight = false;
        // 3. 触发本次结果回调（延迟250ms）
        PermissionRetry retry = pendingCallbacks.remove(requestCode);
        if (retry != null) {
            Activity activity = retry.activity;
            ArrayList list = retry.permissions;
            int index = retry.index;
            Runnable cb = retry.callback;

            PermissionDenial.recordDenials(permissions, grantResults);
            // The index and callback are passed through unchanged to ActionTask, which runs on the
            // main handler after 250 ms.
            PermissionDenial.mainHandler.postDelayed(new ActionTask(activity, list, index, cb), 250L);
        }
        // 4. 放行队列中的下一条
        if (!requestInFlight) {
            Runnable next = pendingQueue.poll();

            if (next != null) {
                requestInFlight = true;
                next.run();
            }
        }
    }

    public static void showRationale(Activity activity, String message) {
        // Any earlier overlay and its timer are removed, so at most one rationale is shown at a
        // time.
        dismissOverlay();
        if (activity.isFinishing())
            return;

        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(1);
        card.setPadding(dpToPx(activity, 14), dpToPx(activity, 12), dpToPx(activity, 14), dpToPx(activity, 12));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(-1);
        bg.setCornerRadius(dpToPx(activity, 10));
        card.setBackground(bg);
        TextView title = new TextView(activity);
        title.setText("权限申请说明");
        title.setTextSize(18.0F);
        title.setTextColor(-16777216);
        title.setTypeface(null, 1);
        card.addView(title);
        TextView body = new TextView(activity);
        body.setText(message);
        body.setTextSize(14.0F);
        body.setTextColor(-14211289);
        body.setLineSpacing(0.0F, 1.2F);
        body.setPadding(0, dpToPx(activity, 6), 0, 0);
        card.addView(body);
        int margin = dpToPx(activity, 15);
        FrameLayout scrim = new FrameLayout(activity);
        scrim.setBackgroundColor(1711276032);
        // A clickable full-window scrim absorbs touches, so the screen behind it cannot be used
        // while the rationale is visible.
        scrim.setClickable(true);
        FrameLayout lifted = new FrameLayout(activity);
        // The card sits below the status bar plus 5dp, with a 15dp margin on each side.
        lifted.setPadding(margin, AppLogUtils.getStatusBarHeight(activity) + dpToPx(activity, 5), margin, 0);
        lifted.addView(card, new FrameLayout.LayoutParams(-1, -2));
        scrim.addView(lifted, new FrameLayout.LayoutParams(-1, -1));
        // Adding to the decor view places the overlay over the whole window, above the activity's
        // content.
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.addView(scrim, new FrameLayout.LayoutParams(-1, -1));
        overlay = scrim;
        // Registers the 15-second timeout that removes the overlay if no result arrives.
        pendingTask = new DeferredTask(0);
        mainHandler.postDelayed(pendingTask, 15000L);
    }

    /**
     * 统一的权限申请入口。
     *
     * @return true表示已弹出说明并发起或排队申请，调用方无需继续；
     *         false表示 Activity 正在结束或无待申请权限(已授权/冷却期内)，调用方可继续。
     */
    public static boolean requestPermission(Activity activity, String permissionName, String[] permissions, int requestCode, boolean persistDenial, PermissionRetry callback) {
        if (activity.isFinishing())
            return false;

        // If nothing is left after filtering, the method returns before storing the callback, so
        // that callback is never invoked.
        String[] pending = PermissionDenial.filterRequestable(permissions, persistDenial);
        if (pending.length == 0) {
            Log.e("@@@", "权限申请：全部处于冷却期或已授权，跳过 permission=" + permissionName + " requestCode=" + requestCode);
            return false;
        }
        if (callback != null)
            pendingCallbacks.put(requestCode, callback);

        String description;
        // The text is chosen from permissionName alone, whatever the array holds; a null name
        // throws NullPointerException in this String switch.
        switch (permissionName) {
            case android.Manifest.permission.ACCESS_FINE_LOCATION:
            case android.Manifest.permission.ACCESS_COARSE_LOCATION:
                description = "定位权限：我们将根据您的区域推荐您可能喜爱的短剧类型，确保推荐内容更贴合您的兴趣。";
                break;
            case android.Manifest.permission.READ_EXTERNAL_STORAGE:
                description = "存储权限：允许访问您的存储空间，用于发送或保存照片、修改个人头像、文件和日志。";
                break;
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                description = "写入扩展存储：用于保存邀请海报，缓存短剧内容，减少加载时间，提升播放体验。";
                break;
            case android.Manifest.permission.CAMERA:
                description = "摄像头权限：用于访问您的设备摄像头，以便拍摄照片，用于修改头像、意见反馈使用。";
                break;
            case android.Manifest.permission.READ_MEDIA_VIDEO:
                description = "读取设备视频：允许访问您的视频文件，用于上传、缓存管理等功能。";
                break;
            case android.Manifest.permission.POST_NOTIFICATIONS:
                description = "通知权限：用于向您推送短剧更新、活动提醒等重要消息，避免错过精彩内容。";
                break;
            case android.Manifest.permission.READ_PHONE_STATE:
                description = "读取手机信息：读取您的手机信息以确保应用的正常运行，并提供更个性化的使用体验。";
                break;
            case android.Manifest.permission.CALL_PHONE:
                description = "拨打电话权限：用于应用程序唤起手机电话，拨打电话。";
                break;
            case android.Manifest.permission.BLUETOOTH_CONNECT:
            case android.Manifest.permission.BLUETOOTH_ADMIN:
                description = "蓝牙权限：授权应用程序连接到蓝牙设备，实现数据传输或其他蓝牙功能。";
                break;
            case android.Manifest.permission.READ_MEDIA_IMAGES:
                description = "读取设备上的图片/照片：允许访问您的存储空间，用于发送或保存照片、修改个人头像。";
                break;
            default:
                description = "需要获取相关权限以正常使用功能。";
                break;
        }

        // The rationale is shown even when the request is queued, replacing any overlay for the
        // request currently in progress.
        showRationale(activity, description);

        if (requestInFlight) {
            // 飞行中：排队等待上一条有结果后放行
            Log.e("@@@", "权限申请：已有申请在飞，排队等待 permission=" + permissionName + " requestCode=" + requestCode);
            // The queued task holds the filtered array, so anything filtered out now is not
            // requested later.
            ActionTask queued = new ActionTask(activity, requestCode, permissionName, pending, 1);
            pendingQueue.add(queued);

        } else {
            // 未飞行：直接发请求
            requestInFlight = true;
            Log.e("@@@", "权限申请发起 permission=" + permissionName + " requestCode=" + requestCode);
            ActivityCompat.requestPermissions(activity, pending, requestCode);
        }

        return true;
    }

}
