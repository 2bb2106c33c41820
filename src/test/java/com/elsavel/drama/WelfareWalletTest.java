/*
 * Robolectric tests that drive the welfare tab and the invite, bind-parent, wallet, withdrawal,
 * exchange, rule and member screens against an in-process BackendServer. Most tests first log a
 * fresh user in through the phone login screen, then change that user's backend map directly to
 * set coins or balances, and read the map afterwards to check what the app did. The token that
 * login leaves in PrefsStore ties the user to their lines in the backend's request log, which
 * mine() and count() filter. Screens are reached by clicking an entry and launching the activity
 * that click started (open, launchNextOf), and asynchronous results are polled with
 * TestSupport.waitUntil under explicit timeouts.
 */
package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.elsavel.drama.ui.AgreementActivity;
import com.elsavel.drama.ui.BindParentActivity;
import com.elsavel.drama.ui.ExchangeActivity;
import com.elsavel.drama.ui.InviteQRCodeActivity;
import com.elsavel.drama.ui.MemberActivity;
import com.elsavel.drama.ui.MobileLoginActivity;
import com.elsavel.drama.ui.RechargeRecordActivity;
import com.elsavel.drama.ui.WalletActivity;
import com.elsavel.drama.ui.WithdrawalActivity;
import com.elsavel.drama.ui.frag.WelfareFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import uni.UNI69D6F08.wxapi.WXPayEntryActivity;

import app.util3.PrefsStore;
import backend.BackendServer;

/** Welfare tab, invite, wallet, withdrawal, exchange, recharge records and member plans, with a user logged in. */
@RunWith(RobolectricTestRunner.class)
public class WelfareWalletTest {
    /**
     * Seeds a start number from the clock, then each login takes the next one, so every login in a
     * run uses a mobile not yet seen by the backend. The offset is (nanoTime / 1000 % 1000000) *
     * 100, at most 99999900, so the number stays eleven digits; for example an offset of 123456
     * gives 13812345600, and the first login uses 13812345601.
     */
    private static final AtomicLong MOBILE = new AtomicLong(13800000000L + (System.nanoTime() / 1000 % 1000000) * 100);

    private BackendServer server;

    @Before
    public void setUp() {
        // The request log and user maps keep entries from earlier tests, which is why request
        // checks go through mine() and filter by the current token.
        server = TestSupport.backend();
        // Stored before the test builds any activity, so every screen built later reads it.
        PrefsStore.putInt("ios_agree", 1);
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so work that a test left pending is
        // handled before the next test starts.
        TestSupport.settle();
    }

    /** Logs a new user in through the app's phone login screen; returns the backend's user. */
    private Map<String, Object> login() {
        // incrementAndGet gives each call, even two in one test, a distinct mobile.
        String mobile = String.valueOf(MOBILE.incrementAndGet());
        MobileLoginActivity a = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        a.mobileEdit.setText(mobile);
        a.sendCodeView.performClick();
        // The backend stores the code it "sent" under the mobile, so the test reads it instead of
        // receiving an SMS.
        assertTrue("sms code", TestSupport.waitUntil(() -> server.smsCodes.containsKey(mobile), 10000));
        a.codeEdit.setText(server.smsCodes.get(mobile));
        a.findViewById(R.id.loginView).performClick();
        assertTrue("logged in", TestSupport.waitUntil(() -> {
            JSONObject info = PrefsStore.getJsonObject("userInfo");
            // Matching the mobile as well as the token keeps a second login in the same test from
            // passing on the first user's stored info.
            return info != null && mobile.equals(info.getString("mobile")) && !PrefsStore.getString("token", "").isEmpty();
        }, 15000));
        // Maps the stored token to a user through server.tokens and then server.users; the map
        // returned is the backend's own, so later put() calls change server state and get() calls
        // see server-side updates.
        return server.users.get(server.tokens.get(PrefsStore.getString("token", "")));
    }

    private WelfareFragment openWelfare() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        // Tab index 2 is the welfare tab, the same index that fragments[2] is read from below.
        intent.putExtra(MainActivity.EXTRA_TAB, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        WelfareFragment f = (WelfareFragment) main.fragments[2];
        // The sign calendar gets rows only after the welfare data has loaded, so waiting on it
        // means the fragment is ready to click.
        assertTrue("calendar", TestSupport.waitUntil(() -> f.signListLayout.getChildCount() > 0, 15000));
        return f;
    }

