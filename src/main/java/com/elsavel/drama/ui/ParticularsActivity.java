/*
 * Shows the detail page for one drama and a grid of recommended dramas. onCreate reads the ids
 * from the intent, binds the views, starts a feed ad and sends two requests, each handled by a
 * ParticularsResponseCallback bound to this activity. Recommended items pass through
 * loadRecommend, which may first ask CSJDJModule for extra drama data. renderRelated then builds a
 * three-column grid of at most nine cover cards. openPlayer starts PlayerActivity, and
 * updateTabColors recolours the tab labels from selectedTab. Views are bound only in onCreate,
 * after setContentView, so every other method that touches a view field depends on onCreate having
 * run first.
 */
package com.elsavel.drama.ui;

import app.util.ValueHelper;

import api.request.ApiClient;

import api.FavoriteApi;

import app.callback.ActionCallback;
import app.callback.AdControl;

import app.drama.listeners.ActionClickListener;
import app.drama.listeners.ParticularsClickListener;
import app.drama.listeners.ParticularsResponseCallback;

import app.display.AppLogUtils;

import app.callbacks.MultiCallback;

import config.AppConstants;

import app.util3.PrefsStore;

import app.util2.ShareUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elsavel.drama.R;
import com.elsavel.drama.core.ad.FeedAdHelper;
import com.elsavel.drama.core.base.BaseActivity;
import com.elsavel.drama.modules.drama.CSJDJModule;

import java.util.ArrayList;

public class ParticularsActivity extends BaseActivity {
    public ImageView coverImage;
    public ImageView backImage;
    public ImageView shareImage;
    public TextView headerText;
    public View topContainer;
    public TextView titleView;
    public TextView subtitleView;
    public TextView countView;
    public TextView descView;
    public TextView tagView;
    public View playButton;
    public View shareButton;
    public LinearLayout tabContainer;
    public RecyclerView recyclerView;
    public LinearLayout gridContainer;
    public FeedAdHelper adHelper;

    /**
     * Read from the "vid" intent extra, falling back to 0 when the extra is absent; it is sent as
     * a string in the detail request and passed on to the player.
     */
    public long videoId;
    public long playId;
    /**
     * Prefix for image paths that do not start with "http", read from preference key "oss"; with
     * the empty default, relative paths are loaded unchanged.
     */
    public String imageBaseUrl = "";
    public JSONObject detailJson = new JSONObject();
    public JSONObject extraJson = new JSONObject();
    public final ArrayList pendingItems = new ArrayList();
    /**
     * Rebuilt on each renderRelated call with at most nine items, which are then laid out three
     * per row.
     */
    public final ArrayList relatedList = new ArrayList();
    public final ArrayList recommendList = new ArrayList();
    public final int maxItems = 25;
    public int selectedTab = 0;
    public int loadState = 0;
    public boolean loaded = false;

    public static final int defaultTab = 0;
    public static final int ZERO = 0;

    /**
     * The episode the page was opened on (id == vid), or the first one.
     */
    public JSONObject currentVideo = new JSONObject();
    public boolean storyExpanded = false;
    public int recommendPageIndex = 0;
    public TextView expandToggleText;
    public ImageView expandToggleIcon;

