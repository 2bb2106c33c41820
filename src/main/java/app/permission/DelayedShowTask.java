/*
 * Runs deferred work for a FloatBall against one Activity. Kind 0 just calls show. Any other kind
 * finishes a delayed mount of the ball's window, and skips it when the ball has since moved to
 * another Activity or this one is finishing.
 */
package app.permission;

import android.app.Activity;

import app.floatwindow.FloatWindow;

public final class DelayedShowTask implements Runnable {

    public final  Activity  activity;
    public final  FloatBall  owner;
    public final  int kind;


    public DelayedShowTask(FloatBall ball, Activity activity, int kind) {
        this.kind = kind;

        owner = ball;
        this.activity = activity;

    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.show(activity);
                break;
            default:
                FloatBall ball = owner;
                Activity activity1 = ball.activity;
                Activity targetActivity = this.activity;
                // Both checks guard against a stale post: if the ball now belongs to a different
                // Activity or the target is closing, nothing is mounted.
                if (activity1 == targetActivity && !targetActivity.isFinishing()) {
                    FloatWindow window = ball.window;
                    if (window != null) {
                        if (window.ready) {
                            window.update();
                        } else {
                            window.create();
                        }
                        android.util.Log.e("####", "[球诊断] show 延迟挂载完成: 挂载=" + ((ball.ball != null && ball.ball.isAttachedToWindow())) + " activity=" + targetActivity.getClass().getSimpleName());
                        ball.placeWindow(targetActivity);
                        ball.updateProgressView();
                        // Progress restarts only for a positive cooldown; with cooldownSeconds 0
                        // the view is refreshed but no countdown begins.
                        if (ball.cooldownSeconds > 0) {
                            ball.startProgress(ball.cooldownSeconds);
                        }
                    }
                }
                break;
        }
    }
}
