package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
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
    private long uid;
    private int mark;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        PrefsStore.putInt("ios_agree", 1);
        PrefsStore.putString("oss", server.url());
        mark = server.requestLog.size();
    }

    static class Cb implements ResultCallback {
        final AtomicReference<Object> got = new AtomicReference<>();
        public void onSuccess(int code, Object data) { got.set(data == null ? "ok" : data); }
        public void onError(int code, String msg) { got.set("ERR " + msg); }
    }

    /** Signs a user in through the backend (SMS code, mobileLogin) and stores the login as the app does. */
    private void logIn(String mobile) {
        Cb sms = new Cb();
        ApiClient.sendAfterSignatureCheck("pno", "sendSms", JsonBuilder.of("mobile", mobile, "event", "mobilelogin"), false, sms);
        assertTrue(TestSupport.waitUntil(() -> sms.got.get() != null, 10000));
        Cb login = new Cb();
        ApiClient.sendAfterSignatureCheck("prv", "mobileLogin", JsonBuilder.of("mobile", mobile, "code", server.smsCodes.get(mobile)), false, login);
        assertTrue(TestSupport.waitUntil(() -> login.got.get() != null, 10000));
        JSONObject user = (JSONObject) login.got.get();
        PrefsStore.saveLoginInfo(user.getString("token"), user);
        uid = server.tokens.get(user.getString("token"));
    }

    /** The ad positions and the ad-unlock switch, as the splash and home screens load them. */
    private void loadAdSettings() {
        Cb pos = new Cb();
        AdControl.loadAdControl("101", pos);
        assertTrue(TestSupport.waitUntil(() -> pos.got.get() != null, 10000));
        PrefsStore.putString("advertisStatus", "1");
    }

    private PlayerActivity openPlayer(long vid, int index) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        i.putExtra("vid", vid);
        i.putExtra("mid", 0);
        i.putExtra("play_nums", index);
        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, i).setup().visible().get();
        assertTrue("episodes loaded", TestSupport.waitUntil(() -> p.videoList.size() == 8, 10000));
        return p;
    }

    private boolean requested(String pair) {
        return new java.util.ArrayList<>(server.requestLog).stream().skip(mark).anyMatch(l -> l.toLowerCase().startsWith(pair.toLowerCase()));
    }

    static View clickableWithText(View root, String text) {
        for (View v = find(root, text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) return v;
        }
        return null;
    }

    static View find(View v, String text) {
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
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.elsavel.drama.modules.drama.CSJDJModule.setContext(host);
        com.elsavel.drama.modules.drama.CSJDJModule.initCSJSDKConfig(host);
        assertTrue("djx started", TestSupport.waitUntil(com.bytedance.sdk.djx.DJXSdk::isStartSuccess, 10000));
    }

    static View findContaining(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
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
        com.elsavel.drama.modules.drama.CSJDJModule.requestDrama(Collections.singletonList(7001L), o -> answer[0] = (JSONObject) o);
        assertTrue(TestSupport.waitUntil(() -> answer[0] != null, 10000));
        JSONObject dramaObj = answer[0].getJSONArray("data").getJSONObject(0);
        dramaObj.put("ourDramaId", 1);  // as the theater list merges our row into the SDK drama
        app.util2.ShareUtils.openDramaDetail(RuntimeEnvironment.getApplication(), dramaObj, 3, false, 0);
        Activity next = TestSupport.launchNext();
        TestSupport.run(3000);
        assertTrue(next instanceof com.elsavel.drama.ui.DramaPlayerActivity);
        com.elsavel.drama.ui.DramaPlayerActivity dp = (com.elsavel.drama.ui.DramaPlayerActivity) next;
        assertTrue("our detail", TestSupport.waitUntil(() -> dp.episodeList.size() == 8, 10000));
        View favor = clickableWithText(dp.getWindow().getDecorView(), "收藏");
        favor.performClick();
        assertTrue("followed", TestSupport.waitUntil(() -> server.follows.getOrDefault(uid, Collections.emptySet()).contains(1L), 10000));
        assertTrue("watch record", TestSupport.waitUntil(() -> server.history.getOrDefault(uid, Collections.emptyMap()).containsKey(1L), 10000));
    }

    @Test
    public void dramaViewPagerUnlocksLockedEpisodeAfterRewardAd() {
        logIn("13800000109");
        loadAdSettings();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), com.elsavel.drama.ui.DramaViewActivity.class)
                .putExtra("vid", 1L).putExtra("play_nums", 3);
        com.elsavel.drama.ui.DramaViewActivity v = Robolectric.buildActivity(com.elsavel.drama.ui.DramaViewActivity.class, i).setup().visible().get();
        assertTrue("episodes", TestSupport.waitUntil(() -> v.videoList.size() == 8, 10000));
        // play_nums is the episode number here: episode 3 is free, plays, and its play count is reported
        assertEquals(3, v.playVideoDetail.getIntValue("weigh"));
        assertEquals(View.GONE, v.lockLayout.getVisibility());
        assertTrue(TestSupport.waitUntil(() -> requested("pno upPlayNum") , 10000));
        v.videoPager.setCurrentIndex(3);
        TestSupport.run(300);
        assertEquals("观看广告解锁2集", v.unlockButton.getText().toString());
        assertEquals(View.VISIBLE, v.lockLayout.getVisibility());
        v.unlockButton.performClick();
        assertTrue("ad shown", TestSupport.waitUntil(() -> findContaining(v.getWindow().getDecorView(), "跳过") != null, 10000));
        assertFalse(requested("prv adLogAdd"));
        assertTrue("unlocked", TestSupport.waitUntil(() -> v.lockLayout.getVisibility() == View.GONE, 20000));
        assertTrue(requested("prv adLogAdd"));
        assertEquals(1, v.videoList.getJSONObject(3).getIntValue("is_lock"));
    }

    @Test
    public void closingRewardAdBeforeRewardKeepsEpisodeLocked() {
        logIn("13800000107");
        loadAdSettings();
        PlayerActivity p = openPlayer(4, 3);
        assertEquals(View.VISIBLE, p.lockContainer.getVisibility());
        p.unlockButton.performClick();
        assertTrue("ad shown", TestSupport.waitUntil(() -> findContaining(p.getWindow().getDecorView(), "跳过") != null, 10000));
        findContaining(p.getWindow().getDecorView(), "跳过").performClick();
        assertTrue("failed state", TestSupport.waitUntil(() -> p.unlockButton.getText().toString().startsWith("解锁失败"), 10000));
        assertEquals(View.VISIBLE, p.lockContainer.getVisibility());
        assertFalse(requested("prv adLogAdd"));
        assertEquals(2, p.videoList.getJSONObject(3).getIntValue("is_lock"));
        assertEquals("需完整观看广告才能解锁", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerWithoutLoginAsksToLogInAndLoadsNothing() {
        PrefsStore.remove("userInfo");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("vid", 1L);
        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, i).setup().get();
        android.app.Dialog d = TestSupport.latestDialog();
        assertNotNull(d);
        assertTrue(TestSupport.texts(d.getWindow().getDecorView()).contains("请登录后再进行操作"));
        TestSupport.run(300);
        assertFalse(requested("pno videoDetail"));
        assertTrue(p.videoList.isEmpty());
    }

    @Test
    public void secondFollowClickUnfollowsAndEmptyDeleteSendsNothing() {
        logIn("13800000108");
        PlayerActivity p = openPlayer(5, 0);
        clickableWithText(p.videoPager, "收藏").performClick();
        assertTrue(TestSupport.waitUntil(() -> server.follows.getOrDefault(uid, Collections.emptySet()).contains(5L), 10000));
        p.toggleCollect();
        assertTrue("unfollowed", TestSupport.waitUntil(() -> server.follows.get(uid).isEmpty(), 10000));
        assertEquals(2, p.videoList.getJSONObject(0).getIntValue("follow_status"));

        ChaseActivity chase = Robolectric.buildActivity(ChaseActivity.class).setup().visible().get();
        assertTrue(TestSupport.waitUntil(() -> requested("prv videorecordList") && chase.loadingView.getVisibility() == View.GONE, 10000));
        assertEquals(View.VISIBLE, chase.emptyView.getVisibility());
        chase.editButton.performClick();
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
        assertEquals(101, p.playVideoDetail.getIntValue("id"));
        assertEquals(View.GONE, p.lockContainer.getVisibility());
        assertTrue(p.playVideoDetail.getString("src").endsWith("/media/sample.mp4"));
        assertTrue(TestSupport.screenText(p).contains("第1集/全8集"));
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
        assertEquals(3, p.currentIndex);
        assertEquals(View.VISIBLE, p.lockContainer.getVisibility());
        assertEquals("观看广告解锁2集", p.unlockButton.getText().toString());
        p.unlockButton.performClick();
        assertTrue("ad shown", TestSupport.waitUntil(() -> TestSupport.screenText(p).contains("跳过"), 10000));
        assertEquals(View.VISIBLE, p.lockContainer.getVisibility());
        assertFalse(requested("prv adLogAdd"));
        assertTrue("unlocked after reward", TestSupport.waitUntil(() -> p.lockContainer.getVisibility() == View.GONE, 20000));
        assertTrue(requested("prv adLogAdd"));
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
        assertEquals(1, p.videoList.getJSONObject(0).getIntValue("follow_status"));

        ChaseActivity chase = Robolectric.buildActivity(ChaseActivity.class).setup().visible().get();
        assertTrue("listed", TestSupport.waitUntil(() -> chase.items.size() == 1, 10000));
        TestSupport.run(200);
        assertTrue(TestSupport.screenText(chase).contains(p.videoInfo.getString("name")));
        chase.editButton.performClick();
        chase.recyclerView.getChildAt(0).performClick();
        chase.findViewById(R.id.btn_delete).performClick();
        assertTrue("unfollowed", TestSupport.waitUntil(() -> server.follows.get(uid).isEmpty() && chase.items.isEmpty() && requested("prv videorecordList"), 10000));
        TestSupport.run(300);
        assertEquals(View.VISIBLE, chase.emptyView.getVisibility());
    }

    @Test
    public void detailPagesShowDramaAndSuggestions() {
        logIn("13800000105");
        startDramaSdk();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ParticularsActivity.class).putExtra("vid", 1L);
        ParticularsActivity d = Robolectric.buildActivity(ParticularsActivity.class, i).setup().visible().get();
        assertTrue("suggestions", TestSupport.waitUntil(() -> d.relatedList.size() == 5, 10000));
        TestSupport.run(300);
        String text = TestSupport.screenText(d);
        assertTrue(text, text.contains("全8集") && text.contains("为你推荐") && text.contains("宫墙柳"));
        assertEquals("总裁的替身新娘", d.titleView.getText().toString());

        JSONObject drama = JsonBuilder.of("id", 7001L, "title", "总裁的替身新娘");
        drama.put("total", 8);
        Intent j = new Intent(RuntimeEnvironment.getApplication(), CSJPlotDetailsActivity.class).putExtra("DramaObj", drama.toJSONString());
        CSJPlotDetailsActivity plot = Robolectric.buildActivity(CSJPlotDetailsActivity.class, j).setup().visible().get();
        assertTrue("suggestions", TestSupport.waitUntil(() -> plot.gridItems.size() == 5, 10000));
        assertEquals("全8集", plot.episodeCountText.getText().toString());
        assertEquals("总裁的替身新娘", plot.titleText.getText().toString());
    }
}
