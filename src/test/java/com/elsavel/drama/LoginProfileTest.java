package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.elsavel.drama.ui.LoginActivity;
import com.elsavel.drama.ui.MobileLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import app.util3.PrefsStore;
import backend.BackendServer;

/** Sign-in by phone and WeChat, phone binding and change, the profile page, logout and account closing. */
@RunWith(RobolectricTestRunner.class)
public class LoginProfileTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        PrefsStore.putInt("ios_agree", 1);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void phoneLoginWithServerCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.close).performClick();
        login.findViewById(R.id.bt_phone_login).performClick();
        Activity next = TestSupport.launchNext();
        System.out.println("NEXT " + next + " toast=" + toast());
        MobileLoginActivity m = (MobileLoginActivity) next;
        ((EditText) m.findViewById(R.id.mobileEdit)).setText("13800000001");
        m.findViewById(R.id.sendCodeView).performClick();
        assertTrue("code sent", TestSupport.waitUntil(() -> server.smsCodes.containsKey("13800000001"), 10000));
        ((EditText) m.findViewById(R.id.codeEdit)).setText(server.smsCodes.get("13800000001"));
        m.findViewById(R.id.loginView).performClick();
        TestSupport.waitUntil(() -> !PrefsStore.getString("token", "").isEmpty() && PrefsStore.getJsonObject("userInfo") != null
                && "13800000001".equals(PrefsStore.getJsonObject("userInfo").getString("mobile")), 10000);
        System.out.println("LOG " + server.requestLog);
        System.out.println("TOAST " + toast() + " userInfo=" + PrefsStore.getJsonObject("userInfo"));
        Activity main = TestSupport.launchNext();
        System.out.println("MAIN " + main);
    }
}
