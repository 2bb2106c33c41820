package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.Player;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.core.vod.DJXPlayerView;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.modules.drama.DramaDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.util3.PrefsStore;
import com.elsavel.drama.modules.video.ResourceIds;
import com.elsavel.drama.modules.video.VideoPlayerView;
import com.elsavel.drama.ui.PlayerActivity;
import backend.BackendServer;

/** Drama SDK replacement and the video module: detail widget playback, locked episodes, the episode pager. */
@RunWith(RobolectricTestRunner.class)
public class DramaModuleTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        PrefsStore.putInt("ios_agree", 1);
    }

    /** The DJX SDK started as the app starts it, then the catalogue's drama as openPlay hands it over. */
    private DramaDetailActivity openDetail(long dramaId) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CSJDJModule.setContext(host);
        CSJDJModule.initCSJSDKConfig(host);
        assertTrue("djx started", TestSupport.waitUntil(DJXSdk::isStartSuccess, 10000));
        JSONObject[] answer = new JSONObject[1];
        CSJDJModule.requestDrama(Collections.singletonList(dramaId), o -> answer[0] = (JSONObject) o);
        assertTrue("drama answer", TestSupport.waitUntil(() -> answer[0] != null, 10000));
        JSONArray list = answer[0].getJSONArray("data");
        assertEquals(answer[0].toJSONString(), 1, list.size());
        CSJDJModule.openPlay(list.getJSONObject(0));
        TestSupport.run(50);
        Activity next = TestSupport.launchNext();
        assertTrue(String.valueOf(next), next instanceof DramaDetailActivity);
        return (DramaDetailActivity) next;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void detailOpensCatalogueDramaAndPlaysEpisodeOne() throws Exception {
        DramaDetailActivity activity = openDetail(7001);
        View decor = activity.getWindow().getDecorView();
        assertTrue("player view", TestSupport.waitUntil(() -> find(decor, DJXPlayerView.class) != null, 10000));
        Player player = find(decor, DJXPlayerView.class).getPlayer();
        assertTrue("ready: " + player.getPlaybackState() + " " + player.getPlayerError(),
                TestSupport.waitUntil(() -> player.getPlaybackState() == Player.STATE_READY, 20000));
        assertTrue(player.getPlayWhenReady());
        System.out.println("SCREEN " + TestSupport.screenText(activity));
    }

    private static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void lockedEpisodeAsksForUnlockAndOpensAfterRewardAd() throws Exception {
        DramaDetailActivity activity = openDetail(7002);
        View decor = activity.getWindow().getDecorView();
        assertTrue(TestSupport.waitUntil(() -> find(decor, DJXPlayerView.class) != null, 10000));
        Player player = find(decor, DJXPlayerView.class).getPlayer();
        androidx.viewpager2.widget.ViewPager2 pager = find(decor, androidx.viewpager2.widget.ViewPager2.class);
        pager.setCurrentItem(5, false);
        TestSupport.run(200);
        String screen = TestSupport.screenText(activity);
        System.out.println("SCREEN6 " + screen);
        assertTrue(screen, screen.contains("第6集 需解锁后观看"));
        View unlock = findText(decor, "看广告解锁2集");
        assertNotNull(screen, unlock);
        assertEquals(0, player.getMediaItemCount());
        unlock.performClick();
        TestSupport.run(500);
        System.out.println("SCREEN6b " + TestSupport.screenText(activity));
        assertEquals("locked until the reward", 0, player.getMediaItemCount());
        boolean ok = TestSupport.waitUntil(() -> player.getPlaybackState() == Player.STATE_READY, 15000);
        for (org.robolectric.shadows.ShadowLog.LogItem li : org.robolectric.shadows.ShadowLog.getLogs()) if (li.type >= 4) System.out.println("LOG " + li.tag + ": " + li.msg + (li.throwable == null ? "" : " " + li.throwable));
        assertTrue("played after reward: " + TestSupport.screenText(activity), ok);
        System.out.println("SCREEN6c " + TestSupport.screenText(activity));
    }

    static class Cb implements api.request.ResultCallback {
        Object got;
        public void onSuccess(int code, Object data) { got = data == null ? "ok" : data; }
        public void onError(int code, String msg) { got = "ERR " + msg; }
    }

    private void logIn(String mobile) {
        Cb sms = new Cb();
        api.request.ApiClient.sendAfterSignatureCheck("pno", "sendSms", json.JsonBuilder.of("mobile", mobile, "event", "mobilelogin"), false, sms);
        assertTrue(TestSupport.waitUntil(() -> sms.got != null, 10000));
        Cb login = new Cb();
        api.request.ApiClient.sendAfterSignatureCheck("prv", "mobileLogin", json.JsonBuilder.of("mobile", mobile, "code", server.smsCodes.get(mobile)), false, login);
        assertTrue(TestSupport.waitUntil(() -> login.got instanceof JSONObject, 10000));
        PrefsStore.saveLoginInfo(((JSONObject) login.got).getString("token"), (JSONObject) login.got);
    }

    private static java.util.List<VideoPlayerView> pages(View root) {
        java.util.List<VideoPlayerView> out = new java.util.ArrayList<>();
        collectPages(root, out);
        return out;
    }

    private static void collectPages(View v, java.util.List<VideoPlayerView> out) {
        if (v instanceof VideoPlayerView) { out.add((VideoPlayerView) v); return; }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectPages(((ViewGroup) v).getChildAt(i), out);
    }

    private static VideoPlayerView currentPage(PlayerActivity p) {
        int id = p.videoList.getJSONObject(p.currentIndex).getIntValue("id");
        for (VideoPlayerView v : pages(p.videoPager)) if (v.getCurrentVideoId() == id) return v;
        return null;
    }

    private static Player playerOf(VideoPlayerView v) {
        return ((androidx.media3.ui.PlayerView) v.findViewById(ResourceIds.id.playerView)).getPlayer();
    }

    private static void touch(View target, int action, float x, float y) {
        android.view.MotionEvent e = android.view.MotionEvent.obtain(android.os.SystemClock.uptimeMillis(), android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void episodePagerPlaysPausesSeeksBySpeedAndReusesPlayers() throws Exception {
        logIn("13800000151");
        android.content.Intent i = new android.content.Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        i.putExtra("vid", 4L);
        i.putExtra("play_nums", 0);
        org.robolectric.android.controller.ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, i);
        PlayerActivity p = screen.setup().visible().get();
        assertTrue("episode 1 plays", TestSupport.waitUntil(() -> p.videoPager.isPlaying(), 20000));
        VideoPlayerView page = currentPage(p);
        assertNotNull(page);
        Player player = playerOf(page);
        System.out.println("PAGES " + pages(p.videoPager).size() + " list=" + p.videoList.size());
        TestSupport.run(300);
        assertEquals("loading view hidden while playing", View.GONE, page.findViewById(ResourceIds.id.progressBar).getVisibility());

        // pause / play with the play button (a first tap may only bring back the hidden controls)
        View playPause = page.findViewById(ResourceIds.id.btnPlayPause);
        playPause.performClick();
        TestSupport.run(100);
        if (p.videoPager.isPlaying()) { playPause.performClick(); TestSupport.run(100); }
        assertTrue("paused", !p.videoPager.isPlaying() && !player.getPlayWhenReady());
        long pausedAt = player.getCurrentPosition();
        System.out.println("PAUSED at " + pausedAt + " dur=" + player.getDuration());

        // seek by dragging along the progress area: the time and preview show while dragging
        View swipe = page.findViewById(ResourceIds.id.swipeInterceptLayout);
        int w = swipe.getWidth();
        float y = swipe.getHeight() / 2f;
        System.out.println("SWIPE " + w + "x" + swipe.getHeight());
        touch(swipe, android.view.MotionEvent.ACTION_DOWN, w * 0.1f, y);
        TestSupport.run(150);
        touch(swipe, android.view.MotionEvent.ACTION_MOVE, w * 0.3f, y);
        TestSupport.run(150);
        touch(swipe, android.view.MotionEvent.ACTION_MOVE, w * 0.6f, y);
        TestSupport.run(150);
        android.widget.TextView time = page.findViewById(ResourceIds.id.tvTime);
        System.out.println("DRAG time=" + time.getText() + " vis=" + time.getVisibility() + " preview=" + page.findViewById(ResourceIds.id.ivDragPreview).getVisibility());
        assertEquals(View.VISIBLE, time.getVisibility());
        touch(swipe, android.view.MotionEvent.ACTION_UP, w * 0.6f, y);
        TestSupport.run(100);
        long expected = Math.min(player.getDuration(), pausedAt + player.getDuration() / 2);
        System.out.println("SEEK " + player.getCurrentPosition() + " expected~" + expected);
        assertTrue("seek " + player.getCurrentPosition() + " vs " + expected, Math.abs(player.getCurrentPosition() - expected) < 400);
        assertTrue("drag end resumes", player.getPlayWhenReady());

        // long press on the picture plays at double speed until released
        assertTrue(TestSupport.waitUntil(() -> p.videoPager.isPlaying(), 5000));
        View picture = page.findViewById(ResourceIds.id.playerView);
        touch(picture, android.view.MotionEvent.ACTION_DOWN, 100, 300);
        TestSupport.run(700);
        assertEquals(2.0f, player.getPlaybackParameters().speed, 0.01f);
        touch(picture, android.view.MotionEvent.ACTION_UP, 100, 300);
        TestSupport.run(50);
        assertEquals(1.0f, player.getPlaybackParameters().speed, 0.01f);

        // picking episode 8 from the list: the pager jumps there and plays it on a pooled player
        java.util.Set<Player> before = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (VideoPlayerView v : pages(p.videoPager)) if (playerOf(v) != null) before.add(playerOf(v));
        android.content.Intent pick = new android.content.Intent(p, PlayerActivity.class).putExtra("play_nums", 7);
        screen.newIntent(pick);
        assertTrue("episode 8 plays", TestSupport.waitUntil(() -> currentPage(p) != null && p.videoPager.isPlaying(), 20000));
        Player last = playerOf(currentPage(p));
        System.out.println("POOL before=" + before.size() + " reused=" + before.contains(last) + " pages=" + pages(p.videoPager).size());
        assertTrue("player taken from the pool", before.contains(last));
    }
}
