/*
 * Shows one short video in a FrameLayout, drawing its own play button, progress bar, like and
 * collect buttons, watermark, ICP text and fullscreen button over a PlayerView, and placing them
 * for portrait or landscape and for window insets. The player comes from PlayerPool; bindVideoItem
 * or setVideoItem loads and prepares the media without playing it. play() then starts it, or sets
 * isPendingPlay until the Player.Listener sees STATE_READY. That listener sets the playing state,
 * the UI mode, the progress polling on the main-thread uiHandler and error reporting; errors seen
 * while the view is off screen go into a static map. Touch on the video toggles play/pause or
 * holds 2x speed, and the swipe layout's progress callbacks seek or scrub with preview frames.
 * needResetMap and preloadErrorMap are static, so every instance shares them.
 */
package com.elsavel.drama.modules.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import app.util.ValueHelper;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 视频播放器自定义视图
 */
public class VideoPlayerView extends FrameLayout {

    private static final String TAG = "VideoPlayerView";

    // UI 组件
    PlayerView playerView;
    private BottomProgressBar bottomProgressBar;
    private SwipeInterceptLayout swipeInterceptLayout;
    private TextView tvTime;
    private ImageView ivPreviewFrame;
    private ImageView ivCoverImg;
    private VideoLoadingView loadingText;
    private ImageView ivPlay;
    private LinearLayout bgVideoDrag;

    // 左侧文字区域（包含视频名称、描述、查看全部等）
    private TextView videoLayoutName;
    private TextView videoLayoutNameArrow;
    private TextView videoLayoutText;
    private LinearLayout videoLayoutLookAll;
    private TextView videoLayoutLookAllTime;

    // 右侧操作按钮区域
    private LinearLayout rightOperate;
    private LinearLayout loveLayout;
    private ImageView loveImg;
    private TextView loveText;
    private LinearLayout collectLayout;
    private ImageView collectImg;
    private TextView collectText;

    /** 防止重复 post 横屏布局任务 */
    private boolean landscapeLayoutPosted = false;

    /** 上一次的WindowInsets（供回调/重布局复用） */
    @Nullable private WindowInsetsCompat lastInsets;
    /** 底部级触控层（swipeInterceptLayout）基础 padding，避免反复累加 inset */
    private int baseSwipeLeft;
    private int baseSwipeTop;
    private int baseSwipeRight;
    private int baseSwipeBottom;

    /** 是否需要避让底部 inset */
    private boolean avoidBottomInset = true;

    private TextView tvIcpBottomRight;
    /**
     * Layout listener kept on playerView while the fullscreen button is shown. The reference is
     * held so the old listener can be removed before a new one is added, so repeated video-size
     * changes cannot stack listeners.
     */
    private View.OnLayoutChangeListener fullscreenLayoutListener;
    /**
     * Delay used by hideVideoLoadingView(false). Buffering that ends within 350 ms cancels the
     * pending task, so the loading overlay never appears for short stalls.
     */
    private static final long LOADING_SHOW_DELAY_MS = 350;

    // 平台水印
    private TextView tvWatermark;
    private ImageView platformBadge;
    /**
     * Null until an item is bound, and reset to null by releasePlayerToPool. Click handlers and
     * player callbacks check it before reading an id.
     */
    @Nullable
    private VideoItem videoItem;

    // 构造函数
    public VideoPlayerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // 播放器
    ExoPlayer player;


    // 状态变量
    boolean isPlaying = false;
    boolean isPrepared = false;
    /**
     * Static and keyed by video id, so all instances share it. STATE_ENDED stores true for the
     * finished video, and checkAndResetPosition consumes that entry on the next play() and rewinds
     * to 0, whichever instance plays the video next.
     */
    static final Map<Integer, Boolean> needResetMap = new HashMap<>(); // videoId -> shouldReset

    int retryCount = 0;
    private Player.Listener playerListener;
    /**
     * Records a play() request made before the player was READY. The STATE_READY branch of the
     * listener consumes it and plays only if the view is at least 80% visible. Binding, detaching
     * and releasing clear it.
     */
    boolean isPendingPlay = false;
    /**
     * Derived from is_lock == 2 whenever an item is bound or updated. While true, play(), progress
     * updates, loading sync, touch seeks and toggling all do nothing.
     */
    private boolean isLocked = false;
    /**
     * Set by release() and cleared when setupPlayer obtains a new player. The listener's state and
     * discontinuity callbacks ignore events while it is true.
     */
    boolean isReleased = false;

    /**
     * Fallback position passed to onPlay/onPause. Like and collect clicks prefer the live
     * RecyclerView position from resolveLiveAdapterPosition.
     */
    private int adapterPosition = -1;

    /**
     * Scale of the bottom progress bar: a position maps to 0..150, so 30 s into a 60 s video gives
     * 75. setupControls sets the bar's max to the literal 150, so both values must change
     * together.
     */
    private static final int MAX_PROGRESS = 150;
    /**
     * Only is_lock equal to 2 counts as locked. Null or any other value leaves the video playable.
     */
    private static final int LOCK_STATUS_LOCKED = 2;

    // 滑动相关
    private boolean isDragging = false; // 是否正在滑动
    /**
     * handleDrag adds each drag offset to this snapshot rather than to the running position, so
     * the scrub target does not drift during one drag.
     */
    private long dragStartPosition = 0; // 拖动开始时的进度

    /**
     * The last polled playback position. While scrubbing it instead holds the scrub target, which
     * endDrag passes to seekTo.
     */
    private long currentPositionMs = 0;
    /**
     * Refreshed on STATE_READY and on each updateProgress. It stays 0 until known, which makes
     * startDrag, handleDrag and click seeks do nothing.
     */
    long duration = 0;
    /**
     * Main-looper handler for progress polling, the auto-hide timers, the delayed loading display
     * and the interaction-flag reset. release() and releasePlayerToPool clear all of its messages
     * at once.
     */
    Handler uiHandler;

    /**
     * The current polling runnable. It is replaced on every startProgressUpdater and set to null
     * when stopped, so at most one chain runs at a time.
     */
    private Runnable progressUpdater;

    /**
     * Callbacks to the host. onPlay and onPause receive the stored adapterPosition, while like and
     * collect receive the position looked up live at click time.
     */
    public interface OnVideoStatusListener {
        void onPlay(int adapterPosition);

        void onPause(int adapterPosition);

        void onVideoEnd();

        void onDoubleTap(); // 双击事件回调

        void onError(String errorMessage, int videoId);

        /**
         * Called from updateProgress with position and duration in ms: about every 250 ms while
         * playing, and on each position discontinuity.
         */
        void onDurationChange(long position, long duration);

        // 点赞、收藏、视频名称点击回调
        void onLikeClick(int videoId, int adapterPosition);

        void onCollectClick(int videoId, int adapterPosition);

        void onNameClick();

        /**
         * 查看全部按钮点击回调
         */
        void onLookAllClick();

        /**
         * 全屏按钮点击回调
         */
        void onFullscreenClick();
        // 返回按钮点击回调
        void onBtnBack();
    }

    /**
     * A single host listener. Every callback site checks it for null, so an unset listener
     * silently drops events.
     */
    OnVideoStatusListener listener;

    // 自动隐藏
    private boolean icpVisible = true;
    /**
     * Shared by the ICP auto-hide and the immersive auto-hide: 5 seconds after playback starts or
     * after the last reschedule.
     */
    private static final long AUTO_HIDE_DELAY_MS = 5_000;
    private Runnable hideIcpRunnable;
    private Runnable hideImmersiveRunnable;
    private Runnable resetUserInteractionRunnable;

    /**
     * Order matters: uiHandler and the inflated views must exist before setupPlayer attaches the
     * player and setupControls wires the handlers. The runnables built afterwards test their
     * conditions again when they run, because playback or mode may change during the delay.
     */
    private void init(Context context) {
        videoPreviewManager = VideoPreviewManager.getInstance(context);
        uiHandler = new Handler(Looper.getMainLooper());
        LayoutInflater.from(context).inflate(ResourceIds.layout.layout_video_player, this, true);
        initViews();
        setupPlayer();
        setupControls();
        // Tests icpVisible again at run time, so a showIcp or hide that happened during the 5 s
        // delay is respected.
        hideIcpRunnable = () -> {
            if (icpVisible && tvIcpBottomRight != null) {
                hideIcp();
            }
        };
        hideImmersiveRunnable = () -> {
            if (immersiveModeEnabled && isPlaying) {
                hideImmersiveViews();
            }
        };
        // Posted 300 ms after a click seek or drag end by scheduleResetUserInteractionFlag, so the
        // flag stays true briefly after the user lets go.
        resetUserInteractionRunnable = () -> isUserDraggingOrClickingProgressBar = false;
    }

    private void cancelHideIcp() {
        if (uiHandler != null && hideIcpRunnable != null) {
            uiHandler.removeCallbacks(hideIcpRunnable);
        }
    }

    /**
     * Returns early when already hidden, so repeated timer firings are no-ops.
     */
    private void hideIcp() {
        if (!icpVisible || tvIcpBottomRight == null)
            return;
        icpVisible = false;
        tvIcpBottomRight.setVisibility(GONE);
    }

    // 预览视频预加载、缓存
    private VideoPreviewManager videoPreviewManager = null;

    /** 开启后：播放时自动收起操作区；暂停时显示 */
    private boolean immersiveModeEnabled = false;

    /**
     * Filled only by registerImmersiveViews. Until that is called the list is empty, so the show
     * and hide helpers do nothing and areAllImmersiveViewsVisible returns true.
     */
    private final List<View> immersiveViews = new ArrayList<>();

    /**
     * Captured in startDrag before the drag hides the overlays, so endDrag can restore the earlier
     * visible or hidden state.
     */
    private boolean immersiveVisibleBeforeDrag = false;

    /**
     * Static map from video id to the last error message seen while that video was not visible.
     * put overwrites, so only the latest message per id is kept. reportPreloadErrorIfNeeded
     * removes and reports an entry; clearAllPreloadErrors empties the map for every instance.
     */
    static final Map<Integer, String> preloadErrorMap = new java.util.HashMap<>();

    /**
     * Starts true to match hideBackBtn's default. registerImmersiveViews reads it to decide
     * whether the back button joins the auto-hide set.
     */
    private boolean isHideBackBtn = true;

    /**
     * True during a drag or click seek and for 300 ms after it ends. startDrag cancels a pending
     * reset so the flag cannot drop mid-drag.
     */
    boolean isUserDraggingOrClickingProgressBar = false;

    /**
     * Speed read from the player when a long press starts. Finger up or cancel restores it.
     */
    private float beforeLongPressingSpeed = 1.0F;

    /**
     * A handler separate from uiHandler. Clearing uiHandler's messages does not touch it, so a
     * pending long press is cancelled only on finger up or cancel, on the next finger down, or at
     * drag start.
     */
    private final Handler longPressHandler = new Handler(Looper.getMainLooper());

    private final Runnable longPressRunnable = this::handleLongPressStart;

    /**
     * True only between a successful handleLongPressStart and the next finger up or cancel.
     * setPlaybackSpeed reads it to decide whether to show the 2x label.
     */
    private boolean isLongPressed = false;

    /**
     * Set by the host. play() refuses unless this is true; detach and releasePlayerToPool clear
     * it.
     */
    private boolean isCurrentPage = false;

    int seekFlag = 0; // 0空闲 1 播放状态下 seek 2 暂停状态下 seek
    /**
     * 是否隐藏全屏按钮
     */
    private boolean hideFullscreenButton = false;
    /**
     * 全屏按钮 View
     */
    private LinearLayout btnFullscreen;

    /**
     * The last value written to the bar by updateGestureProgressAndTime. startDrag sets it to -1
     * so the first scrub update always redraws.
     */
    private long lastProgress = 0;

    /**
     * One-shot flag: pause(false) keeps the play icon visible for that pause only.
     * updatePlaybackUI resets it to true after use, so later plain pause() calls hide the icon
     * again.
     */
    private boolean isNeedHidePauseBtn = true;

    /**
     * Read only by updateVideoItem. When a source is prepared again, it decides whether
     * isPendingPlay is set so playback starts once READY.
     */
    private boolean autoPlay = true;

    /**
     * Only updateVideoItem reads this flag.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Applies the margin and padding again at once. applySwipePadding does nothing until the first
     * insets have arrived.
     */
    public void setAvoidBottomInset(boolean avoidBottomInset) {
        this.avoidBottomInset = avoidBottomInset;
        applyRightOperationMargin();
        applySwipePadding();
    }

