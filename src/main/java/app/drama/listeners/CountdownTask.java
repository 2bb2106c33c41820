/*
 * Ticks once per second on the unlock button, with step choosing one of two countdowns on
 * PlayerActivity. Step 0 counts retryCountdown down after a failed unlock and makes the button
 * clickable again at zero. Any other step refreshes the button while unlock time remains, and
 * clears delayedCountdownTask when it stops.
 */
package app.drama.listeners;

import com.elsavel.drama.ui.PlayerActivity;

public final class CountdownTask implements Runnable {
    public final PlayerActivity activity;
    public final int step;

    public CountdownTask(PlayerActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int step = this.step;
        PlayerActivity pActivity = this.activity;
        switch (step) {
            case 0:
                // The count drops before it is checked, so a start value of 3 shows 2, then 1, and
                // re-enables the button on the third run.
                --pActivity.retryCountdown;
                if (pActivity.retryCountdown > 0) {
                    pActivity.unlockButton.setText("解锁失败，" + PlayerActivity.formatDuration(pActivity.retryCountdown) + "后重试");
                    pActivity.unlockButton.postDelayed((Runnable)this, 1000L);
                    return;
                } else {
                    pActivity.unlockFailed = false;
                    pActivity.unlockButton.setClickable(true);
                    pActivity.refreshUnlockButton();
                    return;
                }
            default:
                // A failed unlock ends this loop at once, without refreshing the button.
                if (pActivity.unlockFailed) {
                    pActivity.delayedCountdownTask = null;
                    return;
                }
                if (pActivity.getRemainingUnlockTime() > 0) {
                    pActivity.refreshUnlockButton();
                    pActivity.unlockButton.postDelayed((Runnable)this, 1000L);
                } else {
                    pActivity.delayedCountdownTask = null;
                    pActivity.refreshUnlockButton();
                }
        }
    }
}
