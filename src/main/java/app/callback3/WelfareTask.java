/*
 * Runnables for the welfare ad steps, chosen by kind. Kind 0 checks progress, binding and the
 * round cap, then starts ad flow mode 0 with kind 2 as its follow-up. Kind 1 refreshes the ad
 * settings and sends an add request for coin_look_max_nums, with WelfareDataCallback kind 3
 * handling the reply. Kind 2 does the same for round_look_max_nums without a callback, then
 * refetches the round limit and the ad interval. Any other kind starts the fragment's countdown.
 */
package app.callback3;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.frag.WelfareFragment;

import app.device.DeviceChannelUtils;
import app.permission.FloatBall;
import app.permission.ToastUtil;
import tracker.AdTracker2;

public final class WelfareTask implements Runnable {
    public final int kind;
    public final WelfareFragment fragment;

    public WelfareTask(WelfareFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                WelfareFragment welfare = fragment;
                // Progress is checked first, so below 100 nothing happens, not even the guest
                // check; WelfareClickListener checks binding first instead.
                if (FloatBall.getInstance().process >= 100) {
                    if (DeviceChannelUtils.isUserBound()) {
                        // The cap compares adStepCount with pendingStep, and reaching it shows the
                        // limit toast instead of an ad.
                        if (welfare.adStepCount >= welfare.pendingStep) {
                            ToastUtil.show("\u4eca\u65e5\u5e7f\u544a\u5df2\u8fbe\u4e0a\u9650\uff0c\u66f4\u591a\u798f\u5229\u660e\u5929\u7ee7\u7eed\u54e6~");
                        } else {
                            welfare.startAdFlow(0, new WelfareTask(welfare, 2));
                        }
                    } else {
                        DeviceChannelUtils.initAdSdkWithGuestCheck(welfare.requireContext());
                    }
                }
                break;
            }
            case 1: {
                WelfareFragment welfare = fragment;
                welfare.refreshAdSettings();
                JSONObject watchBody1 = new JSONObject();
                watchBody1.put("key", "coin_look_max_nums");
                watchBody1.put("act", "add");
                AdTracker2.requestConfig(watchBody1, new WelfareDataCallback(welfare, 3));
                break;
            }
            case 2: {
                WelfareFragment welfare = fragment;
                welfare.refreshAdSettings();
                JSONObject watchBody2 = new JSONObject();
                watchBody2.put("key", "round_look_max_nums");
                watchBody2.put("act", "add");
                // No reply is handled here; fetchRoundLookLimit and loadAdInterval are called
                // right after requestConfig returns.
                AdTracker2.requestConfig(watchBody2, null);
                welfare.fetchRoundLookLimit();
                welfare.loadAdInterval();
                break;
            }
            default:
                fragment.startCountdown();
                break;
        }
    }
}
