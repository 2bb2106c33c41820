/*
 * Exercises the mine tab, its pages and teen mode under Robolectric against the in-process
 * backend, reading and editing its users, SMS codes, uploads, feedback and config maps. Most tests
 * first sign in through login, which drives the real phone-login page with the code the server
 * recorded. login returns the server's user map, which the test then edits or checks. Started
 * screens are followed by popping intents off the application's started-activity queue:
 * clearStarted empties it before a click, so opens and next see only what that click started.
 * setUp writes consent, the backend address and the file host into prefs; tearDown settles pending
 * work and restores the server's version code.
 */
package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.AboutActivity;
import com.elsavel.drama.ui.AdolescentActivity;
import com.elsavel.drama.ui.AdolescentOpenActivity;
import com.elsavel.drama.ui.AgreementActivity;
import com.elsavel.drama.ui.AppSetActivity;
import com.elsavel.drama.ui.BrowseActivity;
import com.elsavel.drama.ui.ChaseActivity;
import com.elsavel.drama.ui.ChildrenListActivity;
import com.elsavel.drama.ui.CustomerActivity;
import com.elsavel.drama.ui.DatumActivity;
import com.elsavel.drama.ui.ErrorPageActivity;
import com.elsavel.drama.ui.InviteQRCodeActivity;
import com.elsavel.drama.ui.MobileLoginActivity;
import com.elsavel.drama.ui.MobilePhoneActivity;
import com.elsavel.drama.ui.OpinionActivity;
import com.elsavel.drama.ui.PortraitCaptureActivity;
import com.elsavel.drama.ui.PrivacyActivity;
import com.elsavel.drama.ui.SafetyActivity;
import com.elsavel.drama.ui.SplashActivity;
import com.elsavel.drama.ui.TutelageActivity;
import com.elsavel.drama.ui.WalletActivity;
import com.elsavel.drama.ui.WithdrawalActivity;
import com.elsavel.drama.ui.frag.MineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import app.util3.PrefsStore;
import backend.BackendServer;

