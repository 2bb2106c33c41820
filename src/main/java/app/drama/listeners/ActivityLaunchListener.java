/*
 * Click handler that, on every click, asks WithdrawalActivity to show its QR dialog using the
 * context captured when the listener was built, so it can be attached to any view that lives in
 * that context.
 */
package app.drama.listeners;

import android.content.Context;
import android.view.View;

import com.elsavel.drama.ui.WithdrawalActivity;

public final class ActivityLaunchListener implements View.OnClickListener {
    public final Context context;
    // Both types currently open the same dialog
    public final int type;

    public ActivityLaunchListener(Context context, int i) {
        this.type = i;
        this.context = context;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.type != 0) {
            WithdrawalActivity.showQrDialog(this.context);
        } else {
            WithdrawalActivity.showQrDialog(this.context);
        }
    }
}
