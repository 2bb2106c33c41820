/*
 * Click handler for one withdrawal option in WithdrawalActivity. When the option is not confirmed
 * as selectable, the click only explains why, either the balance or the daily limit. When it is
 * confirmed, the option and its index become the activity's selection and the option list is
 * redrawn.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.WithdrawalActivity;

import app.permission.ToastUtil;

public final class WithdrawConfirmListener implements View.OnClickListener {
    public final JSONObject account;
    public final WithdrawalActivity activity;
    public final double amount;
    public final boolean confirmed;
    public final int selectedIndex;

    public WithdrawConfirmListener(WithdrawalActivity withdrawalActivity, JSONObject jSONObject, double d, int i, boolean z) {
        this.activity = withdrawalActivity;
        this.account = jSONObject;
        this.amount = d;
        this.selectedIndex = i;
        this.confirmed = z;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (!this.confirmed) {
            WithdrawalActivity withdrawalActivity = this.activity;
            double d = withdrawalActivity.balance;
            double d2 = this.amount;
            // The balance is checked before the per-day limit message.
            if (d < d2) {
                ToastUtil.show("账户余额不足");
                return;
            }
            JSONObject jSONObject = this.account;
            String string = jSONObject.getString("reminder");
            // Without a reminder text, the message is built from tcount: a tcount of 2 says this
            // tier allows 2 withdrawals per day.
            if (TextUtils.isEmpty(string)) {
                string = "该档每日只能提现" + jSONObject.getIntValue("tcount") + "次";
            }
            ToastUtil.show(string);
            return;
        }
        WithdrawalActivity withdrawalActivity2 = this.activity;
        withdrawalActivity2.selectedOption = this.account;
        withdrawalActivity2.selectedCount = this.selectedIndex;
        // The selection must be stored before renderOptions so that the redraw shows it.
        withdrawalActivity2.renderOptions();
    }
}
