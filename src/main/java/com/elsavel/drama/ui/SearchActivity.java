/*
 * Runs a keyword search screen: a typed or tapped keyword goes through startSearch, which resets
 * paging, records the keyword in a history array stored under "searchHistory", and calls
 * requestSearch to post a paged request through DialogUtil. The response is handed to
 * SearchPageCallback along with the request sequence number and the refresh flag. showResults adds
 * a JSONArray to the shared resultItems list and then creates or refreshes the SearchResultAdapter
 * on the list. refreshHistoryTags rebuilds the tag row from stored history and fills historyList,
 * which the duplicate check in startSearch reads, so onCreate calls it once views are bound.
 */
package com.elsavel.drama.ui;

import app.permission.DispatchRunnable;
import app.permission.ToastUtil;

import app.drama.listeners.ActionClickListener;
import app.drama.listeners.SearchClickListener;
import app.drama.listeners.SearchEditorActionListener;
import app.drama.listeners.SearchScrollListener;
import app.drama.listeners.SearchPageCallback;
import app.drama.listeners.SearchResultAdapter;

import app.util3.PrefsStore;
import dialog.DialogUtil;
import app.util.ValueHelper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;
import com.elsavel.drama.ui.view.FlowLayout;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

    public static final int defaultCode = 0;

    // ---- 字段（view）----
    public EditText searchInput;
    public View loadingView;
    public RecyclerView resultList;
    public TextView emptyHint;
    public FlowLayout historyFlow;

    /**
     * In-memory copy of the stored history; refreshHistoryTags replaces its contents from prefs,
     * and startSearch reads it for the duplicate check and writes it back whole.
     */
    public final JSONArray historyList = new JSONArray();
    /**
     * Raw list of results gathered across pages; it is cleared only when showResults gets a
     * refresh.
     */
    public final ArrayList resultItems = new ArrayList();

    // ---- 字段（logic）----
    public String ossUrl = "";
    public String keyword = "";
    /**
     * Sent as "page" in each request; startSearch resets it and startPage to 1 for every new
     * keyword.
     */
    public int page = 1;
    public int startPage = 1;
    /**
     * Lets requestSearch send one request at a time; requestSearch sets it to true before posting,
     * and startSearch resets it to false.
     */
    public boolean loading = false;
    /**
     * Incremented by every accepted startSearch; requestSearch hands the current value to its
     * callback, so a response for an older keyword carries a smaller number than this field.
     */
    public int requestSeq = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ossUrl = PrefsStore.getString("oss", "");

        searchInput = findViewById(R.id.search_input);
        loadingView = findViewById(R.id.loading_circle);
        resultList = findViewById(R.id.result_list);
        emptyHint = findViewById(R.id.empty_hint);
        historyFlow = findViewById(R.id.history_flow);

        // 返回
        findViewById(R.id.btn_back).setOnClickListener(new SearchClickListener(this, 0));
        // 顶部返回
        findViewById(R.id.top_back).setOnClickListener(new SearchClickListener(this, 1));
        // 搜索按钮
        findViewById(R.id.btn_search).setOnClickListener(new SearchClickListener(this, 2));
        // 搜索回车
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        // 清除历史
        findViewById(R.id.clear_history).setOnClickListener(new SearchClickListener(this, 3));
        // 结果列表
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.addOnScrollListener(new SearchScrollListener(this));

        refreshHistoryTags();

        searchInput.requestFocus();
        searchInput.postDelayed(new DispatchRunnable(this, 7), 150);
    }

    // ---- 搜索 ----

    public final void startSearch(String kw) {
        // An empty or null keyword shows a prompt and leaves keyword, paging and history
        // unchanged.
        if (TextUtils.isEmpty(kw)) {
            ToastUtil.showToast("请输入搜索信息");
            return;
        }
        requestSeq++;
        // Clearing the flag before requestSearch lets the first page for the new keyword go out
        // even while a request for the previous keyword is still pending.
        loading = false;
        keyword = kw;
        page = 1;
        startPage = 1;

        // 存入搜索历史（已存在则不重复添加）
        boolean found = false;
        // Exact, case-sensitive match: a keyword already present keeps its position and nothing is
        // written, while a new one is appended at the end, the whole array is saved and the tags
        // are redrawn.
        for (int i = 0; i < historyList.size(); i++) {
            if (kw.equals(historyList.getString(i))) {
                found = true;
                break;
            }
        }
        if (!found) {
            historyList.add(kw);
            PrefsStore.putJsonArray("searchHistory", historyList);
            refreshHistoryTags();
        }

        // refresh=true marks page 1 of a new keyword, so showResults clears earlier results.
        requestSearch(true);
    }

    public final void requestSearch(final boolean refresh) {
        if (loading) {
            return;
        }
        loading = true;
        // Captured now so the callback receives the sequence number of the keyword this request
        // was built for.
        final int currentSeq = requestSeq;
        JSONObject body = new JSONObject();
        body.put("keyword", keyword);
        body.put("type", 0);
        body.put("page", page);
        body.put("limit", 10);

        DialogUtil.search(body, new SearchPageCallback(this, currentSeq, refresh));
    }

    // ---- 工具 ----

    public final int dpToPx(int dp) {
        // Example: density 2.75 and 7 dp gives 19.25, rounded to 19 px; density 3.0 and 14 dp
        // gives 42 px.
        float scale = getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    // ---- UI ----

    public final void refreshHistoryTags() {
        // Reloaded from prefs on each call, so the list mirrors the stored array; if nothing is
        // stored, it stays empty and the tag row is left blank.
        historyList.clear();
        JSONArray saved = PrefsStore.getJsonArray("searchHistory");
        if (saved != null) {
            historyList.addAll(saved);
        }
        historyFlow.removeAllViews();

        if (historyList.isEmpty()) {
            return;
        }

        for (int i = 0; i < historyList.size(); i++) {
            final String tag = historyList.getString(i);
            TextView tv = new TextView(this);
            tv.setText(tag);
            tv.setTextSize(13);
            tv.setTextColor(0xFF666666);
            tv.setBackgroundResource(R.drawable.tag_bg);
            tv.setPadding(dpToPx(14), dpToPx(7), dpToPx(14), dpToPx(7));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, dpToPx(10), dpToPx(10));
            tv.setLayoutParams(lp);
            // Each tag's listener captures its own keyword string.
            tv.setOnClickListener(new ActionClickListener(6, this, tag));
            historyFlow.addView(tv);
        }
    }

    public final void showResults(boolean refresh, JSONArray list) {
        // A refresh replaces earlier results; otherwise the new page is appended after them.
        if (refresh) {
            resultItems.clear();
        }
        // 逐条追加到结果列表
        for (int i = 0; i < list.size(); i = ValueHelper.addObjectAndSum(list, i, resultItems, i, 1)) {}

        loadingView.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
        // Checked after appending, so an empty later page keeps earlier items with the hint
        // hidden, while an empty first page shows it.
        emptyHint.setVisibility(resultItems.isEmpty() ? View.VISIBLE : View.GONE);

        // The adapter is created on the first response and only notified after that.
        if (resultList.getAdapter() == null) {
            resultList.setAdapter(new SearchResultAdapter(this));
        } else {
            resultList.getAdapter().notifyDataSetChanged();
        }
    }
}
