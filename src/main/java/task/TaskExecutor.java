package task;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.App;
import com.elsavel.drama.core.modules.ModuleCallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.display.AppLogUtils;

/**
 * 风控设备 token 的后台任务：在后台线程根据设备标识生成设备 token，
 * 以 {"token": ...} 交给回调（回调把它存为 prefs "vlocToken"，登录时作为 dev_token 上报）。
 */
public final class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    public static void execute(final ModuleCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    result.put("token", deviceToken(App.instance));
                } catch (Throwable th) {
                    Log.e("####", "取风控 token 异常", th);
                    result.put("token", "");
                }
                final JSONObject answer = result;
                if (App.mainHandler != null) {
                    App.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.invoke(answer);
                        }
                    });
                } else {
                    callback.invoke(answer);
                }
            }
        });
    }

    /** 设备 token：设备 id、ANDROID_ID 与包名的 SHA-256 摘要。 */
    static String deviceToken(Context context) throws Exception {
        if (context == null) return "";
        String deviceId = AppLogUtils.getDeviceId(context);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = deviceId + "|" + androidId + "|" + context.getPackageName();
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(seed.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
