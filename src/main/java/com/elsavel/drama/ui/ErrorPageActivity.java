/*
 * Shows an error screen, toasting the trimmed "msg" extra when it has visible text, and routes
 * taps on js_login to ClickDispatcher mode 4.
 */
package com.elsavel.drama.ui;

import app.permission.ClickDispatcher;
import app.permission.ToastUtil;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

public class ErrorPageActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        Intent intent = getIntent();
        String msg = intent.getStringExtra("msg");
        // The trim check drops whitespace-only messages, so no blank toast appears.
        if(!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msg.trim())){
            ToastUtil.show(msg.trim());
        }

        findViewById(R.id.js_login).setOnClickListener(new ClickDispatcher(this, 4));
    }
}
