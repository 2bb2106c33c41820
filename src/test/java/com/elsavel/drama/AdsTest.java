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
