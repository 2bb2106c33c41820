/*
 * Routes clicks from the about screen by the mode fixed at construction: mode 0 closes the
 * activity, 1 and 2 open the two agreement pages, and any other value opens the filing information
 * page through the same openAgreement call.
 */
package app.drama.listeners;

import android.view.View;

import com.elsavel.drama.ui.AboutActivity;

public final class AboutClickListener implements View.OnClickListener {
    public final int mode;
    public final AboutActivity activity;

    public AboutClickListener(AboutActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch(mode) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.openAgreement("用户协议", "user_agreement");
                break;
            case 2:
                activity.openAgreement("隐私政策", "user_privacy");
                break;
            default:
                activity.openAgreement("APP备案信息", "app_filings");
        }
    }
}
