/*
 * Shows the safety settings page and routes its back button and two option rows to
 * SafetyClickListener cases 0, 1 and 2.
 */
package com.elsavel.drama.ui;

import app.drama.listeners.SafetyClickListener;

import android.os.Bundle;

import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

public class SafetyActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_safety);

        findViewById(R.id.btn_back).setOnClickListener(new SafetyClickListener(this, 0));
        findViewById(R.id.tv_allow_speed).setOnClickListener(new SafetyClickListener(this, 1));
        findViewById(R.id.tv_safety_compose).setOnClickListener(new SafetyClickListener(this, 2));
    }
}
