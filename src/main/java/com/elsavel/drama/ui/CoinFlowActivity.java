/*
 * Hosts a full-screen screen with transparent system bars that stays open only while FlowState
 * reports an active flow. It publishes itself through a static weak reference, listens for the
 * "adFlowFinish" bus event, and schedules a three-minute timeout on the main thread; onDestroy
 * undoes all three. onResume closes the screen once the flow has ended, and back is blocked until
 * then.
 */
package com.elsavel.drama.ui;

import app.permission.DispatchRunnable;

import app.drama.listeners.AppStartEventListener;

import flow.FlowState;

import app.permission.ActivityHolder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elsavel.drama.core.base.BaseActivity;
import com.elsavel.drama.core.event.Bus;

import java.lang.ref.WeakReference;

public class CoinFlowActivity extends BaseActivity {

    public static WeakReference instance = new WeakReference<>(null);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DispatchRunnable timeoutRunnable = new DispatchRunnable(this, 2);
    public final AppStartEventListener flowFinishListener = new AppStartEventListener(this, 0);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Keeps the light status bar flag of the previous screen.
        int systemUiVisibility = 0;
        Activity current = ActivityHolder.getActivity();
        if (current != null && current.getWindow() != null) {
            systemUiVisibility = current.getWindow().getDecorView().getSystemUiVisibility();
        }
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        getWindow().setStatusBarColor(0);
        getWindow().setNavigationBarColor(0);
        // 0x700 combines the layout-stable, hide-navigation and fullscreen layout flags, so
        // content draws behind both transparent bars. Of the previous value only bit 0x2000, the
        // light status bar flag, is kept, so 0x2010 becomes 0x2700.
        getWindow().getDecorView().setSystemUiVisibility(0x700 | (systemUiVisibility & 0x2000));
        Bus.on("adFlowFinish", this.flowFinishListener);
        // 180000 ms is three minutes before timeoutRunnable runs.
        handler.postDelayed(this.timeoutRunnable, 180000L);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!FlowState.isActive() && !isFinishing()) {
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        // The reference is cleared only when it still points to this instance, so a newer instance
        // created before this one is destroyed stays reachable.
        if (instance.get() == this) {
            instance.clear();
        }
        // Removing the timeout and the bus listener keeps either from reaching this activity after
        // it is destroyed.
        handler.removeCallbacks(timeoutRunnable);
        Bus.off("adFlowFinish", flowFinishListener);
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // Back is ignored while the flow is active.
        if (!FlowState.isActive()) {
            super.onBackPressed();
        }
    }
}
