/*
 * Dialog button handler for PlayerActivity. Mode 0 opens the login screen and then finishes the
 * activity; any other mode only finishes it.
 */
package app.drama.listeners;

import android.content.DialogInterface;

import com.elsavel.drama.ui.PlayerActivity;

import app.util2.ShareUtils;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final PlayerActivity activity;

    public ExitDialogListener(PlayerActivity playerActivity, int i) {
        this.mode = i;
        this.activity = playerActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                PlayerActivity playerActivity = this.activity;
                int i2 = PlayerActivity.DEFAULT_VALUE;
                playerActivity.getClass();
                // Login is started before finish, so the player closes while the login screen
                // comes up in its place.
                ShareUtils.openLoginActivity(playerActivity);
                playerActivity.finish();
                return;
            default:
                PlayerActivity playerActivity2 = this.activity;
                int i3 = PlayerActivity.DEFAULT_VALUE;
                playerActivity2.finish();
                return;
        }
    }
}
