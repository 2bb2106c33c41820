package com.elsavel.drama;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.frag.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import api.request.ApiClient;
import api.request.ResultCallback;
import app.util3.PrefsStore;
import backend.BackendServer;
import json.JsonBuilder;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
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
        JSONObject p = JsonBuilder.of("mobile", mobile, "code", server.smsCodes.get(mobile));
        ApiClient.sendAfterSignatureCheck("prv", "mobileLogin", p, false, login);
        assertTrue(TestSupport.waitUntil(() -> login.got.get() != null, 10000));
        JSONObject user = (JSONObject) login.got.get();
        PrefsStore.saveLoginInfo(user.getString("token"), user);
        return user;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void explore2() throws Exception {
        java.util.Map<String, Object> reward = (java.util.Map<String, Object>) ((java.util.Map<String, Object>) server.channel.get("dateadnumber")).get("reward");
        reward.put("ad_duration", 1);
        JSONObject user = logIn("13800000002");
        long t0 = System.currentTimeMillis();
        Robolectric.buildActivity(com.elsavel.drama.ui.SplashActivity.class).setup().get();
        Activity[] next = new Activity[1];
        TestSupport.waitUntil(() -> {
            try { long ta = System.currentTimeMillis(); Activity a = TestSupport.launchNext(); if (System.currentTimeMillis() - ta > 500) System.out.println("SLOW launch " + (System.currentTimeMillis() - ta)); if (a != null) { next[0] = a; System.out.println("LAUNCHED " + a + " at " + (System.currentTimeMillis() - t0)); } } catch (Exception e) { throw new AssertionError(e); }
            return next[0] instanceof MainActivity;
        }, 20000);
        System.out.println("MAIN after " + (System.currentTimeMillis() - t0) + " " + next[0]);
        MainActivity main = (MainActivity) next[0];
        HomeFragment home = (HomeFragment) main.fragments[0];
        app.permission.FloatBall ball = app.permission.FloatBall.getInstance();
        System.out.println("USERINFO " + PrefsStore.getString("token", "") + " chan=" + PrefsStore.getJsonObject("appChannelData"));
        TestSupport.waitUntil(() -> ball.process >= 100 && home.videoList.size() > 0, 10000);
        System.out.println("STATE ball=" + ball.process + " videos=" + home.videoList.size() + " loading=" + home.recommendLoading + " added=" + home.isAdded() + " hidden=" + home.isHidden() + " t=" + (System.currentTimeMillis() - t0));
        System.out.println("BALL " + ball.process + " view=" + ball.ball + " interval=" + home.adIntervalSeconds + " oss=" + home.ossBaseUrl + " src=" + home.videoList.getJSONObject(0).getString("src") + " t=" + (System.currentTimeMillis() - t0));
        int before = server.requestLog.size();
        ball.ball.performClick();
        TestSupport.run(8000);
        System.out.println("LOG2 " + String.join("\n", server.requestLog.subList(before, server.requestLog.size())));
        System.out.println("COINS " + server.users.get(user.getLongValue("id")).get("coin") + " " + server.coinLog);
        System.out.println("DIALOG " + TestSupport.latestDialog());
        reward.put("ad_duration", 30);
    }

    @Test
    public void explore() {
        JSONObject user = logIn("13800000001");
        System.out.println("USER " + user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        HomeFragment home = (HomeFragment) main.fragments[0];
        TestSupport.run(5000);
        System.out.println("LOG " + String.join("\n", server.requestLog));
        System.out.println("VIDEOS " + home.videoList.size());
        System.out.println("SCREEN " + TestSupport.screenText(main));
        System.out.println("PLAYING " + home.videoPager.isPlaying() + " ball=" + app.permission.FloatBall.getInstance().process + " interval=" + home.adIntervalSeconds + " lockStatus=" + home.adLockStatus + " today=" + home.reportTodayVal + "/" + home.reportAdLimit);
        System.out.println("FIRST " + home.videoList.getJSONObject(0));
        home.recordTab.performClick();
        TestSupport.run(3000);
        System.out.println("RECORDS " + (home.recordList.getAdapter() == null ? "null" : home.recordList.getAdapter().getItemCount()));
        home.groupTab.performClick();
        TestSupport.run(3000);
        System.out.println("GROUPS " + (home.groupList.getAdapter() == null ? "null" : home.groupList.getAdapter().getItemCount()));
        System.out.println("SCREEN2 " + TestSupport.screenText(main));
        home.recommendTab.performClick();
        TestSupport.run(3000);
        System.out.println("PLAYING2 " + home.videoPager.isPlaying());
    }
}
