/*
 * Tests the app's request path against the in-process backend from TestSupport under Robolectric.
 * Each test sends a request through ApiClient or Callbacks with a recording callback. It waits
 * until an answer arrives, then checks the code or message and what the backend logged or the
 * prefs store now holds. The third test also listens for the loginExpired bus event while its
 * requests run.
 */
package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.event.Bus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import api.request.ApiClient;
import api.request.Callbacks;
import api.request.ResultCallback;
import app.util3.PrefsStore;
import backend.BackendServer;

/** The request path: encoding the backend reads, signatures, and refused requests. */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {
    private BackendServer server;
    /**
     * Answers are recorded in arrival order as {code, msg} or {code, data} pairs, and tests read
     * index 0 as the first answer.
     */
    private final List<Object[]> answers = new ArrayList<>();
    private final ResultCallback recorder = new ResultCallback() {
        @Override
        public void onError(int code, String msg) {
            answers.add(new Object[]{code, msg});
        }

        @Override
        public void onSuccess(int code, Object data) {
            answers.add(new Object[]{code, data});
        }
    };

    @Before
    public void setUp() {
        // A backend is obtained before each test, and tests read its requestLog and tokens.
        server = TestSupport.backend();
    }

    @Test
    public void requestIsDecodedByTheBackendAndAnswerReachesTheCallback() {
        ApiClient.sendAfterSignatureCheck("pno", "categoryList", new JSONObject(), false, recorder);
        // The send is asynchronous, so the test polls for an answer, and asserting waitUntil's
        // result turns a timeout into a test failure rather than an index error.
        assertTrue(TestSupport.waitUntil(() -> !answers.isEmpty(), 10000));
        assertEquals(1, answers.get(0)[0]);
        // The backend logs each decoded request starting with its module and action, so this
        // prefix proves it read the client's encoding.
        assertTrue(server.requestLog.stream().anyMatch(l -> l.startsWith("pno categoryList")));
    }

    @Test
    public void signatureIsFetchedAndStored() {
        Callbacks.refreshSignature(false, recorder);
        assertTrue(TestSupport.waitUntil(() -> !answers.isEmpty(), 10000));
        // The "" and 0L defaults make these checks fail if the refresh stored nothing.
        assertTrue(PrefsStore.getString("Signature", "").length() > 0);
        assertTrue(PrefsStore.getLong("SignatureTimestamp", 0L) > 0);
        assertTrue(PrefsStore.getString("PublicKey", "").length() > 0);
    }

    @Test
    public void wrongTokenIsRefusedAndLoginExpiresWhileWrongSignatureIsShown() {
        List<Object> expired = new ArrayList<>();
        Bus.Listener listener = expired::add;
        Bus.on("loginExpired", listener);
        try {
            PrefsStore.putString("token", "no-such-token");
            ApiClient.send("/api/advertising/interfaceProcessor", "prv", "coinList", new JSONObject(), false, true, recorder);
            // The 401 answer and the loginExpired event can arrive in either order, so both are
            // awaited.
            assertTrue(TestSupport.waitUntil(() -> !answers.isEmpty() && !expired.isEmpty(), 10000));
            assertEquals(401, answers.get(0)[0]);
            assertEquals("请登录后操作", answers.get(0)[1]);

            // a signed request with a signature the server did not issue is refused and its message shown
            answers.clear();
            // A token the backend knows, existing or newly registered, makes the forged signature
            // the only thing wrong with the request.
            PrefsStore.putString("token", server.tokens.keySet().stream().findFirst().orElseGet(() -> newUser()));
            PrefsStore.putString("Signature", "forged");
            PrefsStore.putLong("SignatureTimestamp", System.currentTimeMillis() / 1000);
            ApiClient.send("/api/advertising/interfaceProcessor", "prv", "coinList", new JSONObject(), false, true, recorder);
            assertTrue(TestSupport.waitUntil(() -> !answers.isEmpty(), 10000));
            assertEquals("验签失败", answers.get(0)[1]);
            // The client also shows the server's refusal as a toast, which Robolectric's
            // ShadowToast records.
            assertEquals("验签失败", ShadowToast.getTextOfLatestToast());
        } finally {
            // Removing the listener in finally keeps it from outliving the test when an assertion
            // fails.
            Bus.off("loginExpired", listener);
        }
    }

    /** Registers a user through the app's request path and returns its token. */
    private String newUser() {
        List<Object> got = new ArrayList<>();
        JSONObject p = new JSONObject();
        p.put("mobile", "13900000001");
        ApiClient.sendAfterSignatureCheck("account", "register", p, false, new ResultCallback() {
            @Override
            public void onError(int code, String msg) {
                got.add(msg);
            }

            @Override
            public void onSuccess(int code, Object data) {
                got.add(data);
            }
        });
        TestSupport.waitUntil(() -> !got.isEmpty(), 10000);
        // On success the backend's data is a JSONObject carrying the new user's token.
        return ((JSONObject) got.get(0)).getString("token");
    }
}
