/*
 * Routes a click in a MineFragment to a screen, with mode fixed for each listener at construction.
 * Modes 0, 1, 4, 5, 7 and 8 start an activity directly. Modes 2, 3 and 6 first check loggedOut and
 * send a logged-out user to the login screen instead. Mode 9, mode 10 and every other value call
 * openWallet with 2, 0 and 1 respectively. Launches go through requireContext, so such a click
 * must arrive while the fragment is attached, or requireContext throws.
 */
package app.callback3;

import android.content.Intent;
import android.view.View;

import com.elsavel.drama.ui.AppSetActivity;
import com.elsavel.drama.ui.BrowseActivity;
import com.elsavel.drama.ui.ChaseActivity;
import com.elsavel.drama.ui.ChildrenListActivity;
import com.elsavel.drama.ui.CustomerActivity;
import com.elsavel.drama.ui.DatumActivity;
import com.elsavel.drama.ui.InviteQRCodeActivity;
import com.elsavel.drama.ui.MemberActivity;
import com.elsavel.drama.ui.WithdrawalActivity;
import com.elsavel.drama.ui.frag.MineFragment;

import app.util2.ShareUtils;

/**
 * 合并 MineFragment 中的 View.OnClickListener，mode 决定点击后的跳转。
 */
public final class MineClickListener implements View.OnClickListener {

    /**
     * Any value outside 0 to 10, negatives included, falls to openWallet(1).
     */
    public final int mode;
    public final MineFragment fragment;

    public MineClickListener(MineFragment host, int mode) {
        this.mode = mode;
        this.fragment = host;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                fragment.startActivity(new Intent(fragment.requireContext(), BrowseActivity.class));
                break;

            case 1:
                fragment.startActivity(new Intent(fragment.requireContext(), ChaseActivity.class));
                break;

            case 2:
                // The login gate covers only modes 2, 3 and 6; the other modes launch without
                // checking loggedOut.
                if (fragment.loggedOut) {
                    ShareUtils.openLoginActivity(fragment.requireContext());
                } else {
                    fragment.startActivity(new Intent(fragment.requireContext(), CustomerActivity.class));
                }
                break;

            case 3:
                if (fragment.loggedOut) {
                    ShareUtils.openLoginActivity(fragment.requireContext());
                } else {
                    fragment.startActivity(new Intent(fragment.requireContext(), AppSetActivity.class));
                }
                break;

            case 4:
                fragment.startActivity(new Intent(fragment.requireContext(), InviteQRCodeActivity.class));
                break;

            case 5:
                fragment.startActivity(new Intent(fragment.requireContext(), WithdrawalActivity.class));
                break;

            case 6:
                if (fragment.loggedOut) {
                    ShareUtils.openLoginActivity(fragment.requireContext());
                } else {
                    fragment.startActivity(new Intent(fragment.requireContext(), DatumActivity.class));
                }
                break;

            case 7:
                fragment.startActivity(new Intent(fragment.requireContext(), MemberActivity.class));
                break;

            case 8:
                fragment.startActivity(new Intent(fragment.requireContext(), ChildrenListActivity.class));
                break;

            case 9:
                // Modes 9 and 10 and the default differ only in the argument they pass to
                // openWallet.
                fragment.openWallet(2);
                break;

            case 10:
                fragment.openWallet(0);
                break;
            default:
                fragment.openWallet(1);
                break;
        }
    }
}
