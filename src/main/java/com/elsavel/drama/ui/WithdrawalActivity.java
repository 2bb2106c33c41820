/*
 * Builds a withdrawal screen that lays out cash-out options as a two-column grid of cards and
 * tracks which option the current balance allows. onCreate binds the views, attaches click
 * listeners by numeric code and calls loadConfig, which starts a user-info request and a
 * config-list request with their own callbacks. renderOptions draws one card per entry in options,
 * colouring each by whether it is selected and affordable against balance. selectBestOption and
 * updateBalanceState share selectedOption and selectedCount. showQrDialog is a static helper that
 * shows a service QR code whose close button appears only after a delay.
 */
package com.elsavel.drama.ui;

import api.request.ApiClient;

import app.permission.DispatchRunnable2;

import app.drama.listeners.ActionClickListener;
import app.drama.listeners.DialogDismissListener2;
import app.drama.listeners.WithdrawConfirmListener;
import app.drama.listeners.WithdrawalClickListener;
import app.drama.listeners.WithdrawalResponseCallback;

import app.util3.PrefsStore;

import app.util2.ShareUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class WithdrawalActivity extends BaseActivity {

    public TextView tvBalance, tvTip, tvTitle;
    public LinearLayout gridContainer;
    /** 金币、余额、微信绑定状态视图（余额即 tv_balance） */
    public TextView coinView, moneyView, bindView;
    /** 最近一次用户资产信息（coin/money/current_income/current_money） */
    public JSONObject accountInfo = new JSONObject();

    /**
     * Each entry is cast to JSONObject and read for money, daily_count, mark and id.
     */
    public final ArrayList options = new ArrayList();
    public JSONObject config = new JSONObject();
    /**
     * An empty object means no option is chosen; selection is detected by a null id.
     */
    public JSONObject selectedOption = new JSONObject();
    public double balance = 0;
    /**
     * The daily_count of selectedOption, or 0 when no option qualifies.
     */
    public int selectedCount = 0;
    public static final int DEFAULT_VALUE = 0;
    public final DecimalFormat moneyFormat = new DecimalFormat("0.00");

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);

        getWindow().setStatusBarColor(0xFFFE9717);
        // Passing 0 clears all system UI visibility flags, returning the status bar to its default
        // appearance over the orange colour.
        getWindow().getDecorView().setSystemUiVisibility(0);

        tvBalance = findViewById(R.id.tv_balance);
        tvTip = findViewById(R.id.tv_tip);
        tvTitle = findViewById(R.id.tv_title);
        gridContainer = findViewById(R.id.grid_container);
        moneyView = tvBalance;
        coinView = findViewById(R.id.tv_coin);
        bindView = findViewById(R.id.tv_bind);

        findViewById(R.id.back).setOnClickListener(new WithdrawalClickListener(this, 0));
        findViewById(R.id.tv_service).setOnClickListener(new WithdrawalClickListener(this, 1));
        findViewById(R.id.btn_withdraw).setOnClickListener(new WithdrawalClickListener(this, 3));
        findViewById(R.id.tv_gzh).setOnClickListener(new WithdrawalClickListener(this, 5));

        loadConfig();
    }

    public final void loadConfig() {
        // The two requests report to separate WithdrawalResponseCallback instances, codes 0 and 1;
        // the config request sends an empty parameter object.
        ShareUtils.saveUserInfoExtends(new JSONObject(), new WithdrawalResponseCallback(this, 0));
        ApiClient.sendAfterSignatureCheck("pno", "tixianConfigList", new JSONObject(), false,
                new WithdrawalResponseCallback(this, 1));
    }

    public final void renderOptions() {
        // A choice that already has an id is kept even if the balance no longer covers it.
        if (selectedOption.get("id") == null) {
            selectBestOption();
        }

        gridContainer.removeAllViews();
        // Rounds up: 5 options give 3 rows, the last holding one card; no options give no rows and
        // an empty grid.
        int rows = (options.size() + 1) / 2;
        for (int i = 0; i < rows; i++) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, toPx(56));
            if (i > 0) {
                // Every row after the first gets a 10 dp gap above it.
                rowParams.topMargin = toPx(10);
            }
            row.setLayoutParams(rowParams);

            for (int j = 0; j < 2; j++) {
                int idx = i * 2 + j;
                // An odd final card, as the only weighted child of its row, stretches over the
                // full row width.
                if (idx >= options.size()) {
                    break;
                }

                final JSONObject opt = (JSONObject) options.get(idx);
                // fastjson's value getters return 0 for a missing key, so an option without
                // daily_count counts as unavailable.
                final double money = opt.getDoubleValue("money");
                final int dailyCount = opt.getIntValue("daily_count");
                // With balance 8.00, a 10 元 option is not affordable and neither is a 5 元 option
                // whose daily_count is 0.
                final boolean affordable = balance >= money && dailyCount > 0;
                // Ids are compared with equals, so an Integer 1 does not match the String "1".
                boolean isSelected = selectedOption.get("id") != null && opt.get("id") != null
                        && selectedOption.get("id").equals(opt.get("id"));

                LinearLayout card = new LinearLayout(this);
                card.setOrientation(LinearLayout.VERTICAL);
                card.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(0, toPx(56), 1f);
                cardParams.setMargins(toPx(4), 0, toPx(4), 0);
                card.setLayoutParams(cardParams);
                card.setBackgroundResource(isSelected ? R.drawable.bg_withdraw_card_selected : R.drawable.bg_withdraw_card_normal);

                TextView tvMoney = new TextView(this);
                tvMoney.setText(moneyFormat.format(money) + "元");
                tvMoney.setTextSize(14f);
                tvMoney.setGravity(Gravity.CENTER);
                // Selection wins over affordability: a selected card is orange, otherwise black if
                // affordable and grey if not.
                tvMoney.setTextColor(isSelected ? 0xFFFF6400 : (affordable ? 0xFF000000 : 0xFF999999));
                tvMoney.setTypeface(null, Typeface.BOLD);
                card.addView(tvMoney);

                String mark = opt.getString("mark");
                if (!TextUtils.isEmpty(mark)) {
                    TextView tvMark = new TextView(this);
                    tvMark.setText(mark);
                    tvMark.setTextSize(10f);
                    tvMark.setGravity(Gravity.CENTER);
                    tvMark.setTextColor(isSelected ? 0xFFFF6400 : 0xFF999999);
                    card.addView(tvMark);
                }

                // The listener receives values captured at render time, so a change in balance
                // shows only after renderOptions runs again.
                card.setOnClickListener(new WithdrawConfirmListener(this, opt, money, dailyCount, affordable));
                row.addView(card);
            }
            gridContainer.addView(row);
        }
    }

    public final void selectBestOption() {
        // Resetting first means that when nothing qualifies, selectedOption is left empty and
        // selectedCount 0.
        selectedOption = new JSONObject();
        selectedCount = 0;
        for (Iterator it = options.iterator(); it.hasNext();) {
            final JSONObject opt = (JSONObject) it.next();
            final double money = opt.getDoubleValue("money");
            final int dailyCount = opt.getIntValue("daily_count");
            // Takes the first match in list order, not the largest: for options of 1 元 with count
            // 0, 5 元 with count 2 and 10 元 with count 1, a balance of 8 selects 5 元.
            if (balance >= money && dailyCount > 0) {
                selectedOption = opt;
                selectedCount = dailyCount;
                break;
            }
        }
    }

    /** 按当前余额重新选出可提现档位并刷新提示文字 */
    public final void updateBalanceState() {
        selectBestOption();
        // Selection has already been refreshed, so state is updated even when there is no tip
        // view.
        if (tvTip == null) return;
        // A positive count is a reliable sign of a selection, since selectBestOption sets it only
        // for options with daily_count above 0.
        if (selectedCount > 0) {
            tvTip.setText("可提现 " + moneyFormat.format(selectedOption.getDoubleValue("money")) + " 元");
        } else {
            tvTip.setText("余额不足，暂无可提现档位");
        }
    }

    public final int toPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Same rounding as toPx, but takes a Context so the static dialog builder can use it.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void showQrDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundResource(R.drawable.bg_service_dialog_main);
        root.setPadding(dpToPx(context, 24), dpToPx(context, 20),
                dpToPx(context, 24), dpToPx(context, 16));

        final ImageView qrImage = new ImageView(context);
        qrImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        qrImage.setBackgroundResource(android.R.color.white);
        LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(
                dpToPx(context, 200), dpToPx(context, 200));
        root.addView(qrImage, qrParams);

        // A one-element array gives the click listener a final reference to the URL; it stays
        // empty when no service_qr is stored.
        final String[] qrUrl = { "" };
        JSONObject appData = PrefsStore.getJsonObject("appData");
        // Without appData or service_qr, nothing is loaded and the image shows only its white
        // background.
        String serviceQr = appData == null ? null : appData.getString("service_qr");
        if (!TextUtils.isEmpty(serviceQr)) {
            String ossBase = PrefsStore.getString("oss", "");
            // Values starting with "http" are used as they are; others are appended to the oss
            // base with no separator added.
            qrUrl[0] = serviceQr.startsWith("http") ? serviceQr : ossBase + serviceQr;
            Glide.with(context).load(qrUrl[0]).placeholder(android.R.color.darker_gray).into(qrImage);
        }

        final TextView btnSave = new TextView(context);
        btnSave.setText("保存");
        btnSave.setGravity(Gravity.CENTER);
        btnSave.setBackgroundResource(R.drawable.bg_service_dialog_btn);
        btnSave.setTextColor(0xFFFFFFFF);
        btnSave.setTextSize(14f);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 38));
        btnParams.topMargin = dpToPx(context, 12);
        root.addView(btnSave, btnParams);
        btnSave.setOnClickListener(new ActionClickListener(9, context, qrUrl));

        final TextView hint = new TextView(context);
        hint.setText("【保存至手机】 → 【微信扫一扫】");
        hint.setTextSize(12f);
        hint.setTextColor(0xFF999999);
        hint.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = dpToPx(context, 10);
        root.addView(hint, hintParams);

        final TextView btnClose = new TextView(context);
        btnClose.setText("×");
        btnClose.setTextSize(18f);
        btnClose.setTextColor(0xFF999999);
        btnClose.setGravity(Gravity.CENTER);
        // Starts GONE so that it takes no space in the layout until it is revealed.
        btnClose.setVisibility(View.GONE);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 30));
        closeParams.topMargin = dpToPx(context, 6);
        root.addView(btnClose, closeParams);

        btnClose.setOnClickListener(new DialogDismissListener2(dialog, 2));

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only root's own background drawable visible,
            // at a fixed 280 dp width with height fitting the content.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(dpToPx(context, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Touches outside the dialog do not dismiss it, so the hidden close button matters for
        // leaving it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The close button is revealed after a delay.
        root.postDelayed(new DispatchRunnable2(6, dialog, btnClose), 2000L);
    }

}
