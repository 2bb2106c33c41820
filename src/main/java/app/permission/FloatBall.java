/*
 * Shows a draggable floating ball over the current activity that fills a 0–100 progress ring
 * across one ad-duration cooldown and, once full, shows a daily count. show() builds the window
 * once, binds it to each activity's window token, and places it. placeWindow() and resetPosition()
 * keep it on screen. startWatchCooldown() and startProgress() drive the progress from a start time
 * kept in PrefsStore, so the cycle survives hide/show and restarts. hide() persists progress and
 * position before detaching; the shared state is the singleton's fields plus those preference
 * keys.
 */
package app.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.delegate.TaskRunner;
import app.floatball.CallbackHolder;
import app.floatwindow.ConfigChangeListener;
import app.floatwindow.FloatContainer;
import app.floatwindow.FloatWindow;
import app.floatwindow.FloatWindowHelper;
import app.util3.PrefsStore;
import app.touch.DragTouchListener;
import app.util.ValueHelper;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.core.event.Bus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public final class FloatBall {

    /**
     * Created lazily by getInstance(); every caller shares the one window, progress and activity
     * reference.
     */
    public static FloatBall instance;

    public static FloatBall getInstance() {
        if (instance == null) {
            instance = new FloatBall();
        }
        return instance;
    }

    /**
     * dailyCount and dailyLimit are only displayed, as "count/limit", once process reaches 100.
     */
    public int dailyCount = 0;
    /**
     * When true, show() returns at once, so the ball stays hidden for this instance.
     */
    public boolean closed = false;
    public FloatWindow window;
    public CallbackHolder ball;
    /** 点击悬浮球时执行的任务（首页/福利页各自设置）。 */
    public Runnable retryTask;
    public Activity activity;
    public int dailyLimit = 0;
    /**
     * Guards the Bus.on registrations in show() so each event gets one listener per instance,
     * however often show() runs.
     */
    public boolean listenersRegistered = false;
    /**
     * Progress of the current cycle, kept between 0 and 100 by startProgress().
     */
    public int process = 0;
    /**
     * placed and landscape let placeWindow() tell a first placement or an orientation flip (full
     * reset) from a plain re-show (clamp only).
     */
    public boolean placed;
    public boolean landscape;
    /**
     * Token the window was last attached with; show() compares it with the activity's token to
     * skip, mount or remount.
     */
    public android.os.IBinder windowToken;
    public long intervalMillis = 30000L;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by startProgress() and removed by startProgress() and hide(), so at most one pending
     * tick is queued on handler.
     */
    public final TaskRunner tickTask = new TaskRunner(this, 4);
    /**
     * Last interval passed to startProgress(); when above zero, show() restarts progress with it
     * after a remount.
     */
    public int cooldownSeconds = 0;

    /**
     * Prefers channel data reward.ad_duration, else adInterval.index, else 30; fastjson
     * getIntValue yields 0 for a missing key. The floor of 10 turns 0 or 5 into 10, while 45 stays
     * 45.
     */
    public static int getAdDuration() {
        int i = 30;
        JSONObject jsonObject = PrefsStore.getJson("appChannelData");
        if (jsonObject != null && jsonObject.getJSONObject("dateadnumber") != null && jsonObject.getJSONObject("dateadnumber").getJSONObject("reward") != null) {
            i = jsonObject.getJSONObject("dateadnumber").getJSONObject("reward").getIntValue("ad_duration");
        } else {
            JSONObject adInterval = PrefsStore.getJson("adInterval");
            if (adInterval != null) {
                i = adInterval.getIntValue("index");
            }
        }
        return Math.max(10, i);
    }

    /**
     * Seconds left in the watch cooldown: with a start stored 12 s ago and an ad duration of 30
     * this gives 18; once the time passes, or with no flag or start, it gives 0.
     */
    public static int getWatchCountdown() {
        int i = 0;
        SharedPreferences preferences = PrefsStore.prefs;
        if (preferences != null) {
            boolean isGoWatch = preferences.getBoolean("shouldGoWatchCountdown", false);
            if (isGoWatch) {
                long goWatchCooldownStart = PrefsStore.getLong("goWatchCooldownStart", 0L);
                if (goWatchCooldownStart > 0) {
                    i = (int) ((System.currentTimeMillis() - goWatchCooldownStart) / 1000L);
                    return Math.max(0, getAdDuration() - i);
                }
            }
        }
        return 0;
    }

    /**
     * Stores all three values and redraws at once; callers need not call refresh().
     */
    public void update(int process, int dailyCount, int dailyLimit) {
        this.process = process;
        this.dailyCount = dailyCount;
        this.dailyLimit = dailyLimit;
        updateProgressView();
    }

    /**
     * Does nothing until show() has built the ball view; below 100 the count text is cleared so
     * only the ring shows.
     */
    public final void updateProgressView() {
        String format;
        if (ball != null) {
            ball.setProcess(process);
            CallbackHolder ballView = this.ball;
            if (process >= 100) {
                StringBuilder append = new StringBuilder().append("每日").append(dailyCount).append("/");
                format = ValueHelper.appendIntAndString(dailyLimit, append, "次");
            } else {
                format = "";
            }
            ballView.setCountText(format);
        }
    }

    /**
     * Any exception here is swallowed, so a failed measurement leaves the window where it was.
     */
    public final void placeWindow(Activity activity) {
        try {
            Point screenSize = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(screenSize);
            WindowManager.LayoutParams layoutParams = window.layoutParams;
            // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; the width>height check also
            // catches devices whose configuration lags the real display size.
            boolean isLandscape = activity.getResources().getConfiguration().orientation == 2 || screenSize.x > screenSize.y;
            // Same orientation as the last placement: keep the user's dragged position, and only
            // move it if it lies outside the screen.
            if (placed && isLandscape == landscape) {
                // For a 1080x2340 screen and a 303x385 window, maxX is 777 and maxY 1955; the max
                // with 0 keeps a window wider than the screen at 0.
                int maxX = Math.max(0, screenSize.x - layoutParams.width);
                int maxY = Math.max(0, screenSize.y - layoutParams.height);
                int x = layoutParams.x;
                if (x >= 0 && x <= maxX) {
                    int y = layoutParams.y;
                    if (y >= 0 && y <= maxY) {
                        return;
                    }
                }
                // Pull the ball back inside the screen
                int clampedX = Math.min(Math.max(x, 0), maxX);
                int clampedY = Math.min(Math.max(layoutParams.y, 0), maxY);
                WindowManager.LayoutParams windowParams = window.layoutParams;
                // 51 is Gravity.TOP | Gravity.LEFT, so x and y are offsets from the top-left
                // corner.
                windowParams.gravity = 51;
                windowParams.x = clampedX;
                windowParams.y = clampedY;
                window.applyParams();
                window.update();
                return;
            }
            // First placement or an orientation flip: record it, then move the ball back to its
            // default spot.
            placed = true;
            landscape = isLandscape;
            // Remembered before dismissing so only a window that was visible is brought back.
            boolean z3 = window.isShowing;
            if (z3) {
                FloatWindowHelper.dismiss();
            }
            resetPosition(screenSize, layoutParams);
            // resetPosition() usually shows the window itself; this shows it again only if it is
            // still hidden afterwards.
            if (z3 && !window.isShowing) {
                window.show();
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Stores the flag and start time that getWatchCountdown() reads, plus the progressStartTime
     * that startProgress() reads. Zeroing process first makes the ring restart from empty rather
     * than from the last cycle, and the Bus event tells listeners that the cooldown changed.
     */
    public final void startWatchCooldown() {
        long curTime = System.currentTimeMillis();
        PrefsStore.putBoolean("shouldGoWatchCountdown", true);
        PrefsStore.putLong("goWatchCooldownStart", curTime);
        PrefsStore.putLong("progressStartTime", System.currentTimeMillis());
        process = 0;
        PrefsStore.putInt("adProcess", process);
        updateProgressView();
        startProgress(getAdDuration());
        Bus.post("watchCooldownChanged", null);
    }

    /**
     * Call again for each activity that should host the ball; it may return after posting a retry,
     * so the ball may appear a frame later.
     */
    public final void show(Activity activity) {
        if (closed || activity == null || activity.isFinishing()) {
            Log.e("####", "[球诊断] show 跳过: closed=" + closed + " activity=" + (activity == null ? "null" : activity.getClass().getSimpleName()) + " finishing=" + (activity != null && activity.isFinishing()));
            return;
        }
        SharedPreferences preferences = PrefsStore.prefs;
        // An is_keep of 1 (logged as youth mode) hides the ball instead of showing it.
        if ((preferences == null ? 0 : preferences.getInt("is_keep", 0)) == 1) {
            Log.e("####", "[球诊断] show 跳过: 青少年模式");
            hide();
            return;
        }
        if (!listenersRegistered) {
            listenersRegistered = true;
            Bus.on("adShow", new EventDispatcher(this, 0));
            Bus.on("adClose", new EventDispatcher(this, 1));
        }
        // Without an attached decor view and a window token the window cannot be added, so the
        // call is retried on the next main-loop pass through DelayedShowTask.
        boolean isAttachedToWindow = activity.getWindow() != null && activity.getWindow().getDecorView().isAttachedToWindow();
        if (activity.getWindow() == null || activity.getWindow().getAttributes() == null || activity.getWindow().getAttributes().token == null || !isAttachedToWindow) {
            Log.e("####", "[球诊断] show 重试(下一帧): decorAttached=" + isAttachedToWindow + " activity=" + activity.getClass().getSimpleName());
            handler.post(new DelayedShowTask(this, activity, 0));
            return;
        }
        // The window and its views are built once and reused for later activities; only the token
        // changes afterwards.
        if (window == null) {
            CallbackHolder ballRoot = new CallbackHolder(activity, null);
            View.inflate(activity, R.layout.float_ball, ballRoot);
            ballRoot.progressView = ballRoot.findViewById(R.id.progress_view);
            ImageView ivBallIcon = ballRoot.findViewById(R.id.iv_ball_icon);
            TextView tvCountdown = ballRoot.findViewById(R.id.tv_countdown);
            ballRoot.tvCloseLabel = ballRoot.findViewById(R.id.tv_close_label);
            ballRoot.llBallContent = ballRoot.findViewById(R.id.ll_ball_content);
            ballRoot.findViewById(R.id.btn_ball_close).setOnClickListener(new ClickDispatcher(ballRoot, 8));
            ball = ballRoot;
            ballRoot.setClickable(true);
            ball.setCloseCallback(new DispatchRunnable(this, 0));
            ball.setOnClickListener(new ClickDispatcher(this, 0));
            // 30% of the display height, e.g. 702 on a 2340 px tall screen; used as the first y
            // offset.
            int initialY = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.3f);
            FloatWindow floatWindow = new FloatWindow((Application) activity.getApplicationContext());
            // 2 is TYPE_APPLICATION, a window tied to an activity token, so no overlay permission
            // is needed.
            floatWindow.layoutParams.type = 2;
            floatWindow.applyParams();
            IBinder windowTokenBinder = activity.getWindow().getAttributes().token;
            floatWindow.layoutParams.token = windowTokenBinder;
            floatWindow.applyParams();
            View ballView = ball;
            ViewGroup container = floatWindow.container;
            // Puts the ball as the container's only child and zeroes its margins so the window
            // size matches the ball.
            if (container != null) {
                if (container.getChildCount() > 0) {
                    floatWindow.container.removeAllViews();
                }
                floatWindow.container.addView(ballView);
                ViewGroup.LayoutParams childParams = ballView.getLayoutParams();
                if (childParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) childParams;
                    marginParams.topMargin = 0;
                    marginParams.bottomMargin = 0;
                    marginParams.leftMargin = 0;
                    marginParams.rightMargin = 0;
                }
                WindowManager.LayoutParams windowParams = floatWindow.layoutParams;
                // Window gravity falls back to the child's gravity; -1 there means unspecified,
                // and 17 (Gravity.CENTER) is the last resort.
                if (windowParams.gravity == 0) {
                    if (childParams instanceof FrameLayout.LayoutParams) {
                        int gravity = ((FrameLayout.LayoutParams) childParams).gravity;
                        if (gravity != -1) {
                            windowParams.gravity = gravity;
                        }
                    } else if (childParams instanceof LinearLayout.LayoutParams) {
                        int gravity = ((LinearLayout.LayoutParams) childParams).gravity;
                        if (gravity != -1) {
                            windowParams.gravity = gravity;
                        }
                    }
                    if (windowParams.gravity == 0) {
                        windowParams.gravity = 17;
                    }
                }
                if (childParams != null) {
                    int width = windowParams.width;
                    // With both window sizes at WRAP_CONTENT (-2) the window takes the child's
                    // size; otherwise the child is sized to the window.
                    if (width == -2 && windowParams.height == -2) {
                        windowParams.width = childParams.width;
                        windowParams.height = childParams.height;
                    } else {
                        childParams.width = width;
                        childParams.height = windowParams.height;
                    }
                }
                floatWindow.applyParams();
            }
            // The 110x140 dp ball, e.g. at density 2.75: round(302.5)=303 by 385 px, replaces
            // whatever sizes were copied above.
            int ballWidth = Math.round(110.0f * activity.getResources().getDisplayMetrics().density);
            int ballHeight = Math.round(140.0f * activity.getResources().getDisplayMetrics().density);
            WindowManager.LayoutParams sizeParams = floatWindow.layoutParams;
            sizeParams.width = ballWidth;
            sizeParams.height = ballHeight;
            ViewGroup sizedContainer = floatWindow.container;
            if (sizedContainer != null) {
                if (sizedContainer.getChildCount() > 0) {
                    View childAt = floatWindow.container.getChildAt(0);
                    ViewGroup.LayoutParams childLayoutParams = childAt.getLayoutParams();
                    if (childLayoutParams != null) {
                        int width = childLayoutParams.width;
                        if (width != ballWidth || childLayoutParams.height != ballHeight) {
                            if (width != ballWidth) {
                                childLayoutParams.width = ballWidth;
                            }
                            if (childLayoutParams.height != ballHeight) {
                                childLayoutParams.height = ballHeight;
                            }
                            childAt.setLayoutParams(childLayoutParams);
                        }
                    }
                }
                floatWindow.applyParams();
            }
            floatWindow.tag = "float_ball";
            WindowManager.LayoutParams positionParams = floatWindow.layoutParams;
            // Starts at the left edge 8 px in and at initialY, with top-left gravity;
            // placeWindow() may still change this after the first show.
            positionParams.gravity = 51;
            positionParams.x = 8;
            positionParams.y = initialY;
            floatWindow.applyParams();
            DragTouchListener touchListener = new DragTouchListener();
            floatWindow.touchListener = touchListener;
            // Clears FLAG_NOT_TOUCHABLE (0x10) so the ball gets touches, then
            // FLAG_LAYOUT_NO_LIMITS (0x200) so it stays inside the screen.
            floatWindow.layoutParams.flags &= ~0x10;
            floatWindow.applyParams();
            floatWindow.layoutParams.flags &= ~0x200;
            floatWindow.applyParams();
            // The drag listener is only wired to the container here when the window is already
            // showing.
            if (floatWindow.isShowing) {
                floatWindow.update();
                touchListener.popup = floatWindow;
                FloatContainer touchContainer = floatWindow.container;
                touchListener.scrollContainer = touchContainer;
                if (touchContainer != null) {
                    touchContainer.setOnTouchListener(touchListener);
                    touchListener.updateVisibleFrame();
                    touchListener.updateDiagonal();
                }
            }
            Context windowContext = floatWindow.context;
            Resources resources;
            if (windowContext != null) {
                resources = windowContext.getResources();
            } else {
                resources = null;
            }
            Configuration configuration;
            if (resources != null) {
                configuration = resources.getConfiguration();
            } else {
                configuration = null;
            }
            // The listener is created once per window and registered on the application context;
            // its weak reference does not keep the window alive.
            if (configuration != null) {
                if (floatWindow.configListener == null) {
                    ConfigChangeListener listener = new ConfigChangeListener();
                    listener.orientation = configuration.orientation;
                    floatWindow.configListener = listener;
                }
                ConfigChangeListener configListener = floatWindow.configListener;
                Context listenerContext = floatWindow.context;
                if (listenerContext != null) {
                    Context appContext = listenerContext.getApplicationContext();
                    if (appContext != null) {
                        appContext.registerComponentCallbacks(configListener);
                    }
                    configListener.windowRef = new WeakReference<>(floatWindow);
                }
            }
            // setCanPlayMoveAnimation exists from API 34; position updates then jump instead of
            // animating.
            if (Build.VERSION.SDK_INT >= 34) {
                floatWindow.layoutParams.setCanPlayMoveAnimation(false);
            } else {
                // Older releases: set the private no-move-animation flag through reflection
                try {
                    Field field = WindowManager.LayoutParams.class.getField("privateFlags");
                    // Reads the hidden flag's value and ORs it into the current privateFlags so
                    // other private flags are kept; any reflection failure is ignored.
                    int privateFlags = WindowManager.LayoutParams.class.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION")
                            .getInt(null) | field.getInt(floatWindow.layoutParams);
                    field.setInt(floatWindow.layoutParams, privateFlags);
                } catch (Exception e) {
                }
            }
            // Assigned only after setup finishes, so a throw above leaves window null and the next
            // show() builds it again.
            window = floatWindow;
            floatWindow.show();
        }
        this.activity = activity;
        try {
            String actName = activity.getClass().getSimpleName();
            android.os.IBinder windowTokenBinder = activity.getWindow().getAttributes().token;
            // Already showing under this activity's token: nothing is remounted, only position,
            // text and progress are refreshed.
            if (window.isShowing && windowTokenBinder != null && windowTokenBinder.equals(windowToken)) {
                Log.e("####", "[球诊断] show 幂等跳过: activity=" + actName);
                placeWindow(activity);
                updateProgressView();
                if (cooldownSeconds > 0) {
                    startProgress(cooldownSeconds);
                }
            } else {
                // New token: a hidden window is shown right away under it. A window showing under
                // another activity is dismissed and mounted again on the next main-loop pass.
                boolean wasMounted = window.isShowing;
                windowToken = windowTokenBinder;
                window.layoutParams.token = windowTokenBinder;
                window.applyParams();
                if (!wasMounted) {
                    window.show();
                    Log.e("####", "[球诊断] show 全新挂载: activity=" + actName);
                    placeWindow(activity);
                    updateProgressView();
                    if (cooldownSeconds > 0) {
                        startProgress(cooldownSeconds);
                    }
                } else {
                    FloatWindowHelper.dismiss();
                    Log.e("####", "[球诊断] show 已移除，下一帧重新挂载: activity=" + actName);
                    handler.post(new DelayedShowTask(this, activity, 1));
                }
            }
        } catch (Throwable th) {
            Log.e("####", "[球诊断] show 异常", th);
        }
    }

    /**
     * Safe to call before show(); the tick is cancelled first so progress stops advancing while
     * hidden.
     */
    public final void hide() {
        handler.removeCallbacks(tickTask);
        PrefsStore.putInt("adProcess", process);
        // The on-screen location is saved only when not in landscape, so a landscape spot does not
        // overwrite the portrait one.
        if (ball != null && (activity == null || activity.getResources().getConfiguration().orientation != 2)) {
            int[] location = new int[2];
            try {
                ball.getLocationOnScreen(location);
                PrefsStore.putInt("float_ball_x", location[0]);
                PrefsStore.putInt("float_ball_y", location[1]);
            } catch (Throwable th) {
            }
        }
        // Cleared so the singleton does not keep a finished activity; show() sets it again.
        activity = null;
        if (window != null && window.isShowing) {
            FloatWindowHelper.dismiss();
            // Logs the call stack so it can be seen which caller hid the ball.
            Log.e("####", "[球诊断] hide: 调用者=" + Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * Places the window at x=8 and 30% of the screen height, both clamped into [0, screen - window
     * size], then shows or updates it. E.g. a 2340 px tall screen with a 385 px window gives y=702
     * (maxY 1955).
     */
    public final void resetPosition(Point screenSize, WindowManager.LayoutParams layoutParams) {
        int maxX = Math.max(0, screenSize.x - layoutParams.width);
        int maxY = Math.max(0, screenSize.y - layoutParams.height);
        int targetX = Math.min(Math.max(8, 0), maxX);
        int targetY = Math.min(Math.max((int) (screenSize.y * 0.3f), 0), maxY);
        FloatWindow window2 = window;
        WindowManager.LayoutParams windowParams = window2.layoutParams;
        windowParams.gravity = 51;
        windowParams.x = targetX;
        windowParams.y = targetY;
        window2.applyParams();
        FloatWindow window3 = window;
        if (!window3.isShowing) {
            window3.show();
        } else {
            window3.update();
        }
        Log.e("####", "[球诊断] 方向初始化位置 x=" + targetX + " y=" + targetY + " screen=" + screenSize.x + "x" + screenSize.y);
    }

    /**
     * Resumes from the stored progressStartTime rather than from now, so re-showing mid-cycle
     * keeps earlier progress; only a missing start time begins a new cycle.
     */
    public final void startProgress(int intervalSeconds) {
        // An interval of 0 or less still gives a 1 s cycle, which avoids dividing by zero below.
        intervalMillis = Math.max(1, intervalSeconds) * 1000L;
        cooldownSeconds = intervalSeconds;
        long startTime = PrefsStore.getLong("progressStartTime", 0L);
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
            PrefsStore.putLong("progressStartTime", startTime);
        }
        long elapsed = System.currentTimeMillis() - startTime;
        // E.g. 12000 ms elapsed of a 30000 ms cycle gives 40; a start time in the future gives 0,
        // and overshooting gives 100.
        process = (int) Math.min(100L, Math.max(0L, 100 * elapsed / intervalMillis));
        PrefsStore.putInt("adProcess", process);
        handler.removeCallbacks(tickTask);
        updateProgressView();
        if (process < 100) {
            // Ticks come 100 times per cycle, e.g. every 300 ms for 30 s, never faster than 10 ms;
            // none are scheduled once full.
            handler.postDelayed(tickTask, Math.max(10L, intervalMillis / 100));
        }
    }

    /** Redraws the ball with the current progress and daily count. */
    public final void refresh() {
        updateProgressView();
    }

    /** Progress 0..100 of the current cycle (read as the "progress" property from Kotlin). */
    public final int getProgress() {
        return process;
    }

    /**
     * Stores the value as given, with no clamping, persisting or redraw; call refresh() to display
     * it.
     */
    public final void setProgress(int value) {
        process = value;
    }

    /** Length of one progress cycle in milliseconds. */
    public final long getDuration() {
        return intervalMillis;
    }

    /** Seconds left in the watch cooldown; 0 when none is running. */
    public static int getCooldownSeconds() {
        // Static and computed from stored preferences, so it works before the singleton has shown
        // anything.
        return getWatchCountdown();
    }

    /** Seconds an unlock waits before it may be retried: one ad duration. */
    public final int getUnlockRetrySeconds() {
        // Same floor of 10 as getAdDuration(), so this is never below 10.
        return getAdDuration();
    }
}
