/*
 * Robolectric tests of the drama SDK path into DramaDetailActivity. openDetail builds a plain host
 * activity, starts the SDK with it, requests one drama by id, passes the answer to openPlay and
 * takes the next launched activity as the detail screen. The tests then search the detail's view
 * tree with find (by view type) and findText (by visible text) to reach the player view, the
 * episode pager and the unlock button. They check the playback state, the locked episode's message
 * and whether the player holds any media item before and after the reward ad. setUp stores
 * ios_agree=1 in the prefs before each test.
 */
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
import backend.BackendServer;

/** Drama SDK replacement and the video module: detail widget playback, locked episodes, the episode pager. */
@RunWith(RobolectricTestRunner.class)
public class DramaModuleTest {
    private BackendServer server;

    @Before
    public void setUp() {
        // Each test gets the backend from TestSupport.
        server = TestSupport.backend();
        PrefsStore.putInt("ios_agree", 1);
    }

    /** The DJX SDK started as the app starts it, then the catalogue's drama as openPlay hands it over. */
    private DramaDetailActivity openDetail(long dramaId) throws Exception {
        // setContext runs before initCSJSDKConfig, and both take the same bare host activity; the
        // SDK start is then awaited through isStartSuccess for up to 10000 ms.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CSJDJModule.setContext(host);
        CSJDJModule.initCSJSDKConfig(host);
        assertTrue("djx started", TestSupport.waitUntil(DJXSdk::isStartSuccess, 10000));
        // A one-element array lets the callback lambda store the answer, because a lambda can only
        // capture effectively final locals.
        JSONObject[] answer = new JSONObject[1];
        CSJDJModule.requestDrama(Collections.singletonList(dramaId), o -> answer[0] = (JSONObject) o);
        assertTrue("drama answer", TestSupport.waitUntil(() -> answer[0] != null, 10000));
        JSONArray list = answer[0].getJSONArray("data");
        // Exactly one drama must come back for the single id; the failure message carries the
        // whole JSON answer.
        assertEquals(answer[0].toJSONString(), 1, list.size());
        CSJDJModule.openPlay(list.getJSONObject(0));
        // Running 50 ms lets openPlay's start request reach the application before launchNext
        // builds the activity it started.
        TestSupport.run(50);
        Activity next = TestSupport.launchNext();
        assertTrue(String.valueOf(next), next instanceof DramaDetailActivity);
        return (DramaDetailActivity) next;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, pre-order search that can return the root itself and returns the first
        // match in child order. It returns null when the subtree holds no view of the type.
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
        // The player view is added after the detail loads its episodes, so the test polls for it
        // instead of searching once.
        assertTrue("player view", TestSupport.waitUntil(() -> find(decor, DJXPlayerView.class) != null, 10000));
        Player player = find(decor, DJXPlayerView.class).getPlayer();
        // The failure message includes the playback state and player error, to show why the
        // episode never reached STATE_READY within 20000 ms.
        assertTrue("ready: " + player.getPlaybackState() + " " + player.getPlayerError(),
                TestSupport.waitUntil(() -> player.getPlaybackState() == Player.STATE_READY, 20000));
        assertTrue(player.getPlayWhenReady());
    }

    private static View findText(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree from the search, so text on a hidden
        // lock card is not found. The match is on exact text, not on a substring.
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
        // Page index 5 without a smooth scroll; the screen text then names episode 6, which the
        // backend serves as locked.
        pager.setCurrentItem(5, false);
        TestSupport.run(200);
        String screen = TestSupport.screenText(activity);
        assertTrue(screen, screen.contains("第6集 需解锁后观看"));
        View unlock = findText(decor, "看广告解锁2集");
        assertNotNull(screen, unlock);
        // A locked episode puts no media item into the player.
        assertEquals(0, player.getMediaItemCount());
        unlock.performClick();
        TestSupport.run(500);
        // 500 ms after the click the player still holds no media item, so the ad alone does not
        // open the episode; only its reward does.
        assertEquals("locked until the reward", 0, player.getMediaItemCount());
        assertTrue("played after reward: " + TestSupport.screenText(activity),
                TestSupport.waitUntil(() -> player.getPlaybackState() == Player.STATE_READY, 20000));
        // Once the episode plays, the lock message must be gone from the screen.
        assertTrue(!TestSupport.screenText(activity).contains("第6集 需解锁后观看"));
    }

    @Test
    public void rewardAdWithoutFillKeepsEpisodeLocked() throws Exception {
        // The system property is set before the detail opens, and the finally block clears it so
        // later tests in the same JVM run without it. With it set, the unlock click must leave the
        // episode locked.
        System.setProperty("csj.standin.fail", "*");
        try {
            DramaDetailActivity activity = openDetail(7003);
            View decor = activity.getWindow().getDecorView();
            assertTrue(TestSupport.waitUntil(() -> find(decor, DJXPlayerView.class) != null, 10000));
            Player player = find(decor, DJXPlayerView.class).getPlayer();
            find(decor, androidx.viewpager2.widget.ViewPager2.class).setCurrentItem(5, false);
            TestSupport.run(200);
            findText(decor, "看广告解锁2集").performClick();
            // 3000 ms gives the reward-ad attempt time to end before the test checks that nothing
            // was unlocked.
            TestSupport.run(3000);
            assertEquals(0, player.getMediaItemCount());
            assertTrue(TestSupport.screenText(activity).contains("第6集 需解锁后观看"));
        } finally {
            System.clearProperty("csj.standin.fail");
        }
    }
}
