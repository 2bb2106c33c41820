/*
 * Drives the app's real activities under Robolectric against the BackendServer from
 * TestSupport.backend, clicking views and asserting on toasts, stored prefs and the backend's
 * users, tokens, smsCodes, uploads and requestLog. The show and next helpers keep one controller
 * for the screen on top, so each new screen pauses and stops the one beneath it, and next picks
 * the launched screen out of the application's queue of started intents. Most tests build a
 * session with openMain and loginByPhone, walk a flow, then check the outcome on both sides: the
 * app's prefs and the backend's maps. WeChat answers go in through the SDK's own send call, and
 * camera capture runs on a back camera registered in Robolectric's camera service.
 */
package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.AgreementActivity;
import com.elsavel.drama.ui.BindMobileActivity;
import com.elsavel.drama.ui.CameraActivity;
import com.elsavel.drama.ui.DatumActivity;
import com.elsavel.drama.ui.LoginActivity;
import com.elsavel.drama.ui.MobileLoginActivity;
import com.elsavel.drama.ui.MobilePhoneActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;

import app.device.DeviceChannelUtils;
import app.util2.ShareUtils;
import app.util3.PrefsStore;
import backend.BackendServer;
import uni.UNI69D6F08.wxapi.WXEntryActivity;

/** Sign-in by phone and WeChat, phone binding and change, the profile page, logout and account closing. */
@RunWith(RobolectricTestRunner.class)
public class LoginProfileTest {
    /**
     * Set in setUp before every test; assertions read its users, tokens, smsCodes, uploads and
     * requestLog to check what the app sent.
     */
    private BackendServer server;

    /**
     * Runs before each test: gets the backend and stores ios_agree as 1 in PrefsStore, so every
     * screen opened afterwards finds that value already set.
     */
    @Before
    public void setUp() {
        server = TestSupport.backend();
        PrefsStore.putInt("ios_agree", 1);
    }

    @After
    public void tearDown() {
        // Each test ends with TestSupport.settle, the same call assertMineShowsUser makes before
        // it reads the screen.
        TestSupport.settle();
    }

    // ---------- plumbing ----------

