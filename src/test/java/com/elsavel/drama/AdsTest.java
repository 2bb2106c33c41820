/*
 * Runs the app's ad paths inside Robolectric against the in-JVM backend and checks the results in
 * three places: the values the app writes to PrefsStore, the ad SDK's views (found by their
 * csj_standin_ tags) and the request and ad logs the backend keeps. setUp and tearDown bracket
 * each test so that shared state does not carry over: the backend config, queued preloaded ads,
 * the load-failure system property, FlowState and requests still in flight. Work happens on
 * background request threads while the main looper is paused, so the tests poll with
 * TestSupport.waitUntil, which idles the looper between checks. They move time with advance when
 * an ad's countdown must tick.
 */
package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.modules.ad.BannerAdView;
import com.elsavel.drama.modules.ad.MediationSplashActivity;
import com.elsavel.drama.modules.ad.TTAdManagerHolder;
import com.elsavel.drama.ui.CoinFlowActivity;
import com.elsavel.drama.ui.ExchangeActivity;
import com.elsavel.drama.ui.PlayerActivity;
import com.elsavel.drama.ui.SplashActivity;
import com.elsavel.drama.ui.frag.WelfareFragment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import api.request.ApiClient;
import app.util3.PrefsStore;
import backend.BackendServer;
import flow.FlowState;

