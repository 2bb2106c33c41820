/*
 * Builds the detail page for one short drama, passed as a JSON string in the DramaObj extra. It
 * fills the title, type, description, episode count and two cover images, and sets up a horizontal
 * tab list and a three-column grid drawn edge to edge under a transparent status bar. It then
 * starts two requests: an episode-status query through CSJDJModule and a videoDataRand list
 * request handled by index 3. Recommended lists reach showEpisodes either directly or after
 * fetchRecommended asks CSJDJModule for matching dramas, and showEpisodes rebuilds gridItems with
 * a fresh adapter each time.
 */
package com.elsavel.drama.ui;

import app.util.ValueHelper;

import api.request.ApiClient;

import app.callback.ActionCallback;

import app.drama.listeners.PlotListAdapter;
import app.drama.listeners.ApiResponseHandler;
import app.drama.listeners.PlotClickListener;
import app.drama.listeners.PlotPageInsetsListener;

import app.display.AppLogUtils;

import app.util3.PrefsStore;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;
import com.elsavel.drama.modules.drama.CSJDJModule;

import java.util.ArrayList;

/**
 * 文件名 : CSJPlotDetailsActivity
 * 描述: 短剧详情(穿山甲)
 */
public class CSJPlotDetailsActivity extends BaseActivity {

    public static final int requestCode = 0;
    public static final int DEFAULT_INDEX = 0;

    /**
     * Recommended dramas merged with their DJX data (ActionCallback kind 3) are shown here.
     */
    public final void showDramaList(JSONArray list) {
        // Both the merged result and the fetchRecommended fallbacks end in showEpisodes.
        showEpisodes(list);
    }

    // ==================== 数据字段 ====================
    public JSONObject dramaInfo = new JSONObject();
    /**
     * Overwritten in onCreate with freeSet from dramaInfo if positive, otherwise the freeEpisodes
     * extra, otherwise 5.
     */
    public int freeEpisodes = 5;
    public String ossBaseUrl = "";

    // ==================== 视图字段 ====================
    public ImageView coverImage;
    public ImageView blurCoverImage;
    public View statusBarSpacer;
    public TextView titleText;
    public TextView typeText;
    public TextView descText;
    public TextView episodeCountText;
    public TextView leftButton;
    public TextView rightButton;
    public LinearLayout tabContainer;
    public RecyclerView tabList;
    public RecyclerView episodeGrid;

    // ==================== 集数列表 ====================
    public final ArrayList allEpisodes = new ArrayList();
    /**
     * Cleared and refilled by each showEpisodes call.
     */
    public final ArrayList gridItems = new ArrayList();

    // ==================== 推荐页数据 ====================
    public final ArrayList relatedDramas = new ArrayList();
    public int currentPage = 0;
    public boolean loaded = false;
    public final int pageLimit = 25;

    // ==================== Tab ====================
    public int selectedTab = 0;


    public final void showEpisodes(JSONArray list) {
        // Callbacks that arrive after the activity is finishing or destroyed are dropped, so the
        // grid is never touched on a dead activity.
        if (isFinishing() || isDestroyed()) return;
        gridItems.clear();
        // 由 ValueHelper 逐项填充 gridItems，并返回下一个下标
        for (int i = 0; i < list.size(); i = ValueHelper.appendAndAdvance(list, i, gridItems, i, 1)) {
        }
        // A new adapter is set on every call instead of notifying the old one.
        episodeGrid.setAdapter(new PlotListAdapter(this));
    }

    /**
     * Rounds dp times density; 10dp at density 2.75 is 27.5, rounded to 28.
     */
    public final int toPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final void fetchRecommended(final JSONArray cachedList) {
        // Collects nonzero shortplay_id values in list order. With none, the cached list is shown
        // as it is; if requestDrama throws, the same cached list is shown as a fallback.
        ArrayList<Long> dramaIds = new ArrayList<>();
        for (int i = 0; i < cachedList.size(); i++) {
            JSONObject item = cachedList.getJSONObject(i);
            if (item.getIntValue("shortplay_id") != 0) {
                dramaIds.add(item.getLongValue("shortplay_id"));
            }
        }
        if (dramaIds.isEmpty()) {
            showEpisodes(cachedList);
            return;
        }
        try {
            CSJDJModule.requestDrama(dramaIds, new ActionCallback(3, this, cachedList));
        } catch (Throwable e) {
            Log.e("####", "推荐 requestDrama 失败", e);
            showEpisodes(cachedList);
        }
    }

