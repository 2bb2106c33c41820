/*
 * Runs one of several unrelated jobs chosen by the integer type, with three untyped slots whose
 * meaning depends on that type. Type 0 runs on a worker thread, downloads an update APK into the
 * cache and posts a type 1 task to the UI thread. That task dismisses the progress dialog and then
 * installs the file, asks for the unknown-sources permission or shows a failure toast. Types 2, 3,
 * 5 and 6 scroll horizontal strips, type 4 runs an Alipay payment off the UI thread, and 18–20
 * forward to static helpers. Callers must pass objects matching the casts in each case or run()
 * throws ClassCastException.
 */
package app.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.modules.drama.DramaDetailActivity;
import com.elsavel.drama.modules.video.VideoPreviewManager;
import com.elsavel.drama.ui.DramaPlayerActivity;
import com.elsavel.drama.ui.DramaViewActivity;
import com.elsavel.drama.ui.MemberActivity;
import com.elsavel.drama.ui.PlayerActivity;
import com.elsavel.drama.ui.frag.TheaterFragment;

import app.permission.DispatchRunnable;
import app.permission.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** 按 type 分派的多用途任务 */
public final class BackgroundTask implements Runnable {
    /**
     * Selects the case in run(); there is no default branch, so an unlisted type does nothing.
     */
    public final int type;
    /**
     * Meaning of owner, value and holder depends on type; for type 0 they are the Activity, the
     * download URL string and the ProgressDialog.
     */
    public final Object owner;
    public final Object value;
    public final Object holder;