/**
 * The ads through the app's own code against the CSJ stand-in: the splash ad on the start, the
 * reward video that unlocks an episode (reports reaching the backend), feed and banner views, and
 * the coin-flow page that lives as long as the ad flow.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * One backend per class loader, shared by all tests, so any config a test changes must be put
     * back in tearDown.
     */
    private BackendServer server;
    /**
     * The open_ad_type value before the test; startToSplashAd overwrites it with "csj".
     */
    private Object oldOpenAdType;

    /**
     * TestSupport.backend also points the drama.backend.url property back at this sandbox's server
     * on every call.
     */
    @Before
    public void setUp() {
        server = TestSupport.backend();
        oldOpenAdType = server.config.get("open_ad_type");
        // ads left queued by an earlier test would be shown instead of a new load
        AdManager.getInstance().clearAllPreloadedAdQueues();
    }

    /**
     * settle runs first so that answers to requests still in flight land before the state below is
     * reset, and none reaches the next test.
     */
    @After
    public void tearDown() {
        TestSupport.settle();
        server.config.put("open_ad_type", oldOpenAdType);
        // Without this, loads of the slot named in the property would keep failing in later tests.
        System.clearProperty("csj.standin.fail");
        FlowState.active = false;
    }

    // ---- plumbing ----

    /** Pops started activities until one of the class comes, and launches it as the host would. */
    private static Activity launchStarted(Class<? extends Activity> cls, long ms) {
        // A one-element array lets the lambda hand the launched activity back out.
        Activity[] found = new Activity[1];
        TestSupport.waitUntil(() -> {
            Intent next;
            // Drains the started-intent queue: intents for other classes are popped and dropped,
            // so a later call will not see them again.
            while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    // setup().visible() takes the activity through create, start and resume and
                    // attaches its window, so that byTag can search the decor view.
                    found[0] = Robolectric.buildActivity(cls, next).setup().visible().get();
                    return true;
                }
            }
            return false;
        }, ms);
        // Null if no matching intent came within ms.
        return found[0];
    }

    private static View byTag(Activity a, String tag) {
        // Searches the whole window, including views added over the content, and gives null when
        // no view has the tag; the tests use that null to mean an ad has closed.
        return a.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Moves the clock in small steps, so that a task a tick posts again runs in its own time. */
    private static void advance(long ms) {
        // For ms = 250 this idles 100, 100 and then 50 ms, so a countdown tick that posts itself
        // again one second later runs at its own time instead of being skipped in one long idle.
        // When ms is 0 nothing runs.
        for (long t = 0; t < ms; t += 100) Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
    }

    private JSONObject logIn(String mobile) {
        return TestSupport.logIn(mobile);
    }

    /** The ad positions and the ad switch as the start stores them. */
    private void adConfigAsAfterStart() {
        // the start initialises the ad SDK (SplashActivity.initSdks)
        TTAdManagerHolder.ensureStarted(RuntimeEnvironment.getApplication(), null, null);
        // ensureStarted is asynchronous; readiness is polled for up to 5 s.
        assertTrue(TestSupport.waitUntil(TTAdManagerHolder::isReady, 5000));
        // The backend's ad positions are written with its own JSON writer and parsed back with
        // fastjson, so the app reads them in the form a response would give.
        PrefsStore.putJsonArray("adposition", JSON.parseArray(BackendServer.Json.write(server.catalogue.get("adpositions"))));
        PrefsStore.putString("advertisStatus", "1");
        PrefsStore.putString("baseUrl", ApiClient.backendUrl("https://backend.example"));
    }

    /**
     * Gives a fresh filtered list on each call, so a polling condition sees entries that arrive
     * later; user_id is compared as a long.
     */
    private List<Map<String, Object>> adLogs(long uid, String api) {
        return server.adLogs.stream()
                .filter(a -> BackendServer.Json.lng(a.get("user_id")) == uid && api.equals(a.get("api")))
                .collect(Collectors.toList());
    }

    // ---- splash ad ----

    private Activity startToSplashAd() {
        // With "csj" the start is expected to open MediationSplashActivity, which the test then
        // waits for.
        server.config.put("open_ad_type", "csj");
        PrefsStore.putInt("ios_agree", 1);
        // SplashActivity is only set up; it starts the splash ad by intent, and launchStarted
        // picks that intent up within 20 s.
        Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity ad = launchStarted(MediationSplashActivity.class, 20000);
        assertNotNull("splash ad page", ad);
        // the ad SDK was initialised by the start before the splash ad
        assertTrue(TTAdManagerHolder.isReady());
        return ad;
    }

    @Test
    public void splashAdShowsWithSkipAndClosesBySkipThenMainScreen() {
        Activity ad = startToSplashAd();
        // A show time above 0 is the sign that the splash ad was displayed.
        assertTrue("splash ad shown", TestSupport.waitUntil(() -> PrefsStore.getLong("CSJAD_SPLASH_AD_SHOW_TIME", 0L) > 0, 5000));
        assertEquals("stand-in-109", PrefsStore.getString("CSJAD_SPLASH_SLOT_ID", ""));
        assertEquals(1800, PrefsStore.prefs.getInt("CSJAD_SPLASH_ECPM", 0));
        View skip = byTag(ad, "csj_standin_skip");
        assertNotNull(skip);
        assertTrue(((android.widget.TextView) skip).getText().toString().startsWith("跳过"));
        // The click writes CLICK_SKIP and finishes the ad page right away; both are asserted
        // without waiting.
        skip.performClick();
        assertEquals("CLICK_SKIP", PrefsStore.getString("CSJAD_SPLASH_CLOSE_TYPE", ""));
        assertTrue(ad.isFinishing());
        assertNotNull("main screen", launchStarted(MainActivity.class, 10000));
        // the main screen keeps what the start stored (the base URL is stored and read under one value)
        TestSupport.run(300);
        assertEquals("stand-in-109", app.callback.AdControl.getAdId(109));
        assertEquals(1, PrefsStore.prefs.getInt("ios_agree", 0));
    }

    @Test
    public void splashAdClosesWhenCountdownEndsThenMainScreen() {
        Activity ad = startToSplashAd();
        assertTrue(TestSupport.waitUntil(() -> PrefsStore.getLong("CSJAD_SPLASH_AD_SHOW_TIME", 0L) > 0, 5000));
        android.widget.TextView skip = (android.widget.TextView) byTag(ad, "csj_standin_skip");
        // After 2 s of looper time the label reads 跳过 3, and after 5.1 s in all the close type is
        // COUNT_DOWN_OVER, so the countdown ends between 5 and 5.1 s.
        advance(2000);
        assertEquals("跳过 3", skip.getText().toString());
        // No close type is written before the countdown ends.
        assertEquals("", PrefsStore.getString("CSJAD_SPLASH_CLOSE_TYPE", ""));
        advance(3100);
        assertEquals("COUNT_DOWN_OVER", PrefsStore.getString("CSJAD_SPLASH_CLOSE_TYPE", ""));
        assertTrue(ad.isFinishing());
        assertNotNull("main screen", launchStarted(MainActivity.class, 10000));
    }

    @Test
    public void splashAdLoadFailureStillGoesOnToMainScreen() {
        System.setProperty("csj.standin.fail", "stand-in-109");
        Activity ad = startToSplashAd();
        // On a failed load the ad page finishes by itself: error code 20001 is stored and no show
        // time is written.
        assertTrue(TestSupport.waitUntil(ad::isFinishing, 5000));
        assertEquals("20001", PrefsStore.getString("CSJAD_SPLASH_ERROR_CODE", ""));
        assertEquals(0L, PrefsStore.getLong("CSJAD_SPLASH_AD_SHOW_TIME", 0L));
        assertNotNull("main screen", launchStarted(MainActivity.class, 10000));
    }

    // ---- reward video: unlock an episode in the player ----

    private PlayerActivity openLockedEpisode() {
        adConfigAsAfterStart();
        PrefsStore.putString("oss", server.url());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        i.putExtra("vid", 1L);
        // play_nums is an index, so 4 means episode 5.
        i.putExtra("play_nums", 4); // episode 5 of drama 1: beyond its 3 free episodes
        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, i).setup().visible().get();
        // The lock only shows once the episode data has arrived from the backend, so it is polled
        // for up to 10 s.
        assertTrue("episode locked", TestSupport.waitUntil(() -> p.lockContainer.getVisibility() == View.VISIBLE, 10000));
        return p;
    }

    @Test
    public void rewardAdWatchedToTheEndUnlocksEpisodeAndReportsToBackend() {
        long uid = logIn("13800000401").getLongValue("user_id");
        PlayerActivity p = openLockedEpisode();
        p.unlockButton.performClick();
        // the reward video shows over the player with its skip/countdown button
        assertTrue("ad shown", TestSupport.waitUntil(() -> byTag(p, "csj_standin_skip") != null, 10000));
        // The adrecord entry is the show report, and its sign must be one that the backend issued
        // (adSigns).
        assertTrue("show report", TestSupport.waitUntil(() -> !adLogs(uid, "advertising adrecord").isEmpty(), 10000));
        Map<String, Object> record = adLogs(uid, "advertising adrecord").get(0);
        assertEquals("stand-in-101", record.get("slot_id"));
        // The ecpm is reported as a string with two decimals.
        assertEquals("3200.00", record.get("ecpm"));
        assertEquals(101L, BackendServer.Json.lng(record.get("position_coding")));
        assertTrue(server.adSigns.containsKey(String.valueOf(record.get("sign"))));
        // watched to the end: the reward arrives, the ad closes, the claim and the unlock go out
        assertTrue("unlock reported", TestSupport.waitUntil(() -> !adLogs(uid, "prv adlogadd").isEmpty(), 15000));
        // weigh 5 matches episode 5, the locked episode.
        assertEquals(5L, BackendServer.Json.lng(adLogs(uid, "prv adlogadd").get(0).get("weigh")));
        // Request log lines begin with the module and action names; the claim's body carries
        // is_award 1.
        assertTrue(server.requestLog.stream().anyMatch(l -> l.startsWith("advertising getCoinByTransID") && l.contains("\"is_award\":1")));
        assertTrue("episode unlocked", TestSupport.waitUntil(() -> p.lockContainer.getVisibility() == View.GONE, 5000));
        assertNull("ad closed", byTag(p, "csj_standin_skip"));
        assertNull(byTag(p, "csj_standin_close"));
    }

    @Test
    public void rewardAdSkippedKeepsEpisodeLockedAndTheNextWatchedOneIsNotReportedSkipped() {
        JSONObject user = logIn("13800000402");
        long uid = user.getLongValue("user_id");
        PlayerActivity p = openLockedEpisode();
        p.unlockButton.performClick();
        assertTrue("ad shown", TestSupport.waitUntil(() -> !adLogs(uid, "advertising adrecord").isEmpty(), 10000));
        byTag(p, "csj_standin_skip").performClick();
        // A skipped ad gives this toast and a claim with is_skip_ad 1, and no unlock (prv
        // adlogadd) is reported.
        assertTrue(TestSupport.waitUntil(() -> "需完整观看广告才能解锁".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(server.requestLog.stream().anyMatch(l -> l.startsWith("advertising getCoinByTransID") && l.contains("\"is_skip_ad\":1")));
        assertTrue(adLogs(uid, "prv adlogadd").isEmpty());
        assertEquals(View.VISIBLE, p.lockContainer.getVisibility());
        // once the retry countdown and the unlock cooldown (on the wall clock) have run out, the next ad
        // watched to its end unlocks and is not reported skipped
        advance(31000);
        PrefsStore.putLong("unlock_lastTime", System.currentTimeMillis() / 1000 - 31);
        p.unlockButton.performClick();
        assertTrue("unlock reported", TestSupport.waitUntil(() -> !adLogs(uid, "prv adlogadd").isEmpty(), 15000));
        // Filters on this user's token, so the last entry is the claim for the second ad; it must
        // carry is_skip_ad 0 and not the flag from the skipped ad.
        List<String> claims = server.requestLog.stream().filter(l -> l.startsWith("advertising getCoinByTransID token=" + user.getString("token"))).collect(Collectors.toList());
        assertTrue(claims.get(claims.size() - 1), claims.get(claims.size() - 1).contains("\"is_skip_ad\":0"));
    }

    @Test
    public void rewardAdFirstAsksAgainForAPermissionDeniedOverAnHourAgo() {
        logIn("13800000406");
        PrefsStore.putInt("ios_agree", 1);
        // Only set up so that the start prepares the ad module; the splash that follows is not
        // used here.
        Robolectric.buildActivity(SplashActivity.class).setup();  // the start sets the ad module up
        String phone = android.Manifest.permission.READ_PHONE_STATE;
        // READ_PHONE_STATE is listed as denied, with its denial time set 2 hours back, past the
        // hour named in the test.
        PrefsStore.putJsonArray("permission_denied_registry", JSON.parseArray("[\"" + phone + "\"]"));
        PrefsStore.putLong("permission_denied_at_" + phone, System.currentTimeMillis() - 2 * 3600000L);
        PlayerActivity p = openLockedEpisode();
        p.unlockButton.performClick();
        // The unlock click must request the permission again, and no ad view appears while the
        // answer is awaited.
        assertTrue("asked again", TestSupport.waitUntil(() -> Shadows.shadowOf(p).getLastRequestedPermission() != null, 10000));
        assertEquals(phone, Shadows.shadowOf(p).getLastRequestedPermission().requestedPermissions[0]);
        assertNull("the ad waits for the answer", byTag(p, "csj_standin_skip"));
    }

    @Test
    public void rewardAdLoadFailureShowsErrorAndReportsNothing() {
        System.setProperty("csj.standin.fail", "stand-in-101");
        long uid = logIn("13800000403").getLongValue("user_id");
        PlayerActivity p = openLockedEpisode();
        p.unlockButton.performClick();
        assertTrue(TestSupport.waitUntil(() -> "广告请求失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(byTag(p, "csj_standin_skip"));
        assertTrue(adLogs(uid, "advertising adrecord").isEmpty());
        assertTrue(adLogs(uid, "prv adlogadd").isEmpty());
        assertEquals(View.VISIBLE, p.lockContainer.getVisibility());
    }

    // ---- full-screen video (welfare tab) ----

    @Test
    public void fullScreenAdFromWelfareTabShowsAndReportsOnClose() {
        long uid = logIn("13800000405").getLongValue("user_id");
        adConfigAsAfterStart();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The tab click adds WelfareFragment under the tag tab_welfare; running 300 ms lets that
        // fragment transaction commit.
        main.findViewById(R.id.tab_welfare).performClick();
        TestSupport.run(300);
        WelfareFragment welfare = (WelfareFragment) main.getSupportFragmentManager().findFragmentByTag("tab_welfare");
        assertNotNull(welfare);
        WelfareFragment.showFullScreenAd(welfare, 108);
        // Filtering on ad_type keeps only the full-screen ad's record out of this user's adrecord
        // entries.
        assertTrue("ad shown", TestSupport.waitUntil(() -> adLogs(uid, "advertising adrecord").stream().anyMatch(a -> "插全屏广告".equals(a.get("ad_type"))), 10000));
        Map<String, Object> record = adLogs(uid, "advertising adrecord").stream().filter(a -> "插全屏广告".equals(a.get("ad_type"))).findFirst().get();
        assertEquals("插全屏广告", record.get("ad_type"));
        assertEquals("stand-in-108", record.get("slot_id"));
        assertEquals("2100.00", record.get("ecpm"));
        assertNotNull(byTag(main, "csj_standin_skip"));
        // played to the end and closed by the user: the close report goes out
        assertTrue(TestSupport.waitUntil(() -> byTag(main, "csj_standin_close") != null, 10000));
        byTag(main, "csj_standin_close").performClick();
        // The close report is a getCoinByTransID request whose body names the ad type and carries
        // is_transmit 1.
        assertTrue("close report", TestSupport.waitUntil(() -> server.requestLog.stream()
                .anyMatch(l -> l.startsWith("advertising getCoinByTransID") && l.contains("插全屏广告") && l.contains("\"is_transmit\":1")), 10000));
        assertNull(byTag(main, "csj_standin_close"));
    }

    // ---- feed and banner ----

    @Test
    public void feedAdShowsInExchangePageAndIsReported() {
        long uid = logIn("13800000404").getLongValue("user_id");
        adConfigAsAfterStart();
        ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class).setup().visible().get();
        FrameLayout slot = a.findViewById(R.id.drama_ad_banner);
        // The feed slot becomes visible once the feed ad has loaded.
        assertTrue("feed shown", TestSupport.waitUntil(() -> slot.getVisibility() == View.VISIBLE, 10000));
        assertTrue("feed reported", TestSupport.waitUntil(() -> !adLogs(uid, "advertising adrecord").isEmpty(), 10000));
        Map<String, Object> record = adLogs(uid, "advertising adrecord").get(0);
        assertEquals("信息流广告", record.get("ad_type"));
        assertEquals("stand-in-127", record.get("slot_id"));
        assertEquals(127L, BackendServer.Json.lng(record.get("position_coding")));
        // dislike: the reason dialog, then the slot goes away
        byTag(a, "csj_standin_dislike").performClick();
        AlertDialog dialog = (AlertDialog) TestSupport.latestDialog();
        assertNotNull(dialog);
        Shadows.shadowOf(dialog).clickOnItem(0);
        TestSupport.run(200);
        assertEquals(View.GONE, slot.getVisibility());
    }

    @Test
    public void bannerViewLoadsShowsAndDislikeEmptiesIt() {
        List<String> events = new CopyOnWriteArrayList<>();
        // Keeps only the eventType of JSON events whose adType is banner.
        Bus.Listener l = o -> {
            if (o instanceof JSONObject && "banner".equals(((JSONObject) o).getString("adType"))) {
                events.add(((JSONObject) o).getString("eventType"));
            }
        };
        // Registered under onevent; the finally block removes the listener so that events from
        // later tests do not reach it.
        Bus.on("onevent", l);
        try {
            PrefsStore.putInt("ios_agree", 1);
            TTAdManagerHolder.ensureStarted(RuntimeEnvironment.getApplication(), null, null);
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
            BannerAdView banner = new BannerAdView(host);
            ((FrameLayout) host.findViewById(android.R.id.content)).addView(banner);
            banner.reLoadBannerAd("stand-in-banner", "mine");
            assertTrue(TestSupport.waitUntil(() -> events.contains("onBannerAdLoad"), 5000));
            banner.showBannerAd();
            FrameLayout box = BannerAdView.getBannerContainer(banner);
            // Showing puts exactly one view into the banner's container.
            assertEquals(1, box.getChildCount());
            assertTrue(TestSupport.waitUntil(() -> events.contains("onAdShow"), 5000));
            byTag(host, "csj_standin_dislike").performClick();
            AlertDialog dialog = (AlertDialog) TestSupport.latestDialog();
            // Picking item 1 fires onSelected and empties the container.
            Shadows.shadowOf(dialog).clickOnItem(1);
            TestSupport.run(100);
            assertTrue(events.contains("onSelected"));
            assertEquals(0, box.getChildCount());
        } finally {
            Bus.off("onevent", l);
        }
    }

    // ---- coin flow page ----

    @Test
    public void coinFlowPageStaysWhileFlowRunsAndClosesWhenItEnds() {
        // Set before the page is created, as the page is built while the flow runs.
        FlowState.active = true;
        ActivityController<CoinFlowActivity> c = Robolectric.buildActivity(CoinFlowActivity.class).setup();
        CoinFlowActivity page = c.get();
        assertFalse(page.isFinishing());
        // The static instance refers to the live page until the page is destroyed.
        assertTrue(CoinFlowActivity.instance.get() == page);
        page.onBackPressed(); // back is ignored while the flow runs
        assertFalse(page.isFinishing());
        // Ending the flow finishes the page at once, without any looper time.
        FlowState.finish(); // adFlowFinish
        assertTrue(page.isFinishing());
        // The page has to be taken through destroy before instance is cleared.
        c.pause().stop().destroy();
        assertNull(CoinFlowActivity.instance.get());
    }

    @Test
    public void coinFlowPageForcesTheFlowToEndAfterThreeMinutes() {
        FlowState.active = true;
        CoinFlowActivity page = Robolectric.buildActivity(CoinFlowActivity.class).setup().get();
        // Not finished at 179 s but flow ended and page finished by 181 s, so the limit lies
        // between them: three minutes, 180 s.
        advance(179000);
        assertFalse(page.isFinishing());
        advance(2000);
        assertFalse(FlowState.isActive());
        assertTrue(page.isFinishing());
    }
}

