/*
 * Handles taps on the safety screen. Action 0 closes it, action 1 opens MobilePhoneActivity, and
 * every other value opens TutelageActivity, each started from the safety activity.
 */
package app.drama.listeners;

import android.content.Intent;
import android.view.View;

import com.elsavel.drama.ui.MobilePhoneActivity;
import com.elsavel.drama.ui.SafetyActivity;
import com.elsavel.drama.ui.TutelageActivity;

public final class SafetyClickListener implements View.OnClickListener {
    /**
     * Fixed at construction with no range check, so an unexpected value falls to the default and
     * opens TutelageActivity.
     */
    public final int action;
    public final SafetyActivity activity;

    public SafetyClickListener(SafetyActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    public final void onClick(android.view.View view) {
        int a = this.action;
        SafetyActivity acticity = this.activity;
        switch(a){
            case 0:
                int i = SafetyActivity.DEFAULT_VALUE;
                acticity.finish();
                break;
            case 1:
                int j = SafetyActivity.DEFAULT_VALUE;
                acticity.getClass();
                acticity.startActivity(new Intent(acticity, MobilePhoneActivity.class));
                break;
            default:
                int k = SafetyActivity.DEFAULT_VALUE;
                acticity.getClass();
                acticity.startActivity(new Intent(acticity, TutelageActivity.class));
                break;
        }
    }
}