    private static String toast() {
        // Only the most recent toast is readable, so a message replaced by a later toast can't be
        // asserted.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen on top; a real device pauses and stops it when the next one covers it. */
    private ActivityController<? extends Activity> top;

    private <T extends Activity> T show(Class<T> cls, Intent intent) {
        // A screen that is already finishing is left as it is. A live one is paused and stopped
        // before the new screen starts.
        if (top != null && !top.get().isFinishing()) top.pause().stop();
        // setup() creates, starts and resumes the activity and visible() shows its window, so
        // clicks and findViewById work. The new controller replaces top, so the next show pauses
        // this screen.
        top = Robolectric.buildActivity(cls, intent).setup().visible();
        return cls.cast(top.get());
    }

    private <T extends Activity> T next(Class<T> cls) throws Exception {
        // A one-element array lets the lambda hand the found screen out, since locals captured by
        // a lambda must be effectively final.
        Activity[] found = new Activity[1];
        TestSupport.waitUntil(() -> {
            Intent i;
            // Each poll drains the queue of started intents. Intents for other classes are taken
            // off and dropped: if LoginActivity and then MainActivity were queued and MainActivity
            // is wanted, the LoginActivity intent is gone for later calls.
            while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    // The app's own intent is passed to show, so extras such as key or output_path
                    // reach the new screen.
                    found[0] = show(cls, i);
                    return true;
                }
            }
            return false;
        }, 10000);
        // Fails with the class name when no matching screen started within the 10000 limit given
        // to waitUntil.
        assertNotNull("started " + cls.getSimpleName(), found[0]);
        return cls.cast(found[0]);
    }

    private static String text(Activity a, int id) {
        // Works for EditText fields too, since EditText extends TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private Map<String, Object> serverUser() {
        // Finds the backend's record of whoever the app thinks is signed in, using the id in the
        // userInfo JSON stored in prefs.
        JSONObject info = PrefsStore.getJsonObject("userInfo");
        return server.users.get(info.getLong("id"));
    }

    /** The main screen as the user finds it on start: a guest session from the backend. */
    private MainActivity openMain() {
        // With a null intent Robolectric builds a default intent for MainActivity. The wait ends
        // once the app has stored any non-empty token, the guest session.
        MainActivity main = show(MainActivity.class, null);
        assertTrue("guest session", TestSupport.waitUntil(() -> !PrefsStore.getString("token", "").isEmpty(), 10000));
        return main;
    }

    /** Mine tab -> login page -> agree -> phone login -> code from the server -> logged in, main screen again. */
    private MainActivity loginByPhone(String mobile) throws Exception {
        return loginByPhone(mobile, false);
    }

    private MainActivity loginByPhone(String mobile, boolean fromMineTab) throws Exception {
        // fromMineTab picks the route to the login page: through the mine tab's user block after a
        // 300 pause for the tab switch, or straight through ShareUtils.openLoginActivity.
        MainActivity main = openMain();
        if (fromMineTab) {
            main.findViewById(R.id.tab_mine).performClick();
            TestSupport.run(300);
            main.findViewById(R.id.mine_userinfo).performClick();
        } else {
            ShareUtils.openLoginActivity(main);
        }
        LoginActivity login = next(LoginActivity.class);
        // The refusal test shows phone login is turned away with the agreement toast until close
        // has been clicked, so this click comes first.
        login.findViewById(R.id.close).performClick();
        login.findViewById(R.id.bt_phone_login).performClick();
        MobileLoginActivity m = next(MobileLoginActivity.class);
        type(m, R.id.mobileEdit, mobile);
        // Clearing the stored code makes the wait below see the code sent now, not one left by an
        // earlier login with the same number, as when a test logs in twice with 13800000007.
        server.smsCodes.remove(mobile);
        m.findViewById(R.id.sendCodeView).performClick();
        assertTrue("code sent", TestSupport.waitUntil(() -> server.smsCodes.containsKey(mobile), 10000));
        // Checks that a sent code starts the resend wait, with the send button disabled.
        assertTrue("resend waits", TestSupport.waitUntil(() -> !m.findViewById(R.id.sendCodeView).isEnabled(), 5000));
        // The code is taken from the backend, since there is no SMS for the test to read.
        type(m, R.id.codeEdit, server.smsCodes.get(mobile));
        m.findViewById(R.id.loginView).performClick();
        MainActivity after = next(MainActivity.class);
        // A successful login both opens the main screen and closes the phone login page.
        assertTrue(m.isFinishing());
        return after;
    }

    /**
     * WeChat's answer to the app, sent the way WeChat sends it (the SDK's own message channel, addressed by package
     * name to <package>.wxapi.WXEntryActivity), opened where the package manager resolves that name.
     */
    private WXEntryActivity wechatAnswer(SendAuth.Resp resp) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // toBundle writes errCode, code and state under the SDK's keys, which the entry activity
        // reads back.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // Only getPackageName is overridden; every other call goes to the application context, so
        // the message leaves with that package as its sender.
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // send must report that the message went out, or the test fails here.
        assertTrue(MMessageActV2.send(wechat, args));
        // Takes the intent the send started; TestSupport.resolve gives the activity class the
        // package manager picks for it, which is then shown with that same intent.
        Intent answer = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return (WXEntryActivity) show(TestSupport.resolve(answer), answer);
    }

    /**
     * The tests use errCode 0 with a code to sign in or bind, -2 for the cancel toast and -4 for
     * the denial toast. State lemon_drama leads to sign-in and lemon_bind_wechat to binding the
     * current account.
     */
    private static SendAuth.Resp authResp(int errCode, String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        return resp;
    }

    private static AlertDialog latestAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is another kind or already dismissed; callers that click its
        // button at once rely on an alert being up.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** The mine tab shows the signed-in user once the requests after sign-in are answered (none refused). */
    private void assertMineShowsUser(MainActivity main) {
        main.findViewById(R.id.tab_mine).performClick();
        TestSupport.settle();
        assertTrue("still logged in", DeviceChannelUtils.isUserBound());
        Map<String, Object> user = serverUser();
        String screen = TestSupport.screenText(main);
        assertTrue(screen, screen.contains((String) user.get("nickname")));
        // The label is followed by the user's invite value, not by the numeric id.
        assertTrue(screen, screen.contains("用户ID: " + user.get("invite")));
    }

    /** 个人资料 -> 退出登录 -> 确定: back on the main screen. */
    private MainActivity logOut(MainActivity main) throws Exception {
        DatumActivity datum = openProfile(main);
        datum.findViewById(R.id.btn_logout).performClick();
        // The positive button confirms the logout alert.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The profile page closes only after the logout finishes; the main screen it starts is
        // picked up next.
        assertTrue(TestSupport.waitUntil(datum::isFinishing, 5000));
        return next(MainActivity.class);
    }

    private DatumActivity openProfile(MainActivity main) throws Exception {
        // The page fills nickname only when the profile request answers, so an empty nickname
        // means it has not loaded yet.
        DatumActivity datum = show(DatumActivity.class, new Intent(main, DatumActivity.class));
        assertTrue("profile loaded", TestSupport.waitUntil(() -> !datum.nickname.isEmpty(), 10000));
        return datum;
    }

    // ---------- jobs ----------

    @Test
    public void phoneLoginWithServerCodeShowsUserOnMineTab() throws Exception {
        // Goes through the mine tab, the route a user takes from the main screen.
        MainActivity main = loginByPhone("13800000001", true);
        assertEquals("登录成功", toast());
        Map<String, Object> user = serverUser();
        assertEquals("13800000001", user.get("mobile"));
        // The backend's token table maps the token saved in prefs to this user's id, so the
        // session belongs to the new account.
        assertEquals(server.tokens.get(PrefsStore.getString("token", "")), user.get("id"));
        assertMineShowsUser(main);
    }

    @Test
    public void agreementLinksOpenTheirPages() throws Exception {
        LoginActivity login = show(LoginActivity.class, null);
        login.findViewById(R.id.xieyi).performClick();
        AgreementActivity terms = next(AgreementActivity.class);
        // Each link sends its own key extra, and the page title follows it.
        assertEquals("user_agreement", terms.getIntent().getStringExtra("key"));
        assertEquals("用户协议", text(terms, R.id.tvTitle));
        // The second link is clicked on a new login page, not by going back; show pauses and stops
        // the agreement page beneath it.
        show(LoginActivity.class, null).findViewById(R.id.yonghuxieyi).performClick();
        AgreementActivity privacy = next(AgreementActivity.class);
        assertEquals("user_privacy", privacy.getIntent().getStringExtra("key"));
        assertEquals("隐私政策", text(privacy, R.id.tvTitle));
    }

    @Test
    public void wechatAnswerIntentLogsIn() throws Exception {
        // A guest session is opened first, as at app start, before WeChat's answer arrives.
        openMain();
        WXEntryActivity entry = wechatAnswer(authResp(0, "wxcode123", "lemon_drama"));
        MainActivity main = next(MainActivity.class);
        assertTrue(entry.isFinishing());
        // The log is copied before streaming, so the check reads a fixed snapshot. It looks for
        // the wxAuthLogin request carrying the code from WeChat.
        assertTrue(new java.util.ArrayList<>(server.requestLog).stream().anyMatch(l -> l.startsWith("prv wxAuthLogin") && l.contains("wxcode123")));
        Map<String, Object> user = serverUser();
        // The expected openid is wx_ plus the code: wxcode123 gives wx_wxcode123.
        assertEquals("wx_wxcode123", user.get("openid"));
        assertEquals(1, PrefsStore.getJsonObject("userInfo").getIntValue("wx_bind"));
        assertEquals("wxcode123", PrefsStore.getString("wxcode", ""));
        assertMineShowsUser(main);
        // a returning WeChat user: logged out, then the same WeChat again
        logOut(main);
        wechatAnswer(authResp(0, "wxcode123", "lemon_drama"));
        main = next(MainActivity.class);
        assertMineShowsUser(main);
        // The same id shows that a returning WeChat user lands on the existing account, not on a
        // new one.
        assertEquals(user.get("id"), serverUser().get("id"));
    }

    @Test
    public void bindMobileAfterWechatLogin() throws Exception {
        openMain();
        wechatAnswer(authResp(0, "wxbind1", "lemon_drama"));
        next(MainActivity.class);
        // The bind page is opened directly after the WeChat login, with no route through the
        // menus.
        BindMobileActivity bind = show(BindMobileActivity.class, null);
        bind.findViewById(R.id.send_code_button).performClick();
        // An empty number is refused before any code is asked for.
        assertEquals("请输入手机号", toast());
        type(bind, R.id.mobile_input, "13800000002");
        bind.findViewById(R.id.send_code_button).performClick();
        assertTrue(TestSupport.waitUntil(() -> server.smsCodes.containsKey("13800000002"), 10000));
        TestSupport.waitUntil(() -> !bind.findViewById(R.id.send_code_button).isEnabled(), 3000);
        // Picks a code that surely differs from the real one: if the backend sent 000000 the test
        // types 111111, otherwise 000000.
        type(bind, R.id.code_input, "000000".equals(server.smsCodes.get("13800000002")) ? "111111" : "000000");
        bind.findViewById(R.id.confirm_button).performClick();
        assertTrue(TestSupport.waitUntil(() -> "验证码错误".equals(toast()), 10000));
        // A wrong code keeps the page open for another try.
        assertFalse(bind.isFinishing());
        type(bind, R.id.code_input, server.smsCodes.get("13800000002"));
        bind.findViewById(R.id.confirm_button).performClick();
        assertTrue(TestSupport.waitUntil(bind::isFinishing, 10000));
        assertEquals("绑定成功", toast());
        assertEquals("13800000002", serverUser().get("mobile"));
    }

    @Test
    public void changePhoneNumber() throws Exception {
        loginByPhone("13800000003");
        MobilePhoneActivity page = show(MobilePhoneActivity.class, null);
        page.findViewById(R.id.okView).performClick();
        // Pressing OK with no number is refused with a toast.
        assertEquals("请输入手机号", toast());
        type(page, R.id.phoneEdit, "13800000004");
        page.findViewById(R.id.sendCodeView).performClick();
        assertTrue(TestSupport.waitUntil(() -> server.smsCodes.containsKey("13800000004"), 10000));
        // The logged sendSms request carries the new number and resetmobile in its body.
        assertTrue(new java.util.ArrayList<>(server.requestLog).stream().anyMatch(l -> l.startsWith("pno sendSms") && l.contains("13800000004") && l.contains("\"resetmobile\"")));
        assertTrue(TestSupport.waitUntil(() -> "验证码已发送".equals(toast()), 10000));
        type(page, R.id.verifyCodeEdit, server.smsCodes.get("13800000004"));
        page.findViewById(R.id.okView).performClick();
        assertTrue(TestSupport.waitUntil(page::isFinishing, 10000));
        assertEquals("修改成功", toast());
        assertEquals("13800000004", serverUser().get("mobile"));
    }

    @Test
    public void profileNicknameAndBirthdaySaved() throws Exception {
        DatumActivity datum = openProfile(loginByPhone("13800000005"));
        datum.findViewById(R.id.item_pass).performClick();
        // Submitting before any field has changed is refused with a toast.
        assertEquals("请修改信息后再提交", toast());

        datum.findViewById(R.id.item_nick_name).performClick();
        AlertDialog dialog = latestAlert();
        assertNotNull(dialog);
        // The nickname dialog's EditText has no id the test knows, so it is found by walking the
        // dialog's view tree.
        EditText input = findEdit(dialog.getWindow().getDecorView());
        input.setText("新昵称");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // run(100) lets the dialog's result reach the page before its text is read.
        TestSupport.run(100);
        assertEquals("新昵称", text(datum, R.id.tv_nick_name));

        datum.findViewById(R.id.item_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and the page shows 1999-05-06.
        picker.updateDate(1999, 4, 6);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestSupport.run(100);
        assertEquals("1999-05-06", text(datum, R.id.tv_birth));

        datum.findViewById(R.id.item_pass).performClick();
        assertTrue(TestSupport.waitUntil(() -> "新昵称".equals(serverUser().get("nickname")), 10000));
        assertEquals("1999-05-06", serverUser().get("birthday"));
        // After saving, the page's signature field also holds the new nickname.
        assertTrue(TestSupport.waitUntil(() -> "新昵称".equals(datum.signature), 10000));
    }

    @Test
    public void avatarFromGalleryIsUploadedAndSavedAlone() throws Exception {
        MainActivity main = loginByPhone("13800000006");
        // The birthday is set on the backend before the profile loads, so the later check shows
        // the save did not overwrite it.
        serverUser().put("birthday", "1990-01-02");
        Object nickname = serverUser().get("nickname");
        DatumActivity datum = openProfile(main);
        datum.findViewById(R.id.item_change_avatar).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser's options are text views; clickText finds the gallery option by its label.
        clickText(chooser.getWindow().getDecorView(), "从相册选择");
        ShadowActivity shadow = Shadows.shadowOf(datum);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // Registers eight bytes for the picked uri, so the page has content to read and upload.
        Shadows.shadowOf(datum.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        // The count is taken before the result is delivered, so the wait below sees this upload
        // only.
        int before = server.uploads.size();
        // Delivers the gallery's answer as if the user had picked the image.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue("uploaded", TestSupport.waitUntil(() -> server.uploads.size() > before, 10000));
        assertTrue(TestSupport.waitUntil(() -> datum.avatar.contains("/uploads/"), 10000));
        datum.findViewById(R.id.item_pass).performClick();
        // Compared as strings because the backend stores avatar as an Object.
        assertTrue(TestSupport.waitUntil(() -> String.valueOf(serverUser().get("avatar")).equals(datum.avatar), 10000));
        // the fields the user left alone stay as they were
        assertEquals(nickname, serverUser().get("nickname"));
        assertEquals("1990-01-02", serverUser().get("birthday"));
    }

    @Test
    public void logoutThenLoginAgainWithSamePhoneStaysLoggedIn() throws Exception {
        MainActivity main = loginByPhone("13800000007");
        Object id = serverUser().get("id");
        String session = PrefsStore.getString("token", "");
        main = logOut(main);
        // Logout gives the app a different token and unbinds the user.
        assertFalse(session.equals(PrefsStore.getString("token", "")));
        assertFalse(DeviceChannelUtils.isUserBound());
        main.findViewById(R.id.tab_mine).performClick();
        TestSupport.run(500);
        // The mine tab shows its login prompt once no user is signed in.
        assertTrue(TestSupport.screenText(main).contains("点击登录"));
        // the same number again: the requests after the new session are signed for it
        main = loginByPhone("13800000007", true);
        assertMineShowsUser(main);
        // Signing in again with the same number returns the same backend account.
        assertEquals(id, serverUser().get("id"));
    }

    @Test
    public void closeAccountRemovesUserOnServer() throws Exception {
        DatumActivity datum = openProfile(loginByPhone("13800000008"));
        long id = PrefsStore.getJsonObject("userInfo").getLongValue("id");
        String session = PrefsStore.getString("token", "");
        // item_profession opens the close-account confirmation here; its positive button confirms
        // it.
        datum.findViewById(R.id.item_profession).performClick();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitUntil(() -> !server.users.containsKey(id), 10000));
        // Closing the account opens the login page.
        next(LoginActivity.class);
        assertEquals("注销成功", toast());
        // The closed account's token is gone from the backend's token table.
        assertFalse(server.tokens.containsKey(session));
        // the app may open a new guest session at once; the closed account's is gone
        assertFalse(session.equals(PrefsStore.getString("token", "")));
        assertFalse(DeviceChannelUtils.isUserBound());
    }

    @Test
    public void avatarFromCameraIsUploadedAndSaved() throws Exception {
        addBackCamera();
        DatumActivity datum = openProfile(loginByPhone("13800000012"));
        // Kept so the profile page's lifecycle can be resumed after the camera closes; top moves
        // to the camera screen once show runs.
        ActivityController<? extends Activity> datumController = top;
        datum.findViewById(R.id.item_change_avatar).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍摄");
        // the system asks; the user allows the camera
        ShadowActivity shadow = Shadows.shadowOf(datum);
        // 3001 is the request code the profile page uses when it asks for the camera permission.
        assertEquals(3001, shadow.getLastRequestedPermission().requestCode);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The answer is delivered by calling the callback directly, after the permission is
        // granted in the shadow application so later permission checks agree.
        datum.onRequestPermissionsResult(3001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult open = shadow.getNextStartedActivityForResult();
        // With permission, the page starts CameraActivity for a result.
        assertEquals(CameraActivity.class.getName(), open.intent.getComponent().getClassName());
        CameraActivity camera = show(CameraActivity.class, open.intent);
        // CameraX binds the preview and the capture to the back camera
        assertTrue("bound", TestSupport.waitUntil(() -> camera.imageCapture != null && camera.cameraProvider.isBound(camera.imageCapture), 10000));
        assertFalse(camera.isFinishing());
        camera.findViewById(R.id.switch_camera).performClick();
        // Clicking switch_camera at this point sets flashOn and disables the switch button, the
        // state the assertion calls capturing.
        assertTrue("capturing", camera.flashOn && !camera.switchCameraButton.isEnabled());
        // Robolectric's camera gives the preview no surface and its session writes no frames, so CameraX
        // never saves the capture: the photo is put where it would save it
        java.nio.file.Files.write(new File(open.intent.getStringExtra("output_path")).toPath(), new byte[]{7, 7, 7, 1, 2, 3});
        // complete closes the camera screen; its result and result intent are read from its shadow
        // below.
        camera.findViewById(R.id.complete).performClick();
        assertTrue(camera.isFinishing());
        int before = server.uploads.size();
        ActivityController<? extends Activity> cameraController = top;
        // Hands control back as a device would: the camera pauses, the profile page gets the
        // result and is restarted and resumed, then the camera stops and is destroyed. top points
        // at the profile page again so a later show pauses the right screen.
        cameraController.pause();
        shadow.receiveResult(open.intent, Shadows.shadowOf(camera).getResultCode(), Shadows.shadowOf(camera).getResultIntent());
        datumController.restart().resume();
        cameraController.stop().destroy();
        top = datumController;
        assertTrue("uploaded", TestSupport.waitUntil(() -> server.uploads.size() > before, 10000));
        assertTrue(TestSupport.waitUntil(() -> datum.avatar.contains("/uploads/"), 10000));
        datum.findViewById(R.id.item_pass).performClick();
        assertTrue(TestSupport.waitUntil(() -> String.valueOf(serverUser().get("avatar")).equals(datum.avatar), 10000));
    }

    /** A back camera in Robolectric's camera service, with the stream sizes CameraX asks for. */
    private static void addBackCamera() {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics sc = Shadow.extract(c);
        // Each value is set on the shadow extracted from the characteristics object, since the
        // object itself can't be written.
        sc.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        sc.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        sc.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        sc.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{0});
        // One 320x240 size is offered for each of the three formats.
        Size size = new Size(320, 240);
        // internal formats: 0x21 BLOB (JPEG), 0x22 private (preview), 0x23 YUV
        sc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21, size).addOutputSize(0x22, size).addOutputSize(0x23, size).build());
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // Registered under id 0 in the manager that the app's camera code queries.
        Shadows.shadowOf(manager).addCamera("0", c);
    }

    // ---------- rules and error paths ----------

    @Test
    public void loginRefusedWithoutAgreementShortPhoneEmptyOrWrongCode() throws Exception {
        LoginActivity login = show(LoginActivity.class, null);
        login.findViewById(R.id.bt_phone_login).performClick();
        // Phone login before agreeing is refused with the agreement toast.
        assertEquals("请先阅读并同意《用户协议》和《隐私政策》", toast());
        login.findViewById(R.id.bt_wechat_login).performClick();
        // WeChat login before agreeing starts no screen.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        login.findViewById(R.id.close).performClick();
        login.findViewById(R.id.bt_wechat_login).performClick();
        // After close, WeChat login goes on to check whether the client is installed; in the test
        // environment it isn't, and the toast says so.
        assertEquals("客户端未安装，请选择其他方式登录！", toast());

        MobileLoginActivity m = show(MobileLoginActivity.class, null);
        // The request count is taken so the checks below can show the local refusals sent nothing.
        int requests = server.requestLog.size();
        m.findViewById(R.id.sendCodeView).performClick();
        assertEquals("请输入正确的手机号", toast());
        // Seven digits are refused, like the empty field.
        type(m, R.id.mobileEdit, "1380000");
        m.findViewById(R.id.sendCodeView).performClick();
        assertEquals("请输入正确的手机号", toast());
        type(m, R.id.mobileEdit, "13800000009");
        m.findViewById(R.id.loginView).performClick();
        assertEquals("请输入验证码", toast());
        TestSupport.run(200);
        // run(200) gives any request time to arrive, so an unchanged count means none was sent.
        assertEquals(requests, server.requestLog.size());

        m.findViewById(R.id.sendCodeView).performClick();
        assertTrue(TestSupport.waitUntil(() -> server.smsCodes.containsKey("13800000009"), 10000));
        String code = server.smsCodes.get("13800000009");
        // A wrong code: 654321 if the backend sent 123456, otherwise 123456.
        type(m, R.id.codeEdit, code.equals("123456") ? "654321" : "123456");
        m.findViewById(R.id.loginView).performClick();
        assertTrue(TestSupport.waitUntil(() -> "验证码错误".equals(toast()), 10000));
        assertFalse(m.isFinishing());
        // No account was created for the number.
        assertTrue(server.users.values().stream().noneMatch(u -> "13800000009".equals(u.get("mobile"))));
    }

    @Test
    public void wechatCancelOrDenialClosesWithoutLogin() throws Exception {
        // No openMain here, so no guest token exists; both answers must leave the token empty.
        WXEntryActivity cancelled = wechatAnswer(authResp(-2, null, "lemon_drama"));
        assertEquals("已取消登录", toast());
        assertTrue(cancelled.isFinishing());
        WXEntryActivity denied = wechatAnswer(authResp(-4, null, "lemon_drama"));
        assertEquals("登录被拒绝", toast());
        assertTrue(denied.isFinishing());
        assertEquals("", PrefsStore.getString("token", ""));
        // No wxAuthLogin request with token=- appears in the log.
        assertTrue(new java.util.ArrayList<>(server.requestLog).stream().noneMatch(l -> l.startsWith("prv wxAuthLogin") && l.contains("token=-")));
    }

    @Test
    public void wechatBindAnswerBindsAccountAndRefusesTakenWechat() throws Exception {
        loginByPhone("13800000010");
        // State lemon_bind_wechat binds this WeChat to the account signed in by phone.
        WXEntryActivity entry = wechatAnswer(authResp(0, "bindme", "lemon_bind_wechat"));
        assertTrue(TestSupport.waitUntil(entry::isFinishing, 10000));
        assertEquals("wx_bindme", serverUser().get("openid"));
        assertEquals(1, PrefsStore.getJsonObject("userInfo").getIntValue("wx_bind"));
        // the same WeChat can't bind a second account
        loginByPhone("13800000011");
        WXEntryActivity again = wechatAnswer(authResp(0, "bindme", "lemon_bind_wechat"));
        assertTrue(TestSupport.waitUntil(again::isFinishing, 10000));
        assertEquals("该微信已绑定其他账号", toast());
        assertEquals("", String.valueOf(serverUser().get("openid")));
    }

    private static EditText findEdit(View v) {
        // Depth-first search in child order; returns the first EditText found, or null if the tree
        // has none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static boolean clickText(View v, String label) {
        // Depth-first search that clicks the first TextView whose text equals the label exactly
        // and returns performClick's result. A false result lets the search go on to later views;
        // false means no view matched and clicked.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), label)) return true;
            }
        }
        return false;
    }
}