/** The mine tab and its pages (settings, about, agreement, privacy, safety, customer, feedback, error page, scan, update) and teen mode. */
@RunWith(RobolectricTestRunner.class)
public class MineTeenTest {
    private BackendServer server;
    /**
     * Kept so tearDown can undo the version code of 999 that the update test sets.
     */
    private Object savedVersion;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        savedVersion = server.config.get("app_version_code");
        // what an earlier start left: consent, the backend address and the file host from its config
        PrefsStore.putInt("ios_agree", 1);
        // The app reads the backend address from prefs, so it is pointed at the test backend
        // before any screen starts.
        PrefsStore.putString("baseUrl", api.request.ApiClient.backendUrl("https://backend.example"));
        // The file host is the test server, so uploaded images land in server.uploads, where the
        // feedback test looks for them.
        PrefsStore.putString("oss", server.url());
    }

    @After
    public void tearDown() {
        // Lets background work finish before the version code is restored.
        TestSupport.settle();
        server.config.put("app_version_code", savedVersion);
    }

    // ---------------------------------------------------------------- plumbing

    private static String toast() {
        // Returns the most recent toast of the whole run, so checks after asynchronous steps poll
        // for the expected text instead of reading it once.
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent nextIntent() {
        // Each call consumes one intent from the queue.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void clearStarted() {
        // The loop body is empty on purpose: each call to nextIntent already removes one intent,
        // and the loop stops when the queue is empty.
        while (nextIntent() != null) {
            // drop what earlier steps started
        }
    }

    /** The next started activity of that class, launched as the host would. */
    private static <T extends Activity> T next(Class<T> cls) {
        // A one-slot array lets the lambda hand back the activity it built.
        Activity[] found = new Activity[1];
        TestSupport.waitUntil(() -> {
            Intent i;
            // Drains the queue until an intent of the wanted class appears. Intents for other
            // classes are dropped and cannot be read afterwards.
            while ((i = nextIntent()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    // Built with the intent itself, so its extras reach the activity.
                    found[0] = Robolectric.buildActivity(cls, i).setup().visible().get();
                    return true;
                }
            }
            return false;
        }, 20000);
        assertNotNull("started " + cls.getSimpleName(), found[0]);
        return cls.cast(found[0]);
    }

    /** Clicks a view and returns the class name of the screen it starts. */
    private static String opens(View v) {
        // Clears the queue first, so the returned name belongs to this click. It is null when
        // nothing started or the intent had no component, such as an implicit action.
        clearStarted();
        v.performClick();
        Intent i = nextIntent();
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Depth-first and in child order; returns the first EditText found, or null.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** The password dialog the screen opened. */
    private static android.app.AlertDialog passwordDialog() {
        // Requires the latest dialog to be a showing platform AlertDialog.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("password dialog", d instanceof android.app.AlertDialog && d.isShowing());
        return (android.app.AlertDialog) d;
    }

    /** Types into the password dialog the screen opened and confirms it. */
    private static void enterPassword(String pw) {
        android.app.AlertDialog dialog = passwordDialog();
        // The password field is found by walking the dialog's decor view, then confirmed with the
        // positive button.
        findEdit(dialog.getWindow().getDecorView()).setText(pw);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private Map<String, Object> serverUser() {
        // server.users is keyed by the long user id stored in the userInfo pref.
        return server.users.get(PrefsStore.getJsonObject("userInfo").getLong("id"));
    }

    /** Phone sign-in through the app's login page, with the code the server sent. */
    private Map<String, Object> login(String mobile) {
        MobileLoginActivity m = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        type(m, R.id.mobileEdit, mobile);
        // Drops any earlier code for this number, so the wait below sees the code sent by this
        // click.
        server.smsCodes.remove(mobile);
        m.findViewById(R.id.sendCodeView).performClick();
        assertTrue("code sent", TestSupport.waitUntil(() -> server.smsCodes.containsKey(mobile), 10000));
        // The test types exactly the code the server recorded.
        type(m, R.id.codeEdit, server.smsCodes.get(mobile));
        m.findViewById(R.id.loginView).performClick();
        // Waits up to 30 s until the stored user has this mobile and the token is non-empty.
        assertTrue("logged in", TestSupport.waitUntil(() -> {
            JSONObject u = PrefsStore.getJsonObject("userInfo");
            return u != null && mobile.equals(u.getString("mobile")) && !PrefsStore.getString("token", "").isEmpty();
        }, 30000));
        // Discards whatever screen the sign-in started.
        clearStarted();
        // The returned map is the server's live record, so putting values into it changes what the
        // server answers afterwards.
        return serverUser();
    }

    private MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.tab_mine).performClick();
        // Runs the looper for 300 ms so the tab's views are laid out before the tests read them.
        TestSupport.run(300);
        return main;
    }

    // ---------------------------------------------------------------- mine tab: jobs

    @Test
    public void mineTabShowsUserWalletBannersAndOpensEachEntry() {
        Map<String, Object> user = login("13900000001");
        // Set on the server before the mine tab opens, so its first summary fetch returns these
        // figures.
        user.put("coin", 1234);
        user.put("money", 2.5);
        user.put("child_money", 0.75);
        MainActivity main = mineTab();
        MineFragment mine = (MineFragment) main.fragments[3];
        assertTrue("wallet summary", TestSupport.waitUntil(() -> "1234".equals(mine.coinCountText.getText().toString()), 10000));
        // each figure sits over the label that names it
        String[][] figures = {{"1234", "金币"}, {"2.50", "零钱(元)"}, {"0", "邀请人数"}, {"0.75", "邀请收益(元)"}};
        TextView[] values = {mine.coinCountText, mine.coinText, mine.balanceCountText, mine.balanceText};
        for (int n = 0; n < values.length; n++) {
            assertEquals(figures[n][0], values[n].getText().toString());
            // The label is the second text inside the figure's parent view.
            assertEquals(figures[n][1], TestSupport.texts((View) values[n].getParent()).get(1));
        }
        // the member status view belongs to the member row, which stays hidden
        assertEquals(View.GONE, mine.extraEntry.getVisibility());
        // The member status view lives inside the hidden member row.
        assertSame(mine.extraEntry, mine.activateView.getParent());
        String screen = TestSupport.screenText(main);
        assertTrue(screen, screen.contains((String) user.get("nickname")) && screen.contains("用户ID: " + user.get("invite")));
        // Two banners give two dots in bannerIndicatorLayout.
        assertTrue("banners", TestSupport.waitUntil(() -> mine.listData.size() == 2, 10000));
        assertEquals(View.VISIBLE, mine.adContainer.getVisibility());
        assertEquals(2, mine.bannerIndicatorLayout.getChildCount());
        assertTrue("banner title", TestSupport.waitUntil(() -> TestSupport.texts(mine.bannerPager).contains("宫墙柳"), 5000));

        assertEquals(BrowseActivity.class.getName(), opens(main.findViewById(R.id.mine_menu_history)));
        assertEquals(ChaseActivity.class.getName(), opens(main.findViewById(R.id.mine_menu_games)));
        assertEquals(CustomerActivity.class.getName(), opens(main.findViewById(R.id.mine_menu_sign)));
        assertEquals(AppSetActivity.class.getName(), opens(main.findViewById(R.id.mine_menu_setting)));
        assertEquals(InviteQRCodeActivity.class.getName(), opens(main.findViewById(R.id.mine_invitation)));
        assertEquals(WithdrawalActivity.class.getName(), opens(main.findViewById(R.id.mine_withdraw)));
        assertEquals(DatumActivity.class.getName(), opens(main.findViewById(R.id.mine_userinfo)));
        assertEquals("我的邀请", ((TextView) main.findViewById(R.id.mine_wallet_entry)).getText().toString());
        assertEquals(ChildrenListActivity.class.getName(), opens(main.findViewById(R.id.mine_wallet_entry)));
        // the earnings entry and the 金币 / 零钱 figures open the wallet on their tabs
        int[][] walletEntries = {{R.id.mine_earnings_entry, 2}, {R.id.mine_balance_row, 0}, {R.id.mine_coin_row, 1}};
        for (int[] e : walletEntries) {
            clearStarted();
            main.findViewById(e[0]).performClick();
            Intent wallet = nextIntent();
            assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
            assertEquals(e[1], wallet.getIntExtra("tabsId", -1));
        }
        // The 1234 coin figure sits inside mine_balance_row, and coinText sits inside
        // mine_coin_row.
        assertSame(main.findViewById(R.id.mine_balance_row), mine.coinCountText.getParent());
        assertSame(main.findViewById(R.id.mine_coin_row), mine.coinText.getParent());
    }

    @Test
    public void mineEntriesShowTheirPages() {
        login("13900000009");
        MainActivity main = mineTab();
        // entries and titles are parallel arrays; each page's screen text must start with its
        // title.
        int[] entries = {R.id.mine_menu_history, R.id.mine_menu_games, R.id.mine_menu_sign, R.id.mine_menu_setting,
                R.id.mine_invitation, R.id.mine_withdraw, R.id.mine_userinfo, R.id.mine_wallet_entry, R.id.mine_earnings_entry};
        String[] titles = {"浏览记录", "我的在追", "联系客服", "设置", "邀请好友", "提现", "个人资料", "我的邀请", "我的钱包"};
        for (int n = 0; n < entries.length; n++) {
            clearStarted();
            main.findViewById(entries[n]).performClick();
            Intent i = nextIntent();
            // Each page is built from the intent the click started, after its class is resolved by
            // name.
            Activity page = Robolectric.buildActivity(pageClass(i), i).setup().visible().get();
            TestSupport.run(200);
            assertFalse(i.getComponent().getClassName(), page.isFinishing());
            assertTrue(i.getComponent().getClassName(), TestSupport.screenText(page).startsWith(titles[n]));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> pageClass(Intent i) {
        try {
            return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void settingsNotificationSwitchSurvivesRestart() {
        login("13900000002");
        AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        Switch sw = set.findViewById(R.id.notify_switch);
        // The switch starts checked.
        assertTrue(sw.isChecked());
        sw.performClick();
        assertFalse(sw.isChecked());
        set.finish();
        // A fresh instance must show the saved unchecked state, so the state is stored rather than
        // kept in the activity.
        AppSetActivity again = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.notify_switch)).isChecked());
        ((Switch) again.findViewById(R.id.notify_switch)).performClick();
        // Turning the switch back on writes true under notify_switch.
        assertTrue(PrefsStore.prefs.getBoolean("notify_switch", false));
    }

    @Test
    public void settingsClearsCacheAndLinksToPages() throws Exception {
        login("13900000003");
        // 1536 bytes in cache/glide. 1536 / 1024 = 1.5, which the page shows as "1.50KB".
        File junk = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "glide"), "junk.bin");
        junk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[1536]);
        }
        AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        assertEquals("1.50KB", ((TextView) set.findViewById(R.id.cache_size_value)).getText().toString());
        // Clearing shows a toast, resets the size label to "0B" and deletes the file.
        set.findViewById(R.id.layout_cache).performClick();
        assertEquals("缓存清理完成", toast());
        assertEquals("0B", ((TextView) set.findViewById(R.id.cache_size_value)).getText().toString());
        assertFalse(junk.exists());
        // the user has a mobile: the bind row is hidden
        assertEquals(View.GONE, set.findViewById(R.id.layout_bind_mobile).getVisibility());

        // These rows open, in order, the safety page, the about page and the feedback page.
        assertEquals(SafetyActivity.class.getName(), opens(set.findViewById(R.id.layout_about)));
        assertEquals(AboutActivity.class.getName(), opens(set.findViewById(R.id.layout_update)));
        assertEquals(OpinionActivity.class.getName(), opens(set.findViewById(R.id.layout_cancel)));
        set.findViewById(R.id.layout_privacy).performClick();
        Intent teen = nextIntent();
        assertEquals(AdolescentOpenActivity.class.getName(), teen.getComponent().getClassName());
        // The teen-mode page opens with isPattern 2.
        assertEquals(2, teen.getIntExtra("isPattern", 0));
        assertTrue(((TextView) set.findViewById(R.id.version_text)).getText().toString().startsWith("V "));
    }

    @Test
    public void aboutShowsVersionAndOpensAgreementFromServer() throws Exception {
        login("13900000004");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version name comes from the package manager. The about page shows it as "V"+version
        // with no space, while the settings label starts with "V ".
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertNotNull(version);
        assertEquals("V" + version, ((TextView) about.findViewById(R.id.tvVersionName)).getText().toString());
        // The user id shown is the server's id for the signed-in user.
        assertEquals(String.valueOf(serverUser().get("id")), ((TextView) about.findViewById(R.id.tvUserId)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.tvCopyright2)).getText().toString().contains(" Copyright©"));

        about.findViewById(R.id.rlUserService).performClick();
        AgreementActivity agreement = next(AgreementActivity.class);
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.tvTitle)).getText().toString());
        WebView web = agreement.findViewById(R.id.webView);
        assertTrue("agreement html", TestSupport.waitUntil(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
        // The agreement HTML is fetched through agreementHook with the user_agreement key.
        assertTrue(server.requestLog.stream().anyMatch(l -> l.startsWith("pno agreementHook") && l.contains("user_agreement")));

        about.findViewById(R.id.rlUserPrivate).performClick();
        AgreementActivity filing = next(AgreementActivity.class);
        assertEquals("APP备案信息", ((TextView) filing.findViewById(R.id.tvTitle)).getText().toString());
        WebView web2 = filing.findViewById(R.id.webView);
        assertTrue("filing html", TestSupport.waitUntil(() -> Shadows.shadowOf(web2).getLastLoadDataWithBaseURL() != null, 10000));
    }

    @Test
    public void privacyPageLinksAndAccept() {
        // Consent is set to 0 so the privacy page starts before acceptance.
        PrefsStore.putInt("ios_agree", 0);
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        TextView content = privacy.findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The content holds exactly three clickable spans. The first two cover the agreement and
        // privacy titles.
        assertEquals(3, links.length);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        clearStarted();
        // The privacy link opens AgreementActivity with key user_privacy.
        links[1].onClick(content);
        Intent i = nextIntent();
        assertEquals(AgreementActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("user_privacy", i.getStringExtra("key"));

        // tv_exit accepts the terms: it starts SplashActivity, writes ios_agree 1 and finishes the
        // page.
        assertEquals(SplashActivity.class.getName(), opens(privacy.findViewById(R.id.tv_exit)));
        assertEquals(1, PrefsStore.prefs.getInt("ios_agree", 0));
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void safetyAndCustomerPagesOpenTheirScreens() {
        login("13900000005");
        SafetyActivity safety = Robolectric.buildActivity(SafetyActivity.class).setup().get();
        assertEquals(MobilePhoneActivity.class.getName(), opens(safety.findViewById(R.id.tv_allow_speed)));
        assertEquals(TutelageActivity.class.getName(), opens(safety.findViewById(R.id.tv_safety_compose)));

        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        assertEquals(OpinionActivity.class.getName(), opens(customer.findViewById(R.id.btn_consult)));
        clearStarted();
        customer.findViewById(R.id.btn_cooperation).performClick();
        // The cooperation button starts a dial intent.
        assertEquals(Intent.ACTION_DIAL, nextIntent().getAction());
        customer.findViewById(R.id.btn_back).performClick();
        assertTrue(customer.isFinishing());
    }

    @Test
    public void feedbackWithTwoImagesReachesServer() {
        login("13900000006");
        OpinionActivity page = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(page);
        for (int n = 1; n <= 2; n++) {
            // Each round taps the photo view and picks chooser item 1, which starts
            // ACTION_GET_CONTENT.
            page.findViewById(R.id.photoView).performClick();
            android.app.AlertDialog chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            Shadows.shadowOf(chooser).clickOnItem(1);
            ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            Uri picked = Uri.parse("content://media/external/images/media/9" + n);
            // The picked content URI is backed by four bytes, with the first byte differing per
            // round.
            Shadows.shadowOf(page.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{(byte) n, 2, 3, 4}));
            shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
            // A final copy of n for the lambda.
            int want = n;
            assertTrue("uploaded " + n, TestSupport.waitUntil(() -> page.imgUrls.size() == want, 10000));
        }
        // Two of at most three images have been uploaded.
        assertEquals("已上传 2/3 张", ((TextView) page.findViewById(R.id.countView)).getText().toString());
        assertEquals(2, page.imageLayout.getChildCount());

        type(page, R.id.feedbackEdit, "播放时偶尔卡顿，请检查");
        type(page, R.id.phoneEdit, "13900000006");
        int before = server.feedback.size();
        page.findViewById(R.id.submitBtn).performClick();
        assertTrue("feedback stored", TestSupport.waitUntil(() -> server.feedback.size() > before, 10000));
        Map<String, Object> f = server.feedback.get(server.feedback.size() - 1);
        assertEquals("播放时偶尔卡顿，请检查", f.get("feedback"));
        assertEquals("13900000006", f.get("mobile"));
        // imgurl is comma-joined. The last path segment of each URL must be a key in
        // server.uploads.
        String[] urls = String.valueOf(f.get("imgurl")).split(",");
        assertEquals(2, urls.length);
        for (String u : urls) {
            assertTrue(u, server.uploads.containsKey(u.substring(u.lastIndexOf('/') + 1)));
        }
        // The page finishes on success, and the success toast is the latest one.
        assertTrue(TestSupport.waitUntil(page::isFinishing, 5000));
        assertEquals("提交成功", toast());
    }

    @Test
    public void lockedAccountOpensErrorPageWithServerMessage() {
        Map<String, Object> user = login("13900000007");
        // Status 2 locks the account. finally restores 1, so the shared record is back to normal
        // even if an assertion fails.
        user.put("status", 2);
        try {
            mineTab();
            ErrorPageActivity error = next(ErrorPageActivity.class);
            // The server's message reaches the error page as the msg extra and is also toasted.
            assertEquals("账号已被锁定，请联系客服", error.getIntent().getStringExtra("msg"));
            assertEquals("账号已被锁定，请联系客服", toast());
        } finally {
            user.put("status", 1);
        }
    }

    @Test
    public void scanPageStarts() {
        PortraitCaptureActivity scan = Robolectric.buildActivity(PortraitCaptureActivity.class).setup().get();
        // The scanner view's id comes from the scanner library's own R class.
        assertNotNull(scan.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner));
    }

    @Test
    public void newerVersionOnServerIsOfferedAndDownloaded() {
        // A server version code of 999 is what makes the splash screen offer the update here.
        server.config.put("app_version_code", 999);
        // The download is expected as exactly one non-empty file in cache/downloads.
        File downloads = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads");
        Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue("update dialog", TestSupport.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof android.app.AlertDialog && d.isShowing()
                    && TestSupport.texts(d.getWindow().getDecorView()).contains("发现新版本");
        }, 15000));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("downloaded", TestSupport.waitUntil(() -> {
            File[] files = downloads.listFiles();
            return files != null && files.length == 1 && files[0].length() > 0;
        }, 15000));
        // installing needs "install unknown apps": the app asks, opens that setting, installs on return
        assertTrue("install permission asked", TestSupport.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof android.app.AlertDialog && d.isShowing()
                    && TestSupport.texts(d.getWindow().getDecorView()).contains("需要安装权限");
        }, 5000));
        clearStarted();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.run(100);
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextIntent().getAction());
        // With the permission granted, the test builds AboutActivity and expects the next start to
        // be the APK view intent.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        Robolectric.buildActivity(AboutActivity.class).setup();
        Intent install = nextIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    // ---------------------------------------------------------------- mine tab: rules

    @Test
    public void feedbackTooShortIsRefusedAndNotSent() {
        login("13900000008");
        OpinionActivity page = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        // The log size is recorded so later checks only look at requests made after this point.
        int before = server.requestLog.size();
        page.findViewById(R.id.submitBtn).performClick();
        assertEquals("请输入您要反馈的问题（5-500字以内）", toast());
        // "  abcd  " is eight characters but four after trimming, under the 5-character minimum,
        // so it is refused like the empty input.
        type(page, R.id.feedbackEdit, "  abcd  ");
        page.findViewById(R.id.submitBtn).performClick();
        assertEquals("请输入您要反馈的问题（5-500字以内）", toast());
        TestSupport.run(300);
        // Copies the log before streaming and skips the lines that predate the clicks; no
        // userFeedbackAdd may appear among them.
        assertFalse(new java.util.ArrayList<>(server.requestLog).stream().skip(before).anyMatch(l -> l.startsWith("prv userFeedbackAdd")));
        assertFalse(page.isFinishing());
    }

    // ---------------------------------------------------------------- teen mode: jobs

    /** Settings -> teen mode page -> turn on with a password. */
    private AdolescentActivity turnTeenModeOn(String pw) {
        AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        // layout_privacy opens the teen-mode page.
        set.findViewById(R.id.layout_privacy).performClick();
        AdolescentOpenActivity open = next(AdolescentOpenActivity.class);
        assertEquals("开启青少年模式", ((TextView) open.findViewById(R.id.action_button)).getText().toString());
        open.findViewById(R.id.action_button).performClick();
        // Turning teen mode on asks for a password in a dialog.
        enterPassword(pw);
        AdolescentActivity teen = next(AdolescentActivity.class);
        // The teen-mode page finishes once the teen home opens.
        assertTrue(open.isFinishing());
        return teen;
    }

    @Test
    public void teenModeOnWithPasswordNextStartOpensTeenHome() {
        Map<String, Object> user = login("13900000011");
        turnTeenModeOn("1357");
        // The server stores is_keep 1 and the password, sent through a keepLogin request.
        assertEquals(1, user.get("is_keep"));
        assertEquals("1357", user.get("keep_password"));
        assertTrue(server.requestLog.stream().anyMatch(l -> l.startsWith("prv keepLogin") && l.contains("1357")));
        // the next start lands on the teen-mode home, not the main screen
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(AdolescentActivity.class);
        // and the home tab sends a teen-mode user there too
        Robolectric.buildActivity(MainActivity.class).setup().visible();
        next(AdolescentActivity.class);
    }

    @Test
    public void teenHomeShowsCategoryDramasAndExitsOnlyWithRightPassword() {
        Map<String, Object> user = login("13900000012");
        AdolescentActivity teen = turnTeenModeOn("2468");
        // The teen home loads its dramas through a categoryList request containing type1.
        assertTrue("dramas", TestSupport.waitUntil(() -> !teen.items.isEmpty(), 10000));
        assertTrue(server.requestLog.stream().anyMatch(l -> l.startsWith("pno categoryList") && l.contains("type1")));
        assertEquals(View.GONE, teen.emptyView.getVisibility());
        RecyclerView rv = teen.findViewById(R.id.rvAdolescent);
        // The adapter shows every loaded item.
        assertEquals(teen.items.size(), rv.getAdapter().getItemCount());
        // a drama tap opens the drama player from the SDK drama the list attached
        assertTrue("drama data", TestSupport.waitUntil(() -> ((JSONObject) teen.items.get(0)).containsKey("DramaObj"), 10000));
        clearStarted();
        // Runs the looper for 200 ms so the list creates view holders before the tap.
        TestSupport.run(200);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(com.elsavel.drama.ui.DramaPlayerActivity.class.getName(), nextIntent().getComponent().getClassName());

        teen.findViewById(R.id.ivExit).performClick();
        // A wrong password is refused with a toast, and teen mode stays on both on the server and
        // on screen.
        enterPassword("1111");
        assertTrue(TestSupport.waitUntil(() -> "密码错误".equals(toast()), 10000));
        assertEquals(1, user.get("is_keep"));
        assertFalse(teen.isFinishing());

        teen.findViewById(R.id.ivExit).performClick();
        // The right password opens MainActivity, finishes the teen home and writes is_keep 0 to
        // both the server and prefs.
        enterPassword("2468");
        next(MainActivity.class);
        assertTrue(teen.isFinishing());
        assertEquals(0, user.get("is_keep"));
        assertEquals(0, PrefsStore.prefs.getInt("is_keep", 1));
    }

    @Test
    public void guardianPasswordResetBySmsCode() {
        Map<String, Object> user = login("13900000013");
        TutelageActivity page = Robolectric.buildActivity(TutelageActivity.class).setup().get();
        // Clicking with an empty phone field is refused with a toast.
        page.actionButton.performClick();
        assertEquals("请输入手机号", toast());
        // code1 holds the phone number, code2 the SMS code, and code3 and code4 the new password
        // twice.
        type(page, R.id.code1, "13900000013");
        server.smsCodes.remove("13900000013");
        page.actionButton.performClick();
        assertTrue(TestSupport.waitUntil(() -> server.smsCodes.containsKey("13900000013"), 10000));
        // The send button is expected to become disabled after the code is sent.
        assertTrue(TestSupport.waitUntil(() -> !page.actionButton.isEnabled(), 5000));
        type(page, R.id.code2, server.smsCodes.get("13900000013"));
        type(page, R.id.code3, "4321");
        type(page, R.id.code4, "4322");
        page.findViewById(R.id.masker_btn).performClick();
        // Passwords that differ are refused before any request is made.
        assertEquals("两次密码输入不一致", toast());
        type(page, R.id.code4, "4321");
        page.findViewById(R.id.masker_btn).performClick();
        assertTrue(TestSupport.waitUntil(page::isFinishing, 10000));
        // On success the page finishes and the server holds the new guardian password.
        assertEquals("4321", user.get("keep_password"));
    }

    @Test
    public void childrenListPagesTenAtATime() {
        Map<String, Object> user = login("13900000014");
        for (int i = 0; i < 12; i++) {
            // Twelve children with ids 90000..90011, each pointing to the signed-in user through
            // pid.
            long id = 90000L + i;
            Map<String, Object> child = new java.util.HashMap<>();
            child.put("id", id);
            child.put("pid", user.get("id"));
            child.put("nickname", "孩子" + i);
            child.put("mobile", "");
            child.put("avatar", "");
            child.put("createtime", 1700000000L);
            server.users.put(id, child);
        }
        try {
            ChildrenListActivity page = Robolectric.buildActivity(ChildrenListActivity.class).setup().visible().get();
            // The first page holds 10 children, and the request asks for size 10.
            assertTrue(TestSupport.waitUntil(() -> page.children.size() == 10, 10000));
            assertTrue(server.requestLog.stream().anyMatch(l -> l.startsWith("user childrenList") && l.contains("\"size\":10")));
            page.recyclerView.scrollToPosition(9);
            // Scrolling to position 9 and then 2000 px further reaches the list's end, which loads
            // the last 2 children.
            page.recyclerView.scrollBy(0, 2000);
            assertTrue(TestSupport.waitUntil(() -> page.children.size() == 12, 10000));
            assertEquals(View.GONE, page.emptyView.getVisibility());
        } finally {
            // Removes the added children so other tests see the original users.
            for (int i = 0; i < 12; i++) server.users.remove(90000L + i);
        }
    }

    // ---------------------------------------------------------------- teen mode: rules

    @Test
    public void teenModePasswordEmptyOrShortIsRefused() {
        Map<String, Object> user = login("13900000015");
        AdolescentOpenActivity open = Robolectric.buildActivity(AdolescentOpenActivity.class).setup().get();
        open.findViewById(R.id.action_button).performClick();
        android.app.AlertDialog dialog = passwordDialog();
        // A blank password is refused with "请输入完整密码", and the dialog stays open for another try.
        enterPassword("   ");
        assertEquals("请输入完整密码", toast());
        assertTrue(dialog.isShowing());
        enterPassword("12");
        // "12" is shorter than 4 digits; the toast check polls for the refusal message.
        assertTrue(TestSupport.waitUntil(() -> "请输入4位数字密码".equals(toast()), 10000));
        // Neither attempt turns teen mode on: is_keep stays 0 on the server, and no keep_password
        // reaches the stored user info.
        assertEquals(0, user.get("is_keep"));
        assertFalse(open.isFinishing());
        assertNull(PrefsStore.getJsonObject("userInfo").get("keep_password"));
    }
}
