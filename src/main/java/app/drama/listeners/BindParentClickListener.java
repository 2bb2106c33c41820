/*
 * Handles the clicks on the parent-binding screen, with one listener per button chosen by an
 * integer code. The code either closes the activity, clears the invite-code field, submits the
 * typed code to the server, or starts a barcode scan of the other person's invite code. The submit
 * path reads the activity's inviteCodeInput and isParent state. It passes the server reply to an
 * ApiResponseHandler bound to the same activity. The scan path fills a ScanIntentBuilder and turns
 * its extras into a typed Intent before starting the capture screen.
 */
package app.drama.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.elsavel.drama.ui.BindParentActivity;
import com.elsavel.drama.ui.PortraitCaptureActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import api.request.ApiClient;
import app.permission.ToastUtil;
import app.scan.ScanIntentBuilder;

public final class BindParentClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0 closes, 1 clears the input, 2 submits, and any other value
     * starts the scanner.
     */
    public final int action;
    public final BindParentActivity activity;

    public BindParentClickListener(BindParentActivity bindParentActivity, int i2) {
        this.action = i2;
        this.activity = bindParentActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i2 = this.action;
        BindParentActivity bindParentActivity = this.activity;
        switch (i2) {
            case 0:
                int i3 = BindParentActivity.defaultCode;
                bindParentActivity.finish();
                return;
            case 1:
                bindParentActivity.inviteCodeInput.setText("");
                return;
            case 2:
                // Trimming first means a field holding only spaces counts as empty and gets the
                // toast instead of a request.
                String strTrim = bindParentActivity.inviteCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(strTrim)) {
                    ToastUtil.show("请输入邀请码");
                    return;
                }
                JSONObject jSONObject = new JSONObject();
                // The same code goes under a different key depending on the activity's isParent
                // flag, so the server can tell the two kinds of binding apart.
                jSONObject.put(bindParentActivity.isParent ? "pinvite" : "invite", (Object) strTrim);
                // The reply is handled by ApiResponseHandler with code 2 on this activity; this
                // listener does nothing further after sending.
                ApiClient.sendAfterSignatureCheck("user", "bindParent", jSONObject, false, new ApiResponseHandler(bindParentActivity, 2));
                return;
            default:
                int i4 = BindParentActivity.defaultCode;
                // The builder gathers the capture class, the extras and the request code that the
                // Intent below is built from.
                ScanIntentBuilder scanIntentBuilder = new ScanIntentBuilder(bindParentActivity);
                scanIntentBuilder.captureActivity = PortraitCaptureActivity.class;
                Boolean bool = Boolean.TRUE;
                HashMap extras = scanIntentBuilder.extras;
                extras.put("SCAN_ORIENTATION_LOCKED", bool);
                extras.put("PROMPT_MESSAGE", "请扫描对方邀请码");
                if (scanIntentBuilder.captureActivity == null) {
                    scanIntentBuilder.captureActivity = CaptureActivity.class;
                }
                Class captureClass = scanIntentBuilder.captureActivity;
                Activity scanActivity = scanIntentBuilder.activity;
                // The Intent targets the chosen capture activity class, and the SCAN action marks
                // it as a scan request.
                Intent intent = new Intent(scanActivity, captureClass);
                intent.setAction("com.google.zxing.client.android.SCAN");
                intent.addFlags(67108864);
                intent.addFlags(524288);
                // Copy every extra into the intent with its matching putExtra overload
                for (Map.Entry entry : (Set<Map.Entry>) extras.entrySet()) {
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    // Each branch stops at the first matching type, so a value is stored once,
                    // under its own key, with its real type.
                    if (value instanceof Integer) {
                        intent.putExtra(key, (Integer) value);
                        continue;
                    }
                    if (value instanceof Long) {
                        intent.putExtra(key, (Long) value);
                        continue;
                    }
                    if (value instanceof Boolean) {
                        intent.putExtra(key, (Boolean) value);
                        continue;
                    }
                    if (value instanceof Double) {
                        intent.putExtra(key, (Double) value);
                        continue;
                    }
                    if (value instanceof Float) {
                        intent.putExtra(key, (Float) value);
                        continue;
                    }
                    if (value instanceof Bundle) {
                        intent.putExtra(key, (Bundle) value);
                        continue;
                    }
                    if (value instanceof int[]) {
                        intent.putExtra(key, (int[]) value);
                        continue;
                    }
                    if (value instanceof long[]) {
                        intent.putExtra(key, (long[]) value);
                        continue;
                    }
                    if (value instanceof boolean[]) {
                        intent.putExtra(key, (boolean[]) value);
                        continue;
                    }
                    if (value instanceof double[]) {
                        intent.putExtra(key, (double[]) value);
                        continue;
                    }
                    if (value instanceof float[]) {
                        intent.putExtra(key, (float[]) value);
                        continue;
                    }
                    if (value instanceof String[]) {
                        intent.putExtra(key, (String[]) value);
                        continue;
                    }
                    // Any type not matched above, such as the prompt text, is stored as its
                    // toString() value.
                    intent.putExtra(key, value.toString());
                }
                // The scan is started through the builder with its own requestCode, so the result
                // comes back under that code.
                scanIntentBuilder.startActivityForResult(intent, scanIntentBuilder.requestCode);
                return;
        }
    }
}
