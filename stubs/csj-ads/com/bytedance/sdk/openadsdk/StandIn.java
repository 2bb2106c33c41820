// Stand-in for the CSJ ad SDK: shared plumbing of the placeholder ads (main-looper posting,
// request checks, price info, placeholder views, the dislike dialog).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers the placeholder ads share, each callback going to the main looper through a fresh
 * Handler. checkRequest refuses a load when the SDK is not initialized, when the code id is null
 * or empty, or when a system property names that code id; otherwise the ad is served. Prices are
 * fixed per ad kind and every request id is random.
 */
final class StandIn {
    static final String TAG = "CSJStandIn";

    /** Tags of the placeholder views a user (or a test) taps. */
    static final String TAG_SKIP = "csj_standin_skip";
    static final String TAG_CLOSE = "csj_standin_close";
    static final String TAG_DISLIKE = "csj_standin_dislike";

    static final int SPLASH_SECONDS = 5;
    static final int VIDEO_SECONDS = 5;
    /** After a video completes, the stand-in user closes it this much later. */
    static final long CLOSE_AFTER_COMPLETE_MS = 1000L;

    static final int ERROR_NOT_INIT = 4000;
    static final int ERROR_NO_FILL = 20001;
    static final int ERROR_BAD_CODE_ID = 40006;

    private static final AtomicInteger SEQ = new AtomicInteger();

    private StandIn() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void postDelayed(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    static void cancel(Runnable r) {
        new Handler(Looper.getMainLooper()).removeCallbacks(r);
    }

    /** Why this request gets no ad, or null when it is served. */
    static CSJAdError checkRequest(AdSlot slot) {
        if (!TTAdSdk.isInitialized()) {
            return new CSJAdError(ERROR_NOT_INIT, "SDK 未初始化");
        }
        String codeId = slot == null ? null : slot.getCodeId();
        if (TextUtils.isEmpty(codeId)) {
            return new CSJAdError(ERROR_BAD_CODE_ID, "代码位ID不合法");
        }
        // The property holds a comma-separated list of code ids. Each entry is trimmed, and "*"
        // fails every code id. For "a, b" and code id b, the second entry matches and the load
        // gets no fill.
        String fail = System.getProperty("csj.standin.fail", "");
        if (!fail.isEmpty()) {
            for (String id : fail.split(",")) {
                String t = id.trim();
                if (t.equals("*") || t.equals(codeId)) {
                    return new CSJAdError(ERROR_NO_FILL, "没有广告填充");
                }
            }
        }
        return null;
    }

    static void log(String msg) {
        Log.i(TAG, msg);
    }

    /** Price info of one loaded ad; the price differs per ad kind. */
    static MediationAdEcpmInfo ecpmInfo(AdSlot slot, String kind) {
        String ecpm;
        switch (kind) {
            case "reward":
                ecpm = "3200.00";
                break;
            case "fullscreen":
                ecpm = "2100.00";
                break;
            case "splash":
                ecpm = "1800.00";
                break;
            case "banner":
                ecpm = "450.00";
                break;
            default:
                ecpm = "860.00";
                break;
        }
        String requestId = UUID.randomUUID().toString().replace("-", "");
        return new MediationAdEcpmInfo("pangle", slot.getCodeId(), ecpm, requestId);
    }

    static String newTransId() {
        // The counter is shared by all ads. For example, the third id is standin00000003 followed
        // by the first 16 hex digits of a random UUID.
        return String.format(Locale.US, "standin%08d%s", SEQ.incrementAndGet(),
                UUID.randomUUID().toString().replace("-", "").substring(0, 16));
    }

    static int dp(Context c, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                c.getResources().getDisplayMetrics());
    }

    static float pxToDp(Context c, int px) {
        return px / c.getResources().getDisplayMetrics().density;
    }

    static int screenWidthPx(Context c) {
        return c.getResources().getDisplayMetrics().widthPixels;
    }

    static TextView label(Context c, String text, int sp, int color) {
        TextView tv = new TextView(c);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        return tv;
    }

    /** A pill-shaped button in a corner of a placeholder. */
    static TextView cornerButton(Context c, String text, String tag, int gravity) {
        TextView tv = label(c, text, 13, Color.WHITE);
        tv.setTag(tag);
        tv.setContentDescription(tag);
        tv.setBackgroundColor(0x99000000);
        int p = dp(c, 6);
        tv.setPadding(p * 2, p, p * 2, p);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        int m = dp(c, 12);
        lp.setMargins(m, m * 3, m, m);
        tv.setLayoutParams(lp);
        return tv;
    }

    /** A card standing for a feed, banner or draw ad: a title, an "广告" mark and a dislike "x". */
    static FrameLayout card(Context c, String title, int heightPx) {
        FrameLayout card = new FrameLayout(c);
        card.setBackgroundColor(0xFFECEFF3);
        card.setMinimumHeight(heightPx);
        TextView tv = label(c, title, 15, 0xFF333333);
        tv.setGravity(Gravity.CENTER);
        card.addView(tv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView mark = label(c, "广告", 10, 0xFF888888);
        FrameLayout.LayoutParams markLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START);
        markLp.setMargins(dp(c, 6), 0, 0, dp(c, 4));
        card.addView(mark, markLp);
        TextView close = label(c, "×", 16, 0xFF666666);
        close.setTag(TAG_DISLIKE);
        close.setContentDescription(TAG_DISLIKE);
        int p = dp(c, 4);
        close.setPadding(p * 2, 0, p * 2, p);
        card.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return card;
    }

    /** Runs once, the first time view is attached to a window. */
    static void onFirstAttach(View view, Runnable r) {
        // The one-element array lets the lambda flip the flag. Even on a view that is already
        // attached, the run is posted rather than done inline.
        final boolean[] done = {false};
        Runnable once = () -> {
            if (!done[0]) {
                done[0] = true;
                r.run();
            }
        };
        if (view.isAttachedToWindow()) {
            post(once);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(once);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private static final String[] DISLIKE_REASONS = {"不感兴趣", "内容质量差", "重复看到", "广告过多"};

    /**
     * The dislike flow: onShow, then a dialog of reasons answering onSelected (and then
     * afterSelected) or onCancel. Without an activity the first reason is taken at once.
     */
    static void showDislike(Activity activity, TTAdDislike.DislikeInteractionCallback cb, Runnable afterSelected) {
        if (cb != null) {
            cb.onShow();
        }
        if (activity == null || activity.isFinishing()) {
            if (cb != null) {
                cb.onSelected(0, DISLIKE_REASONS[0], false);
            }
            if (afterSelected != null) {
                afterSelected.run();
            }
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("不喜欢的原因")
                .setItems(DISLIKE_REASONS, (dialog, which) -> {
                    if (cb != null) {
                        cb.onSelected(which, DISLIKE_REASONS[which], false);
                    }
                    if (afterSelected != null) {
                        afterSelected.run();
                    }
                })
                .setOnCancelListener(dialog -> {
                    if (cb != null) {
                        cb.onCancel();
                    }
                })
                .show();
    }

    static void removeFromParent(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }
}
