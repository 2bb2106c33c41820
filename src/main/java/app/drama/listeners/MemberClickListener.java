/*
 * Dispatches taps on the membership page by a fixed action code. The actions are closing, opening
 * recharge history or the membership agreement, toggling a flag with its background, or building
 * the payment-method dialog. The dialog is built in code and resets itemType on MemberActivity to
 * the preselected WeChat option. It passes the confirm tap to an ActionClickListener that holds
 * the activity and the dialog, and MemberPayCallback later reads the itemType chosen here.
 */
package app.drama.listeners;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.permission.PopupDialog;

import com.elsavel.drama.ui.AgreementActivity;
import com.elsavel.drama.ui.MemberActivity;
import com.elsavel.drama.ui.RechargeRecordActivity;

public final class MemberClickListener implements View.OnClickListener {

    /*
     * 会员页的点击事件分发：
     *   0 - 关闭页面
     *   1 - 打开充值记录页
     *   2 - 切换状态并更新背景
     *   3 - 打开会员服务协议
     *   其他 - 弹出支付方式选择框
     */
    public final int action;
    public final MemberActivity activity;

    public MemberClickListener(MemberActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MemberActivity a = this.activity;
        int e = this.action;
        switch (e) {
            case 0:
                int defaultIndex = MemberActivity.DEFAULT_INDEX;
                a.finish();
                return;
            case 1:
                int defaultIndex2 = MemberActivity.DEFAULT_INDEX;
                a.getClass();
                a.startActivity(new Intent(a, RechargeRecordActivity.class));
                return;
            case 2:
                // initialized is used as a plain toggle here; its new value picks which of two
                // backgrounds actionView shows.
                boolean expanded = !a.initialized;
                a.initialized = expanded;
                a.actionView.setBackgroundResource(
                        expanded ? 2131231067 : 2131231029);
                return;
            case 3:
                int defaultIndex3 = MemberActivity.DEFAULT_INDEX;
                a.getClass();
                Intent intent = new Intent(a, AgreementActivity.class);
                // AgreementActivity receives the page title and the key of the agreement text to
                // show.
                intent.putExtra("title", "会员服务协议");
                intent.putExtra("key", "vip_agreement");
                a.startActivity(intent);
                return;
            default:
                int defaultIndex4 = MemberActivity.DEFAULT_INDEX;
                PopupDialog popDialog = new PopupDialog(a);
                LinearLayout popLayout = new LinearLayout(a);
                popLayout.setOrientation(LinearLayout.VERTICAL);
                popLayout.setBackgroundResource(2131231015);
                popLayout.setPadding(a.dpToPx(20), a.dpToPx(20), a.dpToPx(20), a.dpToPx(20));
                TextView popTitle = new TextView(a);
                popTitle.setText("选择支付方式");
                popTitle.setTextSize(17.0f);
                popTitle.setTextColor(-13421773);
                popTitle.setGravity(Gravity.CENTER);
                popLayout.addView(popTitle);
                // The codes 4 and 6 match the itemType values MemberPayCallback handles: 4 for
                // WeChat, 6 for Alipay.
                // The dialog opens with WeChat marked, so the pay type starts there too.
                a.itemType = 4;
                a.addOptionView(popLayout, "微信", 4, true);
                a.addOptionView(popLayout, "支付宝", 6, false);
                TextView confirmButton = new TextView(a);
                confirmButton.setText("去支付");
                confirmButton.setTextSize(16.0f);
                confirmButton.setTextColor(-1);
                confirmButton.setGravity(Gravity.CENTER);
                confirmButton.setBackgroundResource(2131231017);
                LinearLayout.LayoutParams confirmLayoutParams =
                        new LinearLayout.LayoutParams(-1, a.dpToPx(46));
                confirmLayoutParams.topMargin = a.dpToPx(16);
                confirmButton.setLayoutParams(confirmLayoutParams);
                confirmButton.setOnClickListener(
                        new ActionClickListener(3, a, popDialog)
                );
                popLayout.addView(confirmButton);
                popDialog.setContentView(popLayout);
                // The dialog is shown only after setContentView, so it opens with the full option
                // list in place.
                popDialog.show();
                return;
        }
    }
}