    /**
     * A returning user (the store already belongs to this backend; the float ball's ad cycle has long elapsed)
     * starts the app as usual (splash, home, the seed's ad status), then opens the welfare tab.
     */
    private WelfareFragment welfareFromStart(String adStatus) {
        // Points the app at the test backend before the splash runs, so the splash and home
        // requests reach it.
        PrefsStore.putString("baseUrl", api.request.ApiClient.backendUrl("https://backend.example"));
        // Sets the start ten minutes (600000 ms) back, so the elapsed cycle described in the
        // method comment holds when the app reads it.
        PrefsStore.putLong("progressStartTime", System.currentTimeMillis() - 600000L);
        // the main screen to open is the start's (with its ad positions), not the one the login page opened
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(com.elsavel.drama.ui.SplashActivity.class).setup().get();
        MainActivity[] main = new MainActivity[1];
        // Launches each started activity in turn until one is a MainActivity, since the splash may
        // start other screens first; a launch failure becomes an AssertionError, so the test fails
        // at once instead of waiting out the timeout.
        assertTrue("main screen", TestSupport.waitUntil(() -> {
            try {
                android.app.Activity next = TestSupport.launchNext();
                if (next instanceof MainActivity) main[0] = (MainActivity) next;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return main[0] != null;
        }, 20000));
        // The splash or home screen writes the backend's ad status into prefs; waiting for the
        // expected value makes sure the welfare tab reads the seed's setting and not a stale one.
        assertTrue("ad status", TestSupport.waitUntil(() -> adStatus.equals(PrefsStore.getString("advertisStatus", "")), 10000));
        main[0].findViewById(R.id.tab_welfare).performClick();
        WelfareFragment f = (WelfareFragment) main[0].fragments[2];
        // cycleCount above zero shows the task limits have arrived, which the ad tests depend on
        // before they click.
        assertTrue("task limits", TestSupport.waitUntil(() -> f.cycleCount > 0 && f.signListLayout.getChildCount() > 0, 15000));
        return f;
    }

    /** The label that names a value: the id-less text beside it in its group. */
    private static String labelOf(View value) {
        // Assumes the value sits directly in a ViewGroup; the first TextView sibling with no id
        // wins, and null comes back when none exists.
        ViewGroup group = (ViewGroup) value.getParent();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v != value && v instanceof TextView && v.getId() == View.NO_ID) return ((TextView) v).getText().toString();
        }
        return null;
    }

    /** Clicks an entry and launches the screen it starts, which must be cls. */
    @SuppressWarnings("unchecked")
    private static <T extends android.app.Activity> T open(View entry, Class<T> cls) {
        // Clears earlier pending starts, so the launch below can only pick up the activity that
        // this click started.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        entry.performClick();
        // launchNextOf fails unless the class matches exactly, so the unchecked cast to T cannot
        // hand back a wrong type.
        return (T) launchNextOf(cls);
    }

    /** The calendar cell whose coin label sits beside its status label "第N天"/"已领取". */
    private static View cell(WelfareFragment f, int index) {
        // The calendar lays out four cells per row, so index 5 means row 1, column 1, and index 0
        // is the first cell of the first row.
        LinearLayout row = (LinearLayout) f.signListLayout.getChildAt(index / 4);
        return row.getChildAt(index % 4);
    }

    private static long coins(Map<String, Object> user) {
        // Read through Number because the map may hold an Integer or a Long (tests put Long values
        // such as 999999L).
        return ((Number) user.get("coin")).longValue();
    }

    @Test
    public void signInRaisesCoinsAndCalendarMarksToday() {
        Map<String, Object> user = login();
        WelfareFragment f = openWelfare();
        View today = cell(f, 0);
        // Before signing, the first cell is labelled as day 1.
        assertTrue(TestSupport.texts(today).contains("第1天"));
        today.performClick();
        // A first sign-in credits 10 coins on the backend user, which is read directly and not
        // from the screen.
        assertTrue("signed", TestSupport.waitUntil(() -> coins(user) == 10, 10000));
        assertTrue("calendar marks today", TestSupport.waitUntil(
                () -> TestSupport.texts(cell(f, 0)).contains("已领取"), 10000));
        assertTrue("coins shown", TestSupport.waitUntil(() -> "10".equals(f.coinCountText.getText().toString()), 10000));
        // Only the signed cell changes, and the next cell still shows its day label.
        assertTrue(TestSupport.texts(cell(f, 1)).contains("第2天"));
    }

    @Test
    public void secondSignInSameDayIsRefusedAsTheServerSays() {
        Map<String, Object> user = login();
        WelfareFragment f = openWelfare();
        View today = cell(f, 0);
        // two taps before the calendar refreshes: the server accepts one and refuses the other
        today.performClick();
        today.performClick();
        assertTrue("refused", TestSupport.waitUntil(() -> "今日已签到".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(TestSupport.waitUntil(() -> TestSupport.texts(cell(f, 0)).contains("已领取"), 10000));
        // Of the two taps, only one was credited: still 10 coins.
        assertEquals(10, coins(user));
        // once marked, the app itself refuses without asking the server
        long signs = count("prv sign ");
        cell(f, 0).performClick();
        // Checked without waiting, so the refusal is shown at once, before any network round trip.
        assertEquals("已签到，不能重复签到", ShadowToast.getTextOfLatestToast());
        // Gives any request that might have gone out time to reach the log before the count is
        // compared again.
        TestSupport.run(300);
        assertEquals(signs, count("prv sign "));
        // a later day of the calendar can't be signed yet
        cell(f, 2).performClick();
        // Cell 2 is a future day; it is refused at once, like the marked cell.
        assertEquals("该日期暂时不能签到", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coinRankListsMaskedNamesAndShareOffersTheShareLink() {
        Map<String, Object> user = login();
        // A very high coin count makes sure this user makes the rank list even with users left by
        // earlier tests.
        user.put("coin", 999999L);
        WelfareFragment f = openWelfare();
        assertTrue("rank", TestSupport.waitUntil(() -> f.coinRankLayout.getChildCount() > 1, 10000));
        String nick = String.valueOf(user.get("nickname"));
        List<String> rank = TestSupport.texts(f.coinRankLayout);
        // Names are masked to their first character plus "***"; a nickname "Abc" would show as
        // "A***" and never in full.
        assertTrue(rank.toString(), rank.contains(nick.substring(0, 1) + "***"));
        assertFalse(rank.contains(nick));
        assertTrue(rank.contains("999999"));
        // The share button's dialog needs shareData loaded first, or there is no URL to show.
        assertTrue("share data", TestSupport.waitUntil(() -> f.shareData.getString("shareUrl") != null, 10000));
        f.getView().findViewById(R.id.btn_download_ad).performClick();
        Dialog share = TestSupport.latestDialog();
        assertNotNull(share);
        // The share link is the backend URL plus the user's invite code; the same form is checked
        // in the QR test.
        String shareUrl = server.url() + "/share?invite=" + user.get("invite");
        assertTrue(TestSupport.texts(share.getWindow().getDecorView()).toString(),
                String.join("\n", TestSupport.texts(share.getWindow().getDecorView())).contains(shareUrl));
    }

    @Test
    public void inviteScreenShowsQrCodeDecodingToTheShareLink() throws Exception {
        Map<String, Object> user = login();
        InviteQRCodeActivity a = Robolectric.buildActivity(InviteQRCodeActivity.class).setup().visible().get();
        assertTrue("qr", TestSupport.waitUntil(() -> a.qrImage.getDrawable() instanceof BitmapDrawable, 10000));
        Bitmap bmp = ((BitmapDrawable) a.qrImage.getDrawable()).getBitmap();
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = new int[w * h];
        // getPixels fills ARGB ints row by row (stride w), which is the layout RGBLuminanceSource
        // expects.
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        // ZXing decodes the image actually shown, so the check covers what the QR code encodes and
        // not just the string passed to the generator.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
        assertEquals(server.url() + "/share?invite=" + user.get("invite"), text);
        // The invite code appears in the nickname line.
        assertTrue(a.nicknameText.getText().toString().contains(String.valueOf(user.get("invite"))));
    }

    @Test
    public void bindParentBindsTheInviterAndRefusesOwnCode() {
        Map<String, Object> inviter = login();
        // The second login replaces the stored token, so the bind below is made by this user and
        // not by the inviter.
        Map<String, Object> user = login();
        BindParentActivity a = Robolectric.buildActivity(BindParentActivity.class).setup().get();
        // Blank input made of spaces counts as empty; the toast is checked without waiting, so the
        // check is local.
        a.inviteCodeInput.setText("  ");
        a.findViewById(R.id.confirm_button).performClick();
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        a.inviteCodeInput.setText(String.valueOf(user.get("invite")));
        a.findViewById(R.id.confirm_button).performClick();
        assertTrue(TestSupport.waitUntil(() -> "不能绑定自己".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A refused bind keeps the screen open for another try.
        assertFalse(a.isFinishing());
        a.inviteCodeInput.setText(String.valueOf(inviter.get("invite")));
        a.findViewById(R.id.confirm_button).performClick();
        assertTrue("bound", TestSupport.waitUntil(a::isFinishing, 10000));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The server sets the user's pid to the inviter's id.
        assertEquals(((Number) inviter.get("id")).longValue(), ((Number) user.get("pid")).longValue());
    }

    @Test
    public void walletFromMineTabLabelsItsFiguresPagesCoinRecordsAndListsEachTabOnQuickSwitches() {
        Map<String, Object> user = login();
        long uid = ((Number) user.get("id")).longValue();
        List<Map<String, Object>> coinsBook = Collections.synchronizedList(new ArrayList<>());
        // Twenty coin records, more than the first page of 15, so a second page must load.
        for (int i = 1; i <= 20; i++) coinsBook.add(record("签到奖励" + i, "+" + i));
        server.coinLog.put(uid, coinsBook);
        server.moneyLog.put(uid, Collections.synchronizedList(new ArrayList<>(List.of(record("提现", "-0.3")))));
        server.childMoneyLog.put(uid, Collections.synchronizedList(new ArrayList<>(List.of(record("下级观看奖励", "+0.8")))));
        // Balances are set straight on the backend user; the wallet shows them, formatted, with
        // the labels checked below.
        user.put("coin", 210L);
        user.put("money", 1.5);
        user.put("child_money", 0.8);
        user.put("tixian_money", 0.3);
        // MainActivity is built directly here, so the backend URL must be stored first.
        PrefsStore.putString("baseUrl", api.request.ApiClient.backendUrl("https://backend.example"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.tab_mine).performClick();
        TestSupport.run(300);
        WalletActivity a = open(main.findViewById(R.id.mine_balance_row), WalletActivity.class);
        // The first page holds 15 of the 20 records.
        assertTrue("first page", TestSupport.waitUntil(() -> a.records.size() == 15, 10000));
        assertTrue(TestSupport.waitUntil(() -> "210".equals(a.tvBalance.getText().toString()), 10000));
        assertEquals("金币", labelOf(a.tvBalance));
        // Money figures are shown with two decimals: 1.5 becomes "1.50", and the withdrawn total
        // 0.3 becomes "0.30元".
        assertEquals("1.50", a.tvFrozen.getText().toString());
        assertEquals("零钱(元)", labelOf(a.tvFrozen));
        assertEquals("0.80", a.tvWithdrawn.getText().toString());
        assertEquals("下级收益(元)", labelOf(a.tvWithdrawn));
        assertEquals("0.30元", a.tvTotal.getText().toString());
        assertEquals("累计提现", labelOf(a.tvTotal));
        // The last record added comes first, so the list runs newest first.
        assertEquals("签到奖励20", ((JSONObject) a.records.get(0)).getString("memo"));
        assertTrue(TestSupport.screenText(a).contains("签到奖励20"));
        // Scrolling to the last loaded row and then past it makes the list ask for the next page.
        a.recyclerView.scrollToPosition(14);
        TestSupport.run(100);
        a.recyclerView.scrollBy(0, 5000);
        // Page 2 adds the remaining 5 records, 15 + 5 = 20.
        assertTrue("second page", TestSupport.waitUntil(() -> a.records.size() == 20, 10000));
        assertEquals(2, a.page);
        // 金币 (its request goes out) and at once 下级收益: the tab tapped last lists its records
        a.tabCoin.performClick();
        a.tabChild.performClick();
        // waitUntil also checks that loading has ended, so a late answer for the coin tab would
        // show up as a wrong record count.
        assertTrue("child tab", TestSupport.waitUntil(() -> !a.loading && a.records.size() == 1, 10000));
        assertEquals("下级观看奖励", ((JSONObject) a.records.get(0)).getString("memo"));
        a.tabMoney.performClick();
        // The money tab lists the one withdrawal record.
        assertTrue("money tab", TestSupport.waitUntil(() -> !a.loading && a.records.size() == 1
                && "提现".equals(((JSONObject) a.records.get(0)).getString("memo")), 10000));
    }

    @Test
    public void withdrawAnAffordableOptionFromTheWelfareTabLowersBalanceAndShowsRecord() {
        Map<String, Object> user = login();
        // A balance of 2.0 covers both the 0.30 and the 1.00 options.
        user.put("money", 2.0);
        WelfareFragment f = openWelfare();
        WithdrawalActivity a = open(f.getView().findViewById(R.id.btn_exchange), WithdrawalActivity.class);
        // Waits for both the two grid rows and the fetched balance, since the preselection below
        // depends on both.
        assertTrue("grid", TestSupport.waitUntil(() -> a.gridContainer.getChildCount() == 2 && a.balance == 2.0, 10000));
        assertEquals(2, ((ViewGroup) a.gridContainer.getChildAt(0)).getChildCount());
        assertEquals(2, ((ViewGroup) a.gridContainer.getChildAt(1)).getChildCount());
        // The cheapest affordable option is preselected.
        assertEquals(0.3, a.selectedOption.getDoubleValue("money"), 0.001);
        assertEquals("可提现 0.30 元", a.tvTip.getText().toString());
        assertEquals("2.00", a.tvBalance.getText().toString());
        a.findViewById(R.id.btn_withdraw).performClick();
        assertTrue("dialog", TestSupport.waitUntil(() -> TestSupport.latestDialog() != null, 10000));
        Dialog d = TestSupport.latestDialog();
        assertEquals("0.30", ((TextView) d.findViewById(R.id.tv_cash)).getText().toString());
        // Read right after the dialog shows: the server has already taken 0.30 off, 2.0 - 0.3 =
        // 1.7.
        assertEquals(1.7, ((Number) user.get("money")).doubleValue(), 0.001);
        assertTrue("balance falls", TestSupport.waitUntil(() -> "1.70".equals(a.tvBalance.getText().toString()), 10000));
        d.findViewById(R.id.btn_close).performClick();
        // the 0.30 option allows one a day: now used up, the next affordable one is preselected
        assertTrue(TestSupport.waitUntil(() -> "可提现 1.00 元".equals(a.tvTip.getText().toString()), 10000));
        ((ViewGroup) a.gridContainer.getChildAt(0)).getChildAt(0).performClick();
        // The refusal comes from the app at once, without a request.
        assertEquals("该档每日只能提现1次", ShadowToast.getTextOfLatestToast());
        // 金币明细 opens the wallet on its coin tab; the withdrawal is listed under 零钱
        WalletActivity w = open(a.findViewById(R.id.tv_service), WalletActivity.class);
        // The entry's text confirms which entry was used to reach the wallet.
        assertEquals("金币明细", ((TextView) a.findViewById(R.id.tv_service)).getText().toString());
        // The coin tab is marked when the wallet opens from this entry.
        assertEquals(View.VISIBLE, w.indicatorCoin.getVisibility());
        // Lets the coin tab's load finish, so it cannot overwrite the money tab's list.
        TestSupport.waitUntil(() -> !w.loading, 10000);
        w.tabMoney.performClick();
        assertTrue("record", TestSupport.waitUntil(() -> w.records.size() == 1, 10000));
        assertEquals("提现", ((JSONObject) w.records.get(0)).getString("memo"));
        // Withdrawals are recorded as negative amounts in the money log.
        assertEquals("-0.3", ((JSONObject) w.records.get(0)).getString("money"));
    }

    @Test
    public void withdrawalAboveTheBalanceIsRefused() {
        Map<String, Object> user = login();
        user.put("money", 0.5);
        WelfareFragment f = openWelfare();
        // This welfare entry also opens the withdrawal screen, as the entries test checks.
        WithdrawalActivity a = open(f.getView().findViewById(R.id.btn_view_record), WithdrawalActivity.class);
        assertTrue("grid", TestSupport.waitUntil(() -> a.gridContainer.getChildCount() == 2 && a.balance == 0.5, 10000));
        // Row 0, column 1 is the 1.00 option, which 0.5 does not cover.
        View oneYuan = ((ViewGroup) a.gridContainer.getChildAt(0)).getChildAt(1);
        assertTrue(TestSupport.texts(oneYuan).contains("1.00元"));
        oneYuan.performClick();
        assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
        // The refused option does not replace the current selection.
        assertEquals(0.3, a.selectedOption.getDoubleValue("money"), 0.001);
        // a selection the balance no longer covers is refused before any request
        a.selectedOption = new JSONObject(a.selectedOption.getInnerMap());
        a.balance = 0.2;
        a.findViewById(R.id.btn_withdraw).performClick();
        assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
        TestSupport.run(300);
        // No withdrawal request reached the backend, and the server-side balance is unchanged.
        assertEquals(0, count("prv tixianAdd "));
        assertEquals(0.5, ((Number) user.get("money")).doubleValue(), 0.001);
    }

    @Test
    public void exchangeFromTheWelfareTabTurnsCoinsIntoBalanceAndRefusesWrongAmounts() {
        Map<String, Object> user = login();
        user.put("coin", 20000L);
        user.put("money", 1.5);
        // The welfare tab's entry opens the exchange screen.
        ExchangeActivity a = open(openWelfare().getView().findViewById(R.id.btn_signin), ExchangeActivity.class);
        assertTrue(TestSupport.waitUntil(() -> "20000".equals(a.pointsText.getText().toString()), 10000));
        assertEquals("我的金币", labelOf(a.pointsText));
        assertEquals("1.50", a.balanceText.getText().toString());
        assertEquals("我的零钱(元)", labelOf(a.balanceText));
        a.findViewById(R.id.exchange_btn).performClick();
        // Both empty and zero amounts are refused locally, with no waiting.
        assertEquals("请输入兑换金币数", ShadowToast.getTextOfLatestToast());
        a.amountInput.setText("0");
        a.findViewById(R.id.exchange_btn).performClick();
        assertEquals("请输入正确的金币数", ShadowToast.getTextOfLatestToast());
        a.amountInput.setText("10000");
        a.findViewById(R.id.exchange_btn).performClick();
        // Exchanging 10000 coins leaves 10000 and raises the balance from 1.50 to 2.50, so 10000
        // coins give 1.00.
        assertTrue(TestSupport.waitUntil(() -> "10000".equals(a.pointsText.getText().toString()), 10000));
        assertEquals("2.50", a.balanceText.getText().toString());
        a.amountInput.setText("50000");
        a.findViewById(R.id.exchange_btn).performClick();
        // 50000 is above the remaining 10000; this refusal is awaited because it comes back from
        // the server.
        assertTrue(TestSupport.waitUntil(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void welfareEntriesOpenTheScreensTheirWordsName() {
        login();
        View root = openWelfare().getView();
        // Each row holds a view id, the text that view must show, and the activity its click must
        // start; open() fails on any other activity.
        Object[][] entries = {{R.id.btn_signin, "金币兑换", ExchangeActivity.class}, {R.id.btn_invite, "去兑换", ExchangeActivity.class},
                {R.id.btn_exchange, "提现", WithdrawalActivity.class}, {R.id.btn_view_record, "去提现", WithdrawalActivity.class},
                {R.id.btn_exchange_log, "零钱提现", WithdrawalActivity.class}, {R.id.btn_look_ad, "规则说明", AgreementActivity.class}};
        for (Object[] e : entries) {
            TextView entry = root.findViewById((Integer) e[0]);
            assertEquals(e[1], entry.getText().toString());
            open(entry, (Class<android.app.Activity>) e[2]);
        }
    }

    @Test
    public void rulePagesOfWelfareExchangeAndMembersShowTheirTexts() {
        login();
        View welfare = openWelfare().getView();
        // Each rule page is checked against the agreements catalogue under its own key.
        assertRulePage(open(welfare.findViewById(R.id.btn_look_ad), AgreementActivity.class), "welfare_rules");
        ExchangeActivity exchange = open(welfare.findViewById(R.id.btn_signin), ExchangeActivity.class);
        assertRulePage(open(exchange.findViewById(R.id.exchange_rule), AgreementActivity.class), "exchange_rule");
        MemberActivity member = Robolectric.buildActivity(MemberActivity.class).setup().visible().get();
        assertRulePage(open(member.findViewById(R.id.kfLayout), AgreementActivity.class), "vip_agreement");
    }

    private void assertRulePage(AgreementActivity page, String key) {
        // The shadow records the last loadDataWithBaseURL call, which is how the rule text reaches
        // the WebView.
        org.robolectric.shadows.ShadowWebView web = org.robolectric.Shadows.shadowOf(page.webView);
        assertTrue(key, TestSupport.waitUntil(() -> web.getLastLoadDataWithBaseURL() != null, 10000));
        // The page must show exactly the backend catalogue's text for that key.
        assertEquals(((Map<?, ?>) server.catalogue.get("agreements")).get(key), web.getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void memberPlanPaidWithAlipayStandInStaysUnpaidAndListedInRecords() {
        Map<String, Object> user = login();
        MemberActivity a = Robolectric.buildActivity(MemberActivity.class).setup().visible().get();
        // Three plans are offered, and a new user has no membership.
        assertTrue("plans", TestSupport.waitUntil(() -> a.payLayout.getChildCount() == 3, 10000));
        assertEquals("暂未开通会员", a.expireView.getText().toString());
        assertTrue(TestSupport.texts(a.payLayout).contains("月卡会员"));
        // Selecting the second plan selects plan id 2.
        a.payLayout.getChildAt(1).performClick();
        assertEquals(2, a.selectedItem.getIntValue("id"));
        // paying before agreeing to the member terms is refused
        a.findViewById(R.id.buyView).performClick();
        // The pay dialog's pay button checks the agreement before doing anything else.
        clickText(TestSupport.latestDialog(), "去支付");
        assertEquals("请先阅读并同意《会员服务协议》", ShadowToast.getTextOfLatestToast());
        // Clicking actionView before buying again lets the purchase go past the agreement check.
        a.actionView.performClick();
        a.findViewById(R.id.buyView).performClick();
        Dialog pay = TestSupport.latestDialog();
        clickText(pay, "支付宝    ○");
        // Picking Alipay sets item type 6; WeChat is 4, as the failed-Alipay test shows.
        assertEquals(6, a.itemType);
        // PayTask records each order string it receives, so growth from here means the app started
        // an Alipay payment.
        int before = PayTask.orders.size();
        clickText(pay, "去支付");
        assertFalse(pay.isShowing());
        assertTrue("alipay asked", TestSupport.waitUntil(() -> PayTask.orders.size() > before, 10000));
        TestSupport.run(300);
        String order = PayTask.orders.get(PayTask.orders.size() - 1);
        // The order string handed to Alipay names a backend order that is still unpaid.
        assertTrue(order, server.orders.stream().anyMatch(o -> order.equals("order_no=" + o.get("order_no"))
                && ((Number) o.get("paid")).intValue() == 0));
        // unpaid: membership stays off
        assertEquals(0L, ((Number) user.get("dtime")).longValue());
        // A fresh screen, not made visible, reads the same state from the server.
        MemberActivity again = Robolectric.buildActivity(MemberActivity.class).setup().get();
        assertEquals("暂未开通会员", again.expireView.getText().toString());
        // the order shows in the recharge records as pending
        a.findViewById(R.id.rightView).performClick();
        RechargeRecordActivity r = (RechargeRecordActivity) launchNextOf(RechargeRecordActivity.class);
        assertTrue("records", TestSupport.waitUntil(() -> r.records.size() == 1, 10000));
        assertTrue(TestSupport.waitUntil(() -> TestSupport.screenText(r).contains("月卡会员（待支付）"), 5000));
        // The pending order is listed under the plan name with its price.
        assertTrue(TestSupport.screenText(r).contains("¥29.90"));
    }

    @Test
    public void memberPlanPaidWithWeChatAnswerUnpaidKeepsMembershipOff() throws Exception {
        Map<String, Object> user = login();
        MemberActivity a = Robolectric.buildActivity(MemberActivity.class).setup().visible().get();
        assertTrue("plans", TestSupport.waitUntil(() -> a.payLayout.getChildCount() == 3, 10000));
        a.actionView.performClick();
        a.findViewById(R.id.buyView).performClick();
        Dialog pay = TestSupport.latestDialog();
        // WeChat is marked when the dialog opens.
        assertNotNull(find(pay.getWindow().getDecorView(), "微信    ●"));
        int before = server.orders.size();
        clickText(pay, "去支付");
        assertTrue("order", TestSupport.waitUntil(() -> server.orders.size() > before, 10000));
        // The pay request for this user carries pay_type 4.
        assertTrue(mine("prv pay ").anyMatch(l -> l.contains("\"pay_type\":4")));
        TestSupport.run(300);
        // The newest backend order is this purchase; its number is passed as the prepay id in the
        // answers below.
        String orderNo = String.valueOf(server.orders.get(server.orders.size() - 1).get("order_no"));
        // WeChat answers through the app's pay entry: failed, then cancelled
        WXPayEntryActivity failed = weChatPayAnswer(-1, orderNo);
        // A failed answer is shown with its error code, and the entry screen closes.
        assertEquals("支付失败（-1）", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
        // Cleared so that the null check after the cancel proves a cancel shows no toast at all.
        ShadowToast.reset();
        WXPayEntryActivity cancelled = weChatPayAnswer(-2, orderNo);
        assertTrue(cancelled.isFinishing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // unpaid: the order stays open and membership stays off
        assertTrue(server.orders.stream().allMatch(o -> ((Number) o.get("paid")).intValue() == 0));
        assertEquals(0L, ((Number) user.get("dtime")).longValue());
        assertEquals("暂未开通会员", Robolectric.buildActivity(MemberActivity.class).setup().get().expireView.getText().toString());
    }

    /** Delivers a pay answer the way the WeChat app does: an intent to the app's pay entry, built by the SDK's channel. */
    private static WXPayEntryActivity weChatPayAnswer(int errCode, String prepayId) throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        android.os.Bundle bundle = new android.os.Bundle();
        // PayResp writes its fields into the bundle in the form the SDK reads back on the
        // receiving side.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        com.tencent.mm.opensdk.channel.MMessageActV2.Args args = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // the pay answer goes to <package name>.wxapi.WXPayEntryActivity
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        // send() starts an activity through the application; Robolectric records that start
        // instead of delivering it.
        assertTrue(com.tencent.mm.opensdk.channel.MMessageActV2.send(app, args));
        Intent answer = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        // Skips unrelated starts recorded earlier, until the intent aimed at the pay entry class
        // is found.
        while (answer != null && !args.targetClassName.equals(answer.getComponent().getClassName())) {
            answer = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("answer intent", answer);
        // The intent's component is resolved to an activity class and launched with the intent, as
        // Android would deliver it.
        WXPayEntryActivity entry = (WXPayEntryActivity) Robolectric.buildActivity(TestSupport.resolve(answer), answer).setup().get();
        // Lets the entry handle the answer before the caller checks toasts and finishing.
        TestSupport.run(100);
        return entry;
    }

    @Test
    public void failedAlipayAnswerIsReportedAndPayDialogStartsOnWeChatAgain() {
        login();
        MemberActivity a = Robolectric.buildActivity(MemberActivity.class).setup().visible().get();
        assertTrue("plans", TestSupport.waitUntil(() -> a.payLayout.getChildCount() == 3, 10000));
        a.actionView.performClick();
        Map<String, String> failed = new HashMap<>();
        // resultStatus "4000" is set as PayTask's next result, so the coming Alipay call reports
        // failure.
        failed.put("resultStatus", "4000");
        PayTask.setNextResult(failed);
        a.findViewById(R.id.buyView).performClick();
        Dialog pay = TestSupport.latestDialog();
        clickText(pay, "支付宝    ○");
        clickText(pay, "去支付");
        assertTrue(TestSupport.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(server.orders.stream().allMatch(o -> ((Number) o.get("paid")).intValue() == 0));
        // the dialog opens again with WeChat marked: that is also the way it pays
        a.findViewById(R.id.buyView).performClick();
        assertNotNull(find(TestSupport.latestDialog().getWindow().getDecorView(), "微信    ●"));
        // After a failure the selection returns to WeChat, item type 4.
        assertEquals(4, a.itemType);
    }

    @Test
    public void welfareTabShowsItsFeedAd() {
        // a feed ad queued by an earlier test would be shown instead of a new load
        com.elsavel.drama.modules.ad.AdManager.getInstance().clearAllPreloadedAdQueues();
        login();
        // Ads are switched on by the seed's status "1".
        WelfareFragment f = welfareFromStart("1");
        View slot = f.getView().findViewById(R.id.fl_ad_slot);
        // The slot must be visible and this user's ad record must name the slot, so the ad
        // actually shown is the one checked.
        assertTrue("feed ad shown", TestSupport.waitUntil(() -> slot.getVisibility() == View.VISIBLE
                && mine("Advertising adrecord ").anyMatch(l -> l.contains("\"slot_id\":\"stand-in-137\"")), 10000));
    }

    @Test
    public void watchingAdsFromTheWelfareTabCreditsCoins() {
        Map<String, Object> user = login();
        WelfareFragment f = welfareFromStart("1");
        f.getView().findViewById(R.id.cl_watch).performClick();
        // a reward video, then a full-screen ad; each claimed by its transaction, the sum credited with addcoin
        assertTrue("coins credited", TestSupport.waitUntil(() -> count("Advertising addcoin ") > 0 && coins(user) > 0, 30000));
        // Exactly two claims by transaction, the reward video and the full-screen ad; feed-ad
        // claims are left out by their text.
        assertEquals(2, mine("advertising getCoinByTransID ").filter(l -> !l.contains("信息流广告")).count());
        assertTrue(f.pendingCoinReward > 0);
        String add = mine("Advertising addcoin ").findFirst().get();
        // The addcoin request carries the claimed sum as its coin value.
        assertTrue(add, add.contains("\"coin\":" + f.pendingCoinReward));
        // The credit is logged in the coin records under the video reward memo.
        assertTrue(server.coinLog.get(((Number) user.get("id")).longValue()).stream().anyMatch(r -> "看视频奖励".equals(r.get("memo"))));
        assertTrue("reward shown", TestSupport.waitUntil(() -> TestSupport.latestDialog() != null
                && TestSupport.texts(TestSupport.latestDialog().getWindow().getDecorView()).contains(f.pendingCoinReward + "金币"), 10000));
        assertFalse(f.adLoading);
        // the task's coins are credited once: the claimed sum, and a repeated addcoin credits nothing
        assertEquals(f.pendingCoinReward, coins(user));
        // Calling the grant again sends a second addcoin request; the check below shows it adds
        // nothing.
        f.grantCoinReward();
        assertTrue(TestSupport.waitUntil(() -> count("Advertising addcoin ") == 2, 10000));
        TestSupport.run(300);
        assertEquals(f.pendingCoinReward, coins(user));
    }

    @Test
    public void withTheSeedsAdStatusOffTheWelfareAdTaskPlaysNoAd() {
        Map<String, Object> user = login();
        // Turning the ad status off changes the shared backend, so the finally block turns it back
        // on even when an assertion fails.
        server.config.put("advertising_status", 0);
        try {
            WelfareFragment f = welfareFromStart("0");
            f.getView().findViewById(R.id.cl_watch).performClick();
            assertEquals("广告暂未开启", ShadowToast.getTextOfLatestToast());
            TestSupport.run(1000);
            // No ad load starts, no reward is claimed and no coins are credited.
            assertFalse(f.adLoading);
            assertEquals(0, count("advertising getCoinByTransID "));
            assertEquals(0, coins(user));
        } finally {
            server.config.put("advertising_status", 1);
        }
    }

    @Test
    public void signingInWithAdsCreditsTheDayAndTheAdCoinsOnce() {
        Map<String, Object> user = login();
        WelfareFragment f = welfareFromStart("1");
        // with ads on, today's sign-in first plays the ad task: "day coins+ad coins" go in one addcoin, then the day is signed
        cell(f, 0).performClick();
        assertTrue("signed", TestSupport.waitUntil(() -> count("prv sign ") == 1 && TestSupport.texts(cell(f, 0)).contains("已领取"), 30000));
        String add = mine("Advertising addcoin ").findFirst().get();
        // The coin field is a string that joins the day's 10 and the ad sum; for an ad sum of 30
        // it reads "10+30".
        assertTrue(add, add.contains("\"coin\":\"10+" + f.pendingCoinReward + "\""));
        TestSupport.run(300);
        // The user ends with both parts: 10 + pendingCoinReward.
        assertEquals(10 + f.pendingCoinReward, coins(user));
    }

    private static Map<String, Object> record(String memo, String money) {
        Map<String, Object> m = new HashMap<>();
        // nanoTime gives each record its own id; createtime is in seconds.
        m.put("id", System.nanoTime());
        m.put("memo", memo);
        m.put("money", money);
        m.put("createtime", System.currentTimeMillis() / 1000L);
        return m;
    }

    /** The current user's requests to "controller api " (the server is shared by the class's tests). */
    private java.util.stream.Stream<String> mine(String prefix) {
        String token = PrefsStore.getString("token", "");
        // The log is copied before streaming, so lines the server appends meanwhile cannot break
        // the iteration; a line counts only if it starts with the prefix, then "token=" and this
        // user's token, followed by a space.
        return new ArrayList<>(server.requestLog).stream().filter(l -> l.startsWith(prefix + "token=" + token + " "));
    }

    private long count(String prefix) {
        return mine(prefix).count();
    }

    private static void clickText(Dialog dialog, String text) {
        assertNotNull("dialog", dialog);
        View v = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
    }

    private static View find(View v, String text) {
        // Depth-first search that returns the first view whose text equals the target exactly, or
        // null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static android.app.Activity launchNextOf(Class<?> cls) {
        try {
            android.app.Activity next = TestSupport.launchNext();
            assertNotNull("started " + cls.getSimpleName(), next);
            // Compares classes exactly, so a subclass or any other screen fails; checked
            // exceptions from the launch become assertion errors.
            assertEquals(cls, next.getClass());
            return next;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