    /**
     * Recomputed from the current video size. Without a player, the setting takes effect at the
     * next onVideoSizeChanged.
     */
    public void setHideFullscreenButton(boolean hideFullscreenButton) {
        this.hideFullscreenButton = hideFullscreenButton;
        if (player != null) {
            updateFullscreenButtonVisibility(isLandscapeVideo(player.getVideoSize()));
        }
    }

    /**
     * Posted to the player view's queue, so the mode changes on a later main-thread turn rather
     * than inside the player callback that asked for it.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void applyResizeMode(@Nullable PlayerView playerView, boolean isLandscapeVideo) {
        if (playerView == null)
            return;
        playerView.post(() -> applyResizeModeTo(isLandscapeVideo, playerView));
    }

    /**
     * Example: a 1920x1080 video on a portrait device takes the FIT branch, with bars above and
     * below. A 1080x1920 video on a portrait device is zoomed and cropped to fill.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void applyResizeModeTo(boolean isLandscapeVideo, PlayerView playerView) {
        // 竖屏竖版视频铺满裁切，其余情况完整显示
        if (!isLandscape() && !isLandscapeVideo) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            return;
        }
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }

    /**
     * The button is shown only for a landscape-shaped video when it is not suppressed. On the show
     * path the button is set INVISIBLE rather than VISIBLE, so it is measured without being drawn.
     * _alignButtonNow then positions it and makes it VISIBLE, so it never appears at its centred
     * default spot.
     */
    void updateFullscreenButtonVisibility(boolean isLandscapeVideo) {
        boolean shouldShow = !hideFullscreenButton && isLandscapeVideo;
        if (btnFullscreen == null) {
            return;
        }
        if (shouldShow) {
            // Removed before the new listener is added, so repeated calls keep exactly one
            // listener on playerView.
            if (fullscreenLayoutListener != null) {
                playerView.removeOnLayoutChangeListener(fullscreenLayoutListener);
            }
            fullscreenLayoutListener = (v, l, t, r, b, oldL, oldT, oldR, oldB) -> onFullscreenLayoutChange(v, l, t, r, b,
                    oldL, oldT, oldR, oldB);
            playerView.addOnLayoutChangeListener(fullscreenLayoutListener);
            if (btnFullscreen.getVisibility() == VISIBLE) {
                // 已可见时直接对齐
                alignButtonToVideoBottom();
            } else {
                // Clearing the cache makes the first alignment after showing always write
                // translationY, even if the target equals the stale cached value.
                btnFullscreen.setVisibility(INVISIBLE);
                resetFullscreenButtonCache();
                alignButtonToVideoBottom();
            }
        } else {
            // Hiding also drops the layout listener and the cache, so a later show starts fresh.
            btnFullscreen.setVisibility(GONE);
            resetFullscreenButtonCache();
            if (fullscreenLayoutListener != null) {
                playerView.removeOnLayoutChangeListener(fullscreenLayoutListener);
                fullscreenLayoutListener = null;
            }
        }
    }

