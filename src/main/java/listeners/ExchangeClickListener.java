package listeners;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.elsavel.drama.ui.AgreementActivity;
import com.elsavel.drama.ui.ExchangeActivity;

import api.request.ApiClient;
import app.drama.listeners.ExchangeResultListener;
import app.permission.ToastUtil;
import json.JsonBuilder;

/**
 * 兑换页点击：0 返回；1 兑换规则（协议页 exchange_rule）；其他 用输入的金币数兑换（prv coinExchange）。
 */
public final class ExchangeClickListener implements View.OnClickListener {
    public final ExchangeActivity activity;
    public final int action;

    public ExchangeClickListener(ExchangeActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        ExchangeActivity a = this.activity;
        switch (action) {
            case 0:
                a.finish();
                return;
            case 1: {
                Intent intent = new Intent(a, AgreementActivity.class);
                intent.putExtra("title", "兑换规则");
                intent.putExtra("key", "exchange_rule");
                a.startActivity(intent);
                return;
            }
            default: {
                String input = a.amountInput.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    ToastUtil.show("请输入兑换金币数");
                    return;
                }
                long coin;
                try {
                    coin = Long.parseLong(input);
                } catch (NumberFormatException e) {
                    coin = 0;
                }
                if (coin <= 0) {
                    ToastUtil.show("请输入正确的金币数");
                    return;
                }
                ApiClient.sendAfterSignatureCheck("prv", "coinExchange", JsonBuilder.of("coin", coin), false,
                        new ExchangeResultListener(a, 1));
            }
        }
    }
}
