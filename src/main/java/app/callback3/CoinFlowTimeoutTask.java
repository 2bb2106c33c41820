/*
 * Runnable that closes or restarts the home coin ad flow, with mode choosing what it checks. Mode
 * 0 fails the flow if the ad has not been marked shown (idleFlag false) while FlowState is still
 * active. Mode 1 only cancels the ad timeout once the flow has ended; otherwise it forces a
 * failure. Any other mode starts a new ad flow once the float ball's progress reaches 100. Each
 * failure path clears AdTracker2 loading, shows a toast and calls finishAdFlow.
 */
package app.callback3;

import android.util.Log;

import flow.FlowState;
import app.permission.FloatBall;
import app.permission.ToastUtil;
import tracker.AdTracker2;

import com.elsavel.drama.ui.frag.HomeFragment;

public final class CoinFlowTimeoutTask implements Runnable {
    public final int mode;
    public final HomeFragment fragment;

    public CoinFlowTimeoutTask(HomeFragment homeFragment, int i) {
        this.mode = i;
        this.fragment = homeFragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                HomeFragment homeFragment = this.fragment;
                // Does nothing once onAdShow has set idleFlag or the flow has already ended.
                if (!homeFragment.idleFlag && FlowState.isActive()) {
                    Log.e("####", "首页金币流程 广告60s未展示（无回调），按失败收尾");
                    homeFragment.getContext();
                    AdTracker2.setLoading(false);
                    ToastUtil.show("广告加载超时，请稍后再试");
                    homeFragment.finishAdFlow();
                    return;
                }
                return;
            }
            case 1: {
                boolean active = FlowState.isActive();
                HomeFragment homeFragment = this.fragment;
                if (!active) {
                    homeFragment.cancelAdTimeout();
                    return;
                } else {
                    Log.e("####", "首页金币流程 " + homeFragment.idleRunnable_tip + " 20s无回调，强制收尾");
                    homeFragment.getContext();
                    AdTracker2.setLoading(false);
                    ToastUtil.show("操作超时，请稍后再试");
                    homeFragment.finishAdFlow();
                    return;
                }
            }
            default:
                // For example, progress 99 does nothing, while 100 or more starts the flow with
                // false.
                if (FloatBall.getInstance().process >= 100) {
                    fragment.startAdFlow(false);
                    return;
                }
                return;
        }
    }
}