    /**
     * Bounds are ignored. Any layout change of playerView triggers a fresh alignment post.
     */
    private void onFullscreenLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        alignButtonToVideoBottom();
    }

    /**
     * Truncates toward zero. For example, 8 dp at density 2.75 gives 22 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * 防止 alignButtonToVideoBottom 被高频调用抖动的缓存
     */
    private float lastTranslationY = Float.NaN;

    /**
     * 重置 lastTranslationY，避免下次布局时跳过对齐
     */
    private void resetFullscreenButtonCache() {
        lastTranslationY = Float.NaN;
    }

    /**
     * 将 btnFullscreen 底部对齐到视频真实渲染区域的底部
     */
    private void alignButtonToVideoBottom() {
        // Does nothing when the player is detached. A later layout change or size change calls it
        // again.
        if (playerView == null || btnFullscreen == null || player == null)
            return;
        // 延迟到下一次布局后再使用实际宽高，避免布局中途获取到不准确的数据
        btnFullscreen.post(this::_alignButtonNow);
    }

    /**
     * Assumes FIT letterboxing. Example: view 1080x2400 with a 1920x1080 video gives videoRatio
     * 1.778 > viewRatio 0.45, so videoHeight = 607 and videoBottomY = 2400 - 1793/2 = 1504. With a
     * 120 px button, buttonOriginalY = 1140, and at density 3 targetTy = 1504 + 24 - 1140 = 388.
     */
    private void _alignButtonNow() {
        if (player == null)
            return;
        VideoSize videoSize = player.getVideoSize();
        // The size stays 0x0 until the first frame's size is known. Returning here leaves the
        // button INVISIBLE until a later layout pass aligns it.
        if (videoSize.width == 0 || videoSize.height == 0)
            return;

        int viewWidth = playerView.getWidth();
        int viewHeight = playerView.getHeight();
        if (viewWidth == 0 || viewHeight == 0)
            return;

        float videoRatio = (float) videoSize.width / videoSize.height;
        float viewRatio = (float) viewWidth / viewHeight;

        int videoHeight;
        if (videoRatio > viewRatio) {
            // 视频更宽，上下黑边
            videoHeight = (int) (viewWidth / videoRatio);
        } else {
            // 视频更窄，左右黑边，视频渲染高度 = 视图高度
            videoHeight = viewHeight;
        }

        // The rendered picture is centred, so its bottom edge lies half the leftover height above
        // the view's bottom.
        int videoBottomY = viewHeight - (viewHeight - videoHeight) / 2;
        int buttonHeight = btnFullscreen.getHeight();
        // This assumes the button is vertically centred in its layout, so translationY is measured
        // from that centred position.
        int buttonOriginalY = viewHeight / 2 - buttonHeight / 2;

        // Puts the button's top 8 dp below the bottom edge of the picture.
        float targetTy = videoBottomY + dpToPx(8) - buttonOriginalY;
        // 只在目标 Y 发生明显变化时才更新，避免 translationY 抖动
        if (Float.isNaN(lastTranslationY) || Math.abs(targetTy - lastTranslationY) > 0.5f) {
            btnFullscreen.setTranslationY(targetTy);
            lastTranslationY = targetTy;
        }
        // 对齐后确保可见
        if (btnFullscreen.getVisibility() == INVISIBLE) {
            btnFullscreen.setVisibility(VISIBLE);
        }
    }

    /**
     * Does nothing while a player is held. Otherwise it takes one from the pool, attaches it, and
     * builds a new listener; release paths set playerListener to null, so each obtained player
     * gets its own listener.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void setupPlayer() {
        if (player != null)
            return;
        // Cleared so the new listener does not ignore events for the freshly obtained player.
        if (isReleased) {
            isReleased = false;
        }
        // PlayerPool owns reuse. The release paths hand this instance back through recycle.
        player = PlayerPool.getInstance().obtain(getContext());
        playerView.setPlayer(player);
        // The stock controller is turned off because this view draws its own play button, progress
        // bar and gestures.
        playerView.setUseController(false);
        playerListener = new Player.Listener() {
            // READY stores the duration and fulfils a pending play. ENDED marks the id for a
            // rewind on the next play. Every state change then updates the loading overlay through
            // syncLoadingStateWithPlayer.
            @Override
            public void onPlaybackStateChanged(int state) {
                if (isReleased || player == null)
                    return;
                if (state == Player.STATE_READY) {
                    isPrepared = true;
                    duration = player.getDuration();
                    retryCount = 0;
                    // 就绪前已请求播放：视图可见时补播
                    if (isPendingPlay && isViewVisible()) {
                        // If the view is not at least 80% visible, the flag stays set and play()
                        // is not called here.
                        isPendingPlay = false;
                        play();
                    }
                } else if (state == Player.STATE_ENDED) {
                    // Marks the id rather than seeking now, so the last frame stays on screen
                    // until the user plays again.
                    if (videoItem != null) {
                        needResetMap.put(videoItem.getId(), true);
                    }
                    if (listener != null) {
                        listener.onVideoEnd();
                    }
                }
                // Runs for every state, including the READY and ENDED branches above, so the
                // overlay follows the player.
                syncLoadingStateWithPlayer();
            }

            // isPlaying is set true only here. This callback drives the UI state, the ICP hide
            // timer and the host's onPlay/onPause.
            @Override
            public void onIsPlayingChanged(boolean playing) {
                isPlaying = playing;
                updatePlaybackUI(playing);
                if (playing) {
                    scheduleHideIcp();
                }
                if (listener != null) {
                    if (playing) {
                        listener.onPlay(adapterPosition);
                    } else {
                        listener.onPause(adapterPosition);
                    }
                }
            }

            // Covers seeks and transitions. Without this, a seek while paused would not move the
            // bar, because polling runs only while playing.
            @Override
            public void onPositionDiscontinuity(@NonNull Player.PositionInfo oldPosition,
                                                @NonNull Player.PositionInfo newPosition, int reason) {
                // 跳转/切段后立即刷新进度条，暂停状态下 seek 也能看到新位置
                if (isReleased || player == null)
                    return;
                updateProgress();
            }

            // Resize mode, fullscreen button and landscape overlay layout all depend on the aspect
            // ratio, so each new size updates all three.
            @Override
            public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
                boolean landscapeVideo = isLandscapeVideo(videoSize);
                applyResizeMode(playerView, landscapeVideo);
                updateFullscreenButtonVisibility(landscapeVideo);
                // In landscape, the watermark, ICP and right column are anchored to the picture's
                // right edge, which moves with the video size.
                if (isLandscape()) {
                    scheduleLandscapeLayout();
                }
            }

            // The loading overlay is hidden even when no item is bound. The error is reported at
            // once only when a listener exists and the view is at least 80% visible.
            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                String friendlyMessage = getFriendlyErrorMessage(error);
                hideVideoLoadingView(true);
                if (videoItem == null)
                    return;
                // 不可见时先记下错误，切到该页后由 reportPreloadErrorIfNeeded 补报
                if (listener != null && isViewVisible()) {
                    listener.onError(friendlyMessage, videoItem.getId());
                } else {
                    // Stored for reportPreloadErrorIfNeeded, which reports it once this page
                    // becomes current.
                    preloadErrorMap.put(videoItem.getId(), friendlyMessage);
                }
            }
        };
        player.addListener(playerListener);
    }

    /**
     * Removing before adding keeps exactly one registration, so calling this after detach() or
     * more than once is harmless. After a release playerListener is null, so this does nothing.
     */
    public void attachPlayerListenerIfNeeded() {
        if (player != null && playerListener != null) {
            player.removeListener(playerListener);
            player.addListener(playerListener);
        }
    }

    /**
     * Must run before setupPlayer and setupControls, which dereference these views.
     */
    private void initViews() {
        playerView = findViewById(ResourceIds.id.playerView);
        bottomProgressBar = findViewById(ResourceIds.id.bottom_progress_bar);
        swipeInterceptLayout = findViewById(ResourceIds.id.swipeInterceptLayout);
        tvTime = findViewById(ResourceIds.id.tvTime);
        ivPreviewFrame = findViewById(ResourceIds.id.ivDragPreview);
        ivCoverImg = findViewById(ResourceIds.id.ivCover);
        loadingText = findViewById(ResourceIds.id.progressBar);
        ivPlay = findViewById(ResourceIds.id.btnPlayPause);
        // Called here because it needs ivPlay, which has just been found. The play icon starts
        // hidden.
        hideBtnPause(true);
        btnBack = findViewById(ResourceIds.id.btnBack);

        // 初始化左侧文字区域控件
        bgVideoDrag = findViewById(ResourceIds.id.bottomOperationView);
        videoLayoutName = findViewById(ResourceIds.id.videoName);
        videoLayoutNameArrow = findViewById(ResourceIds.id.videoNameArrow);
        videoLayoutText = findViewById(ResourceIds.id.videoStory);
        videoLayoutLookAll = findViewById(ResourceIds.id.videoLookAll);
        videoLayoutLookAllTime = findViewById(ResourceIds.id.videoLookAllText);

        // 初始化右侧操作按钮区域控件
        rightOperate = findViewById(ResourceIds.id.rightOperationView);
        loveLayout = findViewById(ResourceIds.id.btnLike);
        loveImg = findViewById(ResourceIds.id.btnLikeImg);
        loveText = findViewById(ResourceIds.id.btnLikeText);
        collectLayout = findViewById(ResourceIds.id.btnCollect);
        collectImg = findViewById(ResourceIds.id.btnCollectImg);
        collectText = findViewById(ResourceIds.id.btnCollectText);
        // Sets only right padding on the column; the other paddings are forced to 0.
        ViewCompat.setOnApplyWindowInsetsListener(rightOperate, this::applyRightInsets);

        // lastInsets is still null at this point, so in portrait the margin uses the plain 60 dp
        // offset until insets arrive.
        applyRightOperationMargin();
        // The base padding is captured before any inset listener runs, so applySwipePadding adds
        // insets to the layout's original padding and never to earlier sums.
        baseSwipeLeft = swipeInterceptLayout.getPaddingLeft();
        baseSwipeTop = swipeInterceptLayout.getPaddingTop();
        baseSwipeRight = swipeInterceptLayout.getPaddingRight();
        baseSwipeBottom = swipeInterceptLayout.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(swipeInterceptLayout, this::applySwipeInsets);

        tvIcpBottomRight = findViewById(ResourceIds.id.icp);
        tvWatermark = findViewById(ResourceIds.id.tvWatermark);
        platformBadge = findViewById(ResourceIds.id.platformBadge);
        // Registered on this view itself, so the watermark sees the insets delivered to the whole
        // player.
        ViewCompat.setOnApplyWindowInsetsListener(this, this::applyWatermarkInsets);

        speed2xLayout = findViewById(ResourceIds.id.speed2xLayout);
        btnFullscreen = findViewById(ResourceIds.id.btnFullscreen);
        // A click only forwards to the host through onFullscreenClick.
        btnFullscreen.setOnClickListener(this::onFullscreenClick);
    }

    /**
     * Shown while a long press holds 2x speed; setPlaybackSpeed decides its visibility.
     */
    private LinearLayout speed2xLayout;

    private LinearLayout btnBack;

    /**
     * Does nothing before the view is found.
     */
    private void hideSpeedX2Text(boolean hide) {
        if(speed2xLayout == null) {
            return;
        }

        speed2xLayout.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * 右侧互动按钮区域避让右侧系统 inset（横屏额外留出 24dp）
     */
    private WindowInsetsCompat applyRightInsets(View view, WindowInsetsCompat insets) {
        // Example in landscape at density 3 with no system right inset: 0 + 72 gives 72 px of
        // right padding.
        int extra = isLandscape() ? dpToPx(24) : 0;
        int rightInset = insets.getSystemWindowInsetRight() + extra;
        // 只写右侧
        view.setPadding(0, 0, rightInset, 0);
        // Returned unchanged, so the inset values are not altered for anything that reads them
        // after this listener.
        return insets;
    }

    /**
     * 根据顶部系统 inset 调整平台水印位置
     */
    private WindowInsetsCompat applyWatermarkInsets(View v, WindowInsetsCompat insets) {
        // Landscape ignores the value and schedules the full landscape layout instead.
        int topInset = insets.getSystemWindowInsetTop();
        updateWatermarkTopMargin(topInset);
        return insets;
    }

    /**
     * The only place lastInsets is stored. The margin and padding code reads the top, right and
     * bottom insets from it.
     */
    private WindowInsetsCompat applySwipeInsets(View v, WindowInsetsCompat insets) {
        lastInsets = insets;
        applySwipePadding();
        return insets;
    }

    /**
     * 竖屏时右侧互动区域贴底（避让底部 inset），横屏交给 layoutLandscapeControls
     */
    private void applyRightOperationMargin() {
        // Child spacing is set first because it applies in both orientations. The column's own
        // position is handled here only in portrait.
        if (rightOperate == null)
            return;
        setRightOperationChildMargins(isLandscape());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rightOperate.getLayoutParams();
        if (lp == null)
            return;
        // In landscape, layoutLandscapeControls sets gravity and margins; anything written here
        // would be overwritten.
        if (isLandscape()) {
            scheduleLandscapeLayout();
            return;
        }
        // Example in portrait at density 3 with a 48 px bottom inset: bottomOffset = 180 + 48 =
        // 228, so bottomMargin = 450 + 228 = 678 px. With avoidBottomInset false it would be 450
        // px.
        lp.gravity = Gravity.END | Gravity.BOTTOM;
        int bottomOffset;
        if (avoidBottomInset) {
            bottomOffset = dpToPx(Math.round(60.0f));
            if (lastInsets != null) {
                bottomOffset += lastInsets.getSystemWindowInsetBottom();
            }
        } else {
            bottomOffset = 0;
        }
        lp.bottomMargin = dpToPx(150) + bottomOffset;
        lp.topMargin = 0;
        rightOperate.setLayoutParams(lp);
    }

    /**
     * Landscape uses tighter gaps (10/16 dp against 18/28 dp) so the column fits the shorter
     * height.
     */
    private void setRightOperationChildMargins(boolean landscape) {
        if (loveLayout != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) loveLayout.getLayoutParams();
            if (lp != null) {
                lp.bottomMargin = dpToPx(landscape ? 10 : 18);
                loveLayout.setLayoutParams(lp);
            }
        }
        if (collectLayout != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) collectLayout.getLayoutParams();
            if (lp != null) {
                lp.bottomMargin = dpToPx(landscape ? 16 : 28);
                collectLayout.setLayoutParams(lp);
            }
        }
    }

    /**
     * Uses the display width after the pixel aspect ratio. The 1.1 threshold counts near-square
     * video as portrait.
     */
    boolean isLandscapeVideo(@Nullable VideoSize size) {
        if (size == null)
            return false;
        int w = size.width, h = size.height;
        if (w <= 0 || h <= 0)
            return false;
        // Example: 1440x1080 with ratio 1.333 gives a display width of 1920 and a ratio of 1.78,
        // so it is landscape. 1080x1080 gives 1.0, so it is not.
        float par = size.pixelWidthHeightRatio;
        int dispW = Math.round(w * par);
        float ratio = (float) dispW / h;
        return ratio > 1.1f;
    }

    /**
     * In portrait the margin is computed in a post, after the watermark and badge have been
     * measured.
     */
    private void updateWatermarkTopMargin(int topInsetPx) {
        if (tvWatermark == null)
            return;
        if (isLandscape()) {
            // 横屏：统一交给 layoutLandscapeControls 对齐视频框
            scheduleLandscapeLayout();
            return;
        }
        // 等控件完成测量后再计算
        tvWatermark.post(() -> applyWatermarkTopMargin(topInsetPx));
    }

    /**
     * 竖屏：水印顶部居中，与平台标识垂直居中对齐；无平台标识位置时按顶部 inset + 12dp
     */
    private void applyWatermarkTopMargin(int topInsetPx) {
        // Example: badge top 120 px, badge height 60, watermark height 36 gives topMargin = (60 -
        // 36) / 2 + 120 = 132, which centres the watermark on the badge. A badge top of 0 means it
        // is not yet laid out, so the inset fallback is used.
        if (tvWatermark == null || isLandscape())
            return;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tvWatermark.getLayoutParams();
        if (lp == null)
            return;
        int watermarkHeight = tvWatermark.getHeight();
        int badgeTop = platformBadge != null ? platformBadge.getTop() : 0;
        int badgeHeight = platformBadge != null ? platformBadge.getHeight() : 0;
        int topMargin;
        if (badgeTop > 0 && watermarkHeight > 0) {
            topMargin = Math.max(0, (badgeHeight - watermarkHeight) / 2 + badgeTop);
        } else {
            topMargin = topInsetPx + dpToPx(12);
        }
        // Visibility follows the current text. updateUI also hides literal placeholder values that
        // this check alone would show.
        boolean hasText = tvWatermark.getText() != null && tvWatermark.getText().length() > 0;
        tvWatermark.setVisibility(hasText ? VISIBLE : GONE);
        // 80 dp of padding on both sides keeps the centred text clear of the corners. Landscape
        // sets this padding back to 0.
        int horizontalPadding = dpToPx(80);
        if (tvWatermark.getPaddingLeft() != horizontalPadding || tvWatermark.getPaddingRight() != horizontalPadding) {
            tvWatermark.setPadding(horizontalPadding, tvWatermark.getPaddingTop(), horizontalPadding,
                    tvWatermark.getPaddingBottom());
        }
        int gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // setLayoutParams requests a new layout, and onLayout posts this method again. Writing
        // only on change keeps the two from feeding each other forever.
        if (lp.gravity != gravity || lp.topMargin != topMargin || lp.rightMargin != 0 || lp.leftMargin != 0) {
            lp.gravity = gravity;
            lp.topMargin = topMargin;
            lp.rightMargin = 0;
            lp.leftMargin = 0;
            tvWatermark.setLayoutParams(lp);
        }
    }

    /**
     * The padding is always rebuilt as base plus current inset, so repeated inset deliveries never
     * add up.
     */
    private void applySwipePadding(){
        // Does nothing until the first insets have arrived through applySwipeInsets.
        if (swipeInterceptLayout == null || lastInsets == null)
            return;

        // Right-column margin, watermark and landscape layout all depend on the same insets, so
        // they are refreshed together here.
        applyRightOperationMargin();
        if (isLandscape()) {
            scheduleLandscapeLayout();
        } else {
            updateWatermarkTopMargin(lastInsets.getSystemWindowInsetTop());
        }

        // Example in landscape at density 3 with no system right inset: the right padding becomes
        // base + 72 px.
        int rightInset = lastInsets.getSystemWindowInsetRight();
        if (isLandscape()) {
            rightInset += dpToPx(24);
        }
        int bottomInset = 0;
        if (avoidBottomInset) {
            bottomInset = lastInsets.getSystemWindowInsetBottom();
        }
        // The bottom padding ignores the bottom inset when avoidBottomInset is false, matching the
        // right column's margin.
        swipeInterceptLayout.setPadding(
                baseSwipeLeft,
                baseSwipeTop,
                baseSwipeRight + rightInset,
                baseSwipeBottom + bottomInset
        );

        // ICP 位置与最大宽度
        if (tvIcpBottomRight == null)
            return;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tvIcpBottomRight.getLayoutParams();
        if (lp == null)
            return;

        // In landscape the ICP is placed relative to the watermark by layoutLandscapeControls.
        if(isLandscape()){
            scheduleLandscapeLayout();
            return;
        }

        lp.gravity = Gravity.END | Gravity.TOP;
        lp.rightMargin = dpToPx(15);
        lp.topMargin = dpToPx(109);
        lp.bottomMargin = 0;
        tvIcpBottomRight.setLayoutParams(lp);
        // Example: width 1080 at density 3 gives 1080 - 45 - 36 = 999; the cap is 0.75 × 1080 =
        // 810; the floor is 120. The text is fitted to 810 px.
        int maxWidth = (getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels)
                - lp.rightMargin - dpToPx(12);
        int minIcpMaxWidth = dpToPx(40);
        int capPercent = Math.round(getResources().getDisplayMetrics().widthPixels * 0.75f);
        fitIcpTextToMaxWidth(Math.max(minIcpMaxWidth, Math.min(maxWidth, capPercent)));
        tvIcpBottomRight.setVisibility(icpVisible ? VISIBLE : GONE);
    }

    /**
     * Merges the many callers (insets, layout, size changes) into one posted run. The flag is
     * cleared at the start of that run, so a retry from inside layoutLandscapeControls can post
     * again.
     */
    void scheduleLandscapeLayout() {
        if (landscapeLayoutPosted)
            return;
        landscapeLayoutPosted = true;
        post(() -> {
            // Cleared before the layout runs so its own retries are not blocked.
            landscapeLayoutPosted = false;
            layoutLandscapeControls();
        });
    }

    /**
     * 横屏：水印与视频名称垂直居中对齐并贴视频画面右缘，ICP 在水印上方，右侧互动区域在 ICP 上方居中
     */
    private void layoutLandscapeControls() {
        // When the size, the name's height or the right column's height is not yet measured, it
        // posts itself again and retries on a later main-thread turn.
        if (!isLandscape() || rightOperate == null || tvIcpBottomRight == null || videoLayoutName == null)
            return;
        if (swipeInterceptLayout == null || swipeInterceptLayout.getParent() == null)
            return;
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            scheduleLandscapeLayout();
            return;
        }
        // The name's drawing rect is converted into this view's coordinates so its centre can
        // anchor the watermark.
        Rect nameRect = new Rect();
        videoLayoutName.getDrawingRect(nameRect);
        offsetDescendantRectToMyCoords(videoLayoutName, nameRect);
        if (nameRect.height() <= 0) {
            scheduleLandscapeLayout();
            return;
        }
        // 0 until a player with a known video size exists, so the controls hug the view edge.
        int videoRightInset = landscapeVideoRightInset(width, height);
        boolean hasVideoSize = hasVideoSize();
        if (tvWatermark != null) {
            boolean hasText = tvWatermark.getText() != null && tvWatermark.getText().length() > 0;
            // INVISIBLE rather than GONE keeps the watermark measured, so its height can be used
            // to centre it on the name.
            tvWatermark.setVisibility(hasVideoSize && hasText ? VISIBLE : INVISIBLE);
        }
        if (tvIcpBottomRight != null) {
            tvIcpBottomRight.setVisibility(hasVideoSize && icpVisible ? VISIBLE : GONE);
        }
        // Falls back to 18 dp before the watermark has a measured height.
        int watermarkHeight = tvWatermark != null && tvWatermark.getHeight() > 0 ? tvWatermark.getHeight()
                : dpToPx(18);
        // Example: a name centre at y = 900 and a 54 px watermark give watermarkTop 873.
        int watermarkTop = nameRect.centerY() - watermarkHeight / 2;
        if (tvWatermark != null) {
            // Clears the 80 dp side padding that portrait adds, so the text reaches the picture's
            // right edge.
            if (tvWatermark.getPaddingLeft() != 0 || tvWatermark.getPaddingRight() != 0) {
                tvWatermark.setPadding(0, tvWatermark.getPaddingTop(), 0, tvWatermark.getPaddingBottom());
            }
            FrameLayout.LayoutParams watermarkLp = (FrameLayout.LayoutParams) tvWatermark.getLayoutParams();
            // Written only on change for the same reason as in portrait: setLayoutParams triggers
            // layout, and layout schedules this method again.
            if (watermarkLp != null && (watermarkLp.gravity != (Gravity.END | Gravity.TOP)
                    || watermarkLp.rightMargin != videoRightInset || watermarkLp.topMargin != watermarkTop
                    || watermarkLp.leftMargin != 0)) {
                watermarkLp.gravity = Gravity.END | Gravity.TOP;
                watermarkLp.rightMargin = videoRightInset;
                watermarkLp.topMargin = watermarkTop;
                watermarkLp.leftMargin = 0;
                tvWatermark.setLayoutParams(watermarkLp);
            }
        }
        // The ICP's bottom sits 4 dp above the watermark. At density 3 with watermarkTop 873 and a
        // 60 px ICP: icpBottom 861, icpTop 801.
        int icpHeight = tvIcpBottomRight.getHeight() > 0 ? tvIcpBottomRight.getHeight() : dpToPx(20);
        int icpBottom = Math.max(0, watermarkTop - dpToPx(4));
        int icpTop = Math.max(0, icpBottom - icpHeight);
        FrameLayout.LayoutParams icpLp = (FrameLayout.LayoutParams) tvIcpBottomRight.getLayoutParams();
        if (icpLp != null) {
            // With bottom gravity the offset is measured from the view's bottom. A 1080 px height
            // and icpBottom 861 give a bottomMargin of 219.
            int icpBottomMargin = Math.max(0, height - icpBottom);
            if (icpLp.gravity != (Gravity.END | Gravity.BOTTOM) || icpLp.rightMargin != videoRightInset
                    || icpLp.bottomMargin != icpBottomMargin || icpLp.topMargin != 0) {
                icpLp.gravity = Gravity.END | Gravity.BOTTOM;
                icpLp.rightMargin = videoRightInset;
                icpLp.topMargin = 0;
                icpLp.bottomMargin = icpBottomMargin;
                tvIcpBottomRight.setLayoutParams(icpLp);
            }
            // The text width is limited to the space left of the picture's right edge minus 15 dp,
            // capped at 75% of the screen and at least 40 dp.
            int maxWidth = width - videoRightInset - dpToPx(15);
            int capPercent = Math.round(getResources().getDisplayMetrics().widthPixels * 0.75f);
            fitIcpTextToMaxWidth(Math.max(dpToPx(40), Math.min(maxWidth, capPercent)));
        }
        // Without a measured height the column cannot be centred, so the whole layout is retried.
        int operationHeight = rightOperate.getHeight();
        if (operationHeight <= 0) {
            scheduleLandscapeLayout();
            return;
        }
        // The column is centred between 96 dp from the top and 8 dp above the ICP. At density 3:
        // minTop 288; with icpTop 801 the space is 801 - 24 - 288 = 489; a 300 px column gets top
        // (489 - 300) / 2 + 288 = 382.
        int minTop = dpToPx(96);
        int availableHeight = icpTop - dpToPx(8) - minTop;
        // When the column is taller than the space, it is pinned at minTop.
        int operationTop = Math.max(minTop,
                availableHeight > operationHeight ? (availableHeight - operationHeight) / 2 + minTop : minTop);
        FrameLayout.LayoutParams operationLp = (FrameLayout.LayoutParams) rightOperate.getLayoutParams();
        if (operationLp != null && (operationLp.gravity != (Gravity.END | Gravity.TOP)
                || operationLp.topMargin != operationTop || operationLp.bottomMargin != 0)) {
            operationLp.gravity = Gravity.END | Gravity.TOP;
            operationLp.topMargin = operationTop;
            operationLp.bottomMargin = 0;
            rightOperate.setLayoutParams(operationLp);
        }
    }

    /**
     * @return 视频画面右缘到视图右边缘的距离（px）
     */
    private int landscapeVideoRightInset(int viewWidth, int viewHeight) {
        // Returns 0 whenever the player or the video size is missing, so callers fall back to the
        // view's edge.
        if (player == null || viewWidth <= 0 || viewHeight <= 0)
            return 0;
        VideoSize videoSize = player.getVideoSize();
        if (videoSize == null || videoSize.width <= 0 || videoSize.height <= 0)
            return 0;
        float videoRatio = (float) videoSize.width / videoSize.height;
        float width = viewWidth;
        float height = viewHeight;
        // Pillarboxed when the view is wider than the video: a 2400x1080 view with 16:9 video
        // gives renderWidth 1920. Otherwise the picture fills the width.
        float renderWidth = Math.min(width / height > videoRatio ? height * videoRatio : width, width);
        // The offset comes from ValueHelper using the view width and render width, and is never
        // negative.
        return Math.max(0, viewWidth - (int) ValueHelper.halfDiffPlus(width, renderWidth, 2.0F, renderWidth));
    }

    /**
     * False until the first video size is known. Landscape hides the watermark and ICP until then.
     */
    private boolean hasVideoSize() {
        if (player == null)
            return false;
        VideoSize videoSize = player.getVideoSize();
        return videoSize != null && videoSize.width > 0 && videoSize.height > 0;
    }

    /**
     * Reads the current configuration each time, so results follow rotation without any cached
     * state.
     */
    boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // ==================== 公共方法 ====================

    public boolean isPlaying() {
        // Requires both the cached flag and the player's live state, so it is false right after a
        // pause request even before the callback arrives.
        return isPlaying && player != null && player.isPlaying();
    }

    /**
     * 播放器是否已处于 READY 状态
     */
    public boolean isPrepared() {
        // Asks the player directly, unlike the isPrepared field, which follows listener callbacks
        // and is reset on rebinding.
        return player != null && player.getPlaybackState() == Player.STATE_READY;
    }

    /**
     * Guards first: not current, locked, released or without a player means no-op. If ready, it
     * rewinds a finished video and plays. Otherwise it sets isPendingPlay and, when the player is
     * idle, starts preparing; the READY callback finishes the request.
     */
    public void play() {
        if (!isCurrentPage || isLocked || player == null || isReleased) {
            Log.d("VideoPlay", "play 拦截 currentPage=" + isCurrentPage + " locked=" + isLocked
                    + " playerNull=" + (player == null) + " released=" + isReleased);
            return;
        }
        // Avoids calling play() twice and avoids a needless rewind check.
        if (player.isPlaying()) {
            Log.d("VideoPlay", "play 跳过 player.isPlaying()=true");
            return;
        }
        // Uses the field, which the listener sets on READY and binding clears, not the player's
        // own state.
        if (isPrepared) {
            // 需要时先回到开头
            checkAndResetPosition();
            player.play();
            Log.d("VideoPlay", "play 执行 player.play() id=" + (videoItem == null ? "null" : videoItem.getId()));
        } else {
            Log.d("VideoPlay", "play 未就绪 state=" + player.getPlaybackState() + " pending=" + isPendingPlay);
            // Delay play until STATE_READY.
            if (!isPendingPlay) {
                isPendingPlay = true;
            }
            // If still idle, start preparation.
            if (player.getPlaybackState() == Player.STATE_IDLE && videoItem != null) {
                // Only the IDLE state starts a new prepare. A player already BUFFERING just waits
                // for READY.
                prepareVideo();
            }
        }
    }

    /**
     * A one-shot rewind: the map entry is removed after seeking, so later plays resume normally.
     */
    private void checkAndResetPosition() {
        if (videoItem != null) {
            Boolean needReset = needResetMap.get(videoItem.getId());
            if (Boolean.TRUE.equals(needReset)) {
                if (player != null) {
                    player.seekTo(0);
                }
                // Removed even when player is null, so the rewind request is dropped in that case.
                needResetMap.remove(videoItem.getId());
            }
        }
    }

    /**
     * Passes the current flag, which updatePlaybackUI sets back to true after each pause, so a
     * plain pause normally hides the play icon.
     */
    public void pause() {
        pause(isNeedHidePauseBtn);
    }

    /**
     * Stores the flag before pausing because updatePlaybackUI reads it when
     * onIsPlayingChanged(false) arrives.
     */
    public void pause(boolean isNeedHidePauseBtn) {
        this.isNeedHidePauseBtn = isNeedHidePauseBtn;
        if (player != null && !isReleased) {
            player.pause();
        }
    }

    public void stop() {
        resetPlayer();
    }

    /**
     * When paused, playWhenReady is set so the seek resumes playback. seekFlag records whether the
     * seek started while playing (1) or while paused (2).
     */
    public void seekTo(long position) {
        if (player != null) {
            seekFlag = isPlaying ? 1 : 2;
            if (!isPlaying) {
                player.setPlayWhenReady(true);
            }
            player.seekTo(position);
            // Cancels any delayed loading display right after the seek; the state listener decides
            // again when buffering is reported.
            hideVideoLoadingView(true);
        }
    }

    /**
     * Unlike bindVideoItem, this always stops and reloads, even for the same id, and prepares
     * media even for locked items, where the cover is also shown.
     */
    public void setVideoItem(VideoItem item) {
        if (item == null)
            return;

        // Prepare player
        if (player == null) {
            // Gets a player if this view was released to the pool; the call below assumes one
            // exists.
            setupPlayer();
        }

        // 换片：无条件停止当前播放并准备新视频
        this.videoItem = item;
        // The UI is refreshed before the player is reset, so the text and cover of the new item
        // show at once.
        updateUI();

        if (player != null) {
            player.stop();
            player.clearMediaItems();
        }

        // Pending and playing flags are cleared so an earlier request cannot start the new video.
        isLocked = (item.getIs_lock() != null && item.getIs_lock() == LOCK_STATUS_LOCKED);
        isPrepared = false;
        isPlaying = false;
        isPendingPlay = false;

        if (isLocked) {
            ivCoverImg.setVisibility(VISIBLE);
        }

        // Start preparing asynchronously.
        player.setMediaItem(MediaItem.fromUri(item.getSrc()));
        // Preparing with playWhenReady false buffers the video but waits for play().
        player.prepare();
        // 只准备，不自动播放
        player.setPlayWhenReady(false);
        // Shows the ICP again and restarts its hide timer for the new item.
        showIcp();

        if (immersiveModeEnabled && isPlaying) {
            scheduleHideImmersive();
        } else {
            showImmersiveViews();
            cancelHideImmersive();
        }
    }

    /**
     * The same id goes to updateVideoItem, which reloads media only when the lock state or source
     * changed. A locked item shows the cover and loads no media. Otherwise the new source is
     * prepared without playing.
     */
    public void bindVideoItem(VideoItem item) {
        if (player == null) {
            setupPlayer();
        }

        // Clear stale pending play requests before rebind.
        isPendingPlay = false;

        // Same item rebound: update data via updateVideoItem.
        VideoItem currentItem = this.videoItem;
        // Ids are compared, not objects, so a new object with the same id is treated as an update.
        if (currentItem != null && currentItem.getId() == item.getId()) {
            updateVideoItem(item);
            return;
        }

        this.videoItem = item;
        updateUI();

        isLocked = (item.getIs_lock() != null && item.getIs_lock() == LOCK_STATUS_LOCKED);
        isPrepared = false;
        isPlaying = false;

        // Stop old media only when switching to another item.
        player.stop();
        // Old media is cleared before the lock check so a locked item never keeps the earlier
        // video.
        player.clearMediaItems();

        // A locked item leaves the player empty; a later unlock in updateVideoItem loads the
        // source.
        if (isLocked) {
            ivCoverImg.setVisibility(VISIBLE);
            player.stop();
            player.clearMediaItems();
            isPrepared = false;
            isPlaying = false;
            isPendingPlay = false;
            return;
        }

        // The cover stays visible until playback starts; updatePlaybackUI hides it.
        ivCoverImg.setVisibility(VISIBLE);
        player.setMediaItem(MediaItem.fromUri(item.getSrc()));
        player.prepare();
        // Prepared without playing; the host must call play().
        player.setPlayWhenReady(false);
    }

    /**
     * Null input, no bound item or a different id falls back to a full bind.
     */
    public void updateVideoItem(VideoItem newItem) {
        // For the same id, only a change in lock state or source touches the player; other field
        // changes just refresh the UI.
        if (newItem == null || videoItem == null || newItem.getId() != videoItem.getId()) {
            bindVideoItem(newItem);
            return;
        }

        // The old lock state and source are read before videoItem is replaced, since the decisions
        // below compare them.
        boolean oldLocked = isLocked;

        boolean newLocked = (newItem.getIs_lock() != null && newItem.getIs_lock() == LOCK_STATUS_LOCKED);

        String oldSrc = videoItem.getSrc();
        String newSrc = newItem.getSrc();

        // Replaced before updateUI so the like, collect and text views show the new data.
        videoItem = newItem;
        isLocked = newLocked;

        updateUI();

        // Lock state change switches between "cover only" and "playable video".
        if (oldLocked != newLocked) {
            // Locking empties the player and keeps the cover. Unlocking prepares the new source
            // and, if autoPlay is set, queues playback until READY.
            if (newLocked) {
                // Unlock -> lock: invalidate current playback cache.
                player.stop();
                player.clearMediaItems();
                isPrepared = false;
                isPlaying = false;
                isPendingPlay = false;
                ivCoverImg.setVisibility(VISIBLE);
            } else {
                // Lock -> unlock: prepare the new source again.
                player.stop();
                player.clearMediaItems();
                player.setMediaItem(MediaItem.fromUri(newSrc));
                player.prepare();
                player.setPlayWhenReady(false);
                isPrepared = false;
                ivCoverImg.setVisibility(VISIBLE);
                // autoPlay only queues the request; the READY callback still requires the view to
                // be at least 80% visible.
                if (autoPlay)
                    isPendingPlay = true;
            }
            return;
        }

        // For non-locked items, rebuild media only when src truly changes.
        if (!newLocked && !Objects.equals(oldSrc, newSrc)) {
            // Runs only for an unlocked item whose source actually changed, so data-only updates
            // never interrupt playback.
            player.stop();
            player.clearMediaItems();
            player.setMediaItem(MediaItem.fromUri(newSrc));
            player.prepare();
            player.setPlayWhenReady(false);
            isPrepared = false;
            ivCoverImg.setVisibility(VISIBLE);
            if (autoPlay)
                isPendingPlay = true;
        }
    }

    /**
     * Counts only vertical visibility. Example: a 1920 px tall view needs at least 1536 px on
     * screen.
     */
    private boolean isViewVisible() {
        if (!isShown())
            return false;
        Rect rect = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible.
        if (!getGlobalVisibleRect(rect))
            return false;
        int visibleHeight = rect.bottom - rect.top;
        int viewHeight = getHeight();
        if (viewHeight <= 0)
            return false;
        // The 80% threshold decides both whether READY plays a pending request and whether errors
        // are reported now or stored.
        return visibleHeight >= viewHeight * 0.8f; // 至少 80% 可见
    }


    public VideoItem getVideoItem() {
        return videoItem;
    }

    /**
     * -1 stands for "no item".
     */
    public int getCurrentVideoId() {
        return videoItem != null ? videoItem.getId() : -1;
    }

    /**
     * Needs a known duration. Example: 200 ms gives 1 frame, 450 ms gives 2, and anything of 600
     * ms or more gives the maximum of 3.
     */
    public void startPreloadFrames() {
        if (player == null || videoItem == null)
            return;
        long duration = player.getDuration();
        if (duration <= 0)
            return;

        // 关键帧数量按时长每 300ms 一帧计算，最多 3 帧
        int keyFrameCount = Math.min(3, (int) (duration / 300) + 1);

        // VideoPreviewManager does the loading and caching; only the source, duration and count
        // are given.
        videoPreviewManager.preloadKeyFrames(videoItem.getSrc(), duration, keyFrameCount);
    }

    /**
     * Only onPlay/onPause use it, and it is the fallback for resolveLiveAdapterPosition.
     */
    public void setAdapterPosition(int pos) {
        this.adapterPosition = pos;
    }

    /**
     * 将播放错误转换为用户可读的提示
     */
    private String getFriendlyErrorMessage(PlaybackException e) {
        // Maps PlaybackException error codes to user-facing text. One code goes on to inspect the
        // cause; codes not listed get a generic retry message.
        switch (e.errorCode) {
            case 1000:
                return getDetailedMessageFromCause(e);
            case 4001:
                return "设备不支持该视频格式";
            case 4003:
                return "视频解码失败";
            case 2001:
                return "网络连接失败，请检查网络";
            case 2002:
                return "网络连接超时，请检查网络后重试";
            case 2004:
                return "视频地址无效";
            case 2005:
                return "视频文件不存在";
            case 2006:
                return "无权限读取视频文件";
            default:
                return "视频播放失败，请稍后重试";
        }
    }

    /**
     * 根据 IOException 的原因给出更具体的错误提示
     */
    private String getDetailedMessageFromCause(PlaybackException e) {
        // Only IOException causes are examined. Any other cause, including none, gets the generic
        // internal-error text.
        Throwable cause = e.getCause();
        if (cause instanceof IOException) {
            String causeMsg = cause.getMessage();
            if (causeMsg != null) {
                // The substring checks run in order and the first match wins.
                if (causeMsg.contains("Cleartext HTTP traffic not permitted")) {
                    return "不支持明文HTTP视频";
                }
                if (causeMsg.contains("MalformedURLException") || causeMsg.contains("No host")) {
                    return "视频地址格式错误";
                }
                if (causeMsg.contains("SSL") || causeMsg.contains("certificate")) {
                    return "安全证书验证失败";
                }
            }
            // Any other I/O failure appends the cause's message to the prefix.
            return "网络或文件读取错误：" + causeMsg;
        }
        return "播放器内部错误，请稍后重试";
    }

    /**
     * Returns the player to the pool and clears the item and flags but, unlike release(), leaves
     * isReleased false and keeps the preview cache, so the view can be bound again; setupPlayer
     * then obtains a new player.
     */
    public void releasePlayerToPool() {
        stopProgressUpdater();
        cancelHideIcp();
        cancelShowLoadingTask();
        if (player != null) {
            if (playerListener != null) {
                player.removeListener(playerListener);
                playerListener = null;
            }
            player.stop();
            player.clearMediaItems();
            // After recycle the player belongs to the pool, so the reference is dropped at once.
            PlayerPool.getInstance().recycle(player);
            player = null;
        }
        if (playerView != null) {
            playerView.setPlayer(null);
        }
        if (uiHandler != null) {
            // Removes every pending task on uiHandler: polling, hide timers, the delayed loading
            // display and the interaction-flag reset.
            uiHandler.removeCallbacksAndMessages(null);
        }
        cancelHideImmersive();
        // Clearing the item makes the next bind load its media in full instead of taking the
        // same-id update path.
        videoItem = null;
        isPlaying = false;
        isPrepared = false;
        isPendingPlay = false;
        isDragging = false;
        isCurrentPage = false;
    }

    /**
     * Does the same player hand-back as releasePlayerToPool, and also sets isReleased, clears the
     * preview manager's cache and resets the interaction flag.
     */
    public void release() throws IOException {
        stopProgressUpdater();
        cancelHideIcp();
        cancelShowLoadingTask();
        if (player != null) {
            if (playerListener != null) {
                player.removeListener(playerListener);
                playerListener = null;
            }
            player.stop();
            player.clearMediaItems();
            PlayerPool.getInstance().recycle(player);
            player = null;
        }
        if (playerView != null) {
            playerView.setPlayer(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        // Set after the player is gone; setupPlayer clears it when this view next obtains a
        // player.
        isReleased = true;
        // Clear preview manager cache.
        if (videoPreviewManager != null) {
            // clearCache is called on the manager from getInstance, which this view does not own
            // alone.
            videoPreviewManager.clearCache();
        }
        cancelHideImmersive();

        if (uiHandler != null && resetUserInteractionRunnable != null) {
            uiHandler.removeCallbacks(resetUserInteractionRunnable);
        }
        isUserDraggingOrClickingProgressBar = false;
    }

    /**
     * Host lifecycle hook: pauses only if playing and not released.
     */
    public void onPause() {
        if (!isReleased && isPlaying) {
            pause();
        }
    }

    /**
     * Resumes only a prepared, unlocked, not released video that is not playing; play() still
     * requires isCurrentPage.
     */
    public void onResume() {
        if (!isLocked && !isReleased && isPrepared && !isPlaying) {
            play();
        }
    }

    /**
     * Any speed change outside a long press hides the 2x label; a long press shows it.
     */
    public void setPlaybackSpeed(float speed) {
        if (player != null) {
            player.setPlaybackSpeed(speed);
            // The long-press start sets isLongPressed before calling this, and finger up clears it
            // before restoring the speed, so the label follows the press.
            if (isLongPressed) {
                hideSpeedX2Text(false);
            } else {
                hideSpeedX2Text(true);
            }
        }
    }

    /**
     * Must be set true by the host before play() will do anything.
     */
    public void setCurrentPage(boolean isCurrentPage) {
        this.isCurrentPage = isCurrentPage;
    }

    /**
     * Fills every overlay from the bound item. The ICP text is set before updateIcpAiIcon, which
     * decides from the text's length whether to add the icon.
     */
    private void updateUI() {
        if (videoItem == null)
            return;

        // updateIcpAiIcon treats a non-empty ICP name as the condition for the icon.
        tvIcpBottomRight.setText(videoItem.getIcp_name());
        updateIcpAiIcon(videoItem.getIs_ai() == 1);

        String watermark = videoItem.getWatermark();
        // The literal strings "(null)" and "<null>" count as no watermark, as do null and empty.
        boolean hasWatermark = watermark != null && watermark.length() > 0
                && !"(null)".equals(watermark)
                && !"<null>".equals(watermark);
        tvWatermark.setText(watermark);
        tvWatermark.setVisibility(hasWatermark ? View.VISIBLE : View.GONE);

        videoLayoutName.setText(videoItem.getName());
        videoLayoutText.setText(videoItem.getText());
        loveText.setText(formatCount(videoItem.getGive()));

        // 加载封面
        if (videoItem.getCoverImg() != null && !videoItem.getCoverImg().isEmpty()) {
            // Loaded only when a URL is present; the view is not cleared otherwise.
            Glide.with(getContext())
                    .load(videoItem.getCoverImg())
                    .placeholder(ResourceIds.drawable.placeholder_video)
                    .centerCrop()
                    .into(ivCoverImg);
        }

        updateLikeState();
        updateCollectState();
    }
    /**
     * Only a love status of 1 shows the selected icon; null or any other value shows the
     * unselected one.
     */
    private void updateLikeState() {
        if (videoItem == null)
            return;

        Integer loveStatus = videoItem.getLove_status();
        if (loveStatus != null && loveStatus == 1) {
            loveImg.setImageResource(ResourceIds.drawable.ico_like_selected);
        } else {
            loveImg.setImageResource(ResourceIds.drawable.ico_like_unselected);
        }
        loveText.setText(formatCount(videoItem.getGive()));
    }

    private void updateCollectState() {
        if (videoItem == null)
            return;

        // Only a follow status of 1 counts as collected, which also switches the label text.
        Integer followStatus = videoItem.getFollow_status();
        if (followStatus != null && followStatus == 1) {
            collectImg.setImageResource(ResourceIds.drawable.ico_collect_selected);
            collectText.setText("已收藏");
        } else {
            collectImg.setImageResource(ResourceIds.drawable.ico_collect_unselected);
            collectText.setText("收藏");
        }
    }

    /**
     * Examples: 999 gives "999", 1500 gives "1.5k", 9999 gives "10.0k", 12345 gives "1.2w",
     * 2500000 gives "2.5M".
     */
    private String formatCount(int count) {
        // 1000 以下原样显示，以上按 k / w / M 缩写保留一位小数
        if (count < 1000) {
            return String.valueOf(count);
        } else if (count < 10000) {
            return String.format("%.1fk", count / 1000.0);
        } else if (count < 1000000) {
            return String.format("%.1fw", count / 10000.0);
        } else {
            return String.format("%.1fM", count / 1000000.0);
        }
    }

    /**
     * Called from onIsPlayingChanged. Playing hides the play icon and cover, starts polling,
     * schedules the immersive hide and hides loading. Paused shows the icon per the one-shot flag,
     * stops polling, reveals the overlays and hides the 2x label.
     */
    void updatePlaybackUI(boolean playing) {
        if (bottomProgressBar != null) {
            bottomProgressBar.setState(
                    playing ? BottomProgressBar.ProgressState.PLAYING : BottomProgressBar.ProgressState.PAUSED
            );
        }

        // The cover stays until playback actually begins, so a prepared but paused video still
        // shows it.
        if (playing) {
            hideBtnPause(true);
            ivCoverImg.setVisibility(GONE);
            startProgressUpdater();

            // 右侧互動 + 左侧介紹等：開關開啟時播放即自動隱藏。
            if (immersiveModeEnabled)
                scheduleHideImmersive();

            /// loading兜底
            hideVideoLoadingView(true);

        } else {
            // Reads the flag left by pause(boolean) and then resets it, so it applies to this
            // pause only.
            hideBtnPause(isNeedHidePauseBtn);
            isNeedHidePauseBtn = true;
            stopProgressUpdater();
            showImmersiveViews();
            cancelHideImmersive();

            hideSpeedX2Text(true);
        }
    }

    /**
     * Stops any old chain first so only one poller runs. The runnable reposts every 250 ms while
     * the player plays and ends itself when it stops.
     */
    private void startProgressUpdater() {
        stopProgressUpdater();
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                // The player's live state is checked, so a pause ends the chain even before
                // stopProgressUpdater runs.
                if (player != null && player.isPlaying()) {
                    updateProgress();
                    uiHandler.postDelayed(this, 250);
                }
            }
        };
        uiHandler.post(progressUpdater);
    }

    /**
     * removeCallbacks with the current runnable stops its next repost.
     */
    private void stopProgressUpdater() {
        if (progressUpdater != null) {
            uiHandler.removeCallbacks(progressUpdater);
            progressUpdater = null;
        }
    }

    /**
     * Skips while locked, while the duration is unknown and while dragging, so polling cannot
     * overwrite the scrub position.
     */
    void updateProgress() {

        if (isLocked)
            return;

        if (player == null || player.getDuration() <= 0)
            return;

        // 拖动中交给拖动方更新预览，避免进度回落。
        if (isDragging)
            return;

        // The duration is read again each tick, since it can change after READY.
        currentPositionMs = player.getCurrentPosition();
        duration = player.getDuration();

        if (duration <= 0)
            return;

        // Multiplies before dividing in long arithmetic to keep precision: 45,000 ms of 90,000 ms
        // gives 75.
        int progress = (int) ((currentPositionMs * MAX_PROGRESS) / duration);

        bottomProgressBar.setProgress(progress);
        if (listener != null) {
            listener.onDurationChange(currentPositionMs, duration);
        }

    }

    /**
     * Stops timers and detaches the listener but keeps the player and media.
     * attachPlayerListenerIfNeeded registers the listener again.
     */
    public void detach() {

        cancelHideIcp();
        cancelHideImmersive();
        cancelShowLoadingTask();
        stopProgressUpdater();
        if (uiHandler != null && resetUserInteractionRunnable != null) {
            uiHandler.removeCallbacks(resetUserInteractionRunnable);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacks(hideImmersiveRunnable);
            uiHandler.removeCallbacks(progressUpdater);
        }
        // playerListener stays non-null here, unlike the release paths, so it can be registered
        // again.
        if (player != null && playerListener != null) {
            player.removeListener(playerListener);
        }
        if (bottomProgressBar != null) {
            bottomProgressBar.setState(BottomProgressBar.ProgressState.PAUSED);
        }

        // Clearing these flags means play() refuses until the host marks the page current again.
        isCurrentPage = false;
        isPendingPlay = false;
        isPlaying = false;
    }

    /**
     * Used by stop(). Clears media and flags, zeroes the bar and reveals the overlays; unlike
     * binding it hides the cover.
     */
    private void resetPlayer() {
        if (player != null) {
            player.stop();
            player.clearMediaItems();
        }
        duration = 0;
        isPrepared = false;
        isPlaying = false;
        isPendingPlay = false;
        stopProgressUpdater();

        // Hides the cover so the view shows an empty player surface after stop.
        ivCoverImg.setVisibility(GONE);
        hideVideoLoadingView(true);
        bottomProgressBar.setProgress(0);
        cancelHideImmersive();
        showImmersiveViews();
    }

    /**
     * The flag is only read by registerImmersiveViews, so call this before registering for it to
     * affect auto-hide.
     */
    public void hideBackBtn(boolean hide) {
        isHideBackBtn = hide;
        if (hide){
            btnBack.setVisibility(GONE);
        } else {
            btnBack.setVisibility(VISIBLE);
        }
    }

    /**
     * Reattaching asks for insets again so the inset listeners run and lastInsets is refreshed.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewCompat.requestApplyInsets(this);
    }

    /**
     * 布局完成后同步水印位置；横屏时重新排布横屏控件。
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every layout pass refreshes overlay placement: landscape through the merged post,
        // portrait through the posted watermark margin.
        super.onLayout(changed, left, top, right, bottom);
        if (isLandscape()) {
            scheduleLandscapeLayout();
            return;
        }
        // Before any insets arrive, the portrait fallback uses a top inset of 0.
        int topInset = lastInsets != null ? lastInsets.getSystemWindowInsetTop() : 0;
        updateWatermarkTopMargin(topInset);
    }

    /**
     * Builds a fresh snapshot from the current flags. Call it again after setImmersiveMode or
     * hideBackBtn to change whether the back button is included.
     */
    public void registerImmersiveViews() {
        immersiveViews.clear();
        if (rightOperate != null)
            immersiveViews.add(rightOperate);
        if (bgVideoDrag != null)
            immersiveViews.add(bgVideoDrag);

        // 开启沉浸模式且未隐藏返回按钮时，将返回按钮也纳入沉浸隐藏
        if (immersiveModeEnabled && !isHideBackBtn && btnBack != null) {
            // The back button joins only when immersive mode is on and the button is shown.
            immersiveViews.add(btnBack);
        }
    }

    /**
     * 开关：沉浸观看（播放时自动隐藏右侧互动 / 底部简介）
     */
    public void setImmersiveMode(boolean enabled) {
        // Disabling reveals everything and cancels the timer. Enabling while playing starts the 5
        // s hide; enabling while paused keeps the overlays visible.
        immersiveModeEnabled = enabled;
        if (!enabled) {
            showImmersiveViews();
            cancelHideImmersive();
        } else {
            if (isPlaying) {
                scheduleHideImmersive();
            } else {
                showImmersiveViews();
                cancelHideImmersive();
            }
        }
    }

    /**
     * Only views not already VISIBLE are changed, avoiding needless layout requests.
     */
    private void showImmersiveViews() {
        for (View v : immersiveViews) {
            if (v != null && v.getVisibility() != VISIBLE) {
                v.setVisibility(VISIBLE);
            }
        }
    }

    private void hideImmersiveViews() {
        for (View v : immersiveViews) {
            if (v != null && v.getVisibility() == VISIBLE) {
                v.setVisibility(GONE);
            }
        }
    }

    /**
     * An empty list counts as all visible.
     */
    private boolean areAllImmersiveViewsVisible() {
        for (View v : immersiveViews) {
            if (v != null && v.getVisibility() != VISIBLE)
                return false;
        }
        return true;
    }

    /**
     * Safe to call repeatedly; only removes a pending hide.
     */
    private void cancelHideImmersive() {
        if (uiHandler != null && hideImmersiveRunnable != null)
            uiHandler.removeCallbacks(hideImmersiveRunnable);
    }

    /**
     * Prepares without playing. setMediaItem is called with resetPosition false, so it keeps the
     * position, unlike prepareVideo.
     */
    public void prepareOnly() {
        if (isLocked)
            return;
        if (videoItem == null || videoItem.getSrc() == null)
            return;

        if (player == null) {
            setupPlayer();
        }
        // 只做加载，不直接播放。
        // Skip prepare only when the current media has fully reached READY.
        MediaItem currentMedia = player.getCurrentMediaItem();
        String currentSrc = (currentMedia != null && currentMedia.localConfiguration != null)
                ? currentMedia.localConfiguration.uri.toString()
                : null;
        // Preparing again is needed if the URI differs or the player has not reached READY with
        // it.
        boolean needPrepare = !videoItem.getSrc().equals(currentSrc) || player.getPlaybackState() != Player.STATE_READY;
        if (!needPrepare)
            return;

        MediaItem mediaItem = MediaItem.fromUri(videoItem.getSrc());
        // Replaces the player's media even while it is buffering the same URI.
        player.setMediaItem(mediaItem, false);
        player.prepare();
        player.setPlayWhenReady(false);

    }

    /**
     * Makes the ICP visible again and restarts the 5 s timer; the timer is posted only while
     * playing.
     */
    public void showIcp() {
        if (!icpVisible && tvIcpBottomRight != null) {
            icpVisible = true;
            tvIcpBottomRight.setVisibility(VISIBLE);
        }
        cancelHideIcp();
        scheduleHideIcp();
    }

    /**
     * Replaces any pending hide, so the 5 s count restarts from this call.
     */
    void scheduleHideIcp() {
        cancelHideIcp();
        if (uiHandler != null && isPlaying)
            uiHandler.postDelayed(hideIcpRunnable, AUTO_HIDE_DELAY_MS);
    }

    /**
     * 开始拖动进度
     */
    private void startDrag() {
        // Without a known duration a drag cannot map distance to time, so it is ignored.
        if (duration <= 0)
            return;
        isDragging = true;
        // A drag must not turn into a 2x long press, so the pending long press is cancelled.
        longPressHandler.removeCallbacks(longPressRunnable);
        isUserDraggingOrClickingProgressBar = true;
        if (uiHandler != null && resetUserInteractionRunnable != null) {
            uiHandler.removeCallbacks(resetUserInteractionRunnable);
        }
        // Snapshot of the last polled position; handleDrag offsets from here.
        dragStartPosition = currentPositionMs;
        bottomProgressBar.setState(BottomProgressBar.ProgressState.DRAGGING);
        // Polling is stopped so the player's position does not overwrite the scrub target.
        stopProgressUpdater();
        tvTime.setVisibility(VISIBLE);
        ivPreviewFrame.setVisibility(VISIBLE);
        // Forces the first scrub update to redraw even if the integer progress is unchanged.
        lastProgress = -1;
        updateGestureProgressAndTime();
        // Records whether all overlays were visible before hiding them for the scrub.
        immersiveVisibleBeforeDrag = areAllImmersiveViewsVisible();
        hideImmersiveViews();
        cancelHideImmersive();
    }

    /**
     * Seeks to the scrub target, hides the time and preview, resets the interaction flag after 300
     * ms, and restores the overlays to their pre-drag state or the mode's default.
     */
    private void endDrag() {
        if (!isDragging) return;
        isDragging = false;
        if (bottomProgressBar != null) {
            bottomProgressBar.setState(
                    isPlaying ? BottomProgressBar.ProgressState.PLAYING
                            : BottomProgressBar.ProgressState.PAUSED
            );
        }
        tvTime.setVisibility(GONE);
        ivPreviewFrame.setVisibility(GONE);

        // Clear preview frame to avoid reusing stale data if source changes.
        Glide.with(getContext()).clear(ivPreviewFrame);
        // Both the Glide request and the drawable are cleared so a later drag on another source
        // cannot flash the old frame.
        ivPreviewFrame.setImageDrawable(null);

        dragStartPosition = 0;
        // isDragging is already false here, so seekTo records the seek flag from the playing state
        // and later polling can update progress again.
        seekTo(currentPositionMs);

             // The interaction flag stays true for 300 ms after release.
             scheduleResetUserInteractionFlag();

        hideVideoLoadingView(true);

        // 设置当前进度，用于显示预览帧
        loadPreviewFrame(videoItem.getSrc(), currentPositionMs);


        // isDragging is false, so this only updates the bar if the integer progress changed.
        updateGestureProgressAndTime();

        // 恢复拖动前的沉浸显示状态与自动隐藏计时。
        if (immersiveModeEnabled) {
            if (immersiveVisibleBeforeDrag) {
                showImmersiveViews();
                if (isPlaying)
                    scheduleHideImmersive();
                else
                    cancelHideImmersive();
            } else {
                hideImmersiveViews();
                cancelHideImmersive();
            }
        } else {
            showImmersiveViews();
            cancelHideImmersive();
        }
    }

    /**
     * Restarts the 300 ms countdown on each call, so quick repeated seeks keep the flag true.
     */
    private void scheduleResetUserInteractionFlag() {
        if (uiHandler != null && resetUserInteractionRunnable != null) {
            uiHandler.removeCallbacks(resetUserInteractionRunnable);
            uiHandler.postDelayed(resetUserInteractionRunnable, 300);
        }
    }

    /**
     * Static variant that takes a Context, with the same truncating conversion as the instance
     * dpToPx.
     */
    private static int dpToPx(Context ctx, int dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * 给预览帧加白色圆角边框并加载图片
     */
    private void loadImageWithBorder(ImageView imageView, Bitmap bitmap, int borderDp, int cornerDp) {
        // Null or recycled bitmaps are ignored, so failed frame loads leave the old preview.
        if (bitmap == null || bitmap.isRecycled())
            return;
        Context context = imageView.getContext();
        int borderPx = dpToPx(context, borderDp);
        int cornerPx = dpToPx(context, cornerDp);
        // A white filled background plus padding equal to the border width leaves a 2 dp white
        // frame around the image.
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        border.setCornerRadius(cornerPx);
        border.setColor(Color.WHITE);
        border.setStroke(borderPx, Color.WHITE);
        imageView.setBackground(border);
        // The padding insets the image by the border width on every side.
        imageView.setPadding(borderPx, borderPx, borderPx, borderPx);
        RequestOptions options = new RequestOptions()
                .placeholder(imageView.getDrawable())
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(cornerPx)));
        // The current drawable is the placeholder, so the old frame stays until the new one
        // arrives. The application context ties the request to the application's lifecycle.
        Glide.with(imageView.getContext().getApplicationContext()).load(bitmap).apply(options).into(imageView);
    }

    /**
     * Preview failures are ignored; only a ready bitmap changes the image.
     */
    private void loadPreviewFrame(String src, long positionMs) {
        videoPreviewManager.loadPreviewFrame(src, positionMs, new VideoPreviewManager.PreviewCallback() {
            @Override
            public void onPreviewFailed(Exception e) {
            }

            @Override
            public void onPreviewReady(Bitmap bitmap) {
                loadImageWithBorder(ivPreviewFrame, bitmap, 2, 4);
            }
        }, false);
    }

    /**
     * remove both reads and consumes the entry, so each stored error is reported once.
     */
    public void reportPreloadErrorIfNeeded() {
        if (videoItem == null || listener == null)
            return;
        // Looked up by the current item's id, so only errors for this video are reported.
        String errMsg = preloadErrorMap.remove(videoItem.getId());
        if (errMsg != null) {
            listener.onError(errMsg, getVideoItem().getId());
            Log.i(TAG, "补报预加载错误: " + videoItem.getName() + errMsg + " id=" + videoItem.getId());
        }
    }

    /**
     * 优先取 RecyclerView 中实时的适配器位置，取不到时用 setAdapterPosition 设置的值
     */
    private int resolveLiveAdapterPosition() {
        // Walks up the parent chain to the nearest RecyclerView.
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof RecyclerView)) {
            parent = parent.getParent();
        }
        if (parent instanceof RecyclerView) {
            RecyclerView.ViewHolder holder = ((RecyclerView) parent).findContainingViewHolder(this);
            if (holder != null) {
                // The absolute adapter position reflects pending updates; NO_POSITION falls
                // through to the stored value.
                int position = holder.getAbsoluteAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    return position;
                }
            }
        }
        return adapterPosition;
    }

    /**
     * Wires all click, gesture and progress handlers. Like needs a bound item; collect fires even
     * without one and then passes id -1. Both swallow any Throwable thrown by the host.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupControls() {
        // 返回
        btnBack.setOnClickListener(v -> {
            if (videoItem != null && listener != null) {
                listener.onBtnBack();
            }
        });

        // 播放暂停
        ivPlay.setOnClickListener(v -> togglePlayPause());

        // 点赞
        loveLayout.setOnClickListener(v -> {
            // The position is looked up at click time, so a list that shifted since binding still
            // reports the right index.
            if (videoItem != null && listener != null) {
                int position = resolveLiveAdapterPosition();
                // The host callback's exceptions are caught and discarded.
                try {
                    listener.onLikeClick(videoItem.getId(), position);
                } catch (Throwable ignored) {
                }
            }
        });
        // 收藏
        collectLayout.setOnClickListener(v -> {
            if (listener != null) {
                // Collect sends -1 as the id when no item is bound.
                int videoId = videoItem != null ? videoItem.getId() : -1;
                int position = resolveLiveAdapterPosition();
                try {
                    listener.onCollectClick(videoId, position);
                } catch (Throwable ignored) {
                }
            }
        });
        // 点击视频名称
        videoLayoutName.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNameClick();
            }
        });

        // 点击箭头
        videoLayoutNameArrow.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNameClick();
            }
        });

        // Click the "View all" text to trigger the callback.
        videoLayoutLookAll.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLookAllClick();
            }
        });

        // A single tap toggles only once it is confirmed as not part of a double tap. A double tap
        // is consumed and does nothing, so two quick taps do not toggle twice.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            // Runs after the double-tap timeout has passed without a second tap.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                togglePlayPause();
                return true;
            }

            // Returns true to consume the double tap; no callback is made here.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }
        });

        // Detect long-press gestures and ignore long presses while dragging.
        playerView.setOnTouchListener((v, event) -> handleTouchEvent(v, event));

        // 进度条拖动
        bottomProgressBar.setMax(150);

        // Lock blocks every progress callback. A click seeks directly; a drag runs startDrag,
        // handleDrag and endDrag.
        swipeInterceptLayout.setOnProgressChangeListener(new SwipeInterceptLayout.OnProgressChangeListener() {
            @Override
            public void onProgressClick(float progress) {
                if(isLocked) {
                    return;
                }

                // Needs a known duration to turn the tap fraction into a time.
                if (duration > 0) {
                    // Example: progress 0.25 of a 120,000 ms video seeks to 30,000 ms.
                    long seekPosition = (long) (duration * progress);
                    isUserDraggingOrClickingProgressBar = true;
                    seekTo(seekPosition);
                    scheduleResetUserInteractionFlag();
                }
            }

            @Override
            public void onProgressDragStart(float progress) {
                if(isLocked) {
                    return;
                }

                startDrag();
            }

            // progress minus deltaProgress is handed to handleDrag as the distance, scaled by
            // progressWidth.
            @Override
            public void onProgressDragging(float progress, float deltaProgress, int progressWidth) {
                if(isLocked) {
                    return;
                }

                // handleDrag clamps the result to [0, duration].
                handleDrag(progress - deltaProgress, progressWidth);
            }

            @Override
            public void onProgressDragEnd() {
                if(isLocked) {
                    return;
                }

                endDrag();
            }
        });
    }

    /**
     * 播放区域触摸：交给手势识别（单击切换播放/暂停），按下 500ms 后长按倍速，抬起恢复原速度
     */
    private boolean handleTouchEvent(View v, MotionEvent event) {
        // Every event goes to the gesture detector first. The method returns true, so the player
        // view consumes the whole touch stream.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            // A press starts a 500 ms long-press timer; any earlier pending timer is removed
            // first.
            case MotionEvent.ACTION_DOWN:
                if (!isDragging) {
                    longPressHandler.removeCallbacks(longPressRunnable);
                    // The timer is not started while dragging, so scrubbing cannot trigger 2x
                    // speed.
                    longPressHandler.postDelayed(longPressRunnable, 500);
                }
                break;

            // Up and cancel both cancel the timer and restore the saved speed if a long press had
            // started.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                longPressHandler.removeCallbacks(longPressRunnable);
                if (isLongPressed) {
                    isLongPressed = false;
                    // isLongPressed is cleared first so setPlaybackSpeed hides the 2x label.
                    setPlaybackSpeed(beforeLongPressingSpeed);
                }
                break;
        }
        // Consumes every event.
        return true;
    }

    /**
     * Takes effect only while playing, unlocked and not dragging. It saves the current speed and
     * switches to 2x.
     */
    private void handleLongPressStart() {
        if (!isDragging && !isLocked && isPlaying) {
            isLongPressed = true;
            beforeLongPressingSpeed = getCurrentPlaybackSpeed();
            setPlaybackSpeed(2.0f);
        }
    }

    /**
     * Defaults to 1.0 without a player.
     */
    private float getCurrentPlaybackSpeed() {
        if (player != null) {
            return player.getPlaybackParameters().speed;
        }
        return 1.0f;
    }

    private void onFullscreenClick(View view) {
        if (listener != null) {
            listener.onFullscreenClick();
        }
    }

    /**
     * Created in setupControls and fed by handleTouchEvent.
     */
    private GestureDetector gestureDetector;

    // 延迟显示 loading 的任务
    private Runnable showLoadingRunnable;

    /**
     * 取消正在等待的"延迟显示 loading"任务。
     */
    private void cancelShowLoadingTask() {
        // Nulling the reference keeps the next cancel a no-op.
        if (showLoadingRunnable != null && uiHandler != null) {
            uiHandler.removeCallbacks(showLoadingRunnable);
            showLoadingRunnable = null;
        }
    }

    /**
     * isNow 为 true 时在下一帧隐藏 loading；为 false 时延迟显示 loading
     */
    void hideVideoLoadingView(boolean isNow) {
        // Cancels a pending show first, so an earlier delayed show cannot bring the overlay back
        // after this call.
        cancelShowLoadingTask();
        if (isNow) {
            // The hide is posted to loadingText's own queue, so it runs after the current
            // callback.
            loadingText.post(() -> {
                if (loadingText != null) {
                    loadingText.setVisibility(GONE);
                }
            });
        } else {
            // 短延迟后再显示，避免短暂缓冲时闪烁
            showLoadingRunnable = new Runnable() {
                @Override
                public void run() {
                    if (loadingText != null) {
                        loadingText.setVisibility(View.VISIBLE);
                    }
                    showLoadingRunnable = null;
                }
            };
            if (uiHandler != null) {
                uiHandler.postDelayed(showLoadingRunnable, LOADING_SHOW_DELAY_MS);
            }
        }
    }

    /**
     * 切换播放/暂停状态
     */
    private void togglePlayPause() {
        // Locked videos ignore taps.
        if (isLocked) {
            return;
        }

        if (isPlaying) {
            // In immersive mode, a tap while playing with hidden controls reveals them and
            // restarts the 5 s timer instead of pausing.
            if (immersiveModeEnabled && !areAllImmersiveViewsVisible()) {
                showImmersiveViews();
                scheduleHideImmersive();
                return;
            }
            // false keeps the play icon visible for this user pause, unlike the plain pause().
            pause(false);
        } else {
            play();
        }
    }

    /**
     * 沉浸模式下播放时，延迟自动隐藏互动区域。
     */
    private void scheduleHideImmersive() {
        // Replaces any pending hide. The hide is posted only when immersive mode is on and
        // playing.
        cancelHideImmersive();
        if (immersiveModeEnabled && isPlaying && uiHandler != null)
            uiHandler.postDelayed(hideImmersiveRunnable, AUTO_HIDE_DELAY_MS);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setOnVideoStatusListener(OnVideoStatusListener listener) {
        this.listener = listener;
    }

    public void setVideoLookAllText(String text) {
        videoLayoutLookAllTime.setText(text);
    }

    public void hideLookAllText(boolean hide) {
        videoLayoutLookAll.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * true hides the play icon, false shows it.
     */
    public void hideBtnPause(boolean hide) {
        ivPlay.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * The icon is added only for AI content with non-empty ICP text. Either way the text is fitted
     * again, because the icon changes the compound padding.
     */
    private void updateIcpAiIcon(boolean isAi) {
        if (tvIcpBottomRight == null)
            return;
        // Before any fit icpMaxWidthPx is 0, so the fit call below returns at once.
        if (!isAi || tvIcpBottomRight.getText() == null || tvIcpBottomRight.getText().length() == 0) {
            tvIcpBottomRight.setCompoundDrawables(null, null, null, null);
            tvIcpBottomRight.setCompoundDrawablePadding(0);
            fitIcpTextToMaxWidth(icpMaxWidthPx);
            return;
        }

        // mutate gives a drawable whose alpha and bounds can change without affecting other users
        // of the resource.
        Drawable aiDrawable = getResources().getDrawable(ResourceIds.drawable.app_ai).mutate();
        if (aiDrawable != null) {
            // Math.round(13.5f) gives 14 dp; at density 3 that is 42 px wide, and the height is
            // round(42 × 2573 / 3000) = 36 px.
            int scaledWidthPx = dpToPx(Math.round(13.5f));
            // 按图标宽高比 3000:2573 计算高度
            int scaledHeightPx = Math.round(scaledWidthPx * 2573.0f / 3000.0f);
            aiDrawable.setBounds(0, 0, scaledWidthPx, scaledHeightPx);
            // 0x99 is 153 of 255.
            aiDrawable.setAlpha(0x99); // 60%
        }
        tvIcpBottomRight.setCompoundDrawables(aiDrawable, null, null, null);
        tvIcpBottomRight.setCompoundDrawablePadding(dpToPx(5));
        fitIcpTextToMaxWidth(icpMaxWidthPx);
    }

    /**
     * The last width passed to fitIcpTextToMaxWidth; 0 until the first fit.
     */
    private int icpMaxWidthPx;

    /**
     * 单行显示 ICP：从 14sp 起逐档减小字号（最小 8sp），直到文字宽度放得下 maxWidthPx。
     */
    private void fitIcpTextToMaxWidth(int maxWidthPx) {
        // Tries 14 sp down to 9 sp and stops at the first size that fits. If none fits, the loop
        // ends at 8 sp and that size is applied.
        if (tvIcpBottomRight == null || maxWidthPx <= 0)
            return;
        // Stored so updateIcpAiIcon can fit again to the same width after changing the icon.
        icpMaxWidthPx = maxWidthPx;
        tvIcpBottomRight.setSingleLine(true);
        // Single line without ellipsis: the text shrinks to fit instead of being cut.
        tvIcpBottomRight.setEllipsize(null);
        tvIcpBottomRight.setMaxWidth(maxWidthPx);
        CharSequence text = tvIcpBottomRight.getText();
        if (text == null || text.length() == 0) {
            tvIcpBottomRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            return;
        }
        // Subtracts the compound padding, which includes the icon and its gap.
        int availTextPx = maxWidthPx - tvIcpBottomRight.getCompoundPaddingLeft()
                - tvIcpBottomRight.getCompoundPaddingRight();
        if (availTextPx <= 0)
            return;
        float sp = 14f;
        // Example: 600 px available, with text measuring 700 px at 14 sp and 650 at 13 sp, stops
        // at 12 sp where it measures 600.
        for (; sp > 8f; sp -= 1f) {
            tvIcpBottomRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            float w = tvIcpBottomRight.getPaint().measureText(text.toString());
            if (w <= availTextPx)
                break;
        }
        // Set again after the loop because it exits with sp already stepped to the value it
        // stopped on.
        tvIcpBottomRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tvIcpBottomRight.requestLayout();
    }

    /**
     * Called by play() when the player is idle. setMediaItem uses resetPosition true and
     * playWhenReady is left unchanged, so the READY callback starts a pending play.
     */
    private void prepareVideo() {
        if (videoItem == null || videoItem.getSrc() == null)
            return;

        // Prepare only the current item.
        if (player == null) {
            setupPlayer();
        }

        // The player's current URI is compared with the item's source to skip work when it is
        // already ready.
        MediaItem currentMedia = player.getCurrentMediaItem();
        String currentSrc = (currentMedia != null && currentMedia.localConfiguration != null)
                ? currentMedia.localConfiguration.uri.toString()
                : null;

        // Skip prepare only when the current media has fully reached READY.
        if (videoItem.getSrc().equals(currentSrc) && player.getPlaybackState() == Player.STATE_READY) {
            isPrepared = true;
            duration = player.getDuration();
            syncLoadingStateWithPlayer();
            return;
        }

        MediaItem mediaItem = MediaItem.fromUri(videoItem.getSrc());
        // Prepares from the start, unlike prepareOnly, which keeps the position.
        player.setMediaItem(mediaItem, true);
        player.prepare();

    }

    /**
     * 根据播放器状态刷新自定义 loading，避免拖动后长期停留在 loading 覆层。
     * When the player is already ready, force-hide loading.
     */
    public void syncLoadingStateWithPlayer() {
        // Locked items never show the loading overlay.
        if (player == null || isLocked) return;

        int state = player.getPlaybackState();
        // READY hides the overlay right away, which covers the case where a seek or rebind left it
        // showing.
        if (state == Player.STATE_READY) {
            hideVideoLoadingView(true);
            return;
        }

        // STATE_ENDED leaves the overlay unchanged. IDLE and BUFFERING show it only after the
        // 350ms delay; IDLE after a playback error keeps it hidden (onPlayerError hid it).
        if (state == Player.STATE_BUFFERING || (state == Player.STATE_IDLE && player.getPlayerError() == null)) {
            hideVideoLoadingView(false);
        }
    }

    /**
     * Clears stored errors for every instance, since the map is static.
     */
    public static void clearAllPreloadErrors() {
        preloadErrorMap.clear();
    }

    /**
     * 处理拖动过程
     */
    private void handleDrag(float distanceX, int progressWidth) {
        // Needs a known duration and a positive width to scale the drag.
        if (duration <= 0 || progressWidth <= 0)
            return;

        // 等比换算：横向滑动距离 -> 时间
        long deltaTime = (long) ((distanceX / progressWidth) * duration);

        // 更新当前进度（向左为负，向右为正）
        currentPositionMs = dragStartPosition + deltaTime;

        // Clamp currentPositionMs to [0, duration].
        currentPositionMs = Math.max(0, Math.min(duration, currentPositionMs));

        // 更新进度和时间
        updateGestureProgressAndTime();
    }

    /**
     * 更新进度条和时间
     */
    @SuppressLint("SetTextI18n")
    private void updateGestureProgressAndTime() {
        // Redraws only when the integer progress changes, so a drag requests at most 151 distinct
        // preview frames. For a 120 s video each step is 800 ms.
        if (duration > 0) {
            // 限定在 [0, MAX_PROGRESS]
            int progress = Math.max(0, Math.min(MAX_PROGRESS, (int) ((currentPositionMs * MAX_PROGRESS) / duration)));

            // An unchanged step skips both the bar update and the preview frame request.
            if (lastProgress == progress) {
                return; // 进度未改变，不刷新
            }

            lastProgress = progress;

            // Update the progress bar.
            bottomProgressBar.setProgress(progress);

            // 拖动中刷新时间与预览帧。
            if (isDragging) {
                String currentTimeStr = formatTime(currentPositionMs);
                String durationStr = formatTime(duration);
                tvTime.setText(currentTimeStr + " / " + durationStr);
                loadPreviewFrame(videoItem.getSrc(), currentPositionMs);
            }
        }
    }

    /**
     * Example: 125,000 ms gives "02:05". Minutes do not roll over into hours, so 3,725,000 ms
     * gives "62:05". Zero or negative values give "00:00".
     */
    private String formatTime(long ms) {
        if (ms <= 0)
            return "00:00";
        long seconds = ms / 1000;
        long minutes = seconds / 60;
        long secs = seconds % 60;
        // Integer division drops the milliseconds.
        return String.format("%02d:%02d", minutes, secs);
    }

    /**
     * Scales against a 750-unit screen width: 75 rpx on a 360 dp wide screen gives 36 dp.
     */
    private static float rpxToDp(@NonNull Context ctx, float rpx) {
        if (rpx <= 0f)
            return 0f;
        // Screen width in dp is widthPixels divided by density.
        float density = ctx.getResources().getDisplayMetrics().density;
        float screenCssWidth = ctx.getResources().getDisplayMetrics().widthPixels / density;
        return rpx * screenCssWidth / 750f;
    }

    /**
     * Converts through dp using the display metrics.
     */
    private static float rpxToPx(@NonNull Context ctx, float rpx) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                rpxToDp(ctx, rpx),
                ctx.getResources().getDisplayMetrics());
    }


    // ==================== 供监听器/任务类调用的入口 ====================

    /** 当前绑定的视频项（可能为 null） */
    VideoItem currentVideoItem() {
        // The bridges below forward to private members so other classes can drive this view; each
        // forwards without adding checks unless noted.
        return videoItem;
    }

    /**
     * The same mapping as getFriendlyErrorMessage.
     */
    String friendlyPlaybackErrorMessage(PlaybackException e) {
        return getFriendlyErrorMessage(e);
    }

    /**
     * Uses the same 80% vertical threshold.
     */
    boolean isVideoViewVisible() {
        return isViewVisible();
    }

    /**
     * Goes through the posted applyResizeMode, not the immediate applyResizeModeTo.
     */
    static void applyResizeModeTo(PlayerView target, VideoPlayerView view, boolean isLandscapeVideo) {
        view.applyResizeMode(target, isLandscapeVideo);
    }

    /**
     * The insets bridges forward the view and insets unchanged.
     */
    public static WindowInsetsCompat applyRightInsets(VideoPlayerView view, View v, WindowInsetsCompat insets) {
        return view.applyRightInsets(v, insets);
    }

    public static WindowInsetsCompat applySwipeInsets(VideoPlayerView view, View v, WindowInsetsCompat insets) {
        return view.applySwipeInsets(v, insets);
    }

    public static WindowInsetsCompat applyWatermarkInsets(VideoPlayerView view, View v, WindowInsetsCompat insets) {
        return view.applyWatermarkInsets(v, insets);
    }

    /**
     * The same check as the back button's own click lambda.
     */
    public static void handleBackClick(VideoPlayerView view, View v) {
        if (view.videoItem != null && view.listener != null) {
            view.listener.onBtnBack();
        }
    }

    public static void handlePlayPauseClick(VideoPlayerView view, View v) {
        view.togglePlayPause();
    }

    /**
     * Unlike the click lambda, this does not catch exceptions from the host callback.
     */
    public static void handleLikeClick(VideoPlayerView view, View v) {
        if (view.videoItem != null && view.listener != null) {
            view.listener.onLikeClick(view.videoItem.getId(), view.resolveLiveAdapterPosition());
        }
    }

    /**
     * Passes -1 as the id when no item is bound, like the lambda.
     */
    public static void handleCollectClick(VideoPlayerView view, View v) {
        if (view.listener != null) {
            int videoId = view.videoItem != null ? view.videoItem.getId() : -1;
            view.listener.onCollectClick(videoId, view.resolveLiveAdapterPosition());
        }
    }

    public static void handleNameClick(VideoPlayerView view, View v) {
        if (view.listener != null) {
            view.listener.onNameClick();
        }
    }

    public static void handleNameArrowClick(VideoPlayerView view, View v) {
        if (view.listener != null) {
            view.listener.onNameClick();
        }
    }

    public static void handleLookAllClick(VideoPlayerView view, View v) {
        if (view.listener != null) {
            view.listener.onLookAllClick();
        }
    }

    public static void handleFullscreenClick(VideoPlayerView view, View v) {
        view.onFullscreenClick(v);
    }

    /**
     * Runs the same guards as the timed long press.
     */
    public static void handleLongPressStart(VideoPlayerView view) {
        view.handleLongPressStart();
    }

    /**
     * Hides immediately rather than posting, and does not cancel a pending delayed show.
     */
    public static void hideLoadingViewNow(VideoPlayerView view) {
        if (view.loadingText != null) {
            view.loadingText.setVisibility(GONE);
        }
    }

    /**
     * Clears the posted flag first, so this direct run does not block later scheduling.
     */
    public static void runLandscapeLayout(VideoPlayerView view) {
        view.landscapeLayoutPosted = false;
        view.layoutLandscapeControls();
    }

    /**
     * Skips the post that alignButtonToVideoBottom adds.
     */
    public static void alignButtonNow(VideoPlayerView view) {
        view._alignButtonNow();
    }
}
