/*
 * Click handler for InviteQRCodeActivity whose mode picks the action: mode 0 closes the activity,
 * and any other mode hides one view and hands it, with its earlier visibility, to a DispatchTask.
 */
package app.drama.listeners;

import android.view.View;

import api.request.DispatchTask;

import com.elsavel.drama.ui.InviteQRCodeActivity;

public final class InviteClickListener implements View.OnClickListener {
    public final int mode;
    public final InviteQRCodeActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.finish();
                return;
            default:
                // Hide the view briefly and restore its visibility in a posted task
                View viewFindViewById = this.activity.findViewById(2131362009);
                int visibility = viewFindViewById.getVisibility();
                viewFindViewById.setVisibility(4);
                // View.post queues the task on the UI thread, so it runs only after this click
                // handler has returned.
                viewFindViewById.post(new DispatchTask(this.activity, viewFindViewById, visibility, 1));
                return;
        }
    }

    public InviteClickListener(InviteQRCodeActivity inviteQRCodeActivity, int i) {
        this.mode = i;
        this.activity = inviteQRCodeActivity;
    }
}
