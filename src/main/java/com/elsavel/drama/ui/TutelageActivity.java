/*
 * Binds a screen of four text inputs and an action button. All three clickable views go to
 * TutelageClickListener, with code 0 for back, 1 for the action button and 2 for the masker_btn
 * view. handler, timerTask and secondsLeft, which starts at 0, are public fields. onDestroy
 * removes any pending timerTask posts from handler, so none runs after the screen is destroyed.
 */
package com.elsavel.drama.ui;

import app.delegate.TaskRunner;

import app.drama.listeners.TutelageClickListener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

/**
 * 四个输入框加一个操作按钮的页面。
 */
public class TutelageActivity extends BaseActivity {

    public static final int defaultCode = 0;
    public static final int defaultState = defaultCode;
    public EditText firstInput;
    public EditText secondInput;
    public EditText thirdInput;
    public EditText fourthInput;
    public TextView actionButton;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built once per activity, so the same instance that is posted can be removed in onDestroy.
     */
    public final TaskRunner timerTask = new TaskRunner(this, 14);
    public int secondsLeft = defaultCode;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_tutelage);

        firstInput = findViewById(R.id.code1);
        secondInput = findViewById(R.id.code2);
        thirdInput = findViewById(R.id.code3);
        fourthInput = findViewById(R.id.code4);
        actionButton = findViewById(R.id.action_btn);

        findViewById(R.id.btn_back).setOnClickListener(new TutelageClickListener(this, 0));
        actionButton.setOnClickListener(new TutelageClickListener(this, 1));
        findViewById(R.id.masker_btn).setOnClickListener(new TutelageClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(timerTask);
    }
}
