/*
 * Handles taps on the settings screen. Each listener is built with an action number, and a tap
 * either closes the screen, opens another screen from it, or clears the cache.
 */
package app.drama.listeners;

import android.content.Intent;
import android.view.View;

import app.permission.ToastUtil;
import com.elsavel.drama.ui.AboutActivity;
import com.elsavel.drama.ui.AdolescentOpenActivity;
import com.elsavel.drama.ui.AppSetActivity;
import com.elsavel.drama.ui.BindMobileActivity;
import com.elsavel.drama.ui.BindParentActivity;
import com.elsavel.drama.ui.OpinionActivity;
import com.elsavel.drama.ui.SafetyActivity;

public final class AppSetClickListener implements View.OnClickListener {

    /**
     * Set at construction; any value not matched by cases 0 to 6, negatives included, opens
     * BindParentActivity.
     */
    public final int action;
    public final AppSetActivity activity;

    public AppSetClickListener(AppSetActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    public final void onClick(android.view.View view) {
        int a = this.action;
        AppSetActivity acticity = this.activity;
        switch (a) {
            case 0:
                int i = AppSetActivity.requestCode;
                acticity.finish();
                break;
            case 1:
                int j = AppSetActivity.requestCode;
                acticity.getClass();
                acticity.startActivity(new Intent(acticity, SafetyActivity.class));
                break;
            case 2:
                int k = AppSetActivity.requestCode;
                acticity.getClass();
                Intent intent = new Intent(acticity, AdolescentOpenActivity.class);
                // The adolescent screen is the only one opened with an extra, an int isPattern set
                // to 2.
                intent.putExtra("isPattern", 2);
                acticity.startActivity(intent);
                break;
            case 3:
                int r = AppSetActivity.requestCode;
                acticity.getClass();
                acticity.startActivity(new Intent(acticity, AboutActivity.class));
                break;
            case 4:
                int s = AppSetActivity.requestCode;
                acticity.getClass();
                acticity.startActivity(new Intent(acticity, OpinionActivity.class));
                break;
            case 5:
                int t = AppSetActivity.requestCode;
                try {
                    // clearDir runs on the app cache directory. The size display is refreshed only
                    // after it completes; an exception skips the refresh and shows the failure
                    // toast instead.
                    AppSetActivity.clearDir(acticity.getCacheDir());
                    ToastUtil.show("缓存清理完成");
                    acticity.refreshCacheSize();
                }catch (Exception e){
                    ToastUtil.show("缓存清理失败");
                }
                break;
            case 6:
                int u = AppSetActivity.requestCode;
                acticity.getClass();
                acticity.startActivity(new Intent(acticity, BindMobileActivity.class));
                break;
            // Any action not listed above, such as 7, opens BindParentActivity.
            default:
                int v = AppSetActivity.requestCode;
                acticity.getClass();
                acticity.startActivity(new Intent(acticity, BindParentActivity.class));
                break;
        }
    }
}
