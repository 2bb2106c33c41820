// Stand-in for the CSJ ad SDK: the playback shared by reward and full-screen videos. show puts a
// placeholder over the activity, reports show, counts the video down, reports complete (and the
// reward), then closes; its skip button reports skip and closes at once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

abstract class StandInVideoAd {
    final AdSlot slot;
    final StandInMediationManager manager;
    private FrameLayout overlay;
    private TextView skip;
    private int secondsLeft = StandIn.VIDEO_SECONDS;
    private boolean shown;
    private boolean completed;
    private boolean closed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (closed || completed) {
                return;
            }
            secondsLeft--;
            if (secondsLeft <= 0) {
                complete();
                return;
            }
            if (skip != null) {
                skip.setText(secondsLeft + "s | 跳过");
            }
            StandIn.postDelayed(this, 1000L);
        }
    };

    private final Runnable autoClose = this::close;

    StandInVideoAd(AdSlot slot, String kind) {
        this.slot = slot;
        this.manager = new StandInMediationManager(StandIn.ecpmInfo(slot, kind), false);
    }

    /** The callbacks that reward and full-screen video listeners share. */
    interface Listener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    Listener listener;

    abstract String title();

    void fireShow() {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    void fireBarClick() {
        if (listener != null) {
            listener.onAdVideoBarClick();
        }
    }

    void fireComplete() {
        if (listener != null) {
            listener.onVideoComplete();
        }
    }

    void fireSkipped() {
        if (listener != null) {
            listener.onSkippedVideo();
        }
    }

    void fireClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    final void show(Activity activity) {
        if (shown) {
            StandIn.log("ad already shown: " + slot.getCodeId());
            return;
        }
        shown = true;
        if (activity != null && activity.getWindow() != null
                && activity.getWindow().getDecorView() instanceof ViewGroup) {
            // The placeholder is added to the caller's own decor view, so it lives and dies with
            // that activity. The SDK plays the video on a screen of its own.
            overlay = buildOverlay(activity);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
        StandIn.post(() -> {
            if (closed) {
                return;
            }
            fireShow();
            StandIn.postDelayed(tick, 1000L);
        });
    }

    private FrameLayout buildOverlay(Activity activity) {
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        root.setClickable(true);
        TextView title = StandIn.label(activity, title(), 22, Color.WHITE);
        root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView bar = StandIn.label(activity, "了解详情", 16, Color.WHITE);
        bar.setBackgroundColor(0xFF3A7BFF);
        int p = StandIn.dp(activity, 10);
        bar.setPadding(p * 3, p, p * 3, p);
        FrameLayout.LayoutParams barLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        barLp.bottomMargin = p * 6;
        root.addView(bar, barLp);
        bar.setOnClickListener(v -> {
            if (!closed) {
                fireBarClick();
            }
        });
        skip = StandIn.cornerButton(activity, secondsLeft + "s | 跳过", StandIn.TAG_SKIP,
                Gravity.TOP | Gravity.END);
        skip.setOnClickListener(v -> skip());
        root.addView(skip);
        return root;
    }

    private void skip() {
        if (closed || completed) {
            return;
        }
        StandIn.cancel(tick);
        fireSkipped();
        close();
    }

    private void complete() {
        if (closed || completed) {
            return;
        }
        completed = true;
        fireComplete();
        if (skip != null) {
            skip.setText("关闭");
            skip.setTag(StandIn.TAG_CLOSE);
            skip.setContentDescription(StandIn.TAG_CLOSE);
            skip.setOnClickListener(v -> close());
        }
        StandIn.postDelayed(autoClose, StandIn.CLOSE_AFTER_COMPLETE_MS);
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        StandIn.cancel(tick);
        StandIn.cancel(autoClose);
        View o = overlay;
        overlay = null;
        StandIn.removeFromParent(o);
        fireClose();
    }
}
