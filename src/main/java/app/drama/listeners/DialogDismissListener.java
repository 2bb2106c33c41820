/*
 * Closes the PopupDialog it was built with when the view is clicked.
 */
package app.drama.listeners;

import android.app.Dialog;
import android.view.View;

import com.elsavel.drama.ui.DramaPlayerActivity;
import com.elsavel.drama.ui.DramaViewActivity;
import com.elsavel.drama.ui.PlayerActivity;

import app.permission.PopupDialog;

public final class DialogDismissListener implements View.OnClickListener {
    public final PopupDialog dialog;
    public final int index;

    public DialogDismissListener(PopupDialog dialog, int index) {
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        int index = this.index;
        Dialog dialog = this.dialog;
        // Every index, unknown values included, ends in dismiss(), so the index does not change
        // the result; it only selects which activity constant is read first.
        switch (index) {
            case 0:
                int n = DramaPlayerActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            case 1:
                int n2 = DramaPlayerActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            case 2:
                int n3 = DramaViewActivity.DEFAULT_MODE;
                dialog.dismiss();
                return;
            case 3:
                int n4 = DramaViewActivity.DEFAULT_MODE;
                dialog.dismiss();
                return;
            case 4:
                int n5 = PlayerActivity.DEFAULT_VALUE;
                dialog.dismiss();
                return;
            default:
                int n6 = PlayerActivity.DEFAULT_VALUE;
                dialog.dismiss();
        }
    }
}
