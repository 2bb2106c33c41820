/*
 * Robolectric tests of the drama screens against the test backend: PlayerActivity and
 * DramaViewActivity with their lock cards and reward-ad unlocks, DramaPlayerActivity over the
 * drama SDK, follow toggles, the follow list (ChaseActivity), the watch history (BrowseActivity)
 * and the detail pages. Each test signs in through logIn, which records the server-side uid used
 * to read server.follows, history and unlocks. requested checks the backend request log only from
 * the mark taken in setUp. Screens built through launch are kept in screens and destroyed in
 * tearDown. advance moves the main looper clock in 100 ms steps, so ad timers and retry countdowns
 * progress without waiting in real time.
 */
package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.BrowseActivity;
import com.elsavel.drama.ui.CSJPlotDetailsActivity;
import com.elsavel.drama.ui.ChaseActivity;
import com.elsavel.drama.ui.ParticularsActivity;
import com.elsavel.drama.ui.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import api.request.ApiClient;
import api.request.ResultCallback;
import app.callback.AdControl;
import app.util3.PrefsStore;
import backend.BackendServer;
import json.JsonBuilder;

/** Drama detail pages, the player (lock, reward-ad unlock, follow, progress), the follow list and the history. */
@RunWith(RobolectricTestRunner.class)
public class DramaScreensTest {
    private BackendServer server;
    /**
     * Server-side user id of the signed-in user; the key into server.follows, server.history and
     * server.unlocks.
     */
    private long uid;
    /**
     * Size of the backend request log when the test began; requested skips everything before it,
     * so requests from earlier tests never count.
     */
    private int mark;

    /** Screens with a video pager: closed after each test, so the shared player pool empties within the test. */
    private final java.util.List<ActivityController<? extends Activity>> screens = new java.util.ArrayList<>();

    private <T extends Activity> T launch(Class<T> cls, Intent i) {
        // The controller is stored before setup, so tearDown can destroy the screen even if setup
        // or a later assertion fails.
        ActivityController<T> c = Robolectric.buildActivity(cls, i);
        screens.add(c);
        return c.setup().visible().get();
    }

    @org.junit.After
    public void tearDown() {
        // settle runs first, then only screens that are not already destroyed are taken down.
        // Tests such as historyListsWatchedDramaAndDeletesIt destroy their controller themselves
        // to trigger the history write.
        TestSupport.settle();
        for (ActivityController<? extends Activity> c : screens) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    @Before
    public void setUp() {
        server = TestSupport.backend();
        PrefsStore.putInt("ios_agree", 1);
        // Points the oss pref at this test backend's URL.
        PrefsStore.putString("oss", server.url());
        // Taken last, after sign-in-free setup, so only requests made by the test itself are
        // counted by requested.
        mark = server.requestLog.size();
    }

    /**
     * Callback that stores whatever arrives; null success data becomes "ok" and errors become "ERR
     * " plus the message. got is therefore non-null after any answer, which is what loadAdSettings
     * waits for.
     */
    static class Cb implements ResultCallback {
        final AtomicReference<Object> got = new AtomicReference<>();
        public void onSuccess(int code, Object data) { got.set(data == null ? "ok" : data); }
        public void onError(int code, String msg) { got.set("ERR " + msg); }
    }

    /** Signs a user in through the backend as the app does. */
    private void logIn(String mobile) {
        JSONObject user = TestSupport.logIn(mobile);
        // The backend maps each issued token to its user id; the token comes from the login
        // answer.
        uid = server.tokens.get(user.getString("token"));
    }

    /** The ad positions and the ad-unlock switch, as the splash and home screens load them. */
    private void loadAdSettings() {
        Cb pos = new Cb();
        // Loads the ad positions for "101" and waits for either answer. The ad-unlock switch
        // advertisStatus is then written straight to the prefs as "1".
        AdControl.loadAdControl("101", pos);
        assertTrue(TestSupport.waitUntil(() -> pos.got.get() != null, 10000));
        PrefsStore.putString("advertisStatus", "1");
    }

    private PlayerActivity openPlayer(long vid, int index) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        i.putExtra("vid", vid);
        i.putExtra("mid", 0);
        i.putExtra("play_nums", index);
        PlayerActivity p = launch(PlayerActivity.class, i);
        // Every drama in these tests has 8 episodes on the backend, so a list of 8 means the
        // detail request finished. The extra 300 ms lets the pager settle on the requested index.
        assertTrue("episodes loaded", TestSupport.waitUntil(() -> p.videoList.size() == 8, 10000));
        TestSupport.run(300);
        return p;
    }

    private boolean requested(String pair) {
        // The log is copied first because the backend may append from its own thread while the
        // stream runs. A match is a case-insensitive prefix such as "prv adLogAdd".
        return new java.util.ArrayList<>(server.requestLog).stream().skip(mark).anyMatch(l -> l.toLowerCase().startsWith(pair.toLowerCase()));
    }

    static View clickableWithText(View root, String text) {
        // Finds the visible TextView with exactly this text, then walks up its parents to the
        // first view that has a click listener. The click handler often sits on a row or card
        // around the label. It returns null when the text is not found or no ancestor is
        // clickable.
        for (View v = find(root, text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) return v;
        }
        return null;
    }

