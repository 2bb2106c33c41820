package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elsavel.drama.ui.frag.TheaterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util3.PrefsStore;
import backend.BackendServer;

/** The main screen's four tabs, the theater tab, the month list and search. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        PrefsStore.putInt("ios_agree", 1);
    }

    private boolean requested(String pair) {
        return server.requestLog.stream().anyMatch(l -> l.toLowerCase().startsWith(pair.toLowerCase()));
    }

    @Test
    public void explore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TestSupport.run(3000);
        System.out.println("LOG1 " + server.requestLog);
        System.out.println("SCREEN1 " + TestSupport.screenText(main));
        main.findViewById(R.id.tab_theater).performClick();
        TestSupport.run(3000);
        System.out.println("LOG2 " + server.requestLog);
        System.out.println("SCREEN2 " + TestSupport.screenText(main));
        main.findViewById(R.id.tab_welfare).performClick();
        TestSupport.run(3000);
        System.out.println("SCREEN3 " + TestSupport.screenText(main));
        main.findViewById(R.id.tab_mine).performClick();
        TestSupport.run(3000);
        System.out.println("SCREEN4 " + TestSupport.screenText(main));
        System.out.println("LOG4 " + server.requestLog);
    }
}
