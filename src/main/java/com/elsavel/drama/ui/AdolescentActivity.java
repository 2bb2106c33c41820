/*
 * Restricted-mode home screen: a two-column grid of drama items under a two-tab header. onCreate
 * binds the views, sizes the grid covers, logs in to the drama SDK, selects tab 0 and requests the
 * category list; AdolescentCallback (code 0) handles that reply. requestList then pages through
 * the list with AdolescentCallback (code 1), and appendItems adds received entries to items and
 * refreshes the adapter and empty view. The loading flag keeps a second page request from starting
 * while one is pending.
 */
package com.elsavel.drama.ui;

import api.request.ApiClient;

import app.drama.listeners.AdolescentExitListener;
import app.drama.listeners.AdolescentMenuClickListener;
import app.drama.listeners.AdolescentScrollListener;
import app.drama.listeners.LayoutListener;
import app.drama.listeners.AdolescentCallback;

import dialog.DialogUtil;

import config.AppConstants;

import app.util3.PrefsStore;

import app.util.ValueHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.adapter.TheaterAdapter;

public class AdolescentActivity extends BaseActivity {
    public static final int DEFAULT_TAB = 0;
    public TextView emptyView;
    public View headerView;
    public View tabContainerOne;
    public View tabContainerTwo;
    public TextView tabTextOne;
    public TextView tabTextTwo;
    public ImageView tabIconOne;
    public ImageView tabIconTwo;
    public TheaterAdapter adapter;

    /**
     * Accumulates every appended page; appendItems never clears it.
     */
    public final java.util.ArrayList items = new java.util.ArrayList<>();
    public String ossBase = "";
    /**
     * Set by requestList; while true further requestList calls return at once.
     */
    public boolean loading = false;
    /**
     * Page number sent with the next list request.
     */
    public int page = 1;
    public int loadedPage = 1;
    /**
     * Empty until set, so a request made before that sends source 0 and a null nav, per fastjson's
     * getIntValue and getString on a missing key.
     */
    public JSONObject navItem = new JSONObject();
    public RecyclerView recyclerView;