    static View find(View v, String text) {
        // Skips any subtree that is not VISIBLE and matches the whole text exactly; returns the
        // first hit in depth-first order.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The drama SDK started as the app starts it. */
    private void startDramaSdk() {
        // Starts the drama SDK the same way as DramaModuleTest.openDetail: context first, then
        // init, then polls isStartSuccess for up to 10000 ms.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.elsavel.drama.modules.drama.CSJDJModule.setContext(host);
        com.elsavel.drama.modules.drama.CSJDJModule.initCSJSDKConfig(host);
        assertTrue("djx started", TestSupport.waitUntil(com.bytedance.sdk.djx.DJXSdk::isStartSuccess, 10000));
    }

    static View findContaining(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // Matches a substring, so a label still counts when other text shares the same view.
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findContaining(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void theaterDramaOpensDramaPlayerWithEpisodesAndFollows() throws Exception {
        logIn("13800000106");
        startDramaSdk();
        JSONObject[] answer = new JSONObject[1];
        // SDK drama 7001 is requested so its answer can be opened as the theater would open it.
        com.elsavel.drama.modules.drama.CSJDJModule.requestDrama(Collections.singletonList(7001L), o -> answer[0] = (JSONObject) o);
        assertTrue(TestSupport.waitUntil(() -> answer[0] != null, 10000));
        JSONObject dramaObj = answer[0].getJSONArray("data").getJSONObject(0);
        dramaObj.put("ourDramaId", 1);  // as the theater list merges our row into the SDK drama
        app.util2.ShareUtils.openDramaDetail(RuntimeEnvironment.getApplication(), dramaObj, 3, false, 0);
        Activity next = TestSupport.launchNext();
        // 3000 ms lets the drama player load both the SDK drama and our detail before the checks.
        TestSupport.run(3000);
        assertTrue(next instanceof com.elsavel.drama.ui.DramaPlayerActivity);
        com.elsavel.drama.ui.DramaPlayerActivity dp = (com.elsavel.drama.ui.DramaPlayerActivity) next;
        assertTrue("our detail", TestSupport.waitUntil(() -> dp.episodeList.size() == 8, 10000));
        // The follow label's nearest clickable ancestor is the follow button.
        View favor = clickableWithText(dp.getWindow().getDecorView(), "收藏");
        favor.performClick();
        // The follow and the watch record are both filed under ourDramaId 1, not under the SDK id
        // 7001, so this checks the merge at 414 reaches the server.
        assertTrue("followed", TestSupport.waitUntil(() -> server.follows.getOrDefault(uid, Collections.emptySet()).contains(1L), 10000));
        assertTrue("watch record", TestSupport.waitUntil(() -> server.history.getOrDefault(uid, Collections.emptyMap()).containsKey(1L), 10000));
    }

    @Test
    public void dramaViewPagerUnlocksLockedEpisodeAfterRewardAd() {
        logIn("13800000109");
        loadAdSettings();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), com.elsavel.drama.ui.DramaViewActivity.class)
                .putExtra("vid", 1L).putExtra("play_nums", 3);
        com.elsavel.drama.ui.DramaViewActivity v = launch(com.elsavel.drama.ui.DramaViewActivity.class, i);
        assertTrue("episodes", TestSupport.waitUntil(() -> v.videoList.size() == 8, 10000));
        // play_nums is the episode number here: episode 3 is free, plays, and its play count is reported
        assertEquals(3, v.playVideoDetail.getIntValue("weigh"));
        assertEquals(View.GONE, v.lockLayout.getVisibility());
        // The play count report for the playing episode must reach the backend.
        assertTrue(TestSupport.waitUntil(() -> requested("pno upPlayNum") , 10000));
        // Index 3 is episode 4, which is locked.
        v.videoPager.setCurrentIndex(3);
        TestSupport.run(300);
        // The lock card shows the unlock label offering two episodes for one ad.
        assertEquals("观看广告解锁2集", v.unlockButton.getText().toString());
        assertEquals(View.VISIBLE, v.lockLayout.getVisibility());
        v.unlockButton.performClick();
        assertTrue("ad shown", TestSupport.waitUntil(() -> findContaining(v.getWindow().getDecorView(), "跳过") != null, 10000));
        // While the ad is still showing, no ad log has been sent; it goes only after the reward.
        assertFalse(requested("prv adLogAdd"));
        advance(6500);  // the ad is watched to its end and closes
        assertTrue("unlocked", TestSupport.waitUntil(() -> v.lockLayout.getVisibility() == View.GONE, 20000));
        assertTrue(requested("prv adLogAdd"));
        // In this class is_lock 1 reads as unlocked and 2 as locked; the episode at index 3 is now
        // 1.
        assertEquals(1, v.videoList.getJSONObject(3).getIntValue("is_lock"));
    }

    @Test
    public void closingRewardAdBeforeRewardKeepsEpisodeLocked() {
        logIn("13800000107");
        loadAdSettings();
        // For PlayerActivity play_nums is read as a list index: index 3 is the locked fourth
        // episode, so the lock card shows at once.
        PlayerActivity p = openPlayer(4, 3);
        assertEquals(View.VISIBLE, p.lockContainer.getVisibility());
        p.unlockButton.performClick();
        assertTrue("ad shown", TestSupport.waitUntil(() -> findContaining(p.getWindow().getDecorView(), "跳过") != null, 10000));
        // Clicking skip closes the ad before its reward.
        findContaining(p.getWindow().getDecorView(), "跳过").performClick();
        assertTrue("failed state", TestSupport.waitUntil(() -> p.unlockButton.getText().toString().startsWith("解锁失败"), 10000));
        assertEquals(View.VISIBLE, p.lockContainer.getVisibility());
        assertFalse(requested("prv adLogAdd"));
        // The episode at index 3 keeps is_lock 2 and no ad log was sent.
        assertEquals(2, p.videoList.getJSONObject(3).getIntValue("is_lock"));
        assertEquals("需完整观看广告才能解锁", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the retry countdown runs the button back out of the failed state
        advance(2000);
        // After 2 of the 30 seconds, the remaining time reads 28 or 29 depending on where in its
        // second the countdown began.
        assertTrue(p.unlockButton.getText().toString().matches("解锁失败，00:(28|29)后重试"));
        // Advancing 30 s more runs the countdown past its end, so unlockFailed is cleared and the
        // button leaves the failed label.
        advance(30000);
        assertFalse(p.unlockFailed);
        assertFalse(p.unlockButton.getText().toString().startsWith("解锁失败"));
    }

    @Test
    public void playerWithoutLoginAsksToLogInAndLoadsNothing() {
        // Removing userInfo leaves the app signed out.
        PrefsStore.remove("userInfo");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("vid", 1L);
        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, i).setup().get();
        android.app.Dialog d = TestSupport.latestDialog();
        assertNotNull(d);
        // The signed-out player opens the login prompt and requests no video detail, so videoList
        // stays empty.
        assertTrue(TestSupport.texts(d.getWindow().getDecorView()).contains("请登录后再进行操作"));
        TestSupport.run(300);
        assertFalse(requested("pno videoDetail"));
        assertTrue(p.videoList.isEmpty());
        // "确定" leads to the login screen and leaves the player; "取消" only leaves it
        ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.run(100);
        Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.elsavel.drama.ui.LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(p.isFinishing());
        // A second player with the same intent tests the negative button, which closes the player
        // and starts nothing.
        PlayerActivity q = Robolectric.buildActivity(PlayerActivity.class, i).setup().get();
        ((androidx.appcompat.app.AlertDialog) TestSupport.latestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.run(100);
        assertTrue(q.isFinishing());
        // null means no activity was started after the positive button's start was consumed above.
        assertEquals(null, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void playerWhoseDetailFailsToLoadSaysSoAndCloses() {
        logIn("13800000118");
        // The backend has no drama 999, so the detail request fails; the player shows the failure
        // toast and finishes.
        PlayerActivity p = launch(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("vid", 999L));
        assertTrue("closed", TestSupport.waitUntil(p::isFinishing, 10000));
        assertTrue(p.videoList.isEmpty());
        assertEquals("剧集加载失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondFollowClickUnfollowsAndEmptyDeleteSendsNothing() {
        logIn("13800000108");
        PlayerActivity p = openPlayer(5, 0);
        clickableWithText(p.videoPager, "收藏").performClick();
        assertTrue(TestSupport.waitUntil(() -> server.follows.getOrDefault(uid, Collections.emptySet()).contains(5L), 10000));
        // toggleCollect acts as the second follow click; after it the server set is empty and
        // follow_status reads 2, against 1 when followed.
        p.toggleCollect();
        assertTrue("unfollowed", TestSupport.waitUntil(() -> server.follows.get(uid).isEmpty(), 10000));
        assertEquals(2, p.videoList.getJSONObject(0).getIntValue("follow_status"));

        ChaseActivity chase = Robolectric.buildActivity(ChaseActivity.class).setup().visible().get();
        // Waits for the follow list request and for the loading view to hide, then expects the
        // empty view.
        assertTrue(TestSupport.waitUntil(() -> requested("prv videorecordList") && chase.loadingView.getVisibility() == View.GONE, 10000));
        assertEquals(View.VISIBLE, chase.emptyView.getVisibility());
        chase.editButton.performClick();
        // Delete with nothing selected only shows a toast. The history screen's delete likewise
        // sends no request, as the two negative checks after 300 ms show.
        chase.findViewById(R.id.btn_delete).performClick();
        assertEquals("请选择删除的剧目", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class).setup().visible().get();
        browse.editButton.performClick();
        browse.findViewById(R.id.delete_button).performClick();
        TestSupport.run(300);
        assertFalse(requested("prv videorecordDel"));
        assertFalse(requested("prv videoLookDel"));
    }

    @Test
    public void playerPlaysEpisodeOneAndReportsPlayCountAndProgress() {
        logIn("13800000101");
        PlayerActivity p = openPlayer(1, 0);
        // Drama 1 at index 0 opens episode id 101, served from the backend's sample media path.
        assertEquals(101, p.playVideoDetail.getIntValue("id"));
        assertEquals(View.GONE, p.lockContainer.getVisibility());
        assertTrue(p.playVideoDetail.getString("src").endsWith("/media/sample.mp4"));
        assertTrue(TestSupport.screenText(p).contains("第1集/全8集"));
        // The play count request carries the drama id as vl_id and the episode id as vid, both as
        // strings.
        assertTrue("play count", TestSupport.waitUntil(() -> server.requestLog.stream()
                .anyMatch(l -> l.startsWith("pno upPlayNum") && l.contains("\"vl_id\":\"1\"") && l.contains("\"vid\":\"101\"")), 10000));
    }

    @Test
    public void lockedEpisodeOpensOnlyAfterRewardAdReward() {
        logIn("13800000102");
        loadAdSettings();
        PlayerActivity p = openPlayer(1, 0);
        p.videoPager.setCurrentIndex(3);
        TestSupport.run(300);
        // The pager move is reflected in currentIndex.
        assertEquals(3, p.currentIndex);
        assertEquals(View.VISIBLE, p.lockContainer.getVisibility());
        assertEquals("观看广告解锁2集", p.unlockButton.getText().toString());
        p.unlockButton.performClick();
        assertTrue("ad shown", TestSupport.waitUntil(() -> TestSupport.screenText(p).contains("跳过"), 10000));
        assertEquals(View.VISIBLE, p.lockContainer.getVisibility());
        assertFalse(requested("prv adLogAdd"));
        advance(6500);  // the ad is watched to its end and closes
        assertTrue("unlocked after reward", TestSupport.waitUntil(() -> p.lockContainer.getVisibility() == View.GONE, 20000));
        assertTrue(requested("prv adLogAdd"));
        // One reward unlocks two episodes, the ones at indexes 3 and 4, while index 5 stays
        // locked. The server keys pair drama 1 with episodes 4 and 5.
        assertEquals(1, p.videoList.getJSONObject(3).getIntValue("is_lock"));
        assertEquals(1, p.videoList.getJSONObject(4).getIntValue("is_lock"));
        assertEquals(2, p.videoList.getJSONObject(5).getIntValue("is_lock"));
        assertTrue("unlock kept by the server", server.unlocks.get(uid).containsAll(java.util.Arrays.asList("1_4", "1_5")));
    }

    @Test
    public void followFromPlayerIsListedOnChaseScreenAndDeleteThereRemovesIt() throws Exception {
        logIn("13800000103");
        PlayerActivity p = openPlayer(2, 0);
        View collect = clickableWithText(p.videoPager, "收藏");
        collect.performClick();
        assertTrue("followed", TestSupport.waitUntil(() -> server.follows.getOrDefault(uid, Collections.emptySet()).contains(2L), 10000));
        // follow_status 1 marks the followed state in the player's own list.
        assertEquals(1, p.videoList.getJSONObject(0).getIntValue("follow_status"));

        ChaseActivity chase = Robolectric.buildActivity(ChaseActivity.class).setup().visible().get();
        assertTrue("listed", TestSupport.waitUntil(() -> chase.items.size() == 1, 10000));
        TestSupport.run(200);
        assertTrue(TestSupport.screenText(chase).contains(p.videoInfo.getString("name")));
        chase.editButton.performClick();
        // In edit mode a click on the first row selects it for deletion.
        chase.recyclerView.getChildAt(0).performClick();
        chase.findViewById(R.id.btn_delete).performClick();
        // The wait covers the server follow set, the screen's list and the reload of the follow
        // list, so the empty view check that follows runs after the reload.
        assertTrue("unfollowed", TestSupport.waitUntil(() -> server.follows.get(uid).isEmpty() && chase.items.isEmpty() && requested("prv videorecordList"), 10000));
        TestSupport.run(300);
        assertEquals(View.VISIBLE, chase.emptyView.getVisibility());
    }

    @Test
    public void historyListsWatchedDramaAndDeletesIt() {
        logIn("13800000104");
        // The controller is built here rather than through launch so the test can destroy it
        // itself. It is still added to screens, and tearDown skips it because it is already
        // destroyed.
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("vid", 3L).putExtra("play_nums", 1));
        screens.add(c);
        PlayerActivity p = c.setup().visible().get();
        assertTrue(TestSupport.waitUntil(() -> p.videoList.size() == 8, 10000));
        // Some watched time must exist before the destroy, since the history entry is written as
        // the player closes.
        assertTrue("playing", TestSupport.waitUntil(() -> p.watchedDuration > 0, 10000));
        c.pause().stop().destroy();
        assertTrue("history", TestSupport.waitUntil(() -> server.history.getOrDefault(uid, Collections.emptyMap()).containsKey(3L), 10000));

        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class).setup().visible().get();
        assertTrue("listed", TestSupport.waitUntil(() -> browse.items.size() == 1, 10000));
        TestSupport.run(200);
        String shown = TestSupport.screenText(browse);
        // The player opened at play_nums 1, which is list index 1, so the history reads as watched
        // up to episode 2.
        assertTrue(shown, shown.contains(p.videoInfo.getString("name")) && shown.contains("观看至第2集"));
        browse.editButton.performClick();
        // In edit mode a click on the first row selects it; delete then empties both the server
        // history and the list.
        browse.recyclerView.getChildAt(0).performClick();
        browse.findViewById(R.id.delete_button).performClick();
        assertTrue("deleted", TestSupport.waitUntil(() -> server.history.get(uid).isEmpty() && browse.items.isEmpty(), 10000));
    }

    /** DramaPlayerActivity opened as the theater opens it: SDK drama 700N joined to our drama N. */
    private com.elsavel.drama.ui.DramaPlayerActivity openDramaPlayer(int ourId, int index) throws Exception {
        // The SDK drama id is 7000 plus our id; ourDramaId and index are put on the answer before
        // it is opened, as the javadoc above describes.
        startDramaSdk();
        JSONObject[] answer = new JSONObject[1];
        com.elsavel.drama.modules.drama.CSJDJModule.requestDrama(Collections.singletonList(7000L + ourId), o -> answer[0] = (JSONObject) o);
        assertTrue(TestSupport.waitUntil(() -> answer[0] != null, 10000));
        JSONObject dramaObj = answer[0].getJSONArray("data").getJSONObject(0);
        dramaObj.put("ourDramaId", ourId);
        dramaObj.put("index", index);
        app.util2.ShareUtils.openDramaDetail(RuntimeEnvironment.getApplication(), dramaObj, 3, false, 0);
        com.elsavel.drama.ui.DramaPlayerActivity dp = (com.elsavel.drama.ui.DramaPlayerActivity) TestSupport.launchNext();
        // Our own detail, with 8 episodes, is loaded alongside the SDK drama.
        assertTrue("our detail", TestSupport.waitUntil(() -> dp.episodeList.size() == 8, 10000));
        return dp;
    }

    @Test
    public void dramaPlayerOpensLockedEpisodeOnlyAfterItsRewardAd() throws Exception {
        logIn("13800000110");
        loadAdSettings();
        // In DramaPlayerActivity, index, currentIndex and unlockedEpisodes count episodes from 1,
        // while episodeList is 0-based. Episode 4 is therefore episodeList.get(3).
        com.elsavel.drama.ui.DramaPlayerActivity dp = openDramaPlayer(1, 4);
        assertTrue("unlock card", TestSupport.waitUntil(() -> dp.unlockOverlay.getVisibility() == View.VISIBLE, 10000));
        assertEquals("观看广告解锁2集", dp.unlockButton.getText().toString());
        dp.unlockButton.performClick();
        assertTrue("ad shown", TestSupport.waitUntil(() -> findContaining(dp.getWindow().getDecorView(), "跳过") != null, 10000));
        // While the ad plays nothing is unlocked yet and episode 4's entry still reads is_lock 2.
        assertTrue(dp.unlockedEpisodes.isEmpty());
        assertEquals(2, ((JSONObject) dp.episodeList.get(3)).getIntValue("is_lock"));
        // 5200 ms of looper time takes the ad to its end.
        advance(5200);  // the ad is watched to its end
        assertTrue("unlocked after reward", TestSupport.waitUntil(() -> dp.unlockedEpisodes.contains(4), 20000));
        // One reward unlocks episode 4 and the next one, episode 5 at get(4); episode 6 at get(5)
        // stays locked.
        assertEquals(1, ((JSONObject) dp.episodeList.get(4)).getIntValue("is_lock"));
        assertEquals(2, ((JSONObject) dp.episodeList.get(5)).getIntValue("is_lock"));
        assertTrue("ad closed", TestSupport.waitUntil(() -> findContaining(dp.getWindow().getDecorView(), "激励视频广告") == null, 5000));
        // After the ad closes the player stays on episode 4, hides the unlock overlay and resets
        // the button label for the next locked episode.
        assertEquals(4, dp.currentIndex);
        assertEquals(View.GONE, dp.unlockOverlay.getVisibility());
        assertEquals("观看广告解锁2集", dp.unlockButton.getText().toString());
    }

    @Test
    public void dramaPlayerMovesToEpisodeTwoWhenEpisodeOneEnds() throws Exception {
        logIn("13800000116");
        com.elsavel.drama.ui.DramaPlayerActivity dp = openDramaPlayer(2, 1);
        assertTrue("next episode", TestSupport.waitUntil(() -> dp.currentIndex > 1, 20000));
        TestSupport.run(300);
        assertEquals(2, dp.currentIndex);
        // Element 1 of the stored play record for our drama 2 now holds episode 2.
        assertEquals(2, app.util2.ShareUtils.getVideoPlayTimeRecord(2)[1]);
    }

    @Test
    public void theaterOwnDramaPlaysInThePlayerWithTheLockCardOnALockedEpisode() {
        PrefsStore.putString("baseUrl", ApiClient.backendUrl("https://backend.example"));  // as the start stores it
        logIn("13800000117");
        startDramaSdk();
        MainActivity main = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.tab_theater).performClick();
        // The theater tab's fragment is read from MainActivity's fragments array.
        com.elsavel.drama.ui.frag.TheaterFragment theater = (com.elsavel.drama.ui.frag.TheaterFragment) main.fragments[MainActivity.TAB_THEATER];
        // Rows with shortplay_id 0 are the ones this test treats as our own dramas; the wait also
        // requires the theater's loading flag to be cleared.
        assertTrue("own drama listed", TestSupport.waitUntil(() -> !theater.loading
                && theater.adapter.items.stream().anyMatch(o -> ((JSONObject) o).getIntValue("shortplay_id") == 0), 15000));
        JSONObject own = (JSONObject) theater.adapter.items.stream().filter(o -> ((JSONObject) o).getIntValue("shortplay_id") == 0).findFirst().get();
        // With a header view the adapter position is one past the item's index in the list.
        int pos = theater.adapter.items.indexOf(own) + (theater.adapter.headerView != null ? 1 : 0);
        theater.recyclerView.scrollToPosition(pos);
        TestSupport.run(200);
        // Earlier starts are cleared, so the next started activity is the one from the row click.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        theater.recyclerView.findViewHolderForAdapterPosition(pos).itemView.performClick();
        Intent open = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        PlayerActivity p = launch(PlayerActivity.class, open);
        assertTrue("episodes loaded", TestSupport.waitUntil(() -> p.videoList.size() == 8, 10000));
        assertEquals(own.getString("name"), p.videoInfo.getString("name"));
        assertTrue("plays", TestSupport.waitUntil(() -> p.videoPager.isPlaying(), 20000));
        // Index 3 of our own drama is locked, so the player shows its lock card.
        p.videoPager.setCurrentIndex(3);
        TestSupport.run(300);
        assertEquals(View.VISIBLE, p.lockContainer.getVisibility());
    }

    /** Runs the main looper's clock forward (delayed tasks and the app's clock both move). */
    private static void advance(long ms) {
        // Looper time moves in steps of at most 100 ms, the last one shorter: advance(250) runs
        // 100, 100 and 50. Tasks posted during one step run in a later step on the same clock.
        for (long t = 0; t < ms; t += 100) org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(100, ms - t)));
    }

