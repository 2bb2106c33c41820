/*
 * Handles touches for two layers on DramaPlayerActivity, chosen by mode. Mode 0 turns touches on
 * the bottom progress bar into seeks: a horizontal drag moves the bar and seeks on release, and a
 * tap seeks straight to the touched point. Any other mode watches the unlock mask; a clear
 * downward swipe cancels a pending unlock, then forwards the rest of the gesture to
 * playerContainer, starting with a built ACTION_DOWN. The state for both lives in activity fields,
 * so DOWN, MOVE and UP of one gesture must all pass through the same mode.
 */
package app.drama.listeners;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elsavel.drama.modules.video.BottomProgressBar;
import com.elsavel.drama.ui.DramaPlayerActivity;

public final class ProgressTouchListener implements View.OnTouchListener {
    public final int mode;
    public final DramaPlayerActivity activity;

    public ProgressTouchListener(DramaPlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0: {
                // 未就绪时放行触摸，否则进度条自身处理触摸，不传给父布局
                if (activity.dramaWidget == null || activity.durationMs <= 0) {
                    Log.e("####", "DJX进度条触摸放行: dpWidget=" + (activity.dramaWidget != null) + " durationMs=" + activity.durationMs);
                    return false;
                }
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    // The down point is kept so later moves can be measured against it, and
                    // isDragging is reset for each new gesture.
                    activity.startX = event.getX();
                    activity.startY = event.getY();
                    activity.isDragging = false;
                    Log.e("####", "DJX进度条 DOWN durationMs=" + activity.durationMs);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    float dx = Math.abs(event.getX() - activity.startX);
                    float dy = Math.abs(event.getY() - activity.startY);
                    // A drag starts only past dp(10) of horizontal travel and when that travel is
                    // more than twice the vertical, so vertical swipes over the bar do not seek.
                    if (!activity.isDragging && dx > activity.dp(10) && dx > dy * 2) {
                        activity.isDragging = true;
                        Log.e("####", "DJX进度条 开始拖动");
                    }
                    if (activity.isDragging) {
                        float x = event.getX();
                        int width = v.getWidth();
                        // The touch x is clamped to the bar: on a 500 px bar, x=125 gives 0.25, so
                        // a 60000 ms video targets 15000 ms with progress 25; x past 500 gives 1,
                        // and a zero width gives 0.
                        float ratio = width > 0 ? Math.max(0, Math.min(1, x / (float) width)) : 0;
                        activity.seekTargetMs = (long) (activity.durationMs * ratio);
                        activity.progressBar.setState(BottomProgressBar.ProgressState.DRAGGING);
                        activity.progressBar.setProgress((int) (ratio * 100));
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (activity.isDragging) {
                        Log.e("####", "DJX进度条 拖动结束 seekTo=" + activity.seekTargetMs + "ms");
                        // The seek happens once, on release, to the last target computed during
                        // the drag, not on every move.
                        activity.dramaWidget.seekTo(activity.seekTargetMs);
                        activity.progressBar.setState(BottomProgressBar.ProgressState.PLAYING);
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        float x = event.getX();
                        int width = v.getWidth();
                        float ratio = width > 0 ? Math.max(0, Math.min(1, x / (float) width)) : 0;
                        long targetMs = (long) (activity.durationMs * ratio);
                        Log.e("####", "DJX进度条 点击 seekTo=" + targetMs + "ms");
                        activity.dramaWidget.seekTo(targetMs);
                        activity.progressBar.setProgress((int) (ratio * 100));
                    }
                    activity.isDragging = false;
                }
                // Once the player is ready, the bar consumes every event, so the parent never
                // reacts to touches on it.
                return true;
            }
            default: {
                int defaultIndex = DramaPlayerActivity.DEFAULT_INDEX;
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    activity.maskDownX = event.getX();
                    activity.maskDownY = event.getY();
                    // forwardingSwipe is cleared at each DOWN so a new gesture starts undecided.
                    activity.forwardingSwipe = false;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Once forwarding has begun, every later move goes straight to
                    // playerContainer, and errors from dispatch are swallowed.
                    if (activity.forwardingSwipe) {
                        View target = activity.playerContainer;
                        if (target != null) {
                            try {
                                target.dispatchTouchEvent(event);
                            } catch (Throwable ignored) {
                            }
                        }
                    } else {
                        float dx = event.getX() - activity.maskDownX;
                        float dy = event.getY() - activity.maskDownY;
                        // 只有明显向下滑动时才开始把触摸转发给下层视图
                        if ((!(Math.abs(dx) > activity.dp(30)) && !(Math.abs(dy) > activity.dp(30)))
                                || !(dy > 0.0F) || !(dy > Math.abs(dx) * 1.5F)) {
                            // Until the swipe qualifies, moves are consumed and nothing is
                            // forwarded; with dp(30)=90, dx=20 and dy=120 pass, while dx=100 and
                            // dy=120 fail because 120 is not above 150.
                            return true;
                        }
                        if (activity.unlockStatus != 0 || activity.customAdCallback != null) {
                            Log.e("####", "DJX 解锁蒙层下滑，先取消解锁再转发滑动");
                            activity.cancelUnlock();
                            activity.unlockOverlay.setAlpha(0.0F);
                            int index = activity.currentIndex;
                            // The overlay is made transparent at once, and a DramaIndexTask for
                            // the current index is posted 1500 ms later.
                            activity.handler.postDelayed(new DramaIndexTask(activity, index, 1), 1500L);
                        }
                        activity.forwardingSwipe = true;
                        // playerContainer never received the real down, so a DOWN is built at the
                        // current point, with the gesture's down time, before any moves are
                        // forwarded.
                        MotionEvent downEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                                MotionEvent.ACTION_DOWN, event.getX(), event.getY(), event.getMetaState());
                        View target = activity.playerContainer;
                        if (target != null) {
                            try {
                                target.dispatchTouchEvent(downEvent);
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (activity.forwardingSwipe) {
                        View target = activity.playerContainer;
                        if (target != null) {
                            try {
                                target.dispatchTouchEvent(event);
                            } catch (Throwable ignored) {
                            }
                        }
                        // After a forwarded gesture the overlay is hidden and its alpha set back
                        // to 1, so it shows normally when made visible again.
                        activity.unlockOverlay.setVisibility(View.GONE);
                        activity.unlockOverlay.setAlpha(1.0F);
                    }
                    activity.forwardingSwipe = false;
                } else {
                    // Other actions, such as extra pointers, are consumed only while forwarding is
                    // active.
                    return activity.forwardingSwipe;
                }
                return true;
            }
        }
    }
}