    /**
     * General constructor; the caller picks the type and must supply slot objects that match that
     * case's casts.
     */
    public BackgroundTask(int type, Object owner, Object value, Object holder) {
        this.type = type;
        this.owner = owner;
        this.value = value;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                Activity activity = (Activity) owner;
                String fileUrl = (String) value;
                ProgressDialog pd = (ProgressDialog) holder;
                // Stays null unless the whole download succeeds; type 1 treats null as failure and
                // shows a toast.
                File result = null;
                try {
                    // A fresh client per download, allowing 15 s to connect and 120 s between
                    // reads.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(120, TimeUnit.SECONDS)
                            .build();
                    Request request = new Request.Builder().url(fileUrl).build();
                    // execute() blocks until the server answers, so this case must not run on the
                    // main thread; DialogClickListener2 type 0 starts it on a new Thread.
                    Response response = client.newCall(request).execute();
                    // A non-2xx status or a missing body leaves result null without throwing.
                    if (response.isSuccessful() && response.body() != null) {
                        File cacheDir = new File(activity.getCacheDir(), "downloads");
                        if (!cacheDir.exists()) cacheDir.mkdirs();
                        // The millisecond timestamp gives each download its own file name, so an
                        // earlier file is never overwritten.
                        File apkFile = new File(cacheDir, "lemon_update_" + System.currentTimeMillis() + ".apk");
                        // Try-with-resources closes both streams even when the copy throws, and a
                        // throw here skips the assignment below so a partial file is never
                        // reported as the result.
                        try (InputStream inputStream = response.body().byteStream();
                             FileOutputStream outputStream = new FileOutputStream(apkFile)) {
                            byte[] buffer = new byte[8192];
                            int bytesRead;
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, bytesRead);
                            }
                        }
                        result = apkFile;
                    }
                    response.close();
                } catch (Exception e) {
                    Log.e("####", "下载更新包失败", e);
                }
                // Uses the type 1 constructor and runs on the UI thread, because dismissing
                // dialogs and showing toasts need it.
                activity.runOnUiThread(new BackgroundTask(pd, result, activity));
                break;
            }
            case 1: {
                ProgressDialog pd = (ProgressDialog) holder;
                File result = (File) value;
                Activity activity = (Activity) owner;
                // Dismissed first so the progress dialog closes on every branch below.
                pd.dismiss();
                if (result != null) {
                    // From Android 8 the app needs the per-app permission to install packages;
                    // without it the file path is kept in AppUpdateChecker.pendingUrl and the user
                    // is offered the settings screen, while the cancel button clears that path
                    // again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            && !activity.getPackageManager().canRequestPackageInstalls()) {
                        AppUpdateChecker.pendingUrl = result.getAbsolutePath();
                        new AlertDialog.Builder(activity)
                                .setTitle("需要安装权限")
                                .setMessage("安装更新包需要开启“允许安装未知应用”，是否前往设置开启？")
                                .setPositiveButton("去设置", new PermissionDialogClickListener(activity, 1))
                                .setNegativeButton("取消", new ResetPendingInstallListener())
                                .show();
                    } else {
                        AppUpdateChecker.installApk(activity, result);
                    }
                } else {
                    ToastUtil.show("更新失败，请稍后再试");
                }
                break;
            }
            case 2: {
                DramaPlayerActivity playerActivity = (DramaPlayerActivity) owner;
                HorizontalScrollView epScroll = (HorizontalScrollView) value;
                LinearLayout child = (LinearLayout) holder;
                // Places the item's left edge 12 dp inside the viewport, clamped at 0; e.g. left
                // 20 px with 12 dp = 36 px gives -16, so it scrolls to 0.
                int targetX = Math.max(0, child.getLeft() - playerActivity.dpToPx(12));
                epScroll.smoothScrollTo(targetX, 0);
                break;
            }
            case 3: {
                DramaViewActivity viewActivity = (DramaViewActivity) owner;
                HorizontalScrollView epScroll = (HorizontalScrollView) value;
                LinearLayout child = (LinearLayout) holder;
                int targetX = Math.max(0, child.getLeft() - viewActivity.dpToPx(12));
                epScroll.smoothScrollTo(targetX, 0);
                break;
            }
            case 4: {
                MemberActivity activity = (MemberActivity) owner;
                PayTask task = (PayTask) holder;
                // payV2 blocks until the payment flow ends, which is why this case runs off the UI
                // thread; its result map is handed to a DispatchRunnable of type 6 on the UI
                // thread.
                Map<String, String> result = task.payV2((String) value, true);
                activity.runOnUiThread(new DispatchRunnable(result, 6));
                break;
            }
            case 5: {
                PlayerActivity playerAct = (PlayerActivity) owner;
                HorizontalScrollView epScroll = (HorizontalScrollView) value;
                LinearLayout epItem = (LinearLayout) holder;
                int targetX = Math.max(0, epItem.getLeft() - playerAct.dp(12));
                epScroll.smoothScrollTo(targetX, 0);
                break;
            }
            case 6: {
                TheaterFragment fragment = (TheaterFragment) owner;
                LinearLayout typeTabs = (LinearLayout) value;
                HorizontalScrollView typeScroll = (HorizontalScrollView) holder;
                // An out-of-range selected index or an empty scroll view means there is nothing to
                // centre, so it returns without scrolling.
                if (fragment.selectedTypeIndex < 0 || fragment.selectedTypeIndex >= typeTabs.getChildCount()
                        || typeScroll.getChildCount() == 0) {
                    return;
                }
                View activeTab = typeTabs.getChildAt(fragment.selectedTypeIndex);
                View scrollContent = typeScroll.getChildAt(0);
                int visibleWidth = typeScroll.getWidth() - typeScroll.getPaddingLeft() - typeScroll.getPaddingRight();
                int tabLeft = activeTab.getLeft();
                // Centres the tab in the padded viewport; e.g. visible width 1000, tab left 1200
                // and width 200 give 1200 + 100 - 500 = 800.
                int targetX = tabLeft + activeTab.getWidth() / 2 - visibleWidth / 2;
                // The farthest the content can scroll; e.g. content 1500 wide in a 1080 view gives
                // 420, so the target 800 above is clamped to 420.
                int maxScroll = Math.max(0, scrollContent.getWidth() - typeScroll.getWidth());
                typeScroll.smoothScrollTo(Math.max(0, Math.min(targetX, maxScroll)), 0);
                break;
            }
            // Cases 18–20 pass all three slots straight to static helpers of the owner's class.
            case 18:
                AdManager.dispatchLoadRewardVideoAd((AdManager) owner, (String) value, (String) holder);
                break;
            case 19:
                DramaDetailActivity.updateWatermarkMargin((DramaDetailActivity) owner, (FrameLayout.LayoutParams) value, (TextView) holder);
                break;
            case 20:
                VideoPreviewManager.readVideoMetadata((VideoPreviewManager) owner, (String) value, (VideoPreviewManager.PreviewCallback) holder);
                break;
        }
    }

    /**
     * Builds the type 1 UI-thread step used by case 0; note its parameter order differs from the
     * slot order.
     */
    public BackgroundTask(ProgressDialog holder, File value, Activity owner) {
        this.type = 1;
        this.holder = holder;
        this.value = value;
        this.owner = owner;
    }

    /**
     * Builds a type 4 payment task whose value is the order string given to payV2.
     */
    public BackgroundTask(MemberActivity owner, PayTask holder, String value) {
        this.type = 4;
        this.owner = owner;
        this.holder = holder;
        this.value = value;
    }
}
