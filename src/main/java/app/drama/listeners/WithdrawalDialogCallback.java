/*
 * Result callback for a withdrawal request. On error it shows a toast with the server message, or
 * a fixed fallback when that message is empty. On success it shows a result dialog for the
 * requested amount and then reloads the activity's configuration.
 */
package app.drama.listeners;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.ui.WithdrawalActivity;

import api.request.ResultCallback;
import app.permission.ToastUtil;
import app.util3.PrefsStore;

import java.text.DecimalFormat;

public final class WithdrawalDialogCallback implements ResultCallback {
    public final WithdrawalActivity activity;
    /**
     * Shown in the dialog with two decimal places; for example, 12.5 is shown as 12.50.
     */
    public final double amount;

    public WithdrawalDialogCallback(WithdrawalActivity withdrawalActivity, double d) {
        this.activity = withdrawalActivity;
        this.amount = d;
    }

    @Override
    public final void onError(int i, String str) {
        ToastUtil.show(!TextUtils.isEmpty(str) ? str : "提现失败");
    }

    @Override
    public final void onSuccess(int i, Object obj) {
        WithdrawalActivity withdrawalActivity = this.activity;
        Dialog dialog = new Dialog(withdrawalActivity);
        // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView is
        // called below.
        dialog.requestWindowFeature(1);
        View inflate = LayoutInflater.from(withdrawalActivity).inflate(2131558496, null);
        ((TextView) inflate.findViewById(R.id.tv_cash)).setText(new DecimalFormat("0.00").format(this.amount));
        JSONObject userInfo = PrefsStore.getJson("userInfo");
        // With no stored user info, or an empty nickname, a fixed fallback name is shown.
        String string = userInfo == null ? "" : userInfo.getString("nickname");
        if (TextUtils.isEmpty(string)) {
            string = "微信用户";
        }
        ((TextView) inflate.findViewById(R.id.tv_username)).setText(string);
        View findViewById = inflate.findViewById(R.id.btn_close);
        inflate.findViewById(R.id.btn_exchange).setOnClickListener(new ActivityLaunchListener(withdrawalActivity, 0));
        inflate.findViewById(R.id.btn_earn).setOnClickListener(new ActivityLaunchListener(withdrawalActivity, 1));
        // The close button dismisses this dialog through DialogDismissListener2 mode 3, while the
        // two action buttons launch screens through ActivityLaunchListener modes 0 and 1.
        findViewById.setOnClickListener(new DialogDismissListener2(dialog, 3));
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent background and wrap-content size let the inflated layout decide the
            // dialog's look.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(-2, -2);
        }
        // Touches outside the dialog do not dismiss it; cancelling with the back key is not turned
        // off here.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // loadConfig runs right after show, without waiting for the dialog to close.
        withdrawalActivity.loadConfig();
    }
}
