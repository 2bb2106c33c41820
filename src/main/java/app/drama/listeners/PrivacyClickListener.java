/*
 * Handles the two buttons of the privacy consent screen: action 0 records consent and moves on to
 * SplashActivity, and any other action leaves the app.
 */
package app.drama.listeners;

import android.view.View;

import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.ui.PrivacyActivity;
import com.elsavel.drama.ui.SplashActivity;

import app.util3.PrefsStore;
import app.util2.ShareUtils;

public final class PrivacyClickListener implements View.OnClickListener {
    public final PrivacyActivity activity;
    public final int action;

    public PrivacyClickListener(PrivacyActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int action = this.action;
        PrivacyActivity actvity = this.activity;
        switch (action) {
            case 0:
                int n = PrivacyActivity.DEFAULT_VALUE;
                // The ios_agree flag is stored before SplashActivity starts, so it is already set
                // when that screen runs.
                PrefsStore.putInt("ios_agree", 1);
                ShareUtils.startActivity(actvity, SplashActivity.class, true);
                actvity.finish();
                return;
            default:
                int n2 = PrivacyActivity.DEFAULT_VALUE;
                // Ads are suspended and every activity in the task is finished before System.exit
                // ends the process.
                AdManager.suspend();
                actvity.finishAffinity();
                System.exit(0);
        }
    }
}
