/*
 * Binds an inviter by invite code, which is pasted, typed or read from a scanned QR code; the
 * confirm button submits it through the listener with index 2. onActivityResult rebuilds a
 * ScanResult from the scanner's result extras. It then takes the text after the first '=' in the
 * last query string of the scanned content and fills the input with it. isParent records whether
 * that query begins with p.
 */
package com.elsavel.drama.ui;

import app.permission.ToastUtil;

import app.drama.listeners.BindParentClickListener;

import app.scan.ScanResult;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

/**
 * 文件名 : BindParentActivity
 * 描述: 绑定邀请人
 */
public class BindParentActivity extends BaseActivity {

    public static final int requestCode = 0;
    public static final int defaultCode = 0;
    /**
     * Set from the scanned query string in onActivityResult.
     */
    public boolean isParent = false;
    public EditText inviteCodeInput;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_parent);

        inviteCodeInput = findViewById(R.id.invite_code_input);
        findViewById(R.id.back).setOnClickListener(new BindParentClickListener(this, 0));
        findViewById(R.id.confirm_button).setOnClickListener(new BindParentClickListener(this, 2));
        findViewById(R.id.paste_code_button).setOnClickListener(new BindParentClickListener(this, 1));
        findViewById(R.id.scan_qr_button).setOnClickListener(new BindParentClickListener(this, 3));
    }

    @Override
    public final void onActivityResult(int code, int resultCode, Intent data) {
        // 解析扫码页返回的结果
        ScanResult result = null;
        // Only request code 49374 is parsed, and resultCode -1 is Activity.RESULT_OK. Any other
        // result yields a ScanResult with null content, so control falls through to super.
        if (code == 49374) {
            if (resultCode == -1) {
                String contents = data.getStringExtra("SCAN_RESULT");
                String formatName = data.getStringExtra("SCAN_RESULT_FORMAT");
                byte[] rawBytes = data.getByteArrayExtra("SCAN_RESULT_BYTES");
                int orientationExtra = data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
                // Integer.MIN_VALUE is the default for an absent extra and maps to a null
                // orientation.
                Integer orientation = orientationExtra != Integer.MIN_VALUE ? Integer.valueOf(orientationExtra) : null;
                String errorCorrectionLevel = data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
                String imagePath = data.getStringExtra("SCAN_RESULT_IMAGE_PATH");
                result = new ScanResult(contents, formatName, rawBytes, orientation, errorCorrectionLevel, imagePath, data, 0);
            } else {
                result = new ScanResult(null, null, null, null, null, null, data, 0);
            }
        }
        if (result != null && result.content != null) {
            String url = result.content;
            // Example: content xyz?pinvite=AB12 gives the query pinvite=AB12, the code AB12 and
            // isParent true. Everything after the first '=', including any later parameters, is
            // kept in the code.
            int lastQuestionMark = url.lastIndexOf('?');
            if (lastQuestionMark == -1) {
                ToastUtil.show("二维码有误请重新扫码");
                return;
            }
            String queryString = url.substring(lastQuestionMark + 1);
            int equalIndex = queryString.indexOf('=');
            if (equalIndex == -1) {
                ToastUtil.show("二维码有误请重新扫码");
                return;
            }
            String inviteCode = queryString.substring(equalIndex + 1);
            if (inviteCode.isEmpty()) {
                ToastUtil.show("二维码有误请重新扫码");
                return;
            }
            isParent = queryString.startsWith("p");
            inviteCodeInput.setText(inviteCode);
        } else {
            super.onActivityResult(code, resultCode, data);
        }
    }


}
