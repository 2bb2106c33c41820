/*
 * Runnable that ends the feedback wait on a FeedBackActivity. It passes message to h_2.a, resets
 * fields of the activity's animation view and hides it, and, when showResult is true, writes
 * resultText into the activity's text view if that view exists. Because it changes views, it has
 * to run on the main thread.
 */
package app.feedback;

import android.widget.TextView;

import com.bytedance.sdk.a.b.h_2;
import com.bytedance.tools.ui.FeedBackActivity;
import com.bytedance.tools.ui.view.DoubleColorBallAnimationView;

public final class FeedbackUploadTask implements Runnable {

    public final FeedBackActivity activity;

    public final String message;

    public final boolean showResult;

    public final String resultText;

    public FeedbackUploadTask(FeedBackActivity feedBackActivity, String message, boolean showResult, String resultText) {
        this.activity = feedBackActivity;
        this.message = message;
        this.showResult = showResult;
        this.resultText = resultText;
    }

    @Override
    public final void run() {
        FeedBackActivity feedBackActivity = this.activity;
        h_2.a(feedBackActivity, this.message, 0);
        DoubleColorBallAnimationView doubleColorBallAnimationView = this.activity.c_3;
        doubleColorBallAnimationView.i = false;
        doubleColorBallAnimationView.g = false;
        doubleColorBallAnimationView.e = 0.0f;
        // 8 is View.GONE, so the animation view no longer takes up space.
        doubleColorBallAnimationView.setVisibility(8);
        if (this.showResult) {
            TextView textView = this.activity.a;
            // The null check skips the result text when the activity has no such view.
            if (textView != null) {
                textView.setText(this.resultText);
            }
        }
    }
}
