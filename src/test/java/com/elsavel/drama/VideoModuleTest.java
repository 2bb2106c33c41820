/*
 * Drives the player screen's episode pager with synthetic touches and pager moves. Each test logs
 * in a new user, opens PlayerActivity for its own video id and waits until the 8 episodes are
 * listed. The static helpers then find views in the tree by type, by text or by the episode a page
 * shows, while TestSupport runs the main looper. setUp points the app at the backend replacement,
 * both for requests and for media (the "oss" base). Episode ids as these tests expect them are vid
 * times 100 plus the position plus one: vid 2 at index 0 is 201, vid 5 at index 1 is 502.
 */
package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.elsavel.drama.modules.video.BottomProgressBar;
import com.elsavel.drama.modules.video.ResourceIds;
import com.elsavel.drama.modules.video.SwipeInterceptLayout;
import com.elsavel.drama.modules.video.VideoPlayerView;
import com.elsavel.drama.ui.PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import app.util3.PrefsStore;
import backend.BackendServer;

/** The video module's episode pager (AzVideoViewPager, VideoPlayerView, PlayerPool) as the player screen hosts it. */
@RunWith(RobolectricTestRunner.class)
public class VideoModuleTest {
    private BackendServer server;
    /**
     * Kept so that tearDown can close the screen the test opened.
     */
    private ActivityController<PlayerActivity> screen;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        // Preset consent keeps the agreement dialog from showing; "oss" is the base the media URLs
        // are built on, so pointing it at the server makes the player fetch from the backend.
        PrefsStore.putInt("ios_agree", 1);
        PrefsStore.putString("oss", server.url());
    }

    /** The screen closes as the user leaves it: its pager releases the players and empties the pool. */
    @After
    public void tearDown() {
        // screen stays null when a test failed before openPlayer assigned it.
        if (screen != null) screen.pause().stop().destroy();
    }

    private void logIn(String mobile) {
        TestSupport.logIn(mobile);
    }

    /**
     * Counts logins, so no two openPlayer calls in one instance use the same mobile: the vid and
     * the count are appended to a fixed prefix, e.g. vid 3 on the first call appends "3" then "0".
     */
    private int users;

    private PlayerActivity openPlayer(long vid, int index) {
        logIn("138000002" + vid + (users++));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        i.putExtra("vid", vid);
        // play_nums is the index of the episode the pager starts on.
        i.putExtra("play_nums", index);
        screen = Robolectric.buildActivity(PlayerActivity.class, i);
        PlayerActivity p = screen.setup().visible().get();
        // The backend lists 8 episodes for each of these videos; the test waits up to 10 s for all
        // of them.
        assertTrue("episodes loaded", TestSupport.waitUntil(() -> p.videoList.size() == 8, 10000));
        return p;
    }

    /**
     * Depth-first preorder walk that includes root itself, adding every view of the given type.
     */
    static <T extends View> void findAll(View root, Class<T> type, java.util.List<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) findAll(g.getChildAt(i), type, out);
        }
    }

    /** The page's player view showing the given episode id. */
    static VideoPlayerView page(View root, int episodeId) {
        java.util.List<VideoPlayerView> all = new java.util.ArrayList<>();
        findAll(root, VideoPlayerView.class, all);
        for (VideoPlayerView v : all) if (v.getCurrentVideoId() == episodeId) return v;
        return null;
    }

    static <T extends View> T find(View root, Class<T> type) {
        java.util.List<T> all = new java.util.ArrayList<>();
        findAll(root, type, all);
        // The first match in preorder, or null if the tree holds none.
        return all.isEmpty() ? null : all.get(0);
    }

    static View clickableWithText(View root, String text) {
        // Climbs from the view carrying the text, itself included, to the nearest ancestor with a
        // click listener. It stops when a parent is not a View, at the window root.
        for (View v = withText(root, text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) return v;
        }
        return null;
    }

    static View withText(View v, String text) {
        // Needs an exact match of the whole text and returns the first hit in preorder.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static Player player(VideoPlayerView v) {
        java.util.List<PlayerView> all = new java.util.ArrayList<>();
        findAll(v, PlayerView.class, all);
        // The player of the first PlayerView inside the page. It can be null while the pool has
        // attached no player, which the paging test allows for.
        return all.get(0).getPlayer();
    }

    private static MotionEvent touch(int action, float x, float y, long down) {
        // Every event of one gesture shares the same down time; the event time is now, the meta
        // state is 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** A finger tap on the video picture. */
    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100, down));
        // 60 ms between down and up keeps this a tap, well short of the 600 ms hold the long-press
        // test uses to get double speed.
        TestSupport.run(60);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100, down));
    }

    private VideoPlayerView playingPage(PlayerActivity p, int episodeId) {
        // Polls first until the pager has bound the episode, then up to 20 s until it plays; the
        // failure message carries the player's state and error.
        assertTrue("page", TestSupport.waitUntil(() -> page(p.videoPager, episodeId) != null, 10000));
        VideoPlayerView v = page(p.videoPager, episodeId);
        Player player = player(v);
        assertTrue("playing: " + player.getPlaybackState() + " " + player.getPlayerError(),
                TestSupport.waitUntil(v::isPlaying, 20000));
        return v;
    }

    @Test
    public void pagerPlaysEpisode() {
        PlayerActivity p = openPlayer(1, 0);
        VideoPlayerView v = playingPage(p, 101);
        Player player = player(v);
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/media/sample.mp4"));
        // The sample media lasts about 3 s, with 100 ms of slack for container rounding.
        assertEquals(3000, player.getDuration(), 100);
        long at = player.getCurrentPosition();
        TestSupport.run(400);
        // 400 ms of looper time must move the position, which shows that playback is actually
        // advancing and not only set to play.
        assertTrue("position moves", player.getCurrentPosition() > at);
    }

    @Test
    public void tapPausesAndTapPlaysAgain() {
        PlayerActivity p = openPlayer(2, 0);
        VideoPlayerView v = playingPage(p, 201);
        Player player = player(v);
        View picture = find(v, PlayerView.class);
        View pauseIcon = v.findViewById(ResourceIds.id.btnPlayPause);
        tap(picture);
        // A paused player shows as playWhenReady turning false.
        assertTrue("paused", TestSupport.waitUntil(() -> !player.getPlayWhenReady(), 3000));
        TestSupport.run(100);
        assertFalse(v.isPlaying());
        assertEquals(View.VISIBLE, pauseIcon.getVisibility());
        long at = player.getCurrentPosition();
        TestSupport.run(300);
        // The position must stay exactly the same over 300 ms while paused.
        assertEquals("stays put while paused", at, player.getCurrentPosition());
        tap(picture);
        assertTrue("playing again", TestSupport.waitUntil(v::isPlaying, 3000));
        assertEquals(View.GONE, pauseIcon.getVisibility());
    }

    @Test
    public void dragOnProgressStripShowsPreviewFrameAndSeeks() {
        PlayerActivity p = openPlayer(4, 0);
        VideoPlayerView v = playingPage(p, 401);
        Player player = player(v);
        // the platform frame grabber under Robolectric answers frames registered for the source
        String src = v.getVideoItem().getSrc();
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(18, 32, android.graphics.Bitmap.Config.ARGB_8888);
        for (long t = 0; t <= 3000; t += 300) ShadowMediaMetadataRetriever.addFrame(src, new java.util.HashMap<>(), t * 1000, frame);
        // Pausing and seeking to 0 gives the drag a known starting position.
        player.pause();
        TestSupport.run(100);
        player.seekTo(0);
        TestSupport.run(100);

        SwipeInterceptLayout strip = find(v, SwipeInterceptLayout.class);
        BottomProgressBar bar = find(v, BottomProgressBar.class);
        ImageView preview = v.findViewById(ResourceIds.id.ivDragPreview);
        TextView time = v.findViewById(ResourceIds.id.tvTime);
        int w = strip.getWidth();
        // More than 100 px keeps the quarter and half steps of the drag distinct.
        assertTrue("laid out " + w, w > 100);
        long down = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10, down));
        TestSupport.run(50);
        // The first move, a quarter of the strip, starts the drag; the second puts the finger at
        // about the middle.
        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10 + w / 4f, 10, down));
        TestSupport.run(50);
        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10 + w / 2f, 10, down));
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.VISIBLE, time.getVisibility());
        // Half of a 3 s video is 1.5 s, shown in whole seconds against the total.
        assertEquals("00:01 / 00:03", time.getText().toString());
        assertEquals(BottomProgressBar.ProgressState.DRAGGING, bar.getState());
        assertEquals(75, bar.getProgress(), 2);
        assertTrue("preview frame", TestSupport.waitUntil(() -> preview.getDrawable() != null, 10000));
        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10 + w / 2f, 10, down));
        TestSupport.run(100);
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(View.GONE, time.getVisibility());
        // Lifting near the middle must seek to about half of 3000 ms, hence at least 1400.
        assertTrue("seeked: " + player.getCurrentPosition(), player.getCurrentPosition() >= 1400);
        assertTrue("plays on after the drag", TestSupport.waitUntil(v::isPlaying, 5000));
        // a plain tap on the strip seeks to the tapped fraction
        down = SystemClock.uptimeMillis();
        // A tap at a tenth of the width aims at about 300 ms; anything under 1000 ms shows the
        // seek went back.
        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, w / 10f, 10, down));
        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, w / 10f, 10, down));
        TestSupport.run(100);
        assertTrue("back to 0.3 s: " + player.getCurrentPosition(), player.getCurrentPosition() < 1000);
    }

    /** A drag whose last step leans downwards still seeks to where the finger is lifted. */
    @Test
    public void dragSeeksWhereTheFingerLifts() {
        PlayerActivity p = openPlayer(4, 0);
        VideoPlayerView v = playingPage(p, 401);
        Player player = player(v);
        player.pause();
        TestSupport.run(100);
        player.seekTo(0);
        TestSupport.run(100);
        SwipeInterceptLayout strip = find(v, SwipeInterceptLayout.class);
        int w = strip.getWidth();
        long down = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10, down));
        TestSupport.run(50);
        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10 + w / 4f, 10, down));
        // The last move also goes down by half the width, yet the seek must still follow the
        // horizontal position.
        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10 + w / 2f, 10 + w / 2f, down));
        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10 + w / 2f, 10 + w / 2f, down));
        TestSupport.run(100);
        assertTrue("seeked: " + player.getCurrentPosition(), player.getCurrentPosition() >= 1400);
    }

    @Test
    public void speedPickerSetsPlaybackSpeed() {
        PlayerActivity p = openPlayer(5, 0);
        VideoPlayerView v = playingPage(p, 501);
        // Clicking the top bar opens the speed picker dialog.
        p.topBar.performClick();
        android.app.Dialog d = TestSupport.latestDialog();
        assertNotNull(d);
        View row = clickableWithText(d.getWindow().getDecorView(), "1.5X");
        // If no clickable row carries "1.5X", the failure message lists every text in the dialog.
        assertNotNull(TestSupport.texts(d.getWindow().getDecorView()).toString(), row);
        row.performClick();
        TestSupport.run(100);
        assertEquals(1.5f, player(v).getPlaybackParameters().speed, 0.001f);
        assertEquals("1.5X", p.topBar.getText().toString());
        long at = player(v).getCurrentPosition();
        TestSupport.run(400);
        long moved = player(v).getCurrentPosition() - at;
        // 400 ms at 1.5x should cover about 600 ms of media; the 500 ms threshold leaves slack.
        assertTrue("1.5x: " + moved, moved >= 500);
        // the next episode keeps the chosen speed
        p.videoPager.setCurrentIndex(1);
        assertEquals(1.5f, player(playingPage(p, 502)).getPlaybackParameters().speed, 0.001f);
    }

    @Test
    public void longPressPlaysDoubleSpeedUntilRelease() {
        PlayerActivity p = openPlayer(3, 0);
        VideoPlayerView v = playingPage(p, 301);
        View picture = find(v, PlayerView.class);
        View badge = v.findViewById(ResourceIds.id.speed2xLayout);
        // from the start of the 3 s video, on the looper's clock, so that it does not end while pressed
        player(v).seekTo(0);
        assertTrue(TestSupport.waitUntil(v::isPlaying, 5000));
        long down = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100, down));
        // idleFor advances only the looper clock, with no wall-time wait, so the 600 ms hold fires
        // the long-press handler at a fixed moment.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(2.0f, player(v).getPlaybackParameters().speed, 0.001f);
        assertEquals(View.VISIBLE, badge.getVisibility());
        picture.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100, down));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1.0f, player(v).getPlaybackParameters().speed, 0.001f);
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue("still playing", v.isPlaying());
    }

    @Test
    public void loadingViewShownWhileBufferingHiddenWhenReady() {
        // The backend holds media answers until the gate opens, which keeps the player buffering
        // long enough to see the loading view.
        CountDownLatch gate = new CountDownLatch(1);
        server.mediaGate = gate;
        try {
            // Index 1 of vid 1 starts the screen on episode 102.
            PlayerActivity p = openPlayer(1, 1);
            assertTrue("page", TestSupport.waitUntil(() -> page(p.videoPager, 102) != null, 10000));
            VideoPlayerView v = page(p.videoPager, 102);
            View loading = v.findViewById(ResourceIds.id.progressBar);
            assertTrue("loading shown", TestSupport.waitUntil(() -> loading.getVisibility() == View.VISIBLE, 5000));
            assertEquals(Player.STATE_BUFFERING, player(v).getPlaybackState());
            gate.countDown();
            assertTrue("ready", TestSupport.waitUntil(() -> player(v).getPlaybackState() == Player.STATE_READY, 20000));
            TestSupport.run(50);
            assertEquals(View.GONE, loading.getVisibility());
        } finally {
            // Cleared and released in finally, so a failure here cannot leave later tests waiting
            // on media.
            server.mediaGate = null;
            gate.countDown();
        }
    }

    @Test
    public void episodeEndPlaysNextEpisode() {
        PlayerActivity p = openPlayer(2, 0);
        playingPage(p, 201);
        // The 3 s episode ends on its own, and the screen must move to index 1 within 15 s.
        assertTrue("next episode", TestSupport.waitUntil(() -> p.currentIndex == 1, 15000));
        assertEquals(202, p.playVideoDetail.getIntValue("id"));
        playingPage(p, 202);
    }

    @Test
    public void unreachableVideoHidesLoadingView() {
        // The "/gone" base makes the backend answer media requests with an error status, which the
        // player reports as ERROR_CODE_IO_BAD_HTTP_STATUS.
        PrefsStore.putString("oss", server.url() + "/gone");
        PlayerActivity p = openPlayer(5, 0);
        assertTrue("page", TestSupport.waitUntil(() -> page(p.videoPager, 501) != null, 10000));
        VideoPlayerView v = page(p.videoPager, 501);
        assertTrue("error", TestSupport.waitUntil(() -> player(v).getPlayerError() != null, 20000));
        assertEquals(androidx.media3.common.PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS, player(v).getPlayerError().errorCode);
        // Runs another 500 ms after the error so that any pending loading-view update has run
        // before the check.
        TestSupport.run(500);
        assertEquals(View.GONE, v.findViewById(ResourceIds.id.progressBar).getVisibility());
        assertFalse(v.isPlaying());
    }

    @Test
    public void pagingReusesPooledPlayers() {
        PlayerActivity p = openPlayer(3, 0);
        playingPage(p, 301);
        // An identity set counts distinct player objects whatever their equals does.
        java.util.Set<Player> built = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        java.util.List<Integer> steps = new java.util.ArrayList<>();
        // The steps are 1 to 7 and then 6 back to 0, fourteen moves in all, visiting every page
        // forward and then back to the first.
        for (int i = 1; i < 8; i++) steps.add(i);
        for (int i = 6; i >= 0; i--) steps.add(i);
        for (int i : steps) {
            p.videoPager.setCurrentIndex(i);
            TestSupport.run(100);
            java.util.List<VideoPlayerView> all = new java.util.ArrayList<>();
            findAll(p.videoPager, VideoPlayerView.class, all);
            for (VideoPlayerView v : all) if (player(v) != null) built.add(player(v));
        }
        // 8 pages went by twice; pages seen again get players handed back to the pool, none built anew
        assertEquals(8, built.size());
        // Back at index 0, episode 301 plays again on one of the players already collected.
        VideoPlayerView v = playingPage(p, 301);
        assertTrue(built.contains(player(v)));
    }
}