    public final void updateTabStyles() {
        // Assumes each tab is a LinearLayout whose first child is a TextView. The tab at
        // selectedTab gets color -1 and every other tab -5263181.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            LinearLayout tabView = (LinearLayout) tabContainer.getChildAt(i);
            TextView text = (TextView) tabView.getChildAt(0);
            text.setTextColor(i == selectedTab ? -1 : -5263181);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plot_details);

        // 解析传入数据
        String intentStr = this.getIntent().getStringExtra("DramaObj");
        if (intentStr != null) {
            try {
                // A malformed extra is ignored, leaving dramaInfo an empty object whose getters
                // return null or 0, so the page shows a blank title and the 暂无简介 placeholder.
                this.dramaInfo = JSON.parseObject(intentStr);
            } catch (Exception e) {
                // ignore
            }
        }
        this.freeEpisodes = this.dramaInfo.getIntValue("freeSet");
        // Example: a missing freeSet reads as 0, so the freeEpisodes intent extra is used, and
        // without that extra the default 5.
        if (this.freeEpisodes <= 0) {
            this.freeEpisodes = this.getIntent().getIntExtra("freeEpisodes", 5);
        }
        this.ossBaseUrl = PrefsStore.getString("oss", "");

        // 绑定视图
        this.coverImage = this.findViewById(R.id.cover_image);
        this.blurCoverImage = this.findViewById(R.id.blur_cover);
        this.statusBarSpacer = this.findViewById(R.id.status_bar_spacer);
        this.titleText = this.findViewById(R.id.title);
        this.typeText = this.findViewById(R.id.type);
        this.descText = this.findViewById(R.id.desc);
        this.episodeCountText = this.findViewById(R.id.episode_count);
        this.leftButton = this.findViewById(R.id.left_button);
        this.rightButton = this.findViewById(R.id.right_button);
        this.tabContainer = this.findViewById(R.id.tab_container);
        this.tabList = this.findViewById(R.id.tab_list);
        this.episodeGrid = this.findViewById(R.id.episode_grid);

        // 点击事件
        this.findViewById(R.id.back).setOnClickListener(new PlotClickListener(this, 0));
        this.findViewById(R.id.favorite).setOnClickListener(new PlotClickListener(this, 1));
        this.leftButton.setOnClickListener(new PlotClickListener(this, 2));
        this.rightButton.setOnClickListener(new PlotClickListener(this, 3));

        //初始化布局
        this.tabList.setLayoutManager(new LinearLayoutManager(this, 0, false));
        // Episodes fill a three-column grid, while the tab list above uses orientation 0,
        // horizontal and not reversed.
        this.episodeGrid.setLayoutManager(new GridLayoutManager(this, 3));

        // 状态栏沉浸
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        // A transparent status bar with the layout-stable and fullscreen layout flags lets content
        // draw beneath it. The spacer's top padding of the status bar height keeps the header
        // below the bar, and the insets listener on root receives later window insets.
        this.getWindow().setStatusBarColor(0);
        View decorView = this.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(flags);
        int statusHeight = AppLogUtils.getStatusBarHeight(this);
        statusBarSpacer.setPadding(0, statusHeight, 0, 0);
        ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.root), new PlotPageInsetsListener(this));

        // 填充数据
        String title = this.dramaInfo.getString("title");
        this.titleText.setText(TextUtils.isEmpty(title) ? "" : title);
        this.typeText.setText(this.dramaInfo.getString("type"));
        String desc = this.dramaInfo.getString("desc");
        this.descText.setText(TextUtils.isEmpty(desc) ? "暂无简介" : desc);
        // A missing total reads as 0 through getIntValue, shown as 全0集.
        this.episodeCountText.setText("全" + this.dramaInfo.getIntValue("total") + "集");

        // 加载封面
        String cover = this.dramaInfo.getString("coverImage");
        // The same cover URL loads into both coverImage and blurCoverImage with a gray
        // placeholder; nothing loads when cover is empty.
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(this).load(cover).placeholder(android.R.color.darker_gray).centerCrop().into(this.coverImage);
            Glide.with(this).load(cover).placeholder(android.R.color.darker_gray).centerCrop().into(this.blurCoverImage);
        }

        // 获取状态 + 列表
        try {
            // Exceptions from the module are logged and swallowed, so the page still sends the
            // list request below.
            CSJDJModule.getEpisodesStatus(this.dramaInfo.getLongValue("id"), this.freeEpisodes, new PlotPageInsetsListener(this));
        } catch (Throwable e) {
            Log.e("####", "getEpisodesStatus 失败", e);
        }

        // 剧列表
        JSONObject params = new JSONObject();
        // An empty parameter object is sent, and ApiResponseHandler with index 3 handles the
        // reply.
        ApiClient.sendAfterSignatureCheck("pno", "videoDataRand", params, false, new ApiResponseHandler(this, 3));
    }

}
