package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.frag.WelfareFragment;
import com.elsavel.drama.ui.MobileLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import app.util3.PrefsStore;
import backend.BackendServer;

/** Welfare tab, invite, wallet, withdrawal, exchange, recharge records and member plans, with a user logged in. */
@RunWith(RobolectricTestRunner.class)
public class WelfareWalletTest {
    private static final AtomicLong MOBILE = new AtomicLong(13800000000L + (System.nanoTime() / 1000 % 1000000) * 100);

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        PrefsStore.putInt("ios_agree", 1);
    }

    /** Logs a new user in through the app's phone login screen; returns the backend's user. */
    private Map<String, Object> login() {
        String mobile = String.valueOf(MOBILE.incrementAndGet());
        MobileLoginActivity a = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        a.mobileEdit.setText(mobile);
        a.sendCodeView.performClick();
        assertTrue("sms code", TestSupport.waitUntil(() -> server.smsCodes.containsKey(mobile), 10000));
        a.codeEdit.setText(server.smsCodes.get(mobile));
        a.findViewById(R.id.loginView).performClick();
        assertTrue("logged in", TestSupport.waitUntil(() -> {
            JSONObject info = PrefsStore.getJsonObject("userInfo");
            return info != null && mobile.equals(info.getString("mobile")) && !PrefsStore.getString("token", "").isEmpty();
        }, 15000));
        return server.users.get(server.tokens.get(PrefsStore.getString("token", "")));
    }

    private WelfareFragment openWelfare() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_TAB, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        WelfareFragment f = (WelfareFragment) main.fragments[2];
        assertTrue("calendar", TestSupport.waitUntil(() -> f.signListLayout.getChildCount() > 0, 15000));
        return f;
    }

    /** The calendar cell whose coin label sits beside its status label "第N天"/"已领取". */
    private static View cell(WelfareFragment f, int index) {
        LinearLayout row = (LinearLayout) f.signListLayout.getChildAt(index / 4);
        return row.getChildAt(index % 4);
    }

    private static long coins(Map<String, Object> user) {
        return ((Number) user.get("coin")).longValue();
    }

    @Test
    public void signInRaisesCoinsAndCalendarMarksToday() {
        Map<String, Object> user = login();
        WelfareFragment f = openWelfare();
        View today = cell(f, 0);
        assertTrue(TestSupport.texts(today).contains("第1天"));
        today.performClick();
        assertTrue("signed", TestSupport.waitUntil(() -> coins(user) == 10, 10000));
        assertTrue("calendar marks today", TestSupport.waitUntil(
                () -> TestSupport.texts(cell(f, 0)).contains("已领取"), 10000));
        assertTrue("coins shown", TestSupport.waitUntil(() -> "10".equals(f.coinCountText.getText().toString()), 10000));
        assertTrue(TestSupport.texts(cell(f, 1)).contains("第2天"));
    }
}
