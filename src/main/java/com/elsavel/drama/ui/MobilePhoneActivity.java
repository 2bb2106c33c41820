/*
 * Change-phone-number screen. onCreate relabels the title and confirm button, binds the phone,
 * code and send-code views, and gives each of the three clickable views its own
 * MobilePhoneClickListener. A main-thread Handler and a single TaskRunner are held together so
 * that onDestroy can drop any queued run of that task.
 */
package com.elsavel.drama.ui;

import app.delegate.TaskRunner;

import app.drama.listeners.MobilePhoneClickListener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

/**
 * 修改手机号：输入新手机号和验证码，发送验证码后提交修改。
 */
public class MobilePhoneActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;

    public EditText phoneEdit;
    public EditText codeEdit;
    public TextView sendCodeView;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created along with the activity, so it is never null when onDestroy removes it.
     */
    public final TaskRunner pendingTask = new TaskRunner(this, 13);
    public int retryCount = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558433);

        ((TextView) findViewById(R.id.titleView)).setText("修改手机号");
        ((TextView) findViewById(R.id.okView)).setText("修改");

        phoneEdit = findViewById(R.id.phoneEdit);
        codeEdit = findViewById(R.id.verifyCodeEdit);
        sendCodeView = findViewById(R.id.sendCodeView);

        findViewById(R.id.backView).setOnClickListener(new MobilePhoneClickListener(this, 0));
        sendCodeView.setOnClickListener(new MobilePhoneClickListener(this, 1));
        findViewById(R.id.okView).setOnClickListener(new MobilePhoneClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops pending posts of pendingTask so it cannot run after the activity is destroyed.
        mainHandler.removeCallbacks(pendingTask);
    }
}
