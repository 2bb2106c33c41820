/*
 * Lists the user's children records in a vertical list, requesting them ten per page from the
 * "user"/"childrenList" API. onCreate sets up the list and the back button and loads the first
 * page. The scroll listener and ChildrenListCallback then use the shared page and loading fields
 * to fetch later pages.
 */
package com.elsavel.drama.ui;

import api.request.ApiClient;

import app.permission.ClickDispatcher;

import app.drama.listeners.ChildrenScrollListener;
import app.drama.listeners.ChildrenListCallback;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ChildrenListActivity extends BaseActivity {

    public static final int ZERO = 0;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public final ArrayList children = new ArrayList<>();
    public int page = 1;
    public boolean loading = false;
    /**
     * Formats timestamps as year-month-day hour:minute:second using Chinese locale conventions.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Rounds dp times screen density to whole pixels; at density 3, 5 dp gives 15.
     */
    public static int dpToPx(ChildrenListActivity activity, int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children_list);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_children);
        this.emptyView = (TextView) findViewById(R.id.empty);
        findViewById(R.id.btn_back).setOnClickListener(new ClickDispatcher(this, 3));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.addOnScrollListener(new ChildrenScrollListener(this));
        loadChildren();
    }

    public final void loadChildren() {
        // The loading flag drops calls made while a request is pending. This method sets it but
        // never clears it, so the next page loads only after the code handling the reply resets
        // it.
        if (this.loading) {
            return;
        }
        this.loading = true;
        JSONObject params = new JSONObject();
        params.put("page", Integer.valueOf(this.page));
        params.put("size", Integer.valueOf(10));
        ApiClient.request("user", "childrenList", params, false, new ChildrenListCallback(this));
    }
}
