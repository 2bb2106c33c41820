/*
 * Bundles what a scan request needs: the launching activity, the capture page class, extra values
 * and a request code that starts as REQUEST_CODE.
 */
package app.scan;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * 扫码请求：扫码页面类、附加参数和请求码（结果在 onActivityResult 的 requestCode 49374 返回）。
 */
public final class ScanIntentBuilder {
    /** 与 zxing IntentIntegrator.REQUEST_CODE 相同 */
    public static final int REQUEST_CODE = 0x0000c0de;

    public final Activity activity;
    public Class<?> captureActivity;
    public final HashMap<String, Object> extras = new HashMap<>();
    public int requestCode = REQUEST_CODE;

    public ScanIntentBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Forwards the caller's code unchanged; the requestCode field is not read here.
     */
    public void startActivityForResult(Intent intent, int code) {
        activity.startActivityForResult(intent, code);
    }
}
