/*
 * Click listener that holds one Dialog and has no other state; dismissing that dialog is the whole
 * effect of a click.
 */
package app.drama.listeners;

import android.app.Dialog;
import android.view.View;

import com.elsavel.drama.ui.WithdrawalActivity;

// Dismisses the given dialog in every mode.
public final class DialogDismissListener2 implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;
    /**
     * The mode only picks a switch branch in onClick; any int is accepted, and values other than
     * 0, 1 and 2 go to the default branch.
     */
    public DialogDismissListener2(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                int DEFAULT_VALUE = WithdrawalActivity.DEFAULT_VALUE;
                dialog.dismiss();
                break;
            default:
                int DEFAULT_VALUE3 = WithdrawalActivity.DEFAULT_VALUE;
                dialog.dismiss();
                break;
        }
    }
}
