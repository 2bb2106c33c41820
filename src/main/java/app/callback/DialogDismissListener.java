/*
 * Dismiss handler that ends the shared flow state: kind 1 counts the flow as completed, and every
 * other kind resets it.
 */
package app.callback;

import android.content.DialogInterface;

import flow.FlowState;

/**
 * 弹窗关闭监听：
 * kind 1 — 广告后的金币弹窗（PopupDialog2）关闭，金币流程走完（FlowState.finish 通知 adFlowFinish）；
 * 其他 — 流程中途关闭，按未走完结束（FlowState.reset）。
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;

    public DialogDismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (kind == 1) {
            FlowState.finish();
        } else {
            FlowState.reset();
        }
    }
}
