/*
 * Shows a signed-in user's wallet history in three tabs, loading records page by page from one of
 * three private API actions. onCreate checks for a stored token, binds the views and hands clicks,
 * scrolling and responses to listener objects built with numeric codes. selectTab resets paging
 * when the tab changes, restyles the tab strip and calls loadRecords. loadRecords sends a request
 * built from tabIndex and page, guarded by the shared loading flag, and logs it with the token
 * masked.
 */
package com.elsavel.drama.ui;

import api.request.ApiClient;

import app.callback.ResponseDispatcher;

import app.drama.listeners.ApiResponseHandler;
import app.drama.listeners.WalletClickListener;
import app.drama.listeners.WalletRecordAdapter;
import app.drama.listeners.WalletScrollListener;

import app.permission.ToastUtil;

import app.util3.PrefsStore;

import app.util2.ShareUtils;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class WalletActivity extends BaseActivity {

    public TextView tvTotal, tvBalance, tvFrozen, tvWithdrawn;
    public TextView tabCoin, tabMoney, tabChild;
    public View indicatorCoin, indicatorMoney, indicatorChild;
    public RecyclerView recyclerView;
    public TextView tvEmpty;

    /**
     * Cleared whenever the tab changes, so it only ever holds records for the current tabIndex.
     */
    public final ArrayList records = new ArrayList();
    public JSONObject extraData = new JSONObject();
    public int tabIndex = 0;
    public int page = 1;
    public int pageNum = 1;
    /**
     * While true, loadRecords returns at once, so a second call cannot start another request.
     */
    public boolean loading = false;
    private static final int PAGE_SIZE = 15;
    public static final int DEFAULT_TAB = 0;
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public final DecimalFormat moneyFormat = new DecimalFormat("0.00");

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        // Index 0, 1 or 2 picks the coin, money or child tab; a missing extra falls back to 0.
        tabIndex = getIntent().getIntExtra("tabsId", DEFAULT_TAB);

        // The stored token is checked first, then the token inside userInfo; with neither, the
        // screen closes before any view is bound or request sent.
        String token = PrefsStore.getString("token", "");
        if (token == null || token.isEmpty()) {
            JSONObject userInfo = PrefsStore.getJsonObject("userInfo");
            if (userInfo == null || userInfo.getString("token") == null) {
                ToastUtil.show("请先登录后查看明细");
                finish();
                return;
            }
        }

        tvTotal = findViewById(R.id.tv_total);
        tvBalance = findViewById(R.id.tv_balance);
        tvFrozen = findViewById(R.id.tv_frozen);
        tvWithdrawn = findViewById(R.id.tv_withdrawn);
        tabCoin = findViewById(R.id.tab_coin);
        tabMoney = findViewById(R.id.tab_money);
        tabChild = findViewById(R.id.tab_child);
        indicatorCoin = findViewById(R.id.indicator_coin);
        indicatorMoney = findViewById(R.id.indicator_money);
        indicatorChild = findViewById(R.id.indicator_child);
        recyclerView = findViewById(R.id.recycler_view);
        tvEmpty = findViewById(R.id.tv_empty);

        findViewById(R.id.back).setOnClickListener(new WalletClickListener(this, 0));

        tabCoin.setOnClickListener(new WalletClickListener(this, 1));
        tabMoney.setOnClickListener(new WalletClickListener(this, 2));
        tabChild.setOnClickListener(new WalletClickListener(this, 3));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new WalletScrollListener(this));

        // This request goes to an ApiResponseHandler with code 7, separate from the record
        // requests.
        ShareUtils.saveUserInfoExtends(new JSONObject(), new ApiResponseHandler(this, 7));

        // On this first call tabIndex already equals the argument, so the reset block is skipped
        // and page stays at its initial 1.
        selectTab(tabIndex);
    }

    public final void selectTab(int i) {
        if (tabIndex != i) {
            tabIndex = i;
            page = 1;
            pageNum = 1;
            records.clear();
            // The adapter is notified here only when its hasMore flag was set; otherwise records
            // is emptied without a notify in this method.
            if (recyclerView.getAdapter() instanceof WalletRecordAdapter) {
                WalletRecordAdapter adapter = (WalletRecordAdapter) recyclerView.getAdapter();
                if (adapter.hasMore) {
                    adapter.hasMore = false;
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // An index outside 0 to 2 leaves every tab grey and every indicator hidden, yet
        // loadRecords still requests coinList.
        tabCoin.setTextColor(tabIndex == 0 ? 0xFF333333 : 0xFF999999);
        tabMoney.setTextColor(tabIndex == 1 ? 0xFF333333 : 0xFF999999);
        tabChild.setTextColor(tabIndex == 2 ? 0xFF333333 : 0xFF999999);
        tabCoin.setTypeface(null, tabIndex == 0 ? Typeface.BOLD : Typeface.NORMAL);
        tabMoney.setTypeface(null, tabIndex == 1 ? Typeface.BOLD : Typeface.NORMAL);
        tabChild.setTypeface(null, tabIndex == 2 ? Typeface.BOLD : Typeface.NORMAL);
        indicatorCoin.setVisibility(tabIndex == 0 ? View.VISIBLE : View.INVISIBLE);
        indicatorMoney.setVisibility(tabIndex == 1 ? View.VISIBLE : View.INVISIBLE);
        indicatorChild.setVisibility(tabIndex == 2 ? View.VISIBLE : View.INVISIBLE);

        loadRecords();
    }

    public final void loadRecords() {
        if (loading) {
            return;
        }
        loading = true;

        // Index 2 maps to childMoneyRecord, 1 to moneyRecord and any other value to coinList; the
        // branches below use the same mapping.
        String action = tabIndex == 2 ? "childMoneyRecord" : (tabIndex == 1 ? "moneyRecord" : "coinList");

        JSONObject params = new JSONObject();
        params.put("page", Integer.valueOf(page));
        params.put("limit", Integer.valueOf(PAGE_SIZE));

        StringBuilder log = new StringBuilder("[钱包明细] 发起请求")
                .append(" tabsId=").append(tabIndex)
                .append(" api=").append(action)
                .append(" 参数=").append(params.toJSONString());
        // The token lookup repeats onCreate's fallback; any exception while masking it is logged
        // as a parse failure instead of stopping the request.
        try {
            String tk = PrefsStore.getString("token", "");
            if (tk == null || tk.isEmpty()) {
                JSONObject ui = PrefsStore.getJsonObject("userInfo");
                tk = ui != null ? ui.getString("token") : "";
            }
            // Only the first 6 and last 4 characters of the token are logged.
            String masked = tk == null || tk.isEmpty() ? "(空)" : tk.substring(0, Math.min(6, tk.length())) + "***" + tk.substring(Math.max(0, tk.length() - 4));
            // A token under ten characters gives overlapping slices: "abc" is logged as
            // "abc***abc".
            log.append(" token=").append(masked);
        } catch (Exception ex) {
            log.append(" token=(解析异常)");
        }
        Log.e("####", log.toString());

        // The action name goes to the dispatcher so the response can be matched to the API that
        // was called.
        ResponseDispatcher handler = new ResponseDispatcher(this, action, 2);

        if (tabIndex == 2) {
            ApiClient.sendAfterSignatureCheck("prv", "childMoneyRecord", params, false, handler);
        } else if (tabIndex == 1) {
            ApiClient.sendAfterSignatureCheck("prv", "moneyRecord", params, false, handler);
        } else {
            ApiClient.sendAfterSignatureCheck("prv", "coinList", params, false, handler);
        }
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
     */
    public static int dpToPx(WalletActivity activity, int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

}
