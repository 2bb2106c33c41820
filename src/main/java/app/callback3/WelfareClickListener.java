/*
 * Handles taps on controls of the welfare screen, choosing the action by kind. Kinds 0 and 2 open
 * ExchangeActivity, kinds 1, 3 and 4 open WithdrawalActivity, and kind 5 opens AgreementActivity
 * with title and key extras. Kind 6 opens a share dialog, and any other kind tries to start a
 * coin-watching ad.
 */
package app.callback3;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.AgreementActivity;
import com.elsavel.drama.ui.ExchangeActivity;
import com.elsavel.drama.ui.WithdrawalActivity;
import com.elsavel.drama.ui.frag.WelfareFragment;

import app.device.DeviceChannelUtils;
import app.permission.FloatBall;
import app.permission.ToastUtil;
import app.util2.ShareUtils;

public final class WelfareClickListener implements View.OnClickListener {
    public final int kind;
    public final WelfareFragment fragment;

    public WelfareClickListener(WelfareFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Object balanceVal;
        switch (kind) {
            case 0: {
                WelfareFragment welfare = fragment;
                Intent intent6 = new Intent(welfare.requireContext(), ExchangeActivity.class);
                welfare.startActivity(intent6);
                break;
            }
            case 1: {
                WelfareFragment welfare = fragment;
                Intent intent5 = new Intent(welfare.requireContext(), WithdrawalActivity.class);
                welfare.startActivity(intent5);
                break;
            }
            case 2: {
                WelfareFragment welfare = fragment;
                Intent intent4 = new Intent(welfare.requireContext(), ExchangeActivity.class);
                welfare.startActivity(intent4);
                break;
            }
            case 3: {
                WelfareFragment welfare = fragment;
                Intent intent3 = new Intent(welfare.requireContext(), WithdrawalActivity.class);
                welfare.startActivity(intent3);
                break;
            }
            case 4: {
                WelfareFragment welfare = fragment;
                Intent intent2 = new Intent(welfare.requireContext(), WithdrawalActivity.class);
                welfare.startActivity(intent2);
                break;
            }
            case 5: {
                WelfareFragment welfare = fragment;
                Intent intent = new Intent(welfare.requireContext(), AgreementActivity.class);
                // The key extra is the fixed value welfare_rules.
                intent.putExtra("title", "\u89c4\u5219\u8bf4\u660e");
                intent.putExtra("key", "welfare_rules");
                welfare.startActivity(intent);
                break;
            }
            case 6: {
                WelfareFragment welfare = fragment;
                // The share JSON starts empty when shareData is null.
                JSONObject shareJson = welfare.shareData == null ? new JSONObject() : new JSONObject(welfare.shareData);
                if (welfare.extraData != null) {
                    // Only these three keys are added, each only when extraData holds it with a
                    // non-null value.
                    String[] extraKeys = new String[]{"money", "current_income", "current_money"};
                    int i = 0;
                    while (i < 3) {
                        String key = extraKeys[i];
                        if (welfare.extraData.containsKey(key) && (balanceVal = welfare.extraData.get(key)) != null) {
                            shareJson.put(key, balanceVal);
                        }
                        ++i;
                    }
                }
                Context activityContext = welfare.requireContext();
                // shareUrl is read from the merged JSON and is null when absent; it is passed
                // together with the whole JSON to ShareUtils.showShareDialog.
                String shareUrl = shareJson.getString("shareUrl");
                ShareUtils.showShareDialog(activityContext, shareJson, null, shareUrl, false);
                break;
            }
            default: {
                WelfareFragment welfare = fragment;
                // The checks run in order: an unbound user goes to the guest check, a running
                // countdown shows the seconds left, progress below 100 does nothing at all, and
                // then the daily cap applies.
                if (!DeviceChannelUtils.isUserBound()) {
                    DeviceChannelUtils.initAdSdkWithGuestCheck(welfare.requireContext());
                } else if (welfare.watchCountdown > 0) {
                    ToastUtil.show("\u8bf7\u7b49\u5f85" + welfare.watchCountdown + "\u79d2");
                } else if (FloatBall.getInstance().process >= 100) {
                    // With taskStep 5 and cycleCount 5 the cap toast shows; with taskStep 4 the ad
                    // starts.
                    if (welfare.taskStep >= welfare.cycleCount) {
                        ToastUtil.show("\u4eca\u65e5\u5e7f\u544a\u5df2\u8fbe\u4e0a\u9650\uff0c\u66f4\u591a\u798f\u5229\u660e\u5929\u7ee7\u7eed\u54e6~");
                    } else {
                        // Ad flow mode 1 is started with WelfareTask kind 1 as the step to run
                        // afterwards.
                        welfare.startAdFlow(1, new WelfareTask(welfare, 1));
                    }
                }
                break;
            }
        }
    }
}
