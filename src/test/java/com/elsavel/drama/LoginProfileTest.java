package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.BindMobileActivity;
import com.elsavel.drama.ui.DatumActivity;
import com.elsavel.drama.ui.LoginActivity;
import com.elsavel.drama.ui.MobileLoginActivity;
import com.elsavel.drama.ui.MobilePhoneActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Map;

import app.util2.ShareUtils;
import app.util3.PrefsStore;
import backend.BackendServer;
import uni.UNI69D6F08.wxapi.WXEntryActivity;

/** Sign-in by phone and WeChat, phone binding and change, the profile page, logout and account closing. */
@RunWith(RobolectricTestRunner.class)
public class LoginProfileTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        PrefsStore.putInt("ios_agree", 1);
    }

    // ---------- plumbing ----------

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen on top; a real device pauses and stops it when the next one covers it. */
    private ActivityController<? extends Activity> top;

    private <T extends Activity> T show(Class<T> cls, Intent intent) {
        if (top != null && !top.get().isFinishing()) top.pause().stop();
        top = Robolectric.buildActivity(cls, intent).setup().visible();
        return cls.cast(top.get());
    }

    private <T extends Activity> T next(Class<T> cls) throws Exception {
        Activity[] found = new Activity[1];
        TestSupport.waitUntil(() -> {
            Intent i;
            while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = show(cls, i);
                    return true;
                }
            }
            return false;
        }, 10000);
        assertNotNull("started " + cls.getSimpleName(), found[0]);
        return cls.cast(found[0]);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private Map<String, Object> serverUser() {
        JSONObject info = PrefsStore.getJsonObject("userInfo");
        return server.users.get(info.getLong("id"));
    }

    private String lastRequest() {
        return server.requestLog.get(server.requestLog.size() - 1);
    }

    /** The main screen as the user finds it on start: a guest session from the backend. */
    private MainActivity openMain() {
        MainActivity main = show(MainActivity.class, null);
        assertTrue("guest session", TestSupport.waitUntil(() -> !PrefsStore.getString("token", "").isEmpty(), 10000));
        return main;
    }

    /** Mine tab -> login page -> agree -> phone login -> code from the server -> logged in, main screen again. */
    private MainActivity loginByPhone(String mobile) throws Exception {
        return loginByPhone(mobile, false);
    }

    private MainActivity loginByPhone(String mobile, boolean fromMineTab) throws Exception {
        MainActivity main = openMain();
        if (fromMineTab) {
            main.findViewById(R.id.tab_mine).performClick();
            TestSupport.run(300);
            main.findViewById(R.id.mine_userinfo).performClick();
        } else {
            ShareUtils.openLoginActivity(main);
        }
        LoginActivity login = next(LoginActivity.class);
        login.findViewById(R.id.close).performClick();
        login.findViewById(R.id.bt_phone_login).performClick();
        MobileLoginActivity m = next(MobileLoginActivity.class);
        type(m, R.id.mobileEdit, mobile);
        server.smsCodes.remove(mobile);
        m.findViewById(R.id.sendCodeView).performClick();
        assertTrue("code sent", TestSupport.waitUntil(() -> server.smsCodes.containsKey(mobile), 10000));
        assertFalse("resend waits", m.findViewById(R.id.sendCodeView).isEnabled());
        type(m, R.id.codeEdit, server.smsCodes.get(mobile));
        m.findViewById(R.id.loginView).performClick();
        MainActivity after = next(MainActivity.class);
        assertTrue(m.isFinishing());
        return after;
    }

    /** WeChat's answer to the app, sent the way WeChat sends it (the SDK's own message channel). */
    private static Intent wechatAnswer(SendAuth.Resp resp) {
        Context app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        assertTrue(MMessageActV2.send(wechat, args));
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static SendAuth.Resp authResp(int errCode, String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        return resp;
    }

    private static AlertDialog latestAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    private DatumActivity openProfile(MainActivity main) throws Exception {
        DatumActivity datum = show(DatumActivity.class, new Intent(main, DatumActivity.class));
        assertTrue("profile loaded", TestSupport.waitUntil(() -> !datum.nickname.isEmpty(), 10000));
        return datum;
    }

    // ---------- jobs ----------

    @Test
    public void phoneLoginWithServerCodeShowsUserOnMineTab() throws Exception {
        MainActivity main = loginByPhone("13800000001", true);
        assertEquals("登录成功", toast());
        Map<String, Object> user = serverUser();
        assertEquals("13800000001", user.get("mobile"));
        assertEquals(server.tokens.get(PrefsStore.getString("token", "")), user.get("id"));
        main.findViewById(R.id.tab_mine).performClick();
        TestSupport.run(500);
        String screen = TestSupport.screenText(main);
        assertTrue(screen, screen.contains((String) user.get("nickname")));
        assertTrue(screen, screen.contains("用户ID: " + user.get("invite")));
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static boolean clickText(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), label)) return true;
            }
        }
        return false;
    }
}
