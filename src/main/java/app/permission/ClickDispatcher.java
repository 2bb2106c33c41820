/*
 * Serves as one click listener for many screens: the constructor stores a target and a kind, and
 * onClick casts the target to the type that kind expects and acts on it. Each pair must match, or
 * the click throws ClassCastException.
 */
package app.permission;

import android.content.Intent;
import android.view.View;

import com.elsavel.drama.ui.AgreementActivity;
import com.elsavel.drama.ui.ChildrenListActivity;
import com.elsavel.drama.ui.ErrorPageActivity;
import com.elsavel.drama.ui.MoreDramaListActivity;
import com.elsavel.drama.ui.RechargeRecordActivity;
import com.elsavel.drama.ui.SearchActivity;
import com.elsavel.drama.ui.frag.TheaterFragment;

import app.floatball.CallbackHolder;

public final class ClickDispatcher implements  android.view.View.OnClickListener {
    /**
     * Chooses the branch in onClick: 0 to 7 are fixed actions, and every other value treats target
     * as a CallbackHolder.
     */
    public final int kind;
    public final Object target;
    public  ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;

    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                FloatBall owner = (FloatBall) target;
                // retryTask may be unset, in which case the click does nothing.
                if (owner.retryTask != null) {
                    owner.retryTask.run();
                }
                break;
            case 1:
                PopupDialog2 popupDialog2 = (PopupDialog2) target;
                popupDialog2.dismiss();
                break;
            case 2:
                AgreementActivity agreementActivity = (AgreementActivity) target;
                agreementActivity.finish();
                break;
            case 3:
                ChildrenListActivity childrenListActivity = (ChildrenListActivity) target;
                childrenListActivity.finish();
                break;
            case 4:
                ErrorPageActivity errorPageActivity = (ErrorPageActivity) target;
                // Closes every Activity in the task with finishAffinity, then ends the app's own
                // process by its pid.
                errorPageActivity.finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case 5:
                MoreDramaListActivity moreDramaListActivity = (MoreDramaListActivity) target;
                moreDramaListActivity.finish();
                break;
            case 6:
                RechargeRecordActivity rechargeRecordActivity = (RechargeRecordActivity) target;
                rechargeRecordActivity.finish();
                break;
            case 7:
                TheaterFragment theaterFragment = (TheaterFragment) target;
                Intent intent = new Intent(theaterFragment.getContext(), SearchActivity.class);
                theaterFragment.startActivity(intent);
                break;
            default:
                // This is the fallback for any kind outside 0 to 7; a null action is ignored.
                Runnable runnable = ((CallbackHolder) target).action;
                if (runnable != null) {
                    runnable.run();
                }
                break;
        }
    }
}