    /**
     * Adds every entry of arr to items, then hands the whole list to the adapter and shows the
     * empty view only when nothing has been collected.
     */
    public final void appendItems(JSONArray arr) {
        // 由辅助方法返回下一个待处理的下标
        for (int i = 0; i < arr.size(); ) {
            i = ValueHelper.addObjectAndSum(arr, i, this.items, i, 1);
        }
        this.adapter.setData(1, this.items, false, "");
        this.emptyView.setVisibility(this.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a list request for the current page, 15 items per page, filtered by the selected nav
     * item's "nav" value and "id".
     */
    public final void requestList() {
        if (this.loading) {
            return;
        }
        // Set before sending so scroll-driven calls during the request return early.
        this.loading = true;
        JSONObject memberPlayJson = new JSONObject();
        memberPlayJson.put("page", Integer.valueOf(this.page));
        memberPlayJson.put("limit", Integer.valueOf(15));
        memberPlayJson.put("source", Integer.valueOf(this.navItem.getIntValue("nav")));
        memberPlayJson.put("nav", this.navItem.getString("id"));

        // Code 1 routes the reply to the list-handling branch of AdolescentCallback.
        AdolescentCallback dramaListCallback = new AdolescentCallback(this, 1);
        DialogUtil.requestDramaList(memberPlayJson, dramaListCallback);
    }

    /**
     * Index 0 shows the header and the first indicator; 1 hides the header and shows the second
     * indicator; any other index hides the header and both indicators and deselects both tabs.
     */
    public final void switchTab(int index) {
        int i = 0;
        View view = this.headerView;
        if (index == 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        View tabContainerOne = this.tabContainerOne;
        if (index == 0) {
            tabContainerOne.setVisibility(View.VISIBLE);
        } else {
            tabContainerOne.setVisibility(View.GONE);
        }
        View tabContainerTwo = this.tabContainerTwo;
        if (index == 1) {
            tabContainerTwo.setVisibility(View.VISIBLE);
        } else {
            tabContainerTwo.setVisibility(View.GONE);
        }
        TextView tabTextOne = this.tabTextOne;
        // The selected tab's text gets the first color constant and the other tab the second.
        if (index == 0) {
            tabTextOne.setTextColor(-39936);
        } else {
            tabTextOne.setTextColor(-7169375);
        }
        TextView tabTextTwo = this.tabTextTwo;
        if (index == 1) {
            tabTextTwo.setTextColor(-39936);
        } else {
            tabTextTwo.setTextColor(-7169375);
        }
        ImageView tabIconOne = this.tabIconOne;
        // Tab icons use the selected state, so their drawables can switch by state.
        boolean z = index == 0;
        tabIconOne.setSelected(z);
        ImageView tabIconTwo = this.tabIconTwo;
        boolean z2 = index == 1;
        tabIconTwo.setSelected(z2);
        TextView tabTextOne2 = this.tabTextOne;
        if (index == 0) {
            i = 1;
        }
        // Style 1 is Typeface.BOLD and 0 is NORMAL, so only the selected tab's text is bold.
        tabTextOne2.setTypeface(null, i);
        this.tabTextTwo.setTypeface(null, index == 1 ? 1 : 0);
    }

    /**
     * Keeps the grid's content clear of the header, e.g. header bottom 200 gives a top padding of
     * 248; before the header is laid out (bottom 0) a fixed 86 is used.
     */
    public final void updateHeaderPadding() {
        if (recyclerView == null || headerView == null) {
            return;
        }
        int topSpace;
        if (headerView.getBottom() > 0) {
            topSpace = headerView.getBottom() + 48;
        } else {
            topSpace = 86;
        }
        // Skipping an unchanged value avoids a setPadding call, which would request another
        // layout.
        if (recyclerView.getPaddingTop() == topSpace) {
            return;
        }
        recyclerView.setPadding(12, topSpace, 12, 12);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adolescent);
        // Draws behind the system bars with a transparent status bar; insets go to the listener
        // set on the content view below.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(0);
        getWindow().getDecorView().setSystemUiVisibility(9472);

        this.ossBase = PrefsStore.getString("oss", "");
        this.recyclerView = (RecyclerView) findViewById(R.id.rvAdolescent);
        this.emptyView = (TextView) findViewById(R.id.tvEmpty);
        this.tabContainerOne = findViewById(R.id.tabIndicatorOne);
        this.tabContainerTwo = findViewById(R.id.tabIndicatorTwo);
        this.headerView = findViewById(R.id.headerShape);
        this.tabTextOne = (TextView) findViewById(R.id.tvTabOne);
        this.tabTextTwo = (TextView) findViewById(R.id.tvTabTwo);
        this.tabIconOne = (ImageView) findViewById(R.id.tabIconOne);
        this.tabIconTwo = (ImageView) findViewById(R.id.tabIconTwo);

        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        this.adapter = new TheaterAdapter(this.ossBase, new AdolescentExitListener(this), null);
        // Cover width for two columns: screen width minus 24dp and 8dp, halved; e.g. density 3 on
        // 1080px gives (1080-72-24)/2 = 492px, which AppConstants.coverHeight turns into a fixed
        // item height.
        int dp24 = (int) (getResources().getDisplayMetrics().density * 24);
        int dp8 = (int) (getResources().getDisplayMetrics().density * 8);
        int itemWidth = (getResources().getDisplayMetrics().widthPixels - dp24 - dp8) / 2;
        this.adapter.fixedHeight = AppConstants.coverHeight(itemWidth);
        this.recyclerView.setAdapter(this.adapter);

        this.recyclerView.addOnScrollListener(new AdolescentScrollListener(this));

        // Codes 0 to 3 select exit, history, first tab and second tab in the shared listener.
        findViewById(R.id.ivExit).setOnClickListener(new AdolescentMenuClickListener(this, 0));
        findViewById(R.id.llHistory).setOnClickListener(new AdolescentMenuClickListener(this, 1));
        findViewById(R.id.flTabContainerOne).setOnClickListener(new AdolescentMenuClickListener(this, 2));
        findViewById(R.id.flTabContainerTwo).setOnClickListener(new AdolescentMenuClickListener(this, 3));
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), new AdolescentExitListener(this));

        // LayoutListener code 0 runs on each global layout of the grid.
        this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, 0));

        // 青少年模式启动时直接进入本页（不经首页）：在此登录短剧 SDK，列表项才能按 shortplay_id 补拉短剧数据
        CSJDJModule.setContext(this);
        // The invite value is the login id; without stored userInfo an empty string is sent.
        JSONObject userInfo = PrefsStore.getJsonObject("userInfo");
        CSJDJModule.login(userInfo == null ? "" : userInfo.getString("invite"), null);

        // Tab 0 is selected before any data arrives so the header and indicators start in a
        // consistent state.
        switchTab(0);

        JSONObject pnoJson = new JSONObject();
        pnoJson.put("type", "type1");
        // Code 0 routes the category reply to AdolescentCallback's category branch.
        ApiClient.sendAfterSignatureCheck("pno", "categoryList", pnoJson, false, new AdolescentCallback(this, 0));
    }
}
