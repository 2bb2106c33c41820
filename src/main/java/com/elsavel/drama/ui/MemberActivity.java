/*
 * Builds the membership screen from three sources. The cached "userInfo" JSON fills the header, a
 * "paylogList" request handed to MemberPayCallback supplies the plans, and a fixed table fills the
 * privilege row. Plans live in payList, and renderPayList turns them into tiles. It compares each
 * plan's "id" with selectedItem to decide which tile is highlighted, so a change to selectedItem
 * only shows after another renderPayList call. addOptionView builds ●/○ rows into a layout the
 * caller supplies, and dpToPx converts every dp size used by the views built in code.
 */
package com.elsavel.drama.ui;

import api.request.ApiClient;

import app.drama.listeners.ActionClickListener;
import app.drama.listeners.MemberClickListener;
import listeners.MemberOptionClickListener;
import app.drama.listeners.MemberPayCallback;

import app.util3.PrefsStore;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

import java.util.ArrayList;

/**
 * 会员充值页：顶部会员状态、中部套餐列表、底部特权说明。
 */
public class MemberActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;

    public ImageView avatarView;
    public TextView nicknameView;
    public TextView expireView;
    public TextView actionView;
    public LinearLayout payLayout;
    public LinearLayout privilegeLayout;

    /**
     * Plan objects in display order; renderPayList reads this list but never changes it.
     */
    public final ArrayList<JSONObject> payList = new ArrayList<>();
    /**
     * Starts empty with no "id", so no plan is highlighted until an object with an "id" is stored
     * here.
     */
    public JSONObject selectedItem = new JSONObject();
    public boolean initialized = false;
    public int itemType = 4;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558451);

        avatarView = findViewById(R.id.avatarImgView);
        nicknameView = findViewById(R.id.nicknameView);
        expireView = findViewById(R.id.expireView);
        actionView = findViewById(R.id.actionView);
        payLayout = findViewById(R.id.payLayout);
        privilegeLayout = findViewById(R.id.privilegeLayout);

        // Each clickable view gets its own listener instance, told apart by the index 0 to 4.
        findViewById(R.id.backView).setOnClickListener(new MemberClickListener(this, 0));
        findViewById(R.id.rightView).setOnClickListener(new MemberClickListener(this, 1));
        actionView.setOnClickListener(new MemberClickListener(this, 2));
        findViewById(R.id.kfLayout).setOnClickListener(new MemberClickListener(this, 3));
        findViewById(R.id.buyView).setOnClickListener(new MemberClickListener(this, 4));

        // With no cached user, the header keeps whatever the layout shows.
        JSONObject userInfo = PrefsStore.getJson("userInfo");
        if (userInfo != null) {
            nicknameView.setText(userInfo.getString("nickname"));
            int dtime = userInfo.getIntValue("dtime");
            // A positive "dtime" counts as an active membership; zero, a negative value or a
            // missing key (getIntValue yields 0) shows the not-yet-member text instead.
            if (dtime > 0) {
                expireView.setText("会员到期时间: " + userInfo.getString("dtime_text"));
            } else {
                expireView.setText("暂未开通会员");
            }
            String avatar = userInfo.getString("avatar");
            // Empty avatars and inline "data:image" avatars are skipped and the view is left
            // untouched; only other strings go to Glide.
            if (!TextUtils.isEmpty(avatar) && !avatar.startsWith("data:image")) {
                Glide.with(this)
                        .load(avatar)
                        .placeholder(android.R.color.darker_gray)
                        .centerCrop()
                        .into(avatarView);
            }
        }

        JSONObject params = new JSONObject();
        // The plan list arrives asynchronously through MemberPayCallback; the request itself
        // carries an empty parameter object.
        ApiClient.sendAfterSignatureCheck("pno", "paylogList", params, false, new MemberPayCallback(this, 0));

        String[][] privileges = {
                {"广告特权", "观看中无广告"},
                {"新剧抢先看", "会员提前看新剧"},
                {"更多特权", "敬请期待"},
        };
        // Cleared first, so only these three entries are shown whatever the layout already held.
        privilegeLayout.removeAllViews();
        for (String[] privilege : privileges) {
            LinearLayout item = new LinearLayout(this);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(android.view.Gravity.CENTER);
            // Width 0 with weight 1 splits the row equally, one third for each of the three
            // privileges.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            item.setLayoutParams(itemParams);

            TextView titleView = new TextView(this);
            titleView.setText(privilege[0]);
            titleView.setTextSize(14);
            titleView.setTextColor(0xFFFFFFFF);
            titleView.setTypeface(null, Typeface.BOLD);
            item.addView(titleView);

            TextView remarkView = new TextView(this);
            remarkView.setText(privilege[1]);
            remarkView.setTextSize(11);
            remarkView.setTextColor(0xFFD0D3E0);
            LinearLayout.LayoutParams remarkParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Puts a 6dp gap between the title and the remark.
            remarkParams.topMargin = dpToPx(6);
            item.addView(remarkView, remarkParams);

            privilegeLayout.addView(item);
        }
    }

    /**
     * 重新渲染套餐列表：选中项为浅底深色字，其余为深底浅色字。
     */
    public final void renderPayList() {
        // The tiles are rebuilt from scratch on every call, so calling this after changing payList
        // or selectedItem is how the screen catches up.
        payLayout.removeAllViews();
        for (int i = 0; i < payList.size(); i++) {
            JSONObject item = payList.get(i);
            // Both ids must be present and equal by Object.equals, so their types must match too:
            // an Integer 3 never equals the String "3".
            boolean isActive = selectedItem.get("id") != null
                    && item.get("id") != null
                    && selectedItem.get("id").equals(item.get("id"));

            LinearLayout payItem = new LinearLayout(this);
            payItem.setOrientation(LinearLayout.VERTICAL);
            payItem.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
            // Uses the same equal-share layout as the privilege row: all plans split payLayout's
            // width, with 4dp of margin on each side.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            itemParams.setMargins(dpToPx(4), 0, dpToPx(4), 0);
            payItem.setLayoutParams(itemParams);
            // The active tile is light with dark text; the others are dark with light text.
            payItem.setBackgroundColor(isActive ? 0xFFFFFAF1 : 0xFF60657B);

            TextView nameView = new TextView(this);
            nameView.setText(item.getString("pay_name"));
            nameView.setTextSize(13);
            nameView.setTextColor(isActive ? 0xFF333333 : 0xFFFFFFFF);
            payItem.addView(nameView);

            TextView moneyView = new TextView(this);
            moneyView.setText("¥" + item.get("pay_money"));
            moneyView.setTextSize(20);
            moneyView.setTextColor(isActive ? 0xFF333333 : 0xFFFFFFFF);
            moneyView.setTypeface(null, Typeface.BOLD);
            LinearLayout.LayoutParams moneyParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            moneyParams.topMargin = dpToPx(8);
            payItem.addView(moneyView, moneyParams);

            TextView lineView = new TextView(this);
            // "line_money" is shown under the price with its own currency sign.
            lineView.setText("¥" + item.get("line_money"));
            lineView.setTextSize(11);
            lineView.setTextColor(isActive ? 0xFF999999 : 0xFFD0D3E0);
            payItem.addView(lineView);

            TextView remarkView = new TextView(this);
            remarkView.setText(item.getString("remark"));
            remarkView.setTextSize(11);
            remarkView.setTextColor(isActive ? 0xFF999999 : 0xFFD0D3E0);
            LinearLayout.LayoutParams remarkParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            remarkParams.topMargin = dpToPx(6);
            payItem.addView(remarkView, remarkParams);

            // The badge is optional; an empty or missing "pay_tab" adds no view.
            String payTab = item.getString("pay_tab");
            if (!TextUtils.isEmpty(payTab)) {
                TextView tabView = new TextView(this);
                tabView.setText(payTab);
                tabView.setTextSize(10);
                tabView.setTextColor(0xFFFF6400);
                LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tabParams.topMargin = dpToPx(6);
                payItem.addView(tabView, tabParams);
            }

            // The listener captures this tile's own JSONObject, so a click refers to that plan.
            payItem.setOnClickListener(new ActionClickListener(4, this, item));
            payLayout.addView(payItem);
        }
    }

    /**
     * 添加一个带选中标记（●/○）的选项行。
     */
    public final void addOptionView(LinearLayout layout, String text, int index, boolean checked) {
        TextView optionView = new TextView(this);
        // Appends four spaces, then a filled dot when checked or a hollow one when not.
        optionView.setText(text.concat(checked ? "    ●" : "    ○"));
        optionView.setTextSize(15);
        optionView.setTextColor(0xFF333333);
        optionView.setPadding(0, dpToPx(14), 0, dpToPx(14));
        // The index is also stored as the view's tag, so it can be read back from the view itself.
        optionView.setTag(index);
        optionView.setOnClickListener(new MemberOptionClickListener(this, index, layout, optionView, text));
        layout.addView(optionView);
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 2.75, 12dp gives 33px, and 6dp gives 16.5, which
        // rounds to 17px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
