// A stand-in for the Volcano Engine (火山引擎) risk-control SDK's device-token task, under the name the app
// calls it by (task.TaskExecutor, from DeferredTask's default case "取火山 token"); the SDK is served by no
// registry. Only the member DeferredTask calls: execute(callback). Off the main thread it derives the
// device token from this device and app (ANDROID_ID, build fingerprint, package, first install time), so
// the same device and install always get the same token, and hands {"token": ...} to the callback on the
// main thread, as the SDK answers.
package task;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.modules.ModuleCallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    public static void execute(final ModuleCallback callback) {
        final Context context = ActivityThread.currentApplication();
        EXECUTOR.execute(() -> {
            final JSONObject answer = new JSONObject();
            answer.put("token", deviceToken(context));
            new Handler(Looper.getMainLooper()).post(() -> callback.invoke(answer));
        });
    }

    /** SHA-256 of the device's and the install's identity; "" without an application. */
    private static String deviceToken(Context context) {
        if (context == null) return "";
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            String seed = androidId + "|" + Build.FINGERPRINT + "|" + context.getPackageName() + "|" + installed;
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
