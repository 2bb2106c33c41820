/*
 * Binds a mobile number: onCreate binds the number and code inputs and routes back, send-code and
 * confirm clicks to one listener type by index 0 to 2. The countdown counter, the main-thread
 * handler and countdownTask are public fields, reachable by the listeners and the runner that are
 * built with this activity.
 */
package com.elsavel.drama.ui;

import app.delegate.TaskRunner;

import app.drama.listeners.BindMobileClickListener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

/**
 * 文件名 : BindMobileActivity
 * 描述: 绑定手机号
 */
public class BindMobileActivity extends BaseActivity {

    public static final int requestCode = 0;
    public EditText mobileInput;
    public EditText codeInput;
    public TextView sendCodeButton;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TaskRunner countdownTask = new TaskRunner(this, 9);
    public int countdown = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);

        mobileInput = findViewById(R.id.mobile_input);
        codeInput = findViewById(R.id.code_input);
        sendCodeButton = findViewById(R.id.send_code_button);

        findViewById(R.id.back).setOnClickListener(new BindMobileClickListener(this, 0));
        sendCodeButton.setOnClickListener(new BindMobileClickListener(this, 1));
        findViewById(R.id.confirm_button).setOnClickListener(new BindMobileClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removing any pending posts of countdownTask keeps it from running against a destroyed
        // activity and its views.
        handler.removeCallbacks(countdownTask);
    }


}
