/*
 * Switches the wallet screen by action code: 0 closes it, 1 and 2 select tabs 0 and 1, and any
 * other value selects tab 2, so one listener class serves all four buttons.
 */
package app.drama.listeners;

import android.view.View;

import com.elsavel.drama.ui.WalletActivity;

public final class WalletClickListener implements View.OnClickListener {
    public final int action;
    public final WalletActivity activity;

    public WalletClickListener(WalletActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Action codes are offset by one from the tab indexes, because code 0 is taken by closing.
        switch (action) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.selectTab(0);
                return;
            case 2:
                activity.selectTab(1);
                return;
            default:
                activity.selectTab(2);
                return;
        }
    }
}
