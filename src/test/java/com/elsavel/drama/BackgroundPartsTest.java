package com.elsavel.drama;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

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

/** What the start sets going once the user agrees: device id, location consent, app log, risk control. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPartsTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        // the parts start once per process; each test here is a fresh start
        App.sdkInitialized = false;
        App.riskControlStarted = false;
        ConvertState.initTime = -1L;
        ConvertState.launchEventSent = false;
    }

    @After
    public void tearDown() {
        server.channel.put("is_volc_switch", 0);
        if (ConvertLifecycle.playSessionTimer != null) ConvertLifecycle.playSessionTimer.cancel();
    }

    @Test
    public void agreeingStartsDeviceIdLocationConsentAppLogAndRiskControl() {
        server.channel.put("is_volc_switch", 1);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = TestSupport.latestDialog();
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
        assertTrue(TestSupport.waitUntil(() -> PrefsStore.getJsonObject("appChannelData") != null, 10000));
        TestSupport.run(500);
        assertFalse(App.riskControlStarted);
        assertTrue(PrefsStore.getString("vlocToken", "").isEmpty());
    }
}
