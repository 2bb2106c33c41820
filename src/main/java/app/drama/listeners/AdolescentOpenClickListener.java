/*
 * Maps the adolescent settings page's buttons, by the action code given at construction, to
 * finishing, opening the guardian password screen, or asking the activity to confirm turning the
 * mode on or off.
 */
package app.drama.listeners;

import android.content.Intent;
import android.view.View;

import com.elsavel.drama.ui.AdolescentOpenActivity;
import com.elsavel.drama.ui.TutelageActivity;

/**
 * 青少年模式开关页点击。0 返回；1 修改/找回监护密码；2 开启；其他 关闭。
 */
public final class AdolescentOpenClickListener implements View.OnClickListener {
    public final AdolescentOpenActivity activity;
    public final int action;

    public AdolescentOpenClickListener(AdolescentOpenActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        AdolescentOpenActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.startActivity(new Intent(activity, TutelageActivity.class));
                return;
            case 2:
                activity.confirmToggle(true);
                return;
            default:
                // Any action other than 0, 1 or 2 falls through to turning the mode off.
                activity.confirmToggle(false);
        }
    }
}
