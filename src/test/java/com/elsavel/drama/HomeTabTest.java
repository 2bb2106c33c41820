/*
 * Robolectric tests that drive the main screen's home tab through the app's own request path
 * against an in-process backend. Each test checks HomeFragment's views and fields, then the
 * backend's records of what happened (request log, follows, coins, look counts). setUp resets
 * process-wide statics and stores the prefs the start screen would store, fetched through the same
 * fetch helper. A test logs in with logIn, opens the screen with openMain, waits for the feed with
 * openFeed, and finds its own calls with requests by token. Waits poll with timeouts, and tearDown
 * destroys the activity kept in the static main field.
 */
package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.modules.video.ResourceIds;
import com.elsavel.drama.ui.LoginActivity;
import com.elsavel.drama.ui.frag.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import api.request.ApiClient;
import api.request.ResultCallback;
import app.permission.FloatBall;
import app.util3.PrefsStore;
import backend.BackendServer;
import flow.FlowState;
import json.JsonBuilder;

/**
 * Home tab: the recommended feed, the record and group tabs, the float ball coin flow and
 * the login prompt, run through MainActivity / HomeFragment against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    /**
     * The backend from TestSupport.backend(); tests read its maps (smsCodes, follows, users,
     * coinLog, catalogue, channel, lookCounts) to check the effects of the app's requests.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        // process-wide state of the app starts fresh, as in a new process
        FloatBall.instance = null;
        FlowState.active = false;
        // Cleared so guest tests see the login prompt; guestTappingTheFullBallIsSentToLogIn sets
        // it back to true to skip the prompt.
        HomeFragment.loginPromptShown = false;
        PrefsStore.putInt("ios_agree", 1);
        // what the start (SplashActivity) stores before the main screen: base URL, oss, channel, ad positions
        PrefsStore.putString("baseUrl", ApiClient.backendUrl("https://backend.example"));
        // The oss value stored here is the prefix homeFeedPlaysTheFirstEpisodeOfTheCatalogue
        // expects in each feed item's src.
        PrefsStore.putString("oss", ((JSONObject) fetch("pno", "config", new JSONObject())).getString("oss"));
        // Stored copy of the channel data; the coin-flow test fetches it again after changing the
        // server's reward settings, since this copy would keep the old values.
        PrefsStore.putJsonObject("appChannelData", (JSONObject) fetch("pno", "channel", JsonBuilder.of("channel_id", "gf")));
        PrefsStore.putJsonArray("adposition", (com.alibaba.fastjson.JSONArray) fetch("advertisingguration", "adposition", new JSONObject()));
    }

    // ---- plumbing: requests through the app's own request path ----

    private static Object fetch(String controller, String api, JSONObject params) {
        // The callback may arrive on another thread, so the answer goes through an
        // AtomicReference; null means no answer yet, which is why onSuccess turns null data into
        // "".
        AtomicReference<Object> got = new AtomicReference<>();
        ApiClient.sendAfterSignatureCheck(controller, api, params, false, new ResultCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                got.set(data == null ? "" : data);
            }

            @Override
            public void onError(int code, String msg) {
                // The error is kept as an AssertionError instead of thrown here, so it is raised
                // on the test thread after the wait.
                got.set(new AssertionError(controller + " " + api + ": " + msg));
            }
        });
        // Fails after 10 s with "controller api" as the message if neither callback ran.
        assertTrue(controller + " " + api, TestSupport.waitUntil(() -> got.get() != null, 10000));
        if (got.get() instanceof AssertionError) throw (AssertionError) got.get();
        return got.get();
    }

    /** SMS code + mobile login as the login page does; the answer is stored as the app stores a login. */
    private JSONObject logIn(String mobile) {
        fetch("pno", "sendSms", JsonBuilder.of("mobile", mobile, "event", "mobilelogin"));
        // The code is read from the backend's smsCodes by mobile, so sendSms must run first.
        JSONObject user = (JSONObject) fetch("prv", "mobileLogin", JsonBuilder.of("mobile", mobile, "code", server.smsCodes.get(mobile)));
        PrefsStore.saveLoginInfo(user.getString("token"), user);
        return user;
    }

    /**
     * Kept static so tearDown can destroy whichever activity openMain built; the logged-out test
     * builds its own controller and does not set it.
     */
    private static ActivityController<MainActivity> main;

    private static MainActivity openMain() {
        // setup() takes the activity through create, start and resume; visible() attaches its
        // window so views are laid out and measurable.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        return main.get();
    }

    /** The main screen closes after each test, so that late answers lay out no window of it in the next. */
    @After
    public void tearDown() {
        TestSupport.settle();
        if (main != null) main.pause().stop().destroy();
        main = null;
    }

    private static HomeFragment home(MainActivity main) {
        // The home tab's fragment is held in MainActivity's fragments array at TAB_HOME.
        return (HomeFragment) main.fragments[MainActivity.TAB_HOME];
    }

    private static HomeFragment openFeed(MainActivity main) {
        HomeFragment home = home(main);
        // The feed counts as loaded only when videoList has items and the pager has inflated a
        // page holding the icp view, waiting up to 30 s.
        assertTrue("feed loaded", TestSupport.waitUntil(() -> !home.videoList.isEmpty()
                && home.videoPager.findViewById(ResourceIds.id.icp) != null, 30000));
        return home;
    }

    /** The requests "controller api" the user with this token made (the log is shared by the JVM's tests). */
    private List<String> requests(String api, String token) {
        // Log lines start with "controller api token=<token> "; the trailing space stops a token
        // from matching a longer one that begins with it. For api "prv videoRecommend" and token
        // "abc" it keeps lines starting "prv videoRecommend token=abc ".
        return server.requestLog.stream().filter(l -> l.startsWith(api + " token=" + token + " ")).collect(Collectors.toList());
    }

    private static Map<String, Object> firstDrama(BackendServer server) {
        @SuppressWarnings("unchecked")
        Map<String, Object> d = (Map<String, Object>) ((List<Object>) server.catalogue.get("dramas")).get(0);
        return d;
    }

    // ---- jobs ----

    @Test
    public void homeFeedPlaysTheFirstEpisodeOfTheCatalogue() {
        String token = logIn("13800008001").getString("token");
        MainActivity main = openMain();
        HomeFragment home = openFeed(main);
        // "2" is the recommend tab; the other tests show "0" for record and "1" for group.
        assertEquals("2", home.currentTab);
        assertTrue(requests("prv videoRecommend", token).size() >= 1);

        JSONObject first = home.videoList.getJSONObject(0);
        assertEquals(firstDrama(server).get("name"), first.getString("name"));
        // The first feed item must carry weigh 1 and its src must be the stored oss value joined
        // with "/media/sample.mp4".
        assertEquals(1, first.getIntValue("weigh"));
        assertEquals(PrefsStore.getString("oss", "") + "/media/sample.mp4", first.getString("src"));
        assertEquals(View.VISIBLE, home.videoPager.getVisibility());
        assertTrue("first episode plays", TestSupport.waitUntil(() -> home.videoPager.isPlaying(), 20000));
        assertTrue(TestSupport.screenText(main).contains(first.getString("name")));
        // the play is counted for the drama and its episode
        assertTrue(TestSupport.waitUntil(() -> !requests("pno upPlayNum", token).isEmpty(), 10000));
        // The upPlayNum body must carry vl_id equal to the item's id, written as a quoted JSON
        // string.
        assertTrue(requests("pno upPlayNum", token).get(0).contains("\"vl_id\":\"" + first.get("id") + "\""));
    }

    /**
     * NATIVE graphics give real text measurement, so line counts and view sizes below reflect
     * actual layout.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // real text sizes
    public void feedOpensOnRecommendWithTheBadgeAndIcpClearOfTabsAndLikeButton() {
        logIn("13800008006");
        MainActivity main = openMain();
        HomeFragment home = openFeed(main);
        View badge = home.videoPager.findViewById(ResourceIds.id.platformBadge);
        android.widget.TextView icp = home.videoPager.findViewById(ResourceIds.id.icp);
        View like = home.videoPager.findViewById(ResourceIds.id.btnLikeImg);
        // Layout is done once icp fits on one line and the like button has a height; the extra 500
        // ms lets later layout passes run.
        assertTrue("laid out", TestSupport.waitUntil(() -> icp.getLineCount() == 1 && like.getHeight() > 0, 10000));
        TestSupport.run(500);
        // 推荐 is the current tab from the first show, and looks it
        assertEquals(0xFFFFFFFF, home.recommendTabText.getCurrentTextColor());
        assertEquals(View.VISIBLE, home.recommendIndicator.getVisibility());
        // The record indicator is INVISIBLE rather than GONE, so it keeps its space in the tab
        // row.
        assertEquals(View.INVISIBLE, home.recordIndicator.getVisibility());
        // The badge must not overlap any of the three tab texts, and icp must not overlap the like
        // button.
        for (View tab : new View[]{home.recordTabText, home.groupTabText, home.recommendTabText}) {
            assertFalse(android.graphics.Rect.intersects(bounds(badge), bounds(tab)));
        }
        assertFalse(android.graphics.Rect.intersects(bounds(icp), bounds(like)));
    }

    /**
     * Window coordinates let views under different parents be compared; the Rect spans from the
     * view's top-left by its width and height.
     */
    private static android.graphics.Rect bounds(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    @Test
    public void recordTabListsTheDramaTheUserFollowsFromTheFeed() {
        JSONObject user = logIn("13800008002");
        MainActivity main = openMain();
        HomeFragment home = openFeed(main);
        // The first item's id is the drama the collect click should follow; follows maps a user id
        // to a set of drama ids.
        long dramaId = home.videoList.getJSONObject(0).getLongValue("id");
        // the feed's collect button follows the drama
        View collect = home.videoPager.findViewById(ResourceIds.id.btnCollect);
        assertNotNull(collect);
        collect.performClick();
        // getOrDefault with an empty set, since the user has no entry in follows until the first
        // follow lands.
        assertTrue("followed", TestSupport.waitUntil(() -> server.follows.getOrDefault(user.getLongValue("id"), java.util.Collections.emptySet()).contains(dramaId), 10000));

        home.recordTab.performClick();
        assertEquals("0", home.currentTab);
        assertEquals(View.VISIBLE, home.recordList.getVisibility());
        assertEquals(View.GONE, home.videoPager.getVisibility());
        // Exactly one record row is expected: the single drama followed above.
        assertTrue("records", TestSupport.waitUntil(() -> home.recordList.getAdapter() != null && home.recordList.getAdapter().getItemCount() == 1, 10000));
        // The short run lets rows bind before their texts are read.
        TestSupport.run(200);
        assertTrue(TestSupport.texts(home.recordList).contains(String.valueOf(firstDrama(server).get("name"))));
    }

    @Test
    public void groupTabShowsTheHeaderAndTheMonthGroupOfTheCatalogue() {
        logIn("13800008003");
        MainActivity main = openMain();
        HomeFragment home = openFeed(main);
        home.groupTab.performClick();
        assertEquals("1", home.currentTab);
        assertEquals(View.VISIBLE, home.groupHeader.getVisibility());
        assertEquals(View.VISIBLE, home.groupList.getVisibility());
        assertTrue("groups", TestSupport.waitUntil(() -> home.groupList.getAdapter() != null && home.groupList.getAdapter().getItemCount() == 1, 10000));
        TestSupport.run(200);
        // Two-digit month in Locale.ROOT; in March this is "03", so the header read is
        // "03月热门新剧速递".
        String month = new java.text.SimpleDateFormat("MM", java.util.Locale.ROOT).format(new java.util.Date());
        List<String> texts = TestSupport.texts(home.groupList);
        assertTrue(texts.toString(), texts.contains(month + "月热门新剧速递"));
        // The group list's first row holds a nested RecyclerView, found depth-first, which must
        // list every catalogue drama.
        RecyclerView inner = findRecycler(home.groupList.getChildAt(0));
        assertNotNull(inner);
        assertEquals(((List<?>) server.catalogue.get("dramas")).size(), inner.getAdapter().getItemCount());

        // back to the feed tab
        home.recommendTab.performClick();
        assertEquals(View.VISIBLE, home.videoPager.getVisibility());
        assertEquals(View.GONE, home.groupHeader.getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void watchingFillsTheFloatBallAndTheCoinFlowCreditsTheUser() {
        // The reward settings sit inside the server's channel map under "dateadnumber";
        // ad_duration is set to 1 so the ball fills in about a second, and finally restores it for
        // later tests.
        Map<String, Object> reward = (Map<String, Object>) ((Map<String, Object>) server.channel.get("dateadnumber")).get("reward");
        Object saved = reward.get("ad_duration");
        try {
            reward.put("ad_duration", 1);
            PrefsStore.putJsonObject("appChannelData", (JSONObject) fetch("pno", "channel", JsonBuilder.of("channel_id", "gf")));
            JSONObject user = logIn("13800008004");
            long uid = user.getLongValue("id");
            String token = user.getString("token");
            MainActivity main = openMain();
            HomeFragment home = openFeed(main);
            FloatBall ball = FloatBall.getInstance();
            assertNotNull("ball shown on the home tab", ball.ball);
            // Waits until ad_duration reached the fragment as a 1 s interval, the ball is full
            // (process 100) and the daily limit is known.
            assertTrue(TestSupport.waitUntil(() -> home.adIntervalSeconds == 1 && ball.process == 100 && home.reportAdLimit > 0, 10000));
            // With no rounds used, the ball reads "每日0/N次" where N is reportAdLimit.
            assertTrue(TestSupport.texts(ball.ball).contains("每日0/" + home.reportAdLimit + "次"));

            ball.ball.performClick();
            assertTrue("coins credited", TestSupport.waitUntil(() -> !requests("Advertising addcoin", token).isEmpty(), 30000));
            // two ads (reward video, then interstitial) are checked; their coins go in one addcoin
            List<String> checks = requests("advertising getCoinByTransID", token);
            // Exactly two getCoinByTransID checks are expected for one round.
            assertEquals(2, checks.size());
            assertTrue(TestSupport.waitUntil(() -> TestSupport.latestDialog() != null, 10000));
            int coins = home.coinCount;
            assertTrue(coins > 0);
            // The coin count shown in the fragment must equal the user's coin on the server, the
            // coin sent in addcoin and the "+N" entry in the coin log.
            assertEquals(coins, ((Number) server.users.get(uid).get("coin")).intValue());
            assertTrue(requests("Advertising addcoin", token).get(0).contains("\"coin\":" + coins));
            assertEquals("+" + coins, server.coinLog.get(uid).get(0).get("money"));
            Dialog popup = TestSupport.latestDialog();
            // The popup opened after crediting must show "N金币" for the same N.
            assertTrue(TestSupport.texts(popup.getWindow().getDecorView()).contains(coins + "金币"));
            // a finished round counts against today's limit and the ball starts over
            assertTrue(TestSupport.waitUntil(() -> home.reportTodayVal == 1, 10000));
        } finally {
            reward.put("ad_duration", saved);
        }
    }

    @Test
    public void loggedOutUserGetsAGuestAccountAndIsAskedToLogInOnce() {
        // Builds its own controller instead of openMain so it can pause and resume the activity
        // later.
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup().visible();
        HomeFragment home = home(controller.get());
        // A token appearing in prefs marks that the guest account was registered.
        assertTrue("guest registered", TestSupport.waitUntil(() -> !PrefsStore.getString("token", "").isEmpty(), 10000));
        assertTrue(TestSupport.waitUntil(() -> TestSupport.latestDialog() != null, 10000));
        AlertDialog prompt = (AlertDialog) TestSupport.latestDialog();
        assertTrue(TestSupport.texts(prompt.getWindow().getDecorView()).contains("登录后可同步观看记录、领取金币，是否去登录？"));
        // the prompt stops the home set-up: no feed yet
        assertTrue(home.videoList.isEmpty());
        // Queued starts are cleared so the next started activity is the one from the positive
        // button.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.run(100);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // back from the login page without logging in: no second prompt, the feed loads for the guest
        controller.pause().resume();
        assertTrue("feed loaded", TestSupport.waitUntil(() -> !home.videoList.isEmpty(), 20000));
        Dialog last = TestSupport.latestDialog();
        // Either no dialog or the same prompt is latest, so no second prompt was opened on resume.
        assertTrue(last == null || last == prompt);
    }

    @Test
    public void guestWhoDeclinesTheLoginPromptGetsTheFeedPlaying() {
        HomeFragment home = home(openMain());
        assertTrue(TestSupport.waitUntil(() -> TestSupport.latestDialog() != null, 10000));
        ((AlertDialog) TestSupport.latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the prompt still lets the home set-up run through to playback.
        assertTrue("feed plays", TestSupport.waitUntil(() -> home.videoPager.isPlaying(), 30000));
    }

    @Test
    public void recommendPageWithoutDataLetsTheFeedLoadAgain() {
        logIn("13800008007");
        HomeFragment home = openFeed(openMain());
        // HomeCallback is driven directly with data null, with recommendLoading set true
        // beforehand so the test sees the callback clear it.
        TestSupport.settle();
        home.recommendLoading = true;
        new app.callback3.HomeCallback(home, 10).onSuccess(1, JSON.parseObject("{\"last_page\":1,\"data\":null}"));
        assertFalse(home.recommendLoading);
        // an empty first page neither crashes nor leaves the load pending
        home.pageNo = 1;
        home.recommendLoading = true;
        new app.callback3.HomeCallback(home, 10).onSuccess(1, JSON.parseObject("{\"last_page\":1,\"data\":[]}"));
        assertFalse(home.recommendLoading);
    }

    // ---- rules of the coin flow ----

    @Test
    public void ballDoesNothingUntilFullAndStopsAtTheDailyLimit() {
        JSONObject user = logIn("13800008005");
        MainActivity main = openMain();
        HomeFragment home = openFeed(main);
        FloatBall ball = FloatBall.getInstance();
        // Waits for the daily limit to load; the result is not asserted here.
        TestSupport.waitUntil(() -> home.reportAdLimit > 0, 10000);
        // 30 s interval: a round that just started leaves the ball not full, a click starts nothing
        PrefsStore.putLong("progressStartTime", System.currentTimeMillis());
        ball.startProgress(home.adIntervalSeconds);
        assertEquals(30, home.adIntervalSeconds);
        assertTrue(ball.process < 100);
        // The createAds count before the click is the baseline the count after must match.
        int before = requests("Advertising createAds", user.getString("token")).size();
        ball.ball.performClick();
        TestSupport.run(300);
        assertFalse(FlowState.isActive());
        assertEquals(before, requests("Advertising createAds", user.getString("token")).size());

        // full ball, but today's rounds are used up on the server
        server.lookCounts.put(user.getLongValue("id") + ":round_look_max_nums:" + new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date()), home.reportAdLimit);
        home.requestRoundLookCount(false);
        assertTrue(TestSupport.waitUntil(() -> home.reportTodayVal == home.reportAdLimit, 10000));
        // A start time 60 s back exceeds the 30 s interval, so startProgress fills the ball to
        // 100.
        PrefsStore.putLong("progressStartTime", System.currentTimeMillis() - 60000L);
        ball.startProgress(home.adIntervalSeconds);
        assertEquals(100, ball.process);
        ball.ball.performClick();
        assertEquals("今日广告已达上限，更多福利明天继续哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(FlowState.isActive());
    }

    @Test
    public void guestTappingTheFullBallIsSentToLogIn() {
        // The login prompt is marked as already shown, so no dialog stands between opening the
        // screen and tapping the ball.
        HomeFragment.loginPromptShown = true;
        MainActivity main = openMain();
        HomeFragment home = home(main);
        assertTrue(TestSupport.waitUntil(() -> !PrefsStore.getString("token", "").isEmpty(), 10000));
        // The backdated start fills the ball for the guest, whose click must start LoginActivity
        // instead of the ad flow.
        PrefsStore.putLong("progressStartTime", System.currentTimeMillis() - 60000L);
        FloatBall.getInstance().startProgress(home.adIntervalSeconds);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        FloatBall.getInstance().ball.performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(FlowState.isActive());
    }

    /**
     * Depth-first search that returns v itself if it is a RecyclerView, else the first one found
     * among its descendants, or null.
     */
    private static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findRecycler(g.getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
