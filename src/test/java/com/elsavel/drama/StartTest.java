/*
 * Exercises the app's first and later starts against the in-JVM backend replacement. Each test
 * builds SplashActivity and then checks the agreement dialog, the consent flag in PrefsStore, the
 * requests in the backend's log and the activities the splash starts. The first two tests take the
 * two dialog buttons. The third presets consent and a login, follows the started activities to
 * MainActivity, opens the theater tab and clicks a drama through to the player screen.
 */
package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.DramaPlayerActivity;
import com.elsavel.drama.ui.PrivacyActivity;
import com.elsavel.drama.ui.SplashActivity;
import com.elsavel.drama.ui.frag.TheaterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.device.DeviceChannelUtils;
import app.util3.PrefsStore;
import backend.BackendServer;

/** The start: agreement dialog, consent, config and channel from the backend, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Kept for its requestLog, which the first test searches for the channel request.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // Must run before any activity is built: backend() starts the server once per sandbox and
        // sets drama.backend.url, which the app reads to reach it.
        server = TestSupport.backend();
    }

    @Test
    public void firstStartShowsAgreementAndAgreeStoresConsentThenLoadsConfig() {
        // setup runs the splash through create, start and resume. The dialog has to be showing by
        // then, since latestDialog returns only a showing dialog.
        Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = TestSupport.latestDialog();
        assertNotNull("agreement dialog", dialog);
        TextView text = dialog.findViewById(R.id.agreementText);
        assertTrue(text.getText().toString().contains("《用户协议》"));

        dialog.findViewById(R.id.agreeBtn).performClick();
        assertFalse(dialog.isShowing());
        // A value of 1 marks consent; 0, the default passed here, stands for unset.
        assertEquals(1, PrefsStore.prefs.getInt("ios_agree", 0));
        // config and channel answers land in the prefs as the splash code stores them
        assertTrue("config stored", TestSupport.waitUntil(() -> PrefsStore.getJsonObject("appData") != null, 10000));
        // Log entries are matched by prefix, module first and then action.
        assertTrue(server.requestLog.stream().anyMatch(l -> l.startsWith("pno channel")));
        assertNotNull(PrefsStore.getJsonObject("appChannelData"));
    }

    @Test
    public void disagreeLeavesConsentUnsetAndOpensPrivacyPage() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = TestSupport.latestDialog();
        dialog.findViewById(R.id.disagreeBtn).performClick();
        assertEquals(0, PrefsStore.prefs.getInt("ios_agree", 0));
        // getNextStartedActivity pops the intent the splash started, which must name the privacy
        // page.
        assertEquals(PrivacyActivity.class.getName(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartWithStoredLoginSkipsDialogReachesMainScreenAndOpensTheaterDrama() throws Exception {
        // Consent and a stored login are both in place before the splash is built, so it shows no
        // dialog and takes the logged-in path.
        PrefsStore.putInt("ios_agree", 1);
        TestSupport.logIn("13800000201");
        Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(null, TestSupport.latestDialog());
        // A one-element array lets the lambdas keep the last activity they launched.
        Activity[] next = new Activity[1];
        assertTrue("main screen", TestSupport.waitUntil(() -> {
            try {
                // launchNext returns null while nothing new was started. Each non-null result
                // replaces the kept activity, so intermediate screens pass through until
                // MainActivity comes up.
                Activity a = TestSupport.launchNext();
                if (a != null) next[0] = a;
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so launch failures are rethrown
                // unchecked.
                throw new AssertionError(e);
            }
            return next[0] instanceof MainActivity;
        }, 20000));
        // the theater's dramas come through the drama SDK, which the stored login starts (this process has no guest)
        MainActivity main = (MainActivity) next[0];
        main.findViewById(R.id.tab_theater).performClick();
        // fragments is indexed by tab constant, so the theater fragment is read directly after its
        // tab was clicked.
        TheaterFragment theater = (TheaterFragment) main.fragments[MainActivity.TAB_THEATER];
        assertTrue("theater grid", TestSupport.waitUntil(() -> !theater.adapter.items.isEmpty()
                && ((JSONObject) theater.adapter.items.get(0)).containsKey("DramaObj"), 15000));
        // Runs the looper 200 ms so the RecyclerView lays out its holders;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out yet.
        TestSupport.run(200);
        theater.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue("drama player", TestSupport.waitUntil(() -> {
            try {
                next[0] = TestSupport.launchNext();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return next[0] instanceof DramaPlayerActivity;
        }, 10000));
        // The player screen loads its episodes after it starts, so the list is polled until it is
        // non-empty.
        assertTrue("episodes", TestSupport.waitUntil(() -> ((DramaPlayerActivity) next[0]).episodeList.size() > 0, 10000));
        assertTrue(DeviceChannelUtils.isUserBound());
    }
}