    @Test
    public void dramaPlayerSkippedAdKeepsEpisodeLockedUntilRetryCountdownEnds() throws Exception {
        logIn("13800000111");
        loadAdSettings();
        com.elsavel.drama.ui.DramaPlayerActivity dp = openDramaPlayer(3, 4);
        assertTrue("unlock card", TestSupport.waitUntil(() -> dp.unlockOverlay.getVisibility() == View.VISIBLE, 10000));
        dp.unlockButton.performClick();
        assertTrue("ad shown", TestSupport.waitUntil(() -> findContaining(dp.getWindow().getDecorView(), "跳过") != null, 10000));
        findContaining(dp.getWindow().getDecorView(), "跳过").performClick();
        // Skipping the ad brings the unlock card back in its failed state: a 30-second retry
        // label, a button that cannot be clicked, and a toast.
        assertTrue("card back", TestSupport.waitUntil(() -> dp.unlockOverlay.getVisibility() == View.VISIBLE, 5000));
        assertEquals("解锁失败，00:30后重试", dp.unlockButton.getText().toString());
        assertFalse(dp.unlockButton.isClickable());
        assertEquals("观看完整广告才能解锁", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(dp.unlockedEpisodes.isEmpty());
        assertEquals(2, ((JSONObject) dp.episodeList.get(3)).getIntValue("is_lock"));
        // the retry countdown runs on the wall clock: it ticks, and once its time has passed the button is back
        assertTrue("ticking", TestSupport.waitUntil(() -> dp.unlockButton.getText().toString().equals("解锁失败，00:29后重试"), 3000));
        // Moving unlockRetryAt to now makes the countdown's next tick end it, instead of waiting
        // the full 30 s in real time.
        dp.unlockRetryAt = System.currentTimeMillis();
        TestSupport.run(300);
        assertEquals("观看广告解锁2集", dp.unlockButton.getText().toString());
        assertTrue(dp.unlockButton.isClickable());
        // The reset leaves the player on episode 4 with the card still shown, ready for a new
        // attempt.
        assertEquals(4, dp.currentIndex);
        assertEquals(View.VISIBLE, dp.unlockOverlay.getVisibility());
    }

    @Test
    public void dramaPlayerEpisodePanelSpeedDialogAndUnfollow() throws Exception {
        logIn("13800000112");
        com.elsavel.drama.ui.DramaPlayerActivity dp = openDramaPlayer(5, 1);
        dp.episodeButton.performClick();
        TestSupport.run(100);
        android.app.Dialog panel = TestSupport.latestDialog();
        assertNotNull("episode panel", panel);
        androidx.recyclerview.widget.RecyclerView grid = panel.findViewById(2131362047);
        assertEquals(8, grid.getAdapter().getItemCount());
        // Measuring and laying out the grid by hand, 1080 wide, creates the item views, so
        // findViewHolderForAdapterPosition can return holders for the clicks.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        // Position 6 is episode 7, which can't be opened before the episodes in front of it, so a
        // toast shows and the panel stays open.
        grid.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertEquals("请按顺序解锁短剧！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(panel.isShowing());
        // Position 1 is episode 2: the panel closes and the player moves there.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFalse(panel.isShowing());
        assertEquals(2, dp.currentIndex);
        assertTrue(dp.summaryText.getText().toString().startsWith("第2集/全8集"));

        dp.speedButton.performClick();
        android.app.Dialog speed = TestSupport.latestDialog();
        assertNotNull("speed dialog", speed);
        // Choosing a speed closes the dialog, shows the label on the button and sets playbackSpeed
        // to 2.0.
        clickableWithText(speed.getWindow().getDecorView(), "2X").performClick();
        assertFalse(speed.isShowing());
        assertEquals("2X", dp.speedButton.getText().toString());
        assertEquals(2.0f, dp.playbackSpeed, 0.001f);

        // The favor button toggles: the first click follows, the second unfollows, and the label
        // follows the server state.
        dp.favorButton.performClick();
        assertTrue("followed", TestSupport.waitUntil(() -> server.follows.getOrDefault(uid, Collections.emptySet()).contains(5L), 10000));
        assertEquals("已收藏", dp.favorText.getText().toString());
        dp.favorButton.performClick();
        assertTrue("unfollowed", TestSupport.waitUntil(() -> server.follows.get(uid).isEmpty(), 10000));
        assertEquals("收藏", dp.favorText.getText().toString());
    }

    @Test
    public void playerLockCardCloseStepsBackAndRateDialogSetsSpeed() {
        logIn("13800000113");
        loadAdSettings();
        // Index 3 of drama 1 is locked, so the back control shows on the lock card; pressing it
        // hides the card and steps back to index 2.
        PlayerActivity p = openPlayer(1, 3);
        View close = p.findViewById(R.id.toolbar_back);
        assertTrue("close sits on the lock card", close.isShown());
        close.performClick();
        assertEquals(View.GONE, p.lockContainer.getVisibility());
        assertTrue("previous episode", TestSupport.waitUntil(() -> p.currentIndex == 2, 5000));
        assertFalse(close.isShown());

        // The top bar opens the rate dialog, and choosing 1.5X sets both the label and
        // playbackRate.
        p.topBar.performClick();
        android.app.Dialog rate = TestSupport.latestDialog();
        assertNotNull("rate dialog", rate);
        clickableWithText(rate.getWindow().getDecorView(), "1.5X").performClick();
        assertFalse(rate.isShowing());
        assertEquals("1.5X", p.topBar.getText().toString());
        assertEquals(1.5f, p.playbackRate, 0.001f);
    }

    @Test
    public void dramaViewSpeedDialogAndWatchProgressWhenClosed() {
        logIn("13800000114");
        ActivityController<com.elsavel.drama.ui.DramaViewActivity> c = Robolectric.buildActivity(com.elsavel.drama.ui.DramaViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.elsavel.drama.ui.DramaViewActivity.class).putExtra("vid", "2"));
        screens.add(c);
        com.elsavel.drama.ui.DramaViewActivity v = c.setup().visible().get();
        assertTrue(TestSupport.waitUntil(() -> v.videoList.size() == 8, 10000));
        // Playback has to have advanced before the close so there is progress to send.
        assertTrue("playing", TestSupport.waitUntil(() -> v.playPosition > 0, 10000));
        v.modeButton.performClick();
        android.app.Dialog speed = TestSupport.latestDialog();
        assertNotNull("speed dialog", speed);
        clickableWithText(speed.getWindow().getDecorView(), "1.25X").performClick();
        assertFalse(speed.isShowing());
        assertEquals("1.25X", v.modeButton.getText().toString());
        assertEquals(1.25f, v.playSpeed, 0.001f);
        // Destroying the screen sends the watch progress, which shows up in the server history and
        // as a videoLookAdd request for episode 201 with a duration.
        c.pause().stop().destroy();
        assertTrue("progress", TestSupport.waitUntil(() -> server.history.getOrDefault(uid, Collections.emptyMap()).containsKey(2L), 10000));
        assertTrue(new java.util.ArrayList<>(server.requestLog).stream().skip(mark)
                .anyMatch(l -> l.startsWith("prv videoLookAdd") && l.contains("\"video_id\":201") && l.contains("\"duration\"")));
    }

    @Test
    public void dramaViewSkippedAdKeepsEpisodeLockedAndCountsDown() {
        logIn("13800000115");
        loadAdSettings();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), com.elsavel.drama.ui.DramaViewActivity.class)
                .putExtra("vid", 4L).putExtra("play_nums", 4);
        com.elsavel.drama.ui.DramaViewActivity v = launch(com.elsavel.drama.ui.DramaViewActivity.class, i);
        assertTrue("episodes", TestSupport.waitUntil(() -> v.videoList.size() == 8, 10000));
        assertEquals(View.VISIBLE, v.lockLayout.getVisibility());
        v.unlockButton.performClick();
        assertTrue("ad shown", TestSupport.waitUntil(() -> findContaining(v.getWindow().getDecorView(), "跳过") != null, 10000));
        findContaining(v.getWindow().getDecorView(), "跳过").performClick();
        assertTrue("failed", TestSupport.waitUntil(() -> v.unlockFailed, 10000));
        assertEquals("解锁失败，00:30后重试", v.unlockButton.getText().toString());
        assertEquals("需完整观看广告才能解锁", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, v.lockLayout.getVisibility());
        assertFalse(requested("prv adLogAdd"));
        assertEquals(2, v.videoList.getJSONObject(3).getIntValue("is_lock"));
        // 31000 ms runs past the 30-second retry countdown.
        advance(31000);
        assertFalse(v.unlockFailed);
        assertFalse(v.unlockButton.getText().toString().startsWith("解锁失败"));
    }

    @Test
    public void detailPagesShowDramaAndSuggestions() {
        logIn("13800000105");
        startDramaSdk();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ParticularsActivity.class).putExtra("vid", 1L);
        ParticularsActivity d = Robolectric.buildActivity(ParticularsActivity.class, i).setup().visible().get();
        // The detail page's suggestions arrive asynchronously; six of them mean the related list
        // has loaded.
        assertTrue("suggestions", TestSupport.waitUntil(() -> d.relatedList.size() == 6, 10000));
        TestSupport.run(300);
        String text = TestSupport.screenText(d);
        assertTrue(text, text.contains("全8集") && text.contains("为你推荐") && text.contains("宫墙柳"));
        assertEquals("总裁的替身新娘", d.titleView.getText().toString());
        // the selected page-range tab label (white) stands out from its card
        android.widget.TextView range = (android.widget.TextView) ((android.view.ViewGroup) d.tabContainer.getChildAt(0)).getChildAt(0);
        android.view.View card = (android.view.View) d.tabContainer.getParent().getParent();
        assertNotEquals(((android.graphics.drawable.ColorDrawable) card.getBackground()).getColor(), range.getCurrentTextColor());

        // An SDK drama object with 8 episodes, in the form CSJPlotDetailsActivity reads from its
        // DramaObj extra.
        JSONObject drama = JsonBuilder.of("id", 7001L, "title", "总裁的替身新娘");
        drama.put("total", 8);
        Intent j = new Intent(RuntimeEnvironment.getApplication(), CSJPlotDetailsActivity.class).putExtra("DramaObj", drama.toJSONString());
        CSJPlotDetailsActivity plot = Robolectric.buildActivity(CSJPlotDetailsActivity.class, j).setup().visible().get();
        assertTrue("suggestions", TestSupport.waitUntil(() -> plot.gridItems.size() == 6, 10000));
        assertEquals("全8集", plot.episodeCountText.getText().toString());
        assertEquals("总裁的替身新娘", plot.titleText.getText().toString());

        // an episode cell opens that episode: in the player from our detail, in the drama player from the SDK detail
        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // The started-activity queue is drained so the next check sees only the episode click's
        // start.
        while (app.getNextStartedActivity() != null) { }
        // The cell labelled 3 on our detail opens PlayerActivity at play_nums 2, the 0-based index
        // of episode 3.
        clickableWithText(d.recyclerView, "3").performClick();
        Intent play = org.robolectric.Shadows.shadowOf(d).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1L, play.getLongExtra("vid", 0));
        assertEquals(2, play.getIntExtra("play_nums", -1));
        assertTrue("episode cells", TestSupport.waitUntil(() -> plot.tabList.getAdapter() != null && plot.tabList.getChildCount() > 0, 10000));
        // The cell labelled 2 on the SDK detail opens DramaPlayerActivity with index 2, which
        // counts episodes from 1.
        clickableWithText(plot.tabList, "2").performClick();
        Intent open = org.robolectric.Shadows.shadowOf(plot).getNextStartedActivity();
        assertEquals(com.elsavel.drama.ui.DramaPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, JSONObject.parseObject(open.getStringExtra("outerDrama")).getIntValue("index"));
    }

    @Test
    public void plotPageListsEpisodesWhenTheSdkHasNoStatusForTheDrama() {
        logIn("13800000106");
        startDramaSdk();
        // A drama id the SDK has no status for, with a total of 3 taken from the page's own data.
        JSONObject drama = JsonBuilder.of("id", 7999L, "title", "未上架");
        drama.put("total", 3);
        Intent j = new Intent(RuntimeEnvironment.getApplication(), CSJPlotDetailsActivity.class).putExtra("DramaObj", drama.toJSONString());
        CSJPlotDetailsActivity plot = Robolectric.buildActivity(CSJPlotDetailsActivity.class, j).setup().visible().get();
        // the status request fails (no such drama in the SDK): the episode list still comes from the page's total
        assertTrue("episode list", TestSupport.waitUntil(() -> plot.loaded, 10000));
        // The episode list is built from total alone, giving 3 entries.
        assertEquals(3, plot.allEpisodes.size());
    }
}
