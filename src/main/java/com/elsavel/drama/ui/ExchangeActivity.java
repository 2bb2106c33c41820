/*
 * Exchange screen with balance and points labels, an amount input and a feed ad banner. onCreate
 * attaches and loads FeedAdHelper into drama_ad_banner, binds the back, rule and exchange buttons
 * to ExchangeClickListener modes 0 to 2, and requests the user's extended info with an empty JSON
 * body. ExchangeResultListener handles that response.
 */
package com.elsavel.drama.ui;

import app.drama.listeners.ExchangeResultListener;
import listeners.ExchangeClickListener;

import app.util2.ShareUtils;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.core.ad.FeedAdHelper;
import com.elsavel.drama.core.base.BaseActivity;

import java.text.DecimalFormat;

public class ExchangeActivity extends BaseActivity {

    public TextView balanceText;

    public TextView pointsText;

    public EditText amountInput;

    /**
     * Always two decimals, for example 3.5 becomes "3.50".
     */
    public final DecimalFormat amountFormat = new DecimalFormat("0.00");

    public FeedAdHelper feedAdHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        balanceText = findViewById(R.id.exchange_balance_text);
        pointsText = findViewById(R.id.exchange_points_text);
        amountInput = findViewById(R.id.exchange_input);
        feedAdHelper = new FeedAdHelper(this, 127, "ExchangeLemon");
        feedAdHelper.attach((ViewGroup) findViewById(R.id.drama_ad_banner));
        feedAdHelper.load();
        findViewById(R.id.back).setOnClickListener(new ExchangeClickListener(this, 0));
        findViewById(R.id.exchange_rule).setOnClickListener(new ExchangeClickListener(this, 1));
        findViewById(R.id.exchange_btn).setOnClickListener(new ExchangeClickListener(this, 2));
        ShareUtils.saveUserInfoExtends(new JSONObject(), new ExchangeResultListener(this, 0));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The helper is released and the field is nulled, so a second call does nothing.
        if (feedAdHelper != null) {
            feedAdHelper.destroy();
            feedAdHelper = null;
        }
    }
}
