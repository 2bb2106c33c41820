package com.elsavel.drama;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import api.request.ApiClient;
import api.request.ResultCallback;
import json.JsonBuilder;
import app.util3.PrefsStore;
import backend.BackendServer;
import com.alibaba.fastjson.JSONObject;

/** Shared test plumbing: the backend replacement in this JVM, looper running, screen reading. */
public final class TestSupport {
    private static BackendServer server;

    private TestSupport() {
    }

    /**
     * Starts the backend replacement once per sandbox (class loader) on a free port and points the app at it;
     * the setting is JVM-wide, so each call points it back at this sandbox's backend. Frames follow the looper
     * clock, so that an endless animation (the player's loading view, spinners) cannot keep the looper busy.
     */
    public static synchronized BackendServer backend() {
        ShadowChoreographer.setPaused(true);
        if (server == null) server = BackendServer.start(0);
        System.setProperty("drama.backend.url", server.url());
        return server;
    }

    /** Signs a user in through the backend (SMS code, prv mobileLogin) and stores the login as the app does. */
    public static JSONObject logIn(String mobile) {
        Object[] got = new Object[1];
        ResultCallback cb = new ResultCallback() {
            public void onSuccess(int code, Object data) { got[0] = data == null ? "ok" : data; }
            public void onError(int code, String msg) { got[0] = "ERR " + msg; }
        };
        ApiClient.sendAfterSignatureCheck("pno", "sendSms", JsonBuilder.of("mobile", mobile, "event", "mobilelogin"), false, cb);
        if (!waitUntil(() -> got[0] != null, 10000)) throw new AssertionError("sendSms");
        got[0] = null;
        ApiClient.sendAfterSignatureCheck("prv", "mobileLogin", JsonBuilder.of("mobile", mobile, "code", backend().smsCodes.get(mobile)), false, cb);
        if (!waitUntil(() -> got[0] instanceof JSONObject, 10000)) throw new AssertionError("mobileLogin: " + got[0]);
        JSONObject user = (JSONObject) got[0];
        PrefsStore.saveLoginInfo(user.getString("token"), user);
        return user;
    }

    /** Runs the main looper while background work (requests) goes on, until the condition holds. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Lets the app's requests in flight finish and their answers land, so that none reaches the next test. */
    public static void settle() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) ApiClient.EXECUTOR;
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 10000);
        run(100);
    }

    /** Runs the main looper for a while (delayed tasks included), letting background work finish. */
    public static void run(long ms) {
        waitUntil(() -> false, ms);
    }

    /** All visible texts under a view, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static String screenText(Activity activity) {
        return String.join("\n", texts(activity.getWindow().getDecorView()));
    }

    public static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The next activity the app started, launched as the host would. */
    @SuppressWarnings("unchecked")
    public static Activity launchNext() throws Exception {
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().visible().get();
    }

    /** The activity class the package manager resolves an intent's component to (an activity-alias to its target). */
    public static Class<? extends Activity> resolve(Intent intent) throws ClassNotFoundException {
        android.content.pm.ActivityInfo ai = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
        return Class.forName(ai.targetActivity != null ? ai.targetActivity : ai.name).asSubclass(Activity.class);
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
