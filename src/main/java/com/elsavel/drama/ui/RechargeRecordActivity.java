/*
 * Lists recharge records page by page in a RecyclerView. onCreate wires the back button and a
 * scroll listener, then loads page 1. Each load posts a signed "userMoneyLogList" request that
 * RechargeRecordCallback handles, and the isLoading flag blocks overlapping requests until that
 * handler clears it.
 */
package com.elsavel.drama.ui;

import api.request.ApiClient;

import app.permission.ClickDispatcher;

import app.drama.listeners.RechargeRecordCallback;
import app.drama.listeners.RechargeScrollListener;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

public class RechargeRecordActivity extends BaseActivity {

    public RecyclerView recordList;
    public TextView emptyView;

    public final ArrayList records = new ArrayList();
    /**
     * page is the next page to request and starts at 1; lastPage bounds how far paging can go.
     */
    public int page = 1;
    /** 服务端返回的最后一页（last_page） */
    public int lastPage = 1;
    /**
     * Nothing here clears this flag, so the result handler must reset it before another page can
     * load.
     */
    public boolean isLoading = false;

    public final java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);



    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_recharge_record);
        recordList = findViewById(R.id.record_list);
        emptyView = findViewById(R.id.empty_view);

        findViewById(R.id.btn_back).setOnClickListener(new ClickDispatcher(this, 6));

        recordList.setLayoutManager(new LinearLayoutManager(this));
        recordList.addOnScrollListener(new RechargeScrollListener(this));

        loadRecords();
    }

    /**
     * Converts dp to pixels using the given activity's display density.
     */
    public static int dp(RechargeRecordActivity ctx, int dpValue) {
        return Math.round(dpValue * ctx.getResources().getDisplayMetrics().density);
    }


    // 分页加载充值记录
    public final void loadRecords() {
        if (isLoading) return;
        isLoading = true;
        JSONObject param = new JSONObject();
        param.put("page", page);
        // Requests 15 records per page with type 4.
        param.put("limit", 15);
        param.put("type", 4);
        ApiClient.sendAfterSignatureCheck("prv", "userMoneyLogList", param, false, new RechargeRecordCallback(this));
    }

}
