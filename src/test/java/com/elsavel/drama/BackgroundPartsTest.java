/*
 * Robolectric tests of what tapping agree on the splash consent dialog starts: the SDK init flag,
 * the location context, a stored device id, the app log, the play-session timer and, when the
 * backend channel sets is_volc_switch to 1, risk control with its token written to the prefs.
 * setUp clears the static once-per-process flags so each test behaves as a fresh process. tearDown
 * puts the channel switch back and cancels the static timer. The start helper runs repeated
 * launches, so the tests can check that the device id survives restarts and that the launch
 * conversion event goes out once.
 */
package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.bytedance.applog.AppLog;
import com.elsavel.drama.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util3.PrefsStore;
import backend.BackendServer;
import common.ConvertState;
import convert.ConvertLifecycle;
import location.LocationHolder;
import oaid.OaidHelper;

/** What the start sets going once the user agrees: device id, location consent, app log, risk control. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPartsTest {
    private BackendServer server;

    @Before
    public void setUp() {
        // The backend's channel map is what the tests change per case; the app reads the channel
        // answer after consent.
        server = TestSupport.backend();
        // the parts start once per process; each test here is a fresh start
        App.sdkInitialized = false;
        // Both flags are static on App, so without this reset a test after the first would see the
        // parts as already started.
        App.riskControlStarted = false;
        ConvertState.initTime = -1L;
        // initTime of -1 and launchEventSent false let the launch conversion event be sent again
        // in this test.
        ConvertState.launchEventSent = false;
    }

    @After
    public void tearDown() {
        TestSupport.settle();
        // riskControlStaysOffWhenTheChannelSaysSo sets no switch and depends on this reset to 0
        // after any test that set 1.
        server.channel.put("is_volc_switch", 0);
        // The timer is static and outlives the activity, so it is cancelled here to keep its tasks
        // out of the next test.
        if (ConvertLifecycle.playSessionTimer != null) ConvertLifecycle.playSessionTimer.cancel();
    }

    @Test
    public void agreeingStartsDeviceIdLocationConsentAppLogAndRiskControl() {
        server.channel.put("is_volc_switch", 1);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = TestSupport.latestDialog();
        // The dialog is showing but not yet answered, so the flag must still be false here.
        assertFalse("nothing runs before consent", App.sdkInitialized);
        dialog.findViewById(R.id.agreeBtn).performClick();

        assertTrue(App.sdkInitialized);
        assertNotNull("location consent context", LocationHolder.context);
        assertFalse(PrefsStore.getString("device_id_uuid", "").isEmpty());
        assertTrue("app log started", AppLog.hasStarted());
        assertNotNull("play session timer", ConvertLifecycle.playSessionTimer);
        // the channel answer switches risk control on; its token lands in the prefs
        assertTrue(TestSupport.waitUntil(() -> !PrefsStore.getString("vlocToken", "").isEmpty(), 10000));
    }

    @Test
    public void riskControlStaysOffWhenTheChannelSaysSo() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.latestDialog().findViewById(R.id.agreeBtn).performClick();
        // Waiting until the channel data is stored, then running 500 ms more, gives any
        // risk-control start that answer could trigger time to happen before the negative checks.
        assertTrue(TestSupport.waitUntil(() -> PrefsStore.getJsonObject("appChannelData") != null, 10000));
        TestSupport.run(500);
        assertFalse(App.riskControlStarted);
        assertTrue(PrefsStore.getString("vlocToken", "").isEmpty());
    }

    /** Agrees on the first start; later starts (agreement stored) run the parts straight away. */
    private static void start() {
        // Reset on each call so the final assertion proves this launch, not an earlier one, set
        // the flag.
        App.sdkInitialized = false;
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = TestSupport.latestDialog();
        // After the first start no dialog may show, or latestDialog may return an earlier one that
        // is already closed; in both cases there is nothing to click.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.agreeBtn) != null) {
            dialog.findViewById(R.id.agreeBtn).performClick();
        }
        assertTrue(App.sdkInitialized);
    }

    @Test
    public void theStoredDeviceIdIsKeptAcrossStartsAndAVendorOaidTakesItsPlace() {
        start();
        String uuid = PrefsStore.getString("device_id_uuid", "");
        // The generated id stored under device_id_uuid is 32 characters long.
        assertEquals(32, uuid.length());
        assertEquals(uuid, OaidHelper.deviceId);

        start();
        assertEquals("a second start keeps the saved id", uuid, OaidHelper.deviceId);

        // An oaid written into device_id_prefs before the third start should replace the uuid as
        // OaidHelper.deviceId, while the stored uuid stays unchanged.
        App.instance.getSharedPreferences("device_id_prefs", Context.MODE_PRIVATE)
                .edit().putString("device_id_oaid", "oaid-123").commit();
        start();
        assertEquals("oaid-123", OaidHelper.deviceId);
        assertEquals(uuid, PrefsStore.getString("device_id_uuid", ""));
    }

    @Test
    public void theLaunchConversionEventIsSentOncePerProcess() {
        start();
        // convert_launch_time is written after the event is sent, so the test polls for it for up
        // to 5000 ms.
        assertTrue(TestSupport.waitUntil(() -> PrefsStore.getLong("convert_launch_time", 0L) > 0L, 5000));
        long first = PrefsStore.getLong("convert_launch_time", 0L);
        long initTime = ConvertState.initTime;
        assertTrue(initTime > 0L);

        // start() resets only sdkInitialized, not ConvertState.launchEventSent, so this second
        // start within the process must not send the event again. initTime and the stored time
        // must both stay the same after 300 ms.
        start();
        TestSupport.run(300);
        assertEquals(initTime, ConvertState.initTime);
        assertEquals(first, PrefsStore.getLong("convert_launch_time", 0L));
    }
}
