/*
 * Drives the app's main screen under Robolectric against an in-process backend, whose drama
 * catalogue and request log the tests read and rewrite. Each test builds MainActivity and clicks
 * tab buttons, or views found by their text. It then polls with TestSupport.waitUntil until
 * fragment state such as loading flags, adapter items or visibility matches, and checks which
 * request lines the backend logged. setUp keeps the catalogue's drama list and stores consent;
 * tearDown lets pending work settle and puts the list back, so tests that add or replace dramas do
 * not affect later tests. Search is reached the way a user reaches it, through the theater tab's
 * search button.
 */
package com.elsavel.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.DramaPlayerActivity;
import com.elsavel.drama.ui.MoreDramaListActivity;
import com.elsavel.drama.ui.SearchActivity;
import com.elsavel.drama.ui.frag.HomeFragment;
import com.elsavel.drama.ui.frag.MineFragment;
import com.elsavel.drama.ui.frag.TheaterFragment;
import com.elsavel.drama.ui.frag.WelfareFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.util3.PrefsStore;
import backend.BackendServer;

/** The main screen's four tabs; the theater tab (banners, categories, grid, refresh, paging); the month list; search. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private BackendServer server;
    /**
     * Holds the catalogue's original drama list object. addDramas and the month-list test copy it
     * rather than edit it, so putting this reference back in tearDown undoes their changes.
     */
    private Object savedDramas;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        savedDramas = server.catalogue.get("dramas");
        // Stored before any activity is built. It is the same key and value the privacy page
        // writes when the user accepts, so every test runs as if consent were already given.
        PrefsStore.putInt("ios_agree", 1);
    }

    @After
    public void tearDown() {
        // Lets pending background work finish before the drama list is swapped back.
        TestSupport.settle();
        server.catalogue.put("dramas", savedDramas);
    }

    // ---------------------------------------------------------------- helpers

    private long count(String pair) {
        // Matches case-insensitively on the pair plus a space. For example, "pno videoList" counts
        // a line starting "pno videolist {...}" but not one starting "pno videoListX".
        return server.requestLog.stream().filter(l -> l.toLowerCase().startsWith(pair.toLowerCase() + " ")).count();
    }

    /**
     * Keeps log order, so the last element is the most recent matching request. Tests read request
     * bodies from it.
     */
    private List<String> requests(String pair) {
        return server.requestLog.stream().filter(l -> l.toLowerCase().startsWith(pair.toLowerCase() + " "))
                .collect(Collectors.toList());
    }

    /** Adds n dramas (category 都市 / sub 逆袭) whose names hold the word, for paging. */
    @SuppressWarnings("unchecked")
    private void addDramas(int n, String word) {
        // Copies the saved list so the original stays intact for tearDown. The entry at index 1 is
        // the template for every added drama.
        List<Object> dramas = new ArrayList<>((List<Object>) savedDramas);
        Map<String, Object> model = (Map<String, Object>) dramas.get(1);
        for (int i = 0; i < n; i++) {
            Map<String, Object> d = new LinkedHashMap<>(model);
            // The ids start at 100 and the shortplay_ids at 7100, so each copy is a distinct
            // drama. With n = 20 the ids run 100..119 and the names run from "测试短剧第1部" to
            // "测试短剧第20部".
            d.put("id", 100 + i);
            d.put("name", word + "第" + (i + 1) + "部");
            d.put("shortplay_id", 7100 + i);
            dramas.add(d);
        }
        server.catalogue.put("dramas", dramas);
    }

    private MainActivity openMain() {
        // setup runs create, start and resume; visible attaches the window so clicks and
        // RecyclerView layout behave as on screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Checks that the new activity registered itself as the current instance, which the
        // theater's welfare shortcut goes through.
        assertSame(main, MainActivity.instanceRef.get());
        return main;
    }

    /**
     * A local identity check with ==. This file does not import JUnit's assertSame.
     */
    private static void assertSame(Object a, Object b) {
        assertTrue(a == b);
    }

    private TheaterFragment openTheater(MainActivity main) {
        main.findViewById(R.id.tab_theater).performClick();
        // fragments is indexed by the tab constants (home 0, theater 1, welfare 2, mine 3), as the
        // first test checks.
        TheaterFragment theater = (TheaterFragment) main.fragments[MainActivity.TAB_THEATER];
        // Waits up to 15 s until the first load has finished and the grid holds at least one
        // drama.
        assertTrue("theater grid", TestSupport.waitUntil(() -> !theater.loading && !theater.adapter.items.isEmpty(), 15000));
        return theater;
    }

    private static List<String> names(List<?> items) {
        List<String> out = new ArrayList<>();
        // Each item is expected to be a fastjson JSONObject; any other type fails the cast.
        for (Object o : items) out.add(((JSONObject) o).getString("name"));
        return out;
    }

    private static void clickChildWithText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("view with text " + text, v);
        v.performClick();
    }

    private static View findText(View v, String text) {
        // Compares the exact full text, so "都市" does not match a view reading "都市剧". The returned
        // view is the one whose click listener should fire.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // the click listener sits on the nav item (the text's parent) or the text itself
            return v.hasOnClickListeners() || !(v.getParent() instanceof View) ? v : (View) v.getParent();
        }
        // Depth-first, in child order: the first matching view wins, so duplicate labels resolve
        // to the earliest one in the tree.
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private Intent nextStarted() {
        // Pops the oldest unread started intent off the application's queue. Tests call it once,
        // ignoring the result, to discard starts left over from earlier steps.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // ---------------------------------------------------------------- the main screen and its tabs

    @Test
    public void mainScreenOpensOnHomeAndEachTabShowsItsFirstData() {
        // Reset because another test in the same process may already have shown the prompt, which
        // would stop it from appearing here.
        HomeFragment.loginPromptShown = false;  // once per process
        // The controller is kept so the test can drive pause and resume later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = controller.get();
        assertSame(main, MainActivity.instanceRef.get());
        assertEquals(MainActivity.TAB_HOME, main.currentTab);
        assertTrue(main.fragments[0] instanceof HomeFragment);
        // home's first data: a guest account, then (not bound) the sign-in prompt; the feed follows on the next resume
        assertTrue("prompt", TestSupport.waitUntil(() -> TestSupport.latestDialog() != null, 15000));
        // The prompt is a platform AlertDialog, not the androidx one the search page's
        // clear-history dialog uses.
        android.app.AlertDialog prompt = (android.app.AlertDialog) TestSupport.latestDialog();
        TextView message = prompt.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("登录后可同步观看记录"));
        assertTrue(count("account register") > 0);
        // Declining the prompt leaves the guest account in place.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        controller.pause().resume();
        assertTrue("home feed", TestSupport.waitUntil(() -> TestSupport.screenText(main).contains("总裁的替身新娘"), 20000));
        assertTrue(count("prv videoRecommend") > 0);

        // Switching tabs hides the previous fragment rather than removing it, as the isHidden
        // checks below show.
        main.findViewById(R.id.tab_theater).performClick();
        assertEquals(MainActivity.TAB_THEATER, main.currentTab);
        assertTrue(main.fragments[1] instanceof TheaterFragment);
        assertTrue(main.fragments[0].isHidden());
        assertTrue("theater categories", TestSupport.waitUntil(() -> TestSupport.screenText(main).contains("古装"), 15000));
        assertTrue(main.findViewById(R.id.tab_theater).isSelected());
        assertFalse(main.findViewById(R.id.tab_home).isSelected());

        main.findViewById(R.id.tab_welfare).performClick();
        assertTrue(main.fragments[2] instanceof WelfareFragment);
        assertTrue(main.fragments[1].isHidden());
        // A fresh guest has a sign-in streak of 0 days, fetched through signList.
        assertTrue("welfare sign-in state", TestSupport.waitUntil(() -> TestSupport.screenText(main).contains("已连续签到0天"), 15000));
        assertTrue(count("prv signList") > 0);

        main.findViewById(R.id.tab_mine).performClick();
        assertTrue(main.fragments[3] instanceof MineFragment);
        assertTrue(main.fragments[2].isHidden());
        String mine = TestSupport.screenText(main);
        assertTrue(mine, mine.contains("观看历史") && mine.contains("设置"));

        // back to home: the same fragment instance is shown again, not re-added
        Fragment home = main.fragments[0];
        // Calls selectTab directly rather than clicking, to check that the kept instance is
        // reused.
        main.selectTab(MainActivity.TAB_HOME);
        assertSame(home, main.fragments[0]);
        assertFalse(home.isHidden());
        assertTrue(main.fragments[3].isHidden());
    }

    @Test
    public void selectTabIgnoresOutOfRangeAndTheaterWelfareShortcutOpensWelfare() {
        MainActivity main = openMain();
        // Both 7 and -1 fall outside 0..3, so neither call changes the tab and home stays current.
        main.selectTab(7);
        main.selectTab(-1);
        assertEquals(MainActivity.TAB_HOME, main.currentTab);

        // the theater tab's "福利" shortcut goes through instanceRef to the welfare tab
        TheaterFragment theater = openTheater(main);
        // cl_all is the view that carries the shortcut.
        theater.getView().findViewById(R.id.cl_all).performClick();
        assertEquals(MainActivity.TAB_WELFARE, main.currentTab);
        assertFalse(main.fragments[MainActivity.TAB_WELFARE].isHidden());

        // a tab asked for in the start intent is the one shown
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_TAB, MainActivity.TAB_MINE);
        // The second activity replaces the first as instanceRef, so the most recently created
        // MainActivity is the one registered.
        MainActivity second = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(MainActivity.TAB_MINE, second.currentTab);
        assertSame(second, MainActivity.instanceRef.get());
    }

    // ---------------------------------------------------------------- theater tab

    @Test
    public void theaterListsBannersCategoriesAndTheChosenCategorysDramas() {
        MainActivity main = openMain();
        TheaterFragment theater = openTheater(main);
        // The assertion only requires categoryList to have been requested at least twice during
        // the theater's load.
        assertTrue(count("pno bannerList") > 0 && count("pno categoryList") >= 2);

        // banners: two from the catalogue, a pager and one dot each
        assertTrue(TestSupport.waitUntil(() -> theater.banners.size() == 2, 5000));
        assertTrue("banner title", TestSupport.waitUntil(() -> TestSupport.texts(theater.viewPager).contains("总裁的替身新娘"), 5000));
        assertNotNull(theater.viewPager.getAdapter());
        // topTabLayout holds the dot indicators, one per banner, so two banners give two children.
        assertEquals(2, theater.topTabLayout.getChildCount());
        assertEquals(View.VISIBLE, theater.specialNavContainer.getVisibility());

        // categories: the three top types; the first (推荐, all dramas) is chosen
        assertEquals(3, theater.types.size());
        assertEquals(3, theater.topNavLayout.getChildCount());
        assertEquals("推荐", theater.currentType.getString("name"));
        // 推荐 covers every catalogue drama, so the six stock dramas fill the grid.
        assertEquals(6, theater.adapter.items.size());
        assertTrue(theater.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        // The grid has three columns.
        assertEquals(3, ((GridLayoutManager) theater.recyclerView.getLayoutManager()).getSpanCount());

        // 都市 (nav 5): its sub items 甜宠 / 逆袭, first one chosen
        clickChildWithText(theater.topNavLayout, "都市");
        assertEquals("都市", theater.currentType.getString("name"));
        assertEquals(2, theater.subNavLayout.getChildCount());
        assertEquals(View.VISIBLE, theater.subNavScroll.getVisibility());
        // Changing category reloads the grid asynchronously. The wait ends only when loading is
        // false and the names match exactly.
        assertTrue(TestSupport.waitUntil(() -> !theater.loading
                && names(theater.adapter.items).equals(List.of("总裁的替身新娘")), 10000));
        // The last logged videoList line is the request for the chosen category. Its JSON body
        // must contain all three fields exactly as written.
        String last = requests("pno videoList").get(requests("pno videoList").size() - 1);
        assertTrue(last, last.contains("\"source\":5") && last.contains("\"id\":\"2\"") && last.contains("\"type\":\"21\""));

        clickChildWithText(theater.subNavLayout, "逆袭");
        assertTrue(TestSupport.waitUntil(() -> !theater.loading
                && names(theater.adapter.items).equals(List.of("重生之都市神医", "逆袭人生")), 10000));

        // back to 推荐: restored from the page cache, no new request
        long before = count("pno videoList");
        clickChildWithText(theater.topNavLayout, "推荐");
        // No wait is needed because the page cache refills the adapter synchronously on the click.
        assertEquals(6, theater.adapter.items.size());
        assertEquals(before, count("pno videoList"));
        // and 都市 again keeps its sub choice (逆袭)
        clickChildWithText(theater.topNavLayout, "都市");
        // Each category remembers its own sub choice, so returning to 都市 restores 逆袭 and its two
        // dramas.
        assertEquals("逆袭", theater.currentSubType.getString("name"));
        assertEquals(2, theater.adapter.items.size());
    }

    @Test
    public void theaterRefreshReloadsAndScrollingLoadsTheNextPage() {
        // Six stock dramas plus 20 added gives 26. At 15 per page the first load shows 15, and
        // pageCount is ceil(26 / 15) = 2.
        addDramas(20, "测试短剧");
        MainActivity main = openMain();
        TheaterFragment theater = openTheater(main);
        // 推荐 holds all 26: 15 on the first page
        assertEquals(15, theater.adapter.items.size());
        assertEquals(2, theater.pageCount);

        long before = count("pno videoList");
        RecyclerView list = theater.recyclerView;
        // Scrolling to the last adapter position triggers the next-page load, which appends the
        // remaining 11 dramas (26 − 15).
        list.scrollToPosition(theater.adapter.getItemCount() - 1);
        assertTrue("second page", TestSupport.waitUntil(() -> theater.adapter.items.size() == 26, 10000));
        assertEquals(2, theater.page);
        // Index `before` is the first videoList request logged after the count was taken, which is
        // the page-2 request.
        assertTrue(requests("pno videoList").get((int) before).contains("\"page\":2"));
        // Reaching the last page switches the footer to the end-of-list text.
        assertEquals("—— 已显示全部内容 ——", theater.adapter.footerText);

        // pull to refresh: the cache is dropped and page 1 asked again
        server.catalogue.put("dramas", savedDramas);
        theater.swipeRefresh.setRefreshing(true);
        // Calls the refresh listener directly, with the spinner already set, as a pull gesture
        // would.
        new app.callback3.TheaterRefreshListener(theater).onRefresh();
        assertTrue("refreshed", TestSupport.waitUntil(() -> theater.adapter.items.size() == 6, 10000));
        assertEquals(1, theater.page);
        // The spinner is expected to stop once page 1 has been reloaded.
        assertFalse(theater.swipeRefresh.isRefreshing());
    }

    @Test
    public void theaterGridItemOpensTheDramaAndSearchButtonOpensSearch() {
        MainActivity main = openMain();
        TheaterFragment theater = openTheater(main);
        // Clicks are only meaningful after the SDK drama object has been attached to the item, so
        // the test waits for DramaObj first.
        assertTrue(TestSupport.waitUntil(() -> ((JSONObject) theater.adapter.items.get(0)).containsKey("DramaObj"), 10000));
        // Discards earlier starts so the intent read after the click is the player.
        nextStarted();
        RecyclerView list = theater.recyclerView;
        // Runs the looper for 200 ms so the RecyclerView lays out and creates view holders.
        TestSupport.run(200);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(1);
        assertNotNull(first);
        first.itemView.performClick();
        Intent open = nextStarted();
        assertNotNull(open);
        assertEquals(DramaPlayerActivity.class.getName(), open.getComponent().getClassName());
        // outerDrama is a JSON string; its title must be the drama that was clicked.
        assertEquals("总裁的替身新娘", JSONObject.parseObject(open.getStringExtra("outerDrama")).getString("title"));

        theater.getView().findViewById(R.id.btn_search).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theaterWithoutCategoriesShowsEmptyView() {
        // Saved here and restored in finally, so a failed assertion cannot leave the categories
        // empty for later tests.
        Object cats = server.catalogue.get("categories");
        server.catalogue.put("categories", new ArrayList<>());
        try {
            MainActivity main = openMain();
            main.findViewById(R.id.tab_theater).performClick();
            TheaterFragment theater = (TheaterFragment) main.fragments[1];
            // Waits on initialized rather than on items, because the grid never fills without
            // categories.
            assertTrue(TestSupport.waitUntil(() -> theater.initialized, 10000));
            assertEquals(View.VISIBLE, theater.emptyView.getVisibility());
            assertEquals(0, theater.topNavLayout.getChildCount());
        } finally {
            server.catalogue.put("categories", cats);
        }
    }

    // ---------------------------------------------------------------- month list

    @Test
    @SuppressWarnings("unchecked")
    public void moreDramaListFromHomeGroupShowsTheMonthsPopularDramasInThreeColumns() throws Exception {
        // one drama of another month stays out of this month's list
        List<Object> dramas = new ArrayList<>((List<Object>) savedDramas);
        // Copies entry 0 and gives it a distinct id, name, shortplay_id and a date outside the
        // current month.
        Map<String, Object> old = new LinkedHashMap<>((Map<String, Object>) dramas.get(0));
        old.put("id", 99);
        old.put("name", "旧月份的剧");
        old.put("date", "2020-01-15");
        old.put("shortplay_id", 7099);
        dramas.add(old);
        server.catalogue.put("dramas", dramas);
        // Gives the current month as yyyy-MM using the ROOT locale. substring(5) keeps the
        // two-digit month, so the title reads "<MM>月热门新剧".
        String ym = new java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.ROOT).format(new java.util.Date());

        MainActivity main = openMain();
        HomeFragment home = (HomeFragment) main.fragments[0];
        home.groupTab.performClick();
        assertTrue("groups", TestSupport.waitUntil(() -> home.groupList.getAdapter() != null
                && home.groupList.getAdapter().getItemCount() == 2, 10000));
        TestSupport.run(200);
        // Discards earlier starts so launchNext builds the month list.
        nextStarted();
        app.theater.ui.SectionViewHolder section =
                (app.theater.ui.SectionViewHolder) home.groupList.findViewHolderForAdapterPosition(0);
        // The section's subtitle is the entry point to the month list.
        section.subtitle.performClick();
        MoreDramaListActivity act = (MoreDramaListActivity) TestSupport.launchNext();
        assertEquals(ym, act.date);
        assertEquals(ym.substring(5) + "月热门新剧", ((TextView) act.findViewById(R.id.monthTitleView)).getText().toString());
        assertTrue(TestSupport.waitUntil(() -> act.dramaList.size() == 6, 20000));
        // popular first (views), the old month's drama left out
        assertEquals(List.of("逆袭人生", "山海异闻录", "宫墙柳", "重生之都市神医", "总裁的替身新娘", "青石巷的春天"), names(act.dramaList));
        assertEquals(3, ((GridLayoutManager) act.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, act.emptyView.getVisibility());
        // The month-list request carries ym equal to the current yyyy-MM.
        String req = requests("pno videoList").get(requests("pno videoList").size() - 1);
        assertTrue(req, req.contains("\"ym\":\"" + ym + "\""));

        act.findViewById(R.id.backView).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void moreDramaListOfAMonthWithoutDramasShowsEmptyView() {
        // For "2020-02", substring(5) gives "02", hence "02月热门新剧". The catalogue has no dramas for
        // that month, so the empty view shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreDramaListActivity.class).putExtra("date", "2020-02");
        MoreDramaListActivity act = Robolectric.buildActivity(MoreDramaListActivity.class, intent).setup().get();
        assertEquals("02月热门新剧", ((TextView) act.findViewById(R.id.monthTitleView)).getText().toString());
        assertTrue(TestSupport.waitUntil(() -> act.emptyView.getVisibility() == View.VISIBLE, 10000));
        assertTrue(act.dramaList.isEmpty());
    }

    // ---------------------------------------------------------------- search

    /** Search as the user reaches it: the main screen (guest sign-in starts the drama SDK), theater tab, 🔍. */
    private SearchActivity openSearch(MainActivity main) throws Exception {
        // Clicks the tab only when theater is not current; otherwise the fragment is already
        // showing.
        if (main.currentTab != MainActivity.TAB_THEATER) main.findViewById(R.id.tab_theater).performClick();
        // Clears stale starts so launchNext picks up the search screen.
        nextStarted();
        main.fragments[MainActivity.TAB_THEATER].getView().findViewById(R.id.btn_search).performClick();
        return (SearchActivity) TestSupport.launchNext();
    }

    private MainActivity mainSignedIn() {
        MainActivity main = openMain();
        // A non-empty token means the guest sign-in has finished. Tests that open results wait for
        // it; the empty-keyword test does not.
        assertTrue("guest sign-in", TestSupport.waitUntil(() -> !PrefsStore.getString("token", "").isEmpty(), 15000));
        return main;
    }

    private void search(SearchActivity s, String word) {
        s.searchInput.setText(word);
        // onEditorAction with IME_ACTION_SEARCH stands in for the keyboard's search key.
        s.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchListsMatchesKeepsHistoryAndOpensAResult() throws Exception {
        MainActivity main = mainSignedIn();
        SearchActivity s = openSearch(main);
        search(s, "生");
        // "生" occurs in exactly two stock drama names. The request asks for 10 results per page.
        assertTrue("results", TestSupport.waitUntil(() -> !s.loading && s.resultItems.size() == 2, 10000));
        assertEquals(List.of("重生之都市神医", "逆袭人生"), names(s.resultItems));
        assertEquals(View.VISIBLE, s.resultList.getVisibility());
        assertEquals(View.GONE, s.emptyHint.getVisibility());
        String req = requests("pno videoSearch").get(requests("pno videoSearch").size() - 1);
        assertTrue(req, req.contains("\"keyword\":\"生\"") && req.contains("\"limit\":10"));

        // a result opens the drama
        TestSupport.run(200);
        nextStarted();
        // The result needs its SDK drama object before a tap can open the player.
        assertTrue(TestSupport.waitUntil(() -> ((JSONObject) s.resultItems.get(0)).containsKey("DramaObj"), 5000));
        s.resultList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = nextStarted();
        assertEquals(DramaPlayerActivity.class.getName(), open.getComponent().getClassName());

        // reopened: the keyword is a history tag; tapping it searches again
        s.findViewById(R.id.btn_back).performClick();
        assertTrue(s.isFinishing());
        SearchActivity again = openSearch(main);
        assertEquals(1, again.historyFlow.getChildCount());
        assertEquals("生", ((TextView) again.historyFlow.getChildAt(0)).getText().toString());
        again.historyFlow.getChildAt(0).performClick();
        assertEquals("生", again.searchInput.getText().toString());
        assertTrue(TestSupport.waitUntil(() -> again.resultItems.size() == 2, 10000));
        // Searching "生" twice still stores one history entry, so repeated keywords are not
        // duplicated.
        assertEquals(1, PrefsStore.getJsonArray("searchHistory").size());
    }

    @Test
    public void searchEmptyKeywordWordInNoneAndClearingHistory() throws Exception {
        SearchActivity s = openSearch(openMain());
        long before = count("pno videoSearch");
        // A whitespace-only keyword is refused with a toast. No request is logged and the history
        // is never written, so it stays null.
        search(s, "   ");
        assertEquals("请输入搜索信息", ShadowToast.getTextOfLatestToast());
        TestSupport.run(300);
        assertEquals(before, count("pno videoSearch"));
        assertNull(PrefsStore.getJsonArray("searchHistory"));

        // A keyword with no matches shows the empty hint and leaves the results empty.
        search(s, "不存在的词");
        assertTrue(TestSupport.waitUntil(() -> !s.loading && s.emptyHint.getVisibility() == View.VISIBLE, 10000));
        assertTrue(s.resultItems.isEmpty());

        // the search button runs the same search; the ✕ button clears input and shows history again
        s.searchInput.setText("宫");
        // Clicking top_back searches for 宫, which matches one drama.
        s.findViewById(R.id.top_back).performClick();
        assertTrue(TestSupport.waitUntil(() -> s.resultItems.size() == 1, 10000));
        // Clicking btn_search clears the input and returns to the history view.
        s.findViewById(R.id.btn_search).performClick();
        assertEquals("", s.searchInput.getText().toString());
        assertEquals(View.VISIBLE, s.loadingView.getVisibility());
        assertEquals(View.GONE, s.resultList.getVisibility());
        // The history now holds two tags, 不存在的词 and 宫; the blank keyword was never stored.
        assertEquals(2, s.historyFlow.getChildCount());

        // 清空 asks first; only the positive button clears
        s.findViewById(R.id.clear_history).performClick();
        // The clear-history confirmation is an androidx AlertDialog.
        AlertDialog dialog = (AlertDialog) TestSupport.latestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.run(100);
        assertEquals(0, s.historyFlow.getChildCount());
        // After clearing, the stored history may be either absent or an empty array.
        assertTrue(PrefsStore.getJsonArray("searchHistory") == null || PrefsStore.getJsonArray("searchHistory").isEmpty());
    }

    @Test
    public void searchPagesTenAtATime() throws Exception {
        // Only the 12 added names contain 测试, so the search yields exactly 12 hits: 10 on page 1
        // and 2 on page 2.
        addDramas(12, "测试短剧");
        SearchActivity s = openSearch(mainSignedIn());
        search(s, "测试");
        assertTrue(TestSupport.waitUntil(() -> !s.loading && s.resultItems.size() == 10, 10000));
        // startPage is 2 after the first page has loaded.
        assertEquals(2, s.startPage);
        // Scrolling to position 9, the last item of page 1, triggers the page-2 request.
        s.resultList.scrollToPosition(9);
        assertTrue("second page", TestSupport.waitUntil(() -> s.resultItems.size() == 12, 10000));
        assertEquals(2, s.page);
        // the last page asks no further
        long n = count("pno videoSearch");
        // With all 12 loaded, scrolling to the end must not log another videoSearch within 300 ms.
        s.resultList.scrollToPosition(11);
        TestSupport.run(300);
        assertEquals(n, count("pno videoSearch"));
    }
}
