/*
 * Shows one month's hot new dramas in a three-column grid. onCreate reads the "date" extra for
 * both the title and the request. It builds a TheaterAdapter over the stored "oss" prefix and
 * requests page 1 with a limit of 15 through ApiResponseHandler. showDramas then copies the result
 * into dramaList, sizes the cells from the screen width, and shows or hides the empty view.
 */
package com.elsavel.drama.ui;

import app.util.ValueHelper;

import app.permission.ClickDispatcher;

import app.drama.listeners.ApiResponseHandler;

import app.callbacks.MultiCallback;

import dialog.DialogUtil;

import config.AppConstants;

import app.util3.PrefsStore;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;
import com.elsavel.drama.ui.adapter.TheaterAdapter;

import java.util.ArrayList;

public class MoreDramaListActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;

    // 列表渲染所需成员变量：
    public final ArrayList<JSONObject> dramaList = new ArrayList<>();
    public TextView emptyView;

    // 上游传入：月热门新剧的年月
    public String date = "";
    // oss前缀路径
    public String ossBase = "";

    public RecyclerView recyclerView;
    public TheaterAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558453);

        // 外部传入的年月参数
        date = getIntent().getStringExtra("date");
        ossBase = PrefsStore.getString("oss", "");

        String title = "月热门新剧";

        // The second '-'-separated part prefixes the title, so "-07" gives "07月热门新剧"; a value like
        // "abc-" splits into one part and keeps the plain title.
        if (date != null && date.contains("-")) {
            // 看日期是否合法，如果合法则展示成：${date[1]}月热门新剧
            String[] dateArray = date.split("-");
            if (dateArray.length > 1) title = dateArray[1] + title;
        }

        ((TextView) findViewById(R.id.monthTitleView)).setText(title);
        findViewById(R.id.backView).setOnClickListener(new ClickDispatcher(this, 5));


        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.emptyView);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new TheaterAdapter(ossBase, new MultiCallback(this, 2), null);
        recyclerView.setAdapter(adapter);

        // 加载数据
        JSONObject params = new JSONObject();
        params.put("page", 1);
        params.put("limit", 15);
        params.put("ym", date);
        DialogUtil.requestDramaList(params, new ApiResponseHandler(this, 5));
    }

    public final void showDramas(JSONArray list) {
        // Cleared first, so the list holds only the entries copied by this call.
        dramaList.clear();

        for (int i = 0; i < list.size(); i = ValueHelper.addObjectAndSum(list, i, dramaList, i, 1)) {
        }

        // 用可用屏宽的 3 份减去 8dp 间距来算 cell 尺寸
        int screenWidthPx = getResources().getDisplayMetrics().widthPixels;
        int paddingPx = Math.round(16 * getResources().getDisplayMetrics().density);
        int spacingPx = Math.round(8 * getResources().getDisplayMetrics().density);
        // At 1080px wide and density 3: padding is 48px and spacing 24px, (1080 − 48) / 3 = 344,
        // minus 24 gives 320, which is the value passed to coverHeight.
        adapter.fixedHeight = AppConstants.coverHeight(
                Math.round(((screenWidthPx - paddingPx) / 3f)) - spacingPx);
        adapter.setData(1, dramaList, false, "");
        // The empty view shows only when nothing was copied.
        emptyView.setVisibility(dramaList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
