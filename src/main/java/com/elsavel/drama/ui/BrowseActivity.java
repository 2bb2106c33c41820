/*
 * Shows the user's watch history as a paged list with an edit mode for multi-selection.
 * loadVideoList posts a page request, and its callback, or showDramaList for merged records, feeds
 * appendItems. appendItems marks each record unselected, stores positive weigh values in the
 * videoPlayTimeRecord preference, and attaches or refreshes the adapter. The loading flag blocks
 * overlapping requests, and onResume resets paging and reloads unless edit mode is active.
 * toggleEditMode and toggleSelect keep each item's ischaket flag in step with the parallel
 * selectedIds and selectedVids lists.
 */
package com.elsavel.drama.ui;

import api.request.ApiClient;

import app.drama.listeners.BrowseClickListener;
import app.drama.listeners.BrowseScrollListener;
import app.drama.listeners.BrowseRequestCallback;
import app.drama.listeners.BrowseAdapter;

import app.util3.PrefsStore;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

import java.util.ArrayList;

public class BrowseActivity extends BaseActivity {

    public static final int requestCode = 0;
    public static final int defaultCode = 0, DEFAULT_VALUE = 0;

    /**
     * History records merged with their DJX data (ActionCallback kind 2) are appended here.
     */
    public final void showDramaList(JSONArray list) {
        // Goes through appendItems, so merged records get the same selection flag, weigh
        // bookkeeping and adapter refresh as a plain page.
        appendItems(list);
    }

    public RecyclerView recyclerView;
    public TextView emptyView;
    public ProgressBar progressBar;

    public TextView editButton;
    public TextView selectAllButton;
    public View bottomBar;
    /**
     * Raw list of history JSONObjects; each one carries the ischaket boolean used as its selection
     * mark.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Selected record ids and vl_id values. toggleSelect adds and removes them together, so the
     * two lists stay the same length.
     */
    public final ArrayList<Long> selectedIds = new ArrayList<>();
    public final ArrayList<Long> selectedVids = new ArrayList<>();
    /**
     * Read from the oss preference in onCreate; empty when unset.
     */
    public String ossBaseUrl = "";
    public boolean editing = false;

    public boolean allSelected = true;
    public int currentPage = 1;
    public int lastPage = 1;
    public boolean loading = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        ossBaseUrl = PrefsStore.getString("oss", "");
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty);
        progressBar = findViewById(R.id.progress_bar);
        editButton = findViewById(R.id.edit_button);
        selectAllButton = findViewById(R.id.select_all_button);
        bottomBar = findViewById(R.id.bottom_bar);

        TextView titleText = findViewById(R.id.title);
        titleText.setText("浏览记录");

        findViewById(R.id.back).setOnClickListener(new BrowseClickListener(this, 0));
        editButton.setOnClickListener(new BrowseClickListener(this, 1));
        findViewById(R.id.delete_button).setOnClickListener(new BrowseClickListener(this, 2));
        selectAllButton.setOnClickListener(new BrowseClickListener(this, 3));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new BrowseScrollListener(this));
        // This first call sets loading, so the onResume that follows onCreate skips its own reload
        // while the request is pending.
        loadVideoList();
    }

    /**
     * Loads one page of 20. While loading is set, further calls return without sending a request.
     */
    public final void loadVideoList() {
        if (loading) return;
        loading = true;
        // The spinner and hidden empty view appear only for the first page, so later pages load
        // without blanking the screen.
        if (currentPage == 1 && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        JSONObject param = new JSONObject();
        param.put("page", currentPage);
        param.put("limit", 20);
        ApiClient.sendAfterSignatureCheck("prv", "videoLookList", param, false, new BrowseRequestCallback(this, 0));
    }

    public final void appendItems(JSONArray list) {
        for (int i = 0; i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            item.put("ischaket", false);
            // The play-time key falls back to id when vl_id is missing or 0. For example, vl_id 0
            // and id 42 with weigh 3 create {tempVid 42, time 0, weigh 3} if no record for 42
            // exists yet.
            long audioId = item.getLongValue("vl_id");
            if (audioId == 0) {
                audioId = item.getLongValue("id");
            }
            int weigh = item.getIntValue("weigh");
            if (weigh > 0) {
                JSONArray records = PrefsStore.getJsonArray("videoPlayTimeRecord");
                if (records == null) {
                    records = new JSONArray();
                }
                boolean found = false;
                for (int j = 0; j < records.size(); j++) {
                    JSONObject rec = records.getJSONObject(j);
                    // An existing record has only its weigh overwritten, keeping its saved time,
                    // and the array is saved before the loop breaks.
                    if (rec.getLongValue("tempVid") == audioId) {
                        rec.put("weigh", weigh);
                        PrefsStore.putJsonArray("videoPlayTimeRecord", records);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    JSONObject newRec = new JSONObject();
                    newRec.put("tempVid", audioId);
                    newRec.put("time", 0);
                    newRec.put("weigh", weigh);
                    records.add(newRec);
                    PrefsStore.putJsonArray("videoPlayTimeRecord", records);
                }
            }
            items.add(item);
        }
        // The adapter is created on the first append and only refreshed after that.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new BrowseAdapter(this));
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Checked after every append, so an empty first page shows the empty view.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void toggleEditMode() {
        editing = !editing;
        editButton.setText(editing ? "退出" : "编辑");
        bottomBar.setVisibility(editing ? View.VISIBLE : View.GONE);
        selectedIds.clear();
        selectedVids.clear();
        // Entering and leaving edit mode both clear every selection, so allSelected becomes false
        // and the button reads 全选.
        allSelected = false;

        for (Object obj : items) {
            ((JSONObject) obj).put("ischaket", false);
        }
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        selectAllButton.setText(allSelected ? "全不选" : "全选");
    }

    public final void toggleSelect(JSONObject item) {
        boolean current = item.getBooleanValue("ischaket");
        boolean newState = !current;
        item.put("ischaket", newState);
        long id = item.getLongValue("id");
        long vid = item.getLongValue("vl_id");
        // The long is boxed, so remove matches by value rather than by index.
        if (newState) {
            selectedIds.add(id);
            selectedVids.add(vid);
        } else {
            selectedIds.remove(id);
            selectedVids.remove(vid);
        }

    }

    /**
     * Rounds dp times screen density; for example 8dp at density 2.75 is 22, and 10dp gives 27.5,
     * rounded to 28.
     */
    public static int toPx(BrowseActivity ctx, int dp) {
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, except in edit mode, so items being selected are
        // not replaced, or while a page is loading.
        if (!editing && !loading) {
            // Both page counters are reset and items cleared before loading, so the list restarts
            // from page 1 instead of appending a duplicate first page.
            currentPage = 1;
            lastPage = 1;
            items.clear();
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            loadVideoList();
        }
    }
}
