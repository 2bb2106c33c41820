/*
 * Handles a tap on one day of the sign-in calendar, using flags fixed when the listener was built.
 * The checks run in order: an already signed day shows a toast, a past date signs in, a blocked
 * makeup day and every other date show toasts. Because signed is checked first, a signed past date
 * never starts a makeup.
 */
package app.callback3;

import android.view.View;

import app.permission.ToastUtil;
import app.util3.PrefsStore;
import com.elsavel.drama.ui.frag.WelfareFragment;

public final class SignInClickListener implements View.OnClickListener {
    public final WelfareFragment fragment;
    public final int day;
    public final boolean signed;
    public final boolean isPastDate;
    public final boolean isMakeupBlocked;

    public SignInClickListener(WelfareFragment fragment, int day, boolean signed, boolean isPastDate, boolean isMakeupBlocked) {
        this.fragment = fragment;
        this.day = day;
        this.signed = signed;
        this.isPastDate = isPastDate;
        this.isMakeupBlocked = isMakeupBlocked;
    }

    @Override
    public final void onClick(View view) {
        if (signed) {
            ToastUtil.show("\u5df2\u7b7e\u5230\uff0c\u4e0d\u80fd\u91cd\u590d\u7b7e\u5230");
        } else if (isPastDate) {
            // With no stored value the default "-1" is used, so the sign is submitted directly
            // without an ad.
            String advertisStatus = PrefsStore.getString("advertisStatus", "-1");
            int coinId = day;
            WelfareFragment welfareFragment = fragment;
            if ("1".equals(advertisStatus)) {
                // currentCoinId is set before the ad flow starts, and the DispatchRunnable carries
                // the same day so it can call submitSign(day) when run.
                welfareFragment.currentCoinId = coinId;
                welfareFragment.startAdFlow(2, new DispatchRunnable(coinId, 0, welfareFragment));
            } else {
                welfareFragment.submitSign(coinId);
            }
        } else if (isMakeupBlocked) {
            ToastUtil.show("\u4e0d\u53ef\u4ee5\u8fdb\u884c\u8865\u7b7e");
        } else {
            ToastUtil.show("\u8be5\u65e5\u671f\u6682\u65f6\u4e0d\u80fd\u7b7e\u5230");
        }
    }
}
