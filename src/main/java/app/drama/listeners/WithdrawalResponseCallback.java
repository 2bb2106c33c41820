/*
 * Response callback for WithdrawalActivity: mode 0 loads account data into the activity, and any
 * other mode replaces its list of withdrawal options. Both branches end by refreshing the balance
 * state and redrawing the options. Errors go to private methods with empty bodies, so a failure
 * changes nothing on screen.
 */
package app.drama.listeners;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.WithdrawalActivity;

import api.request.ResultCallback;
import app.util3.PrefsStore;
import app.util.ValueHelper;

import java.util.ArrayList;

public final class WithdrawalResponseCallback implements ResultCallback {
    public final int mode;
    public final WithdrawalActivity activity;

    public WithdrawalResponseCallback(WithdrawalActivity withdrawalActivity, int i) {
        this.mode = i;
        this.activity = withdrawalActivity;
    }

    private final void logError(int i, String str) {
    }

    private final void logStatus(int i, String str) {
    }

    @Override
    public final void onError(int i, String str) {
        switch (this.mode) {
            case 0:
                logStatus(i, str);
                return;
            default:
                logError(i, str);
                return;
        }
    }

    @Override
    public final void onSuccess(int i, Object obj) {
        switch (this.mode) {
            case 0:
                if (obj instanceof JSONObject) {
                    JSONObject data = (JSONObject) obj;
                    WithdrawalActivity activity = this.activity;
                    // Stored on the activity first, so the reads below and later code use this
                    // response.
                    activity.accountInfo = data;
                    activity.coinView.setText(String.valueOf(data.getLongValue("coin")));
                    double money = activity.accountInfo.getDoubleValue("money");
                    // Balance is money plus current_income plus current_money, with missing fields
                    // counted as 0. For example, 1.5, 2.0 and 0.5 give 4.0, which is both stored
                    // in activity.balance and shown.
                    double income = activity.accountInfo.getDoubleValue("current_income") + money;
                    double balance = activity.balance = activity.accountInfo.getDoubleValue("current_money") + income;
                    activity.moneyView.setText(activity.moneyFormat.format(balance));
                    JSONObject userInfo = PrefsStore.getJson("userInfo");
                    // app_auth of 1 marks the account as bound: the label shows the bound text and
                    // its click handler is removed. Otherwise the label invites binding and opens
                    // WithdrawalClickListener action 4.
                    if ((userInfo == null ? 0 : userInfo.getIntValue("app_auth")) == 1) {
                        activity.bindView.setText("\u5df2\u7ed1\u5b9a");
                        activity.bindView.setOnClickListener(null);
                    } else {
                        activity.bindView.setText("\u53bb\u7ed1\u5b9a \u203a");
                        activity.bindView.setOnClickListener(new WithdrawalClickListener(activity, 4));
                    }
                    // Called after balance is set, so both calls see the new value.
                    activity.updateBalanceState();
                    activity.renderOptions();
                }
                return;
            default: {
                WithdrawalActivity activity = this.activity;
                ArrayList options = activity.options;
                if (obj instanceof JSONObject) {
                    JSONArray jsonArray = ((JSONObject) obj).getJSONArray("data");
                    // A missing data array leaves the old options in place and skips the refresh.
                    if (jsonArray != null) {
                        options.clear();
                        // the helper adds the entry at the index and returns the next index
                        for (int i1 = 0; i1 < jsonArray.size(); i1 = ValueHelper.addAndAdvance(jsonArray, i1, options, i1, 1)) {
                        }
                        activity.updateBalanceState();
                        activity.renderOptions();
                    }
                }
                return;
            }
        }
    }
}
