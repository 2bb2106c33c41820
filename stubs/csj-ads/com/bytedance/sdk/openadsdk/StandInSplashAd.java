// Stand-in for the CSJ ad SDK: a splash ad whose view is a placeholder with a skip button and a
// countdown. Shown when attached; closes with 1 on skip or 2 when the countdown ends.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/**
 * The placeholder view is built once, on the first getSplashView call. On first attach it reports
 * show and starts a one-second tick. The closed flag makes close report only once, so a skip stops
 * the tick and no type 2 close follows.
 */
final class StandInSplashAd implements CSJSplashAd {
    private final Context context;
    private final StandInMediationManager manager;
    private SplashAdListener listener;
    private FrameLayout view;
    private TextView skip;
    private int secondsLeft = StandIn.SPLASH_SECONDS;
    private boolean closed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (closed) {
                return;
            }
            // Starting from 5, the ticks show 4, 3, 2 and 1, and the fifth tick closes with 2.
            secondsLeft--;
            if (secondsLeft <= 0) {
                close(2);
                return;
            }
            skip.setText("跳过 " + secondsLeft);
            StandIn.postDelayed(this, 1000L);
        }
    };

    StandInSplashAd(Context context, AdSlot slot) {
        this.context = context;
        this.manager = new StandInMediationManager(StandIn.ecpmInfo(slot, "splash"), true);
    }

    @Override
    public View getSplashView() {
        if (view == null) {
            view = new FrameLayout(context);
            view.setBackgroundColor(0xFF20243A);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            TextView title = StandIn.label(context, "开屏广告", 24, Color.WHITE);
            view.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            skip = StandIn.cornerButton(context, "跳过 " + secondsLeft, StandIn.TAG_SKIP,
                    Gravity.TOP | Gravity.END);
            skip.setOnClickListener(v -> close(1));
            view.addView(skip);
            view.setOnClickListener(v -> {
                if (!closed && listener != null) {
                    listener.onSplashAdClick(this);
                }
            });
            StandIn.onFirstAttach(view, () -> {
                if (closed) {
                    return;
                }
                if (listener != null) {
                    listener.onSplashAdShow(this);
                }
                StandIn.postDelayed(tick, 1000L);
            });
        }
        return view;
    }

    private void close(int closeType) {
        if (closed) {
            return;
        }
        closed = true;
        StandIn.cancel(tick);
        StandIn.log("splash close type=" + closeType);
        if (listener != null) {
            listener.onSplashAdClose(this, closeType);
        }
    }

    @Override
    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    @Override
    public MediationBaseManager getMediationManager() {
        return manager;
    }
}
