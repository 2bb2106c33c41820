/*
 * Handles taps on the customer-service screen, with the action code fixed at construction choosing
 * one of three behaviours: close the screen, open the feedback screen, or open the phone dialer at
 * a fixed number.
 */
package app.drama.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.permission.ToastUtil;

import com.elsavel.drama.ui.CustomerActivity;
import com.elsavel.drama.ui.OpinionActivity;

/**
 * 客服页面点击监听
 */
public final class CustomerClickListener implements View.OnClickListener {

    public final int action;
    public final CustomerActivity activity;

    /**
     * @param activity 客服页面
     * @param action 操作类型：0-返回、1-打开意见反馈、其他-拨打客服电话
     */
    public CustomerClickListener(CustomerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any action other than 0 or 1 falls to the dialer branch.
        switch (action) {
            case 0: {
                int i = CustomerActivity.ZERO;
                activity.finish();
                break;
            }
            case 1: {
                int i = CustomerActivity.ZERO;
                activity.getClass();
                activity.startActivity(new Intent(activity, OpinionActivity.class));
                break;
            }
            default: {
                int i = CustomerActivity.ZERO;
                activity.getClass();
                try {
                    // The dial action only opens the dialer with the number filled in; if starting
                    // it throws, for example when no app handles it, a toast is shown instead of
                    // crashing.
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:555-0100"));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.show("无法拨打电话");
                }
                break;
            }
        }
    }
}
