package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elsavel.drama.modules.ad.MediationSplashActivity;
import com.elsavel.drama.ui.SplashActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.util3.PrefsStore;
import api.request.ApiClient;
import api.request.ResultCallback;
import json.JsonBuilder;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.PlayerActivity;
import java.util.concurrent.CountDownLatch;
import org.robolectric.shadows.ShadowLog;
import backend.BackendServer;

/** The ads: splash ad on the start, reward / full-screen videos through AdManager, feed and banner views. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private BackendServer server;
    private Object oldOpenAdType;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        oldOpenAdType = server.config.get("open_ad_type");
    }

    @After
    public void tearDown() {
        server.config.put("open_ad_type", oldOpenAdType);
    }

    /** Pops started activities until one of the class comes, and launches it as the host would. */
    private static Activity launchStarted(Class<? extends Activity> cls, long ms) {
        Activity[] found = new Activity[1];
        TestSupport.waitUntil(() -> {
            Intent next;
            while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = Robolectric.buildActivity(cls, next).setup().visible().get();
                    return true;
                }
            }
            return false;
        }, ms);
        return found[0];
    }

    private static View byTag(Activity a, String tag) {
        return a.getWindow().getDecorView().findViewWithTag(tag);
    }

    private Activity startToSplashAd() {
        server.config.put("open_ad_type", "csj");
        PrefsStore.putInt("ios_agree", 1);
        Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity ad = launchStarted(MediationSplashActivity.class, 20000);
        assertNotNull("splash ad page", ad);
        return ad;
    }

    private JSONObject logIn(String mobile) {
        CountDownLatch[] none = {};
        Object[] got = new Object[1];
        ResultCallback cb = new ResultCallback() {
            public void onSuccess(int code, Object data) { got[0] = data == null ? "ok" : data; }
            public void onError(int code, String msg) { got[0] = "ERR " + msg; }
        };
        ApiClient.sendAfterSignatureCheck("pno", "sendSms", JsonBuilder.of("mobile", mobile, "event", "mobilelogin"), false, cb);
        assertTrue(TestSupport.waitUntil(() -> got[0] != null, 10000));
        got[0] = null;
        ApiClient.sendAfterSignatureCheck("prv", "mobileLogin", JsonBuilder.of("mobile", mobile, "code", server.smsCodes.get(mobile)), false, cb);
        assertTrue(TestSupport.waitUntil(() -> got[0] != null, 10000));
        JSONObject user = (JSONObject) got[0];
        PrefsStore.saveLoginInfo(user.getString("token"), user);
        return user;
    }

    @Test
    public void explorePlayerUnlock() {
        ShadowLog.stream = System.out;
        logIn("13800000401");
        PrefsStore.putJsonArray("adposition", JSON.parseArray(BackendServer.Json.write(server.catalogue.get("adpositions"))));
        PrefsStore.putString("advertisStatus", "1");
        PrefsStore.putString("oss", server.url());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        i.putExtra("vid", 1L);
        i.putExtra("play_nums", 4);
        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, i).setup().visible().get();
        TestSupport.run(2000);
        System.out.println("SCREEN " + TestSupport.screenText(p));
        p.unlockButton.performClick();
        TestSupport.run(3000);
        System.out.println("SCREEN2 " + TestSupport.screenText(p));
        TestSupport.run(8000);
        System.out.println("SCREEN3 " + TestSupport.screenText(p));
        System.out.println("LOG " + String.join("\n", server.requestLog));
        System.out.println("ADLOGS " + server.adLogs);
    }

    @Test
    public void splashAdShowsWithSkipAndClosesBySkipThenMainScreen() {
        Activity ad = startToSplashAd();
        assertTrue("splash ad shown", TestSupport.waitUntil(() -> PrefsStore.getLong("CSJAD_SPLASH_AD_SHOW_TIME", 0L) > 0, 5000));
        View skip = byTag(ad, "csj_standin_skip");
        assertNotNull(skip);
        assertEquals("stand-in-109", PrefsStore.getString("CSJAD_SPLASH_SLOT_ID", ""));
        skip.performClick();
        assertEquals("CLICK_SKIP", PrefsStore.getString("CSJAD_SPLASH_CLOSE_TYPE", ""));
        assertTrue(ad.isFinishing());
        assertNotNull("main screen", launchStarted(MainActivity.class, 10000));
    }
}
