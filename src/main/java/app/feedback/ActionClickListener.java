/*
 * Routes clicks for several screens through one class: the type code fixed at construction decides
 * how target is cast and what happens. Type 0 starts the feedback flow on a FeedBackActivity at
 * most once while its flag is set, running a TaskRunner on a new thread. Type 1 toggles a
 * FoldSpinnerView and type 2 checks a BaseDetailItemView in its radio group. Type 3 dismisses a
 * dialog, type 4 shows a dislike dialog, and any other type finishes a FinishableActivity.
 */
package app.feedback;

import app.base.FinishableActivity;
import app.delegate.TaskRunner;
import app.view.BaseDetailItemView;

import android.app.Dialog;
import android.view.View;

import com.bytedance.sdk.a.b.h_2;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdDislike;
import com.bytedance.tools.ui.FeedBackActivity;
import com.bytedance.tools.ui.view.DoubleColorBallAnimationView;
import com.bytedance.tools.ui.view.FoldSpinnerView;

/* One listener shared by several views; the type selects what the target is. */
public final class ActionClickListener implements View.OnClickListener {

    public final int type;

    public final Object target;

    /**
     * Takes target before type, the reverse order of ItemActionListener's constructor.
     */
    public ActionClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                // The boolean is set true before any work starts, so further taps do nothing while
                // it stays true.
                if (!((FeedBackActivity) this.target).d) {
                    ((FeedBackActivity) this.target).d = true;
                    ((FeedBackActivity) this.target).c_3.setVisibility(0);
                    DoubleColorBallAnimationView doubleColorBallAnimationView = ((FeedBackActivity) this.target).c_3;
                    doubleColorBallAnimationView.a();
                    doubleColorBallAnimationView.i = true;
                    doubleColorBallAnimationView.f = true;
                    doubleColorBallAnimationView.postInvalidate();
                    h_2.a(((FeedBackActivity) this.target), "问题反馈中，请稍等，需要上传穿山甲日志信息...", 0);
                    // TaskRunner receives this listener and code 3 and runs on its own thread, off
                    // the main thread.
                    new Thread(new TaskRunner(this, 3)).start();
                    return;
                }
                return;
            case 1:
                FoldSpinnerView foldSpinnerView = (FoldSpinnerView) this.target;
                foldSpinnerView.e = !foldSpinnerView.e;
                foldSpinnerView.a();
                return;
            case 2:
                BaseDetailItemView baseDetailItemView = (BaseDetailItemView) this.target;
                baseDetailItemView.radioButton.setChecked(true);
                // check is given the item view's own id, so the group's checked id follows the
                // clicked view.
                baseDetailItemView.radioGroup.check(baseDetailItemView.getId());
                return;
            case 3:
                ((Dialog) this.target).dismiss();
                return;
            case 4:
                ((MediationAdDislike) this.target).showDislikeDialog();
                return;
            default:
                ((FinishableActivity) this.target).finish();
                return;
        }
    }
}
