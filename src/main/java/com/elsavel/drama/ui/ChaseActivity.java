/*
 * Shows the user's followed records in a three-column grid, loading them 20 per page from the
 * "prv"/"videorecordList" API and appending each page through appendRecords. The loading flag, set
 * by loadRecords, stops requests from overlapping. onCreate, onResume and the scroll listener
 * start loads, and the response callback and showDramaList feed records back into items.
 * toggleEditMode switches to and from a selection mode that shows the bottom bar and clears every
 * isCheck mark, and onResume refreshes from page 1 only when the screen is neither editing nor
 * loading.
 */
package com.elsavel.drama.ui;

import api.request.ApiClient;

import app.drama.listeners.ChaseActivityClickListener;
import app.drama.listeners.ChaseScrollListener;
import app.drama.listeners.ChaseResponseCallback;
import app.drama.listeners.ChaseEpisodeAdapter;

import app.util3.PrefsStore;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class ChaseActivity extends BaseActivity {

    public static final int ZERO = 0;

    /**
     * Followed records merged with their DJX data (ActionCallback kind 4) are appended here.
     */
    public final void showDramaList(JSONArray list) {
        appendRecords(list);
    }
    public RecyclerView recyclerView;
    public TextView emptyView;
    public ProgressBar loadingView;
    public final ArrayList items = new ArrayList<>();
    public final ArrayList selectedItems = new ArrayList<>();
    public String ossBaseUrl = "";
    public boolean editMode = false;
    public TextView editButton;
    public TextView selectAllButton;
    public View bottomBar;
    public boolean allChecked = true;
    public int page = 1;
    public int startPage = 1;
    public boolean loading = false;

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest pixel: at density
     * 2.75, 10 dp gives 27.5, which rounds to 28.
     */
    public static int dpToPx(ChaseActivity activity, int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chase);
        this.ossBaseUrl = PrefsStore.getString("oss", "");
        this.recyclerView = (RecyclerView) findViewById(R.id.chase_list);
        this.emptyView = (TextView) findViewById(R.id.empty);
        this.loadingView = (ProgressBar) findViewById(R.id.loading);
        this.editButton = (TextView) findViewById(R.id.btn_edit);
        this.selectAllButton = (TextView) findViewById(R.id.btn_select_all);
        this.bottomBar = findViewById(R.id.bottom_bar);
        ((TextView) findViewById(R.id.tv_title)).setText("我的在追");
        // One listener class handles back, edit, delete and select-all, and the index 0 to 3
        // passed with the activity tells them apart.
        findViewById(R.id.btn_back).setOnClickListener(new ChaseActivityClickListener(this, 0));
        this.editButton.setOnClickListener(new ChaseActivityClickListener(this, 1));
        findViewById(R.id.btn_delete).setOnClickListener(new ChaseActivityClickListener(this, 2));
        this.selectAllButton.setOnClickListener(new ChaseActivityClickListener(this, 3));
        // Three columns per row.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        this.recyclerView.addOnScrollListener(new ChaseScrollListener(this));
        loadRecords();
    }

    public final void loadRecords() {
        if (this.loading) {
            return;
        }
        // Set before the request so that repeated calls from scrolling or onResume are dropped
        // while it stays true; this method never sets it back to false.
        this.loading = true;
        // The spinner is only shown for the first page.
        if (this.page == 1 && this.loadingView != null) {
            // 0 is View.VISIBLE and 8 is View.GONE, so the spinner appears and the empty text is
            // hidden while the first page loads.
            this.loadingView.setVisibility(0);
            this.emptyView.setVisibility(8);
        }
        JSONObject object = new JSONObject();
        object.put("page", Integer.valueOf(this.page));
        object.put("limit", Integer.valueOf(20));
        ChaseResponseCallback callback = new ChaseResponseCallback(this, 0);
        // The page number and a page size of 20 go to the server, and the callback, created with
        // kind 0, handles the reply.
        ApiClient.request("prv", "videorecordList", object, false, callback);
    }

    public final void appendRecords(JSONArray list) {
        for (int i = 0; i < list.size(); ++i) {
            JSONObject record = list.getJSONObject(i);
            // Every appended record starts unchecked, so each item carries an isCheck key from the
            // moment it joins the list.
            record.put("isCheck", false);
            this.items.add(record);
        }
        // The adapter is created once, on the first append, with the activity passed in; later
        // appends only notify it of the change.
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new ChaseEpisodeAdapter(this));
        } else {
            this.recyclerView.getAdapter().notifyDataSetChanged();
        }
        if (this.loadingView != null) {
            this.loadingView.setVisibility(8);
        }
        // The empty text shows only when no records have been collected across all loaded pages:
        // an empty first page leaves items empty and shows it, while an empty later page does not.
        this.emptyView.setVisibility(!this.items.isEmpty() ? 8 : 0);
    }

    public final void toggleEditMode() {
        this.editMode = !this.editMode;
        this.editButton.setText(!this.editMode ? "编辑" : "退出");
        this.bottomBar.setVisibility(this.editMode ? 0 : 8);
        this.selectedItems.clear();
        // Entering or leaving edit mode always resets the selection, so the select-all label set
        // below always reads 全选 (select all).
        this.allChecked = false;
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext()) {
            Object item = iterator.next();
            ((JSONObject) item).put("isCheck", false);
        }

        if (this.recyclerView.getAdapter() != null) {
            this.recyclerView.getAdapter().notifyDataSetChanged();
        }
        this.selectAllButton.setText(this.allChecked ? "全不选" : "全选");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The list is reloaded from page 1 only outside edit mode and when no request is loading,
        // so a selection in progress survives. On first start, onCreate has just sent a request,
        // and while that request is loading this call does nothing.
        if (!this.editMode && !this.loading) {
            // Both page counters return to 1, and the old items are dropped and the adapter
            // notified before the reload, so the grid never shows stale records beside fresh ones.
            this.page = 1;
            this.startPage = 1;
            this.items.clear();
            if (this.recyclerView.getAdapter() != null) {
                this.recyclerView.getAdapter().notifyDataSetChanged();
            }
            loadRecords();
        }
    }
}
