package com.elsavel.drama;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.PlayerActivity;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import api.request.ApiClient;
import api.request.ResultCallback;
import app.util3.PrefsStore;
import backend.BackendServer;
import json.JsonBuilder;

@RunWith(RobolectricTestRunner.class)
public class DramaScreensTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        PrefsStore.putInt("ios_agree", 1);
        PrefsStore.putString("baseUrl", ApiClient.backendUrl("https://backend.example"));
    }

    static class Cb implements ResultCallback {
        final AtomicReference<Object> got = new AtomicReference<>();
        public void onSuccess(int code, Object data) { got.set(data == null ? "ok" : data); }
        public void onError(int code, String msg) { got.set("ERR " + msg); }
    }

    private JSONObject logIn(String mobile) {
        Cb sms = new Cb();
        ApiClient.sendAfterSignatureCheck("pno", "sendSms", JsonBuilder.of("mobile", mobile, "event", "mobilelogin"), false, sms);
        assertTrue(TestSupport.waitUntil(() -> sms.got.get() != null, 10000));
        Cb login = new Cb();
        ApiClient.sendAfterSignatureCheck("prv", "mobileLogin", JsonBuilder.of("mobile", mobile, "code", server.smsCodes.get(mobile)), false, login);
        assertTrue(TestSupport.waitUntil(() -> login.got.get() != null, 10000));
        JSONObject user = (JSONObject) login.got.get();
        PrefsStore.saveLoginInfo(user.getString("token"), user);
        return user;
    }

    /** The nearest view under root that shows text and reacts to clicks (the text view or a parent). */
    static android.view.View clickableWithText(android.view.View root, String text) {
        android.view.View tv = find(root, text);
        for (android.view.View v = tv; v != null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null) {
            if (v.hasOnClickListeners()) return v;
        }
        return null;
    }

    static android.view.View find(android.view.View v, String text) {
        if (v.getVisibility() != android.view.View.VISIBLE) return null;
        if (v instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) v).getText()))) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void exploreTheater() throws Exception {
        logIn("13800000092");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TestSupport.run(2000);
        main.findViewById(R.id.tab_theater).performClick();
        TestSupport.run(6000);
        System.out.println("LOGT " + String.join("\n", server.requestLog));
        System.out.println("SCREEN2 " + TestSupport.screenText(main));
        android.view.View card = clickableWithText(main.getWindow().getDecorView(), "总裁的替身新娘");
        System.out.println("CARD " + card);
        card.performClick();
        TestSupport.run(1000);
        android.app.Activity next = TestSupport.launchNext();
        System.out.println("NEXT " + next);
        TestSupport.run(3000);
        System.out.println("SCREEN3 " + TestSupport.screenText(next));
        System.out.println("LOG " + String.join("\n", server.requestLog));
    }

    @Test
    public void explorePlayer() {
        logIn("13800000091");
        PrefsStore.putString("oss", server.url());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        i.putExtra("vid", 1L);
        i.putExtra("mid", 0);
        i.putExtra("play_nums", 0);
        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, i).setup().visible().get();
        TestSupport.run(3000);
        System.out.println("LOG " + String.join("\n", server.requestLog));
        System.out.println("SCREEN " + TestSupport.screenText(p));
        System.out.println("LIST " + p.videoList.size() + " info=" + p.videoInfo);
    }
}