    /**
     * Recommended dramas merged with their DJX data (ActionCallback kind 7) are shown here.
     */
    public final void showDramaList(JSONArray list) {
        renderRelated(list);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_particulars);
        // Both ids default to 0 when the caller omits them, so the detail request below still goes
        // out, carrying id "0".
        this.videoId = getIntent().getLongExtra("vid", 0L);
        this.playId = getIntent().getLongExtra("play_id", 0L);
        this.imageBaseUrl = PrefsStore.getString("oss", "");
        this.coverImage = (ImageView) findViewById(R.id.ic_cover);
        this.backImage = (ImageView) findViewById(R.id.iv_back);
        this.shareImage = (ImageView) findViewById(R.id.iv_share);
        this.headerText = (TextView) findViewById(R.id.tv_title);
        this.topContainer = findViewById(R.id.top_view);
        this.titleView = (TextView) findViewById(R.id.tvTitle);
        this.subtitleView = (TextView) findViewById(R.id.tvVideoType);
        this.countView = (TextView) findViewById(R.id.tvVideoCount);
        this.descView = (TextView) findViewById(R.id.tvDes);
        this.tagView = (TextView) findViewById(R.id.tvTag);
        this.playButton = findViewById(R.id.llPlay);
        this.shareButton = findViewById(R.id.llShare);
        this.tabContainer = (LinearLayout) findViewById(R.id.ll_tab);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.gridContainer = (LinearLayout) findViewById(R.id.llContainer);
        this.expandToggleText = (TextView) findViewById(R.id.tv_expand);
        this.expandToggleIcon = (ImageView) findViewById(R.id.iv_expand);
        FeedAdHelper feedAdHelper = new FeedAdHelper(this, 127, "Particulars");
        this.adHelper = feedAdHelper;
        // The ad view is attached before load is called, and the helper is released in onDestroy.
        feedAdHelper.attach((ViewGroup) findViewById(R.id.layoutAd));
        this.adHelper.load();
        findViewById(2131361968).setOnClickListener(new ParticularsClickListener(this, 0));
        findViewById(2131361979).setOnClickListener(new ParticularsClickListener(this, 1));
        this.playButton.setOnClickListener(new ParticularsClickListener(this, 2));
        this.shareButton.setOnClickListener(new ParticularsClickListener(this, 3));
        // Horizontal, non-reversed list for the episode strip.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, 0, false));
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(0);
        getWindow().getDecorView().setSystemUiVisibility(1280);
        // Pads the header by the status bar height so its content sits below the status bar once
        // the window draws behind the system bars.
        this.topContainer.setPadding(0, AppLogUtils.getStatusBarHeight(this), 0, 0);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView), new MultiCallback(this, 3));
        JSONObject request = new JSONObject();
        request.put("id", String.valueOf(this.videoId));
        // The detail request and the random-data request run independently; nothing here orders
        // their responses, so their handlers must not assume which arrives first.
        FavoriteApi.fetchVideoDetail(request, new ParticularsResponseCallback(this, 0));
        ApiClient.sendAfterSignatureCheck("pno", "videoDataRand", new JSONObject(), false, new ParticularsResponseCallback(this, 1));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The field is cleared after destroy so the helper is released only once and is not used
        // afterwards.
        FeedAdHelper helper = this.adHelper;
        if (helper != null) {
            helper.destroy();
            this.adHelper = null;
        }
    }

    public final void renderRelated(JSONArray array) {
        // Reached from asynchronous results, so it stops here rather than building views for an
        // activity that is closing or gone.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        this.relatedList.clear();
        // An empty array gives zero, leaving the grid cleared with no rows.
        int min = Math.min(array.size(), 9);
        // copy at most nine items into the related list
        for (int i = 0; i < min; i = ValueHelper.addItemAndAdvance(array, i, this.relatedList, i, 1)) {
        }
        // Clearing first makes each call replace the previous grid rather than add to it.
        this.gridContainer.removeAllViews();
        int screenW = getResources().getDisplayMetrics().widthPixels;
        int cols = 3;
        // Subtracts 64dp and 60dp of spacing from the screen width and splits the rest over three
        // columns; at 1080px wide and density 3 that is (1080 - 192 - 180) / 3 = 236px before
        // coverHeight adjusts it.
        int cardW = Math.round((screenW - dpToPx(64) - dpToPx(60)) / (float) cols);
        cardW = AppConstants.coverHeight(cardW);
        // The cover frame is given this value as its height, while its width fills the card.
        int coverH = cardW;
        // Holds the item count, not a row count; the outer loop moves through it three items at a
        // time, so seven items give rows of 3, 3 and 1.
        int rows = this.relatedList.size();
        int i = 0;
        while (i < rows) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(0);
            for (int col = 0; col < cols; col++) {
                int idx2 = i + col;
                // Stops a short final row at the last item instead of reading past the list.
                if (idx2 >= rows) break;
                JSONObject item = (JSONObject) this.relatedList.get(idx2);
                // Zero width with weight 1 lets the cards in a row share its width equally.
                LinearLayout.LayoutParams cardLP = new LinearLayout.LayoutParams(0, -2, 1.0f);
                int hm = dpToPx(10);
                int vm = dpToPx(12);
                cardLP.setMargins(hm, vm, hm, vm);

                LinearLayout row2 = new LinearLayout(this);
                row2.setOrientation(1);

                // cover frame
                FrameLayout coverFrame = new FrameLayout(this);
                coverFrame.setLayoutParams(new LinearLayout.LayoutParams(-1, coverH));
                ImageView cover = new ImageView(this);
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cover.setBackgroundResource(R.drawable.bg_particulars_recommend_img_bg);
                // Clips the cover image to the outline of the background drawable set on the line
                // above.
                cover.setClipToOutline(true);
                coverFrame.addView(cover, new FrameLayout.LayoutParams(-1, -1));

                // new tag (top-left)
                TextView newTag = new TextView(this);
                newTag.setText("新剧");
                newTag.setTextSize(10.0f);
                newTag.setTextColor(-1);
                newTag.setGravity(17);
                newTag.setBackgroundResource(R.drawable.bg_particulars_side);
                FrameLayout.LayoutParams ntLp = new FrameLayout.LayoutParams(dpToPx(40), dpToPx(20));
                ntLp.gravity = 8388659;
                coverFrame.addView(newTag, ntLp);

                // ai icon (bottom-right)
                ImageView aiIcon = new ImageView(this);
                aiIcon.setImageResource(R.mipmap.icon_tag_ai_generate);
                aiIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                FrameLayout.LayoutParams aiLp = new FrameLayout.LayoutParams(dpToPx(13), dpToPx(11));
                aiLp.gravity = 8388693;
                aiLp.rightMargin = dpToPx(6);
                aiLp.bottomMargin = dpToPx(6);
                coverFrame.addView(aiIcon, aiLp);

                row2.addView(coverFrame);

                // name label (single line, ellipsized)
                TextView nameTv = new TextView(this);
                nameTv.setText(item.getString("name"));
                nameTv.setTextSize(13.0f);
                nameTv.setTextColor(-1);
                nameTv.setMaxLines(1);
                nameTv.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(-1, -2);
                nameLp.topMargin = dpToPx(5);
                row2.addView(nameTv, nameLp);

                // The badge is shown only when "is_new" equals exactly 1; a missing key reads as 0
                // and hides it.
                newTag.setVisibility(item.getIntValue("is_new") == 1 ? View.VISIBLE : View.GONE);
                AdControl.showIfAi(aiIcon, item);

                String imgUrl = item.getString("img");
                if (!TextUtils.isEmpty(imgUrl)) {
                    // Relative paths get the stored base prefix, so "covers/1.jpg" becomes
                    // imageBaseUrl followed by "covers/1.jpg".
                    if (!imgUrl.startsWith("http")) {
                        imgUrl = new StringBuilder().append(this.imageBaseUrl).append(imgUrl).toString();
                    }
                    Glide.with(this).load(imgUrl).placeholder(android.R.color.darker_gray).centerCrop().into(cover);
                } else {
                    // A missing or empty "img" gives a plain grey cover, the same colour Glide
                    // shows while loading.
                    cover.setImageResource(android.R.color.darker_gray);
                }
                // Each card's click handler gets kind 5 and the item for its card.
                row2.setOnClickListener(new ActionClickListener(5, this, item));
                row.addView(row2, cardLP);
            }
            this.gridContainer.addView(row, new LinearLayout.LayoutParams(-1, -2));
            i += cols;
        }
    }

    public final int dpToPx(int dp) {
        // Multiplies by screen density and rounds to the nearest pixel; at density 2.75, 10dp
        // becomes 27.5, which rounds to 28.
        return Math.round(dp * (float) getResources().getDisplayMetrics().density);
    }

    /**
     * Collects the nonzero shortplay_id values and, if there are any, sends them to CSJDJModule
     * with the whole list so the callback can combine the two; otherwise the list is rendered as
     * it came.
     */
    public final void loadRecommend(JSONArray list) {
        final ArrayList<Long> ids = new ArrayList<>();
        int i = 0;
        while (i < list.size()) {
            JSONObject item = list.getJSONObject(i);
            if (item.getIntValue("shortplay_id") != 0) {
                ids.add(item.getLongValue("shortplay_id"));
            }
            i++;
        }
        // With no ids there is nothing to look up, so the unchanged list is drawn at once.
        if (ids.isEmpty()) {
            renderRelated(list);
            return;
        }
        try {
            CSJDJModule.requestDrama(ids, new ActionCallback(7, this, list));
        } catch (Throwable error) {
            Log.e("####", "推荐 requestDrama 失败", error);
            renderRelated(list);
        }
    }

    /**
     * The argument is passed on as "play_nums", the episode to open, while the resume position
     * comes from the first value of the stored play-time record for videoId.
     */
    public final void openPlayer(int i) {
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("vid", this.videoId);
        intent.putExtra("mid", 0);
        intent.putExtra("play_nums", i);
        intent.putExtra("currentPlayTime", ShareUtils.getVideoPlayTimeRecord(this.videoId)[0]);
        intent.putExtra("forcePlay", true);
        intent.setFlags(603979776);
        startActivity(intent);
    }

    public final void updateTabColors() {
        // Expects every tab child to be a LinearLayout whose first child is a TextView; any other
        // structure fails on the casts.
        for (int i = 0; i < this.tabContainer.getChildCount(); i++) {
            TextView tv = (TextView) ((LinearLayout) this.tabContainer.getChildAt(i)).getChildAt(0);
            // Only the tab whose index equals selectedTab gets the first colour, and every other
            // tab gets the second.
            tv.setTextColor(i == this.selectedTab ? -1 : -5263181);
        }
    }

}
