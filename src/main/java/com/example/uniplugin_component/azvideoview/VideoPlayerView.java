/*
 * A FrameLayout that plays one VideoItem through an ExoPlayer taken from PlayerPool and draws its
 * own overlay on top. The overlay has a cover image, like, collect, name and back controls, a
 * bottom progress bar, a drag-to-seek preview, long-press 2x speed, a delayed loading indicator
 * and an ICP label. Media is loaded paused by setVideoItem, bindVideoItem or updateVideoItem, and
 * play() either starts at once or sets isPendingPlay, which the STATE_READY callback fulfils. The
 * Player.Listener drives isPlaying, isPrepared, duration and updatePlaybackUI, while seekFlag and
 * isUserDraggingOrClickingProgressBar reroute or drop its callbacks around seeks. Timed tasks
 * share one main-thread Handler, and two static maps keyed by video id share recorded errors and
 * finished-video marks across instances.
 */
package com.example.uniplugin_component.azvideoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.uniplugin_component.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Lifecycle order expected by the code: construct, set the listener, bind a video,
 * setCurrentPage(true), play(); detach, releasePlayerToPool or release tear down in different
 * degrees.
 */
public class VideoPlayerView extends FrameLayout {
    private static final String TAG = "VideoPlayerView";
    /**
     * Progress is expressed in 150 steps: position * 150 / duration, e.g. 30,000 ms of 60,000 ms
     * gives step 75.
     */
    private static final int MAX_PROGRESS = 150; // 最大进度刻度
    /**
     * Only getIs_lock() equal to 2 counts as locked; null or any other value leaves the video
     * playable.
     */
    private static final int LOCK_STATUS_LOCKED = 2; // 锁定状态值
    // 全局预加载错误记录（Key: videoId, Value: 错误信息）
    private static final java.util.Map<Integer, String> preloadErrorMap = new java.util.HashMap<>();


    /**
     * handleDrag adds each new offset to this origin instead of accumulating deltas, so every move
     * event is computed from the drag start.
     */
    private long dragStartPosition = 0; // 记录拖拽起始进度


    /**
     * Last progress step written while dragging; -1 forces the next write even if the step is
     * unchanged.
     */
    private long lastProgress;
    /**
     * Written by updateProgress from the player, or by handleDrag during a drag; endDrag seeks the
     * player to it.
     */
    private long currentPositionMs = 0; // 当前播放进度（毫秒）
    private long duration = 0; // 视频总时长（毫秒）
    private boolean isPlaying = false; // 播放状态
    /**
     * Set on STATE_READY and cleared on every rebind; play() uses it to choose between starting
     * now and marking a pending play.
     */
    private boolean isPrepared = false;
    /**
     * Consumed by the STATE_READY branch and cleared once onIsPlayingChanged reports real
     * playback.
     */
    private boolean isPendingPlay = false; // 标记是否有待处理的播放请求
    /**
     * When true, taps, drags, progress polling, play() and onResume() all do nothing.
     */
    private boolean isLocked = false; // 锁定状态变量
    private boolean isDragging = false;   // 手势 or UI 拖动中
    private boolean icpVisible = true;
    /**
     * Set by release() and cleared by setupPlayer(); the listener callbacks return early while it
     * is true.
     */
    private boolean isReleased = false;   // 控件是否已释放

    /**
     * Static; a video id is put here on STATE_ENDED, and checkAndResetPosition seeks to 0 and
     * removes it on the next play.
     */
    private static final Map<Integer, Boolean> needResetMap = new HashMap<>();
    /**
     * Delay before the ICP label and the immersive controls hide while playing.
     */
    private static final long AUTO_HIDE_DELAY_MS = 5000;
    /**
     * Buffering shorter than this never shows the spinner, because STATE_READY cancels the delayed
     * show.
     */
    private static final long LOADING_SHOW_DELAY_MS = 350;


    // 预览管理器
    private VideoPreviewManager videoPreviewManager = null;

    // 浮动沉浸式控件相关
    private boolean immersiveModeEnabled = false;
    /**
     * Views shown and hidden together in immersive mode; filled only by registerImmersiveViews.
     */
    private final List<View> immersiveViews = new ArrayList<>();
    /**
     * Whether all immersive views were visible when a drag began, so endDrag can restore the same
     * state.
     */
    private boolean immersiveVisibleBeforeDrag = false;


    // 当前播放的视频项
    private VideoItem videoItem;
    /**
     * Also decides in registerImmersiveViews whether the back button joins the immersive group.
     */
    private boolean isHideBackBtn = true;

    // UI 控件
    private VideoLoadingView videoLoadingView;
    private TextView videoName;
    private TextView videoNameArrow;
    private TextView videoStory;
    private TextView tvTime;      // 时间显示控件

    private ImageView ivDragPreview;  // 拖动预览图
    private LinearLayout videoLookAll;
    private TextView videoLookAllText;
    private TextView btnLikeText;
    private TextView btnCollectText;
    private TextView tvIcp; // ICP码显示控件

    private LinearLayout bottomOperationView;
    private LinearLayout rightOperationView;
    private ImageView btnPlayPause;
    private LinearLayout btnBack;
    private ImageView btnCollectImg;
    private PlayerView playerView;
    private BottomProgressBar bottomProgressBar;
    private SwipeInterceptLayout swipeContainer;

    private LinearLayout btnFullscreen;

    // ExoPlayer 实例
    private ExoPlayer player;

    private ImageView ivCover;
    private LinearLayout btnLike;
    private LinearLayout btnCollect;
    private ImageView btnLikeImg;

    // Handler 用于进度更新
    private Handler uiHandler;
    /**
     * A fresh Runnable is created on each start; null means no polling loop exists.
     */
    private Runnable progressUpdater;

    private Runnable hideIcpRunnable;
    private Runnable hideImmersiveRunnable;
    private Runnable resetUserInteractionRunnable;
    private LinearLayout speed2xLayout; // 2倍速提示


    /**
     * Pending delayed show of the spinner; null when none is scheduled.
     */
    private Runnable showLoadingRunnable;

    /**
     * True during a drag and for 300 ms after a click or drag end; onIsPlayingChanged ignores
     * every callback in that window.
     */
    private boolean isUserDraggingOrClickingProgressBar = false; // 用户正在拖动或点击进度条

    // 监听器
    private OnVideoStatusListener listener;

    // 监听器接口
    public interface OnVideoStatusListener {
        /**
         * onDurationChange fires on each 250 ms poll and on position jumps; onError gets the
         * mapped message and the bound video id.
         */
        void onVideoEnd();
        void onDurationChange(long currentPosition, long duration);
        void onBtnBack();
        void onLikeClick();
        void onCollectClick();
        void onNameClick();
        void onLookAllClick();
        void onError(String error, int videoId);
        void onPlay(int videoId);
        void onPause(int videoId);
        void onDoubleTap();
        void onFullscreenClick();

    }



    public void setVideoLookAllText(String text) {
        videoLookAllText.setText(text);
    }

    public void hideLookAllText(boolean hide) {
        videoLookAll.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * Only stores the flag and sets visibility; registerImmersiveViews must be called again for
     * the immersive group to reflect it.
     */
    public void hideBackBtn(boolean isHideBackBtn) {
        this.isHideBackBtn = isHideBackBtn;
        if(isHideBackBtn){
            btnBack.setVisibility(GONE);
        }else{
            btnBack.setVisibility(VISIBLE);
        }
    }

    // 注册浮动沉浸式控件
    public void registerImmersiveViews() {
        // Cleared first so repeated calls do not add duplicates; btnBack joins only if immersive
        // mode is already on and the back button is not hidden at call time, so call
        // setImmersiveMode and hideBackBtn first.
        immersiveViews.clear();
        if (rightOperationView != null) immersiveViews.add(rightOperationView);
        if (bottomOperationView != null) immersiveViews.add(bottomOperationView);
        if (immersiveModeEnabled && !isHideBackBtn) {
            if (btnBack != null) immersiveViews.add(btnBack);
        }
    }

    private void showImmersiveViews() {
        for (View v : immersiveViews) {
            // Visibility is compared first so views already in the wanted state are not touched.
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

    private void scheduleHideImmersive() {
        // Cancelling first keeps at most one pending hide and restarts the 5 s countdown on every
        // call.
        cancelHideImmersive();
        if (immersiveModeEnabled && isPlaying) {
            if (uiHandler != null) {
                uiHandler.postDelayed(hideImmersiveRunnable, AUTO_HIDE_DELAY_MS);
            }
        }
    }

    private void cancelHideImmersive() {
        if (uiHandler != null && hideImmersiveRunnable != null) {
            uiHandler.removeCallbacks(hideImmersiveRunnable);
        }
    }

    /**
     * Disabling, or enabling while paused, forces the views visible with no timer; enabling while
     * playing only schedules a hide, it does not hide at once.
     */
    public void setImmersiveMode(boolean enable) {
        immersiveModeEnabled = enable;
        if (!enable) {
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
     * Returns true for an empty list, so with no registered views togglePlayPause goes straight to
     * pause.
     */
    private boolean areAllImmersiveViewsVisible() {
        for (View v : immersiveViews) {
            if (v != null && v.getVisibility() != VISIBLE) return false;
        }
        return true;
    }

    public VideoPlayerView(Context context) {
        super(context);
        // Both constructors run the same init, whether built from code or inflated from XML.
        init(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    /**
     * Speed saved when the long press fires, restored when the finger lifts.
     */
    private float beforeLongPressingSpeed = 1.0f; // 默认播放速度

    /**
     * A separate Handler, so uiHandler.removeCallbacksAndMessages in release or
     * releasePlayerToPool does not remove the long-press task.
     */
    private final Handler longPressHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs 500 ms after ACTION_DOWN unless lifted sooner; isLongPressed is set before
     * setPlaybackSpeed so the 2x label is shown.
     */
    private final Runnable longPressRunnable = () -> {
        // 长按切换为2倍速播放
        if (!isDragging && !isLocked&& isPlaying) {
            isLongPressed = true;
            beforeLongPressingSpeed = getCurrentPlaybackSpeed();
            setPlaybackSpeed(2.0f);
        }
    };

    /**
     * 获取当前播放速度
     */

    private float getCurrentPlaybackSpeed() {
        // Falls back to 1.0 when there is no player, so the restored speed after a long press is
        // normal speed.
        if (player != null) {
            return player.getPlaybackParameters().speed;
        }
        return 1.0f;
    }


    /**
     * True from the moment the long-press task fires until ACTION_UP or ACTION_CANCEL.
     */
    private boolean isLongPressed = false;

    /**
     * The 2x label follows isLongPressed, not the speed value: an outside call with 2.0 hides the
     * label; with no player nothing changes.
     */
    public void setPlaybackSpeed(float speed) {
        if (player != null) {
           player.setPlaybackSpeed(speed);
            if(isLongPressed){
                // 长按2倍速时，显示2倍速text
                hideSpeedX2Text(false);
            }else{
                // 恢复正常播放速度时，隐藏2倍速text
                hideSpeedX2Text(true);
            }
        }
    }

    /**
     * play() does nothing unless this is true; detach and releasePlayerToPool reset it to false.
     */
    private boolean isCurrentPage = false;

    private void hideSpeedX2Text(boolean isHide) {
        if(speed2xLayout != null){
            speed2xLayout.setVisibility(isHide ? GONE : VISIBLE);
        }
    }

    /**
     * 0 means no seek in progress, 1 a seek started while playing, 2 a seek started while paused;
     * onIsPlayingChanged clears it once playback is reported.
     */
    private int seekFlag = 0;
    private void init(Context context) {
        // Order matters: the Handler exists before the listener can post to it, views are found
        // before setupPlayer and setupControls use them, and the three Runnables are created last,
        // which is why the cancel helpers check them for null.
        videoPreviewManager = VideoPreviewManager.getInstance(context);

        uiHandler = new Handler(Looper.getMainLooper());
        // Inflating with attachToRoot true puts the layout inside this FrameLayout, so
        // findViewById in initViews finds its children.
        LayoutInflater.from(context).inflate(R.layout.layout_video_player, this, true);
        initViews();
        setupPlayer();
        setupControls();
        hideIcpRunnable = new Runnable() {
            @Override
            public void run() {
                if (icpVisible && tvIcp != null) {
                    hideIcp();
                }
            }
        };
        hideImmersiveRunnable = new Runnable() {
            @Override
            public void run() {
                if (immersiveModeEnabled && isPlaying) hideImmersiveViews();
            }
        };
        resetUserInteractionRunnable = new Runnable() {
            @Override
            public void run() {
                isUserDraggingOrClickingProgressBar = false;
            }
        };
    }

    private void initViews() {
        playerView = findViewById(R.id.playerView);
        bottomProgressBar = findViewById(R.id.bottom_progress_bar);
        swipeContainer = findViewById(R.id.swipeInterceptLayout);

        tvTime = findViewById(R.id.tvTime);
        ivDragPreview = findViewById(R.id.ivDragPreview);

        ivCover = findViewById(R.id.ivCover);

        videoLoadingView = findViewById(R.id.progressBar);
        btnPlayPause = findViewById(R.id.btnPlayPause);

        // The pause button starts hidden; updatePlaybackUI decides its visibility after that.
        hideBtnPause(true);


        btnBack = findViewById(R.id.btnBack);
        bottomOperationView = findViewById(R.id.bottomOperationView);
        videoName = findViewById(R.id.videoName);
        videoNameArrow = findViewById(R.id.videoNameArrow);
        videoStory = findViewById(R.id.videoStory);
        videoLookAll = findViewById(R.id.videoLookAll);
        videoLookAllText = findViewById(R.id.videoLookAllText);
        rightOperationView = findViewById(R.id.rightOperationView);
        btnLike = findViewById(R.id.btnLike);
        btnLikeImg = findViewById(R.id.btnLikeImg);
        btnLikeText = findViewById(R.id.btnLikeText);
        btnCollect = findViewById(R.id.btnCollect);
        btnCollectImg = findViewById(R.id.btnCollectImg);
        btnCollectText = findViewById(R.id.btnCollectText);

        tvIcp = findViewById(R.id.icp);

        speed2xLayout = findViewById(R.id.speed2xLayout);

        btnFullscreen = findViewById(R.id.btnFullscreen);
        // 全屏按钮点击事件
        btnFullscreen.setOnClickListener(v -> {
            // 通知外部：点击了全屏按钮
            if (listener != null) {
                listener.onFullscreenClick();
            }
        });
    }

    private boolean hideFullscreenButton = false;

    // 添加一个变量用于存储监听器引用
    private OnLayoutChangeListener fullscreenLayoutListener;

    private void setupPlayer() {
        // Returns early when a player exists, so the many callers that call it defensively never
        // obtain a second player.
        if(player != null){
            return;
        }
        if(isReleased){
            isReleased = false;
        }

        // The player comes from PlayerPool and goes back to it through recycle() in release and
        // releasePlayerToPool.
        player = PlayerPool.getInstance().obtain(getContext());
        playerView.setPlayer(player);
        // The built-in controller is off; this view's overlay provides all controls.
        playerView.setUseController(false);

        playerListener = new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (player == null || isReleased) return;
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        // 延迟显示缓冲动画
                        hideVideoLoadingView(false);
                        break;
                    case Player.STATE_READY:
                       isPrepared = true;
                        duration = player.getDuration();
                        // After a seek, READY can arrive without a change in isPlaying, so play
                        // state and UI are synced here too.
                        if(seekFlag>0){
                            // 更新状态
                            isPlaying = player.isPlaying();
                            updatePlaybackUI(isPlaying);
                        }
                        // A play() made before preparation is fulfilled now; play() finds
                        // isPrepared true and starts playback.
                        if (isPendingPlay) {
                            hideVideoLoadingView(true);
                            play();
                        } else {
                            // 隐藏缓冲动画
                            hideVideoLoadingView(true);
                        }
                        break;
                    // Marks the id in needResetMap so the next play() of this video restarts from
                    // 0.
                    case Player.STATE_ENDED:
                        if (listener != null) {
                            listener.onVideoEnd();
                        }
                        if(videoItem != null){
                            needResetMap.put(videoItem.getId(), true);
                        }
                        break;
                }
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                if (player == null || isReleased) return;
                // 记录完整错误日志，便于调试
                Log.i(TAG, error.errorCode + " " + error.getMessage()+videoItem.getId()+videoItem.getName());
                // 隐藏加载动画
                hideVideoLoadingView(true);
                // 1. 记录错误信息到预加载错误Map（按视频ID存储）
                preloadErrorMap.put(videoItem.getId(), getFriendlyErrorMessage(error));
                // 2. 检查当前View是否可见
                if (isViewVisible()) {
                    if (listener != null) {

                        // 当前View可见，立即上报
                        listener.onError(getFriendlyErrorMessage(error), getVideoItem().getId());
                        Log.i(TAG, "立即上报当前视频错误: " + error.getMessage()+" "+videoItem.getName() + " id=" + videoItem.getId());
                    }
                    // 上报后移除记录，避免重复上报
                    preloadErrorMap.remove(videoItem.getId());
                } else {
                    // 3. 当前View不可见，仅记录（根据videoId存储），不上报
                    // 注意：这里记录的是“当前View正在预加载的视频”的错误
                    Log.d(TAG, "预加载错误已记录，等待切换到视频 id=" + videoItem.getId());
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (player == null || isReleased) return;
                // 拖动进度条期间不更新UI
                if(isUserDraggingOrClickingProgressBar){
                    return;
                }
                // seek 后的状态变化
                if(seekFlag>0){
                    // 更新状态
                    VideoPlayerView.this.isPlaying = isPlaying;
                    updatePlaybackUI(isPlaying);
                    // 判断seek完成
                    boolean isRestart = (seekFlag == 1 && isPlaying);
                    boolean isPauseIng = (seekFlag == 2 && isPlaying);

                    if (isRestart || isPauseIng) {

                        int tempFlag = seekFlag; // 记录原来的状态

                        seekFlag = 0;

                        if (tempFlag==2&&listener != null) {
                            listener.onPlay(getVideoItem().getId());
                        }
                    }
                    return;
                }

                VideoPlayerView.this.isPlaying = isPlaying;
                updatePlaybackUI(isPlaying);
                if (isPlaying) {
                    isPendingPlay = false; // 实际播放后清除待处理状态
                    if (listener != null) {
                        listener.onPlay(getVideoItem().getId());
                    }
                    // The ICP hide is scheduled only now, because scheduleHideIcp requires
                    // isPlaying.
                    scheduleHideIcp();
                } else {
                    if (listener != null) {
                        listener.onPause(getVideoItem().getId());
                    }
                }
            }

            @Override
            public void onPositionDiscontinuity(
                    @NonNull Player.PositionInfo oldPosition,
                    @NonNull Player.PositionInfo newPosition,
                    int reason) {
                if (player == null || isReleased) return;
                // 统一处理进度同步
                updateProgress();
            }

            @Override
            public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
                if (player == null || isReleased) return;

                boolean isLandscape = isLandscapeVideo(videoSize);
                applyResizeMode(playerView, isLandscape);
                updateFullscreenButtonVisibility(isLandscape);
            }

        };
        player.addListener(playerListener);
    }

    /**
     * Uses the displayed width, width times pixelWidthHeightRatio; landscape only above 1.1, e.g.
     * 1920x1080 gives 1.78 and is true, 1100x1000 gives exactly 1.1 and is false, and zero sizes
     * are false.
     */
    private boolean isLandscapeVideo(VideoSize videoSize) {
        if (videoSize == null) return false;
        int width = videoSize.width;
        int height = videoSize.height;
        int visibleWidth = Math.round(width * videoSize.pixelWidthHeightRatio);
        if (width > 0 && height > 0) {
            float aspect = (float) visibleWidth / height;
            return aspect > 1.1f;
        }
        return false;
    }

    private void applyResizeMode(PlayerView playerView, boolean isLandscape) {
        if (playerView == null) return;
        // 横屏视频完整显示，竖屏视频裁剪填满
        playerView.post(() -> {
            if (isLandscape) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            } else {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            }
        });
    }

    // ================== 动态全屏按钮显示控制 ==================
    private void updateFullscreenButtonVisibility(boolean isLandscape) {
        // Shown only for landscape videos and when setHideFullscreenButton has not suppressed it.
        boolean shouldShow = isLandscape && !hideFullscreenButton;

        if (btnFullscreen != null) {
            if (shouldShow) {
                // 移除旧的监听器（如果存在）
                if (fullscreenLayoutListener != null) {
                    // The old listener is removed before a new one is added, so repeated size
                    // changes do not stack listeners.
                    playerView.removeOnLayoutChangeListener(fullscreenLayoutListener);
                }
                // 创建新的监听器
                fullscreenLayoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    alignButtonToVideoBottom();
                };
                // 注册监听器
                playerView.addOnLayoutChangeListener(fullscreenLayoutListener);

                // 优化显示逻辑
                if (btnFullscreen.getVisibility() == View.VISIBLE) {
                    // 按钮已显示时直接更新位置
                    alignButtonToVideoBottom();
                } else {
                    // INVISIBLE keeps the button laid out so its height is known, yet hidden until
                    // alignButtonToVideoBottom positions it and makes it VISIBLE.
                    btnFullscreen.setVisibility(View.INVISIBLE); // 先隐藏
                    resetFullscreenButtonCache(); // 重置缓存
                    alignButtonToVideoBottom(); // 计算位置后再显示
                }
            } else {
                // 在隐藏时重置状态
                btnFullscreen.setVisibility(View.GONE);
                resetFullscreenButtonCache();

                // 移除监听器
                if (fullscreenLayoutListener != null) {
                    playerView.removeOnLayoutChangeListener(fullscreenLayoutListener);
                    fullscreenLayoutListener = null;
                }
            }
        }
    }

    // ================== 按钮定位控制 ==================
    private void alignButtonToVideoBottom() {
        // Posted so sizes are read after layout; if the video or view size is still 0 it returns
        // and leaves the button INVISIBLE until a later layout change calls it again.
        if (playerView == null || btnFullscreen == null) return;

        btnFullscreen.post(() -> {
            // 1. 获取视频尺寸
            if (player == null) return;
            VideoSize videoSize = player.getVideoSize();
            if (videoSize.width == 0 || videoSize.height == 0) return;

            // 2. 获取控件尺寸
            int viewWidth = playerView.getWidth();
            int viewHeight = playerView.getHeight();
            if (viewWidth == 0 || viewHeight == 0) return;

            // 3. 计算视频实际高度
            float videoRatio = (float) videoSize.width / videoSize.height;
            // A video wider than the view is fitted to the width with bars above and below,
            // otherwise full height is assumed; e.g. view 1080x1920 and video 1920x1080 give
            // height 607, bars 656 each, and bottom edge at 1264.
            int videoRealHeight = videoRatio > (float)viewWidth/viewHeight ?
                    (int) (viewWidth / videoRatio) : // 宽度适配
                    viewHeight; // 高度适配

            // 4. 计算视频底部位置
            int blackBarHeight = (viewHeight - videoRealHeight) / 2;
            int targetBottom = viewHeight - blackBarHeight;

            // 5. 添加8dp底部间距
            int paddingBottom = dpToPx(8); // 8dp转换为像素

            // 6. 计算实际偏移量（相对于按钮本身的中心）
            int btnHeight = btnFullscreen.getHeight();
            // The formula treats the button's untranslated top as a vertically centered position
            // in a parent of playerView's height; continuing the example with button height 96 and
            // 8 dp = 24 px, the offset is 912 and targetY is 376.
            int centerOffset = (viewHeight / 2) - (btnHeight / 2);

            // 7. 计算目标translationY（添加底部间距）
            float targetY = targetBottom + paddingBottom - centerOffset;

            // 8. 仅当位置变化超过阈值时更新
            if (Float.isNaN(lastTranslationY) || Math.abs(targetY - lastTranslationY) > 0.5f) {
                btnFullscreen.setTranslationY(targetY);
                lastTranslationY = targetY;
            }

            // 9. 首次定位后显示按钮
            if (btnFullscreen.getVisibility() == View.INVISIBLE) {
                btnFullscreen.setVisibility(View.VISIBLE);
            }
        });
    }

    // 缓存上一次的位置（用于优化）
    private float lastTranslationY = Float.NaN;

    // 重置按钮位置缓存
    private void resetFullscreenButtonCache() {
        lastTranslationY = Float.NaN;
    }


    // 辅助方法：dp转px
    private int dpToPx(int dp) {
        // Truncates toward zero, e.g. 8 dp at density 2.75 gives 22 px.
        float density = getResources().getDisplayMetrics().density
                ;
        return (int) (dp * density);
    }

    /**
     * 隐藏全屏按钮
     * @param isHideFullscreenButton 是否隐藏全屏按钮
     */
    public void setHideFullscreenButton(boolean isHideFullscreenButton){
        // With a player, the button is re-evaluated from the current video size; without one, the
        // flag waits for the next onVideoSizeChanged.
        this.hideFullscreenButton = isHideFullscreenButton;
        if(player != null){
            boolean isLandscape = isLandscapeVideo(player.getVideoSize());
            updateFullscreenButtonVisibility(isLandscape);
        }
    }


    /* ---------------- 上根布局中lookAll 赞 收藏 退出按钮 等监听事件 ---------------- */
    private void setupControls() {
        // Back and like notify only when a video is bound; collect, name, arrow and look-all
        // notify even without one.
        btnBack.setOnClickListener(v -> {
            if (videoItem != null) {
                if (listener != null) {
                    listener.onBtnBack();
                }
            }
        });
        // 播放/暂停按钮
        btnPlayPause.setOnClickListener(v -> togglePlayPause());
        btnLike.setOnClickListener(v -> {
            if (videoItem != null) {
                if (listener != null) {
                    listener.onLikeClick();
                }
            }
        });
        btnCollect.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCollectClick();
            }
        });
        videoName.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNameClick();
            }
        });

        videoNameArrow.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNameClick();
            }
        });
        videoLookAll.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLookAllClick();
            }
        });





        // 点击屏幕空白处切换播放/暂停
        gestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // 点击后视频播放暂停
                        togglePlayPause();
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // 如果onDoubleTap返回true，onSingleTapConfirmed可能不会触发
                        // 所以我们不在这里处理single tap逻辑
                        return true;
                    }
                });

        // 给PlayerView添加触摸事件
        playerView.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // 开启长按定时器
                    if (!isDragging) {
                        longPressHandler.removeCallbacks(longPressRunnable);
                        // The earlier long-press task is removed before posting so only one 500 ms
                        // countdown is active.
                        longPressHandler.postDelayed(longPressRunnable, 500);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting before 500 ms cancels the long press; after it fired, isLongPressed
                    // is cleared before restoring speed so the 2x label hides.
                    longPressHandler.removeCallbacks(longPressRunnable);
                    // 松手时恢复原播放速度
                    if (isLongPressed) {
                        isLongPressed = false;
                        setPlaybackSpeed(beforeLongPressingSpeed);
                    }
                    break;
            }
            return true;
        });

        // The bar's maximum must match MAX_PROGRESS so step values map onto its full length.
        bottomProgressBar.setMax(MAX_PROGRESS);
        // Drag and click callbacks from the swipe container are all ignored while locked.
        swipeContainer.setOnProgressChangeListener(new SwipeInterceptLayout.OnProgressChangeListener() {
            @Override
            public void onProgressDragStart(float startX) {
                if (isLocked) return;
                startDrag();
            }

            @Override
            public void onProgressDragging(float currentX, float startX, int containerWidth) {
                if (isLocked) return;
                handleDrag(currentX - startX, containerWidth);
            }

            @Override
            public void onProgressDragEnd() {
                if (isLocked) return;
                endDrag();
            }

            @Override
            public void onProgressClick(float progressRatio) {
                if (isLocked) return;
                if (duration <= 0) return;

                // 1. 计算目标进度
                long targetPosition = (long) (duration * progressRatio);

                // 2. ✅ 关键：标记点击，阻止回调干扰UI
                isUserDraggingOrClickingProgressBar = true;

                // 3. 执行跳转
                seekTo(targetPosition);

                // 4. 延迟重置标志位
                scheduleResetUserInteractionFlag();
            }
        });

    }

    /**
     * Needs a known duration; polling stops so player positions do not overwrite the dragged one,
     * and any pending flag reset is removed so the flag stays true for the whole drag.
     */
    private void startDrag() {
        if (duration <= 0) return;
        isDragging = true;

        longPressHandler.removeCallbacks(longPressRunnable);
        // ✅ 关键：标记用户正在交互，阻止回调
        isUserDraggingOrClickingProgressBar = true;

        // 如果有之前的定时器，取消它
        if (uiHandler != null && resetUserInteractionRunnable != null) {
            uiHandler.removeCallbacks(resetUserInteractionRunnable);
        }
        dragStartPosition = currentPositionMs; // 记录起始进度
        bottomProgressBar.setState(BottomProgressBar.ProgressState.DRAGGING);

        stopProgressUpdater();
        tvTime.setVisibility(View.VISIBLE);    // 显示时间文本
        ivDragPreview.setVisibility(View.VISIBLE);  // 显示拖动图片
        lastProgress = -1;
        updateGestureProgressAndTime();

        // Overlay visibility is remembered, then the controls are hidden for the drag.
        immersiveVisibleBeforeDrag = areAllImmersiveViewsVisible();
        hideImmersiveViews();
        cancelHideImmersive();
    }

    private void handleDrag(float deltaX, int containerWidth) {
        if (duration <= 0 || containerWidth <= 0) return;

        // 核心逻辑：X轴偏移量映射为进度变化
        long newPosition = dragStartPosition + (long) ((deltaX / containerWidth) * duration);
        currentPositionMs = Math.max(0, Math.min(duration, newPosition));
        updateGestureProgressAndTime();
    }

    private void updateGestureProgressAndTime() {
        if (duration <= 0) return;

        // 60,000 of 120,000 ms gives step 75; updates happen only on a step change, so time text
        // and preview load at most once per 1/150 of the duration.
        int progress = (int) (((currentPositionMs * MAX_PROGRESS) / duration));
        progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        if (lastProgress == progress) return; // 避免重复更新
        lastProgress = progress;

        // 更新UI进度
        bottomProgressBar.setProgress(progress);

        // 更新时间和预览
        if (isDragging) {
            String currentTimeText = formatTime(currentPositionMs);
            String totalTimeText = formatTime(this.duration);
            tvTime.setText(currentTimeText + " / " + totalTimeText);

            // 加载预览图
            loadPreviewFrame(videoItem.getSrc(), currentPositionMs);
        }
    }

    /**
     * Loads asynchronously through VideoPreviewManager; on failure the previous preview image is
     * left as it is.
     */
    private void loadPreviewFrame(String videoPath, long positionMs) {
        videoPreviewManager.loadPreviewFrame(videoPath, positionMs,
                new VideoPreviewManager.PreviewCallback() {
                    @Override
                    public void onPreviewReady(Bitmap bitmap) {
                        // 2dp白边 + 4dp圆角
                        loadImageWithBorder(ivDragPreview,bitmap,2,4);
                    }

                    @Override
                    public void onPreviewFailed(Exception e) {
                        // 失败时保留当前图片
                    }
                },
                false);
    }

    /**
     * Padding over a white rounded background forms the border, and Glide crops and rounds the
     * bitmap; the current drawable is the placeholder so the preview does not blank between
     * frames.
     */
    private void loadImageWithBorder(ImageView iv, Bitmap bitmap, int borderWidthDp, int radiusDp) {
        if (bitmap == null || bitmap.isRecycled()) return;

        int paddingPx = dpToPx(iv.getContext(), borderWidthDp); // 白边宽度(px)
        int radiusPx = dpToPx(iv.getContext(), radiusDp);       // 圆角(px)

        // === 步骤1：设置圆角白色背景 ===
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(radiusPx);
        bg.setColor(Color.WHITE);
        bg.setStroke(paddingPx, Color.WHITE); // 边框
        iv.setBackground(bg);
        iv.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

        // === 步骤2：图片应用圆角裁剪 ===
        RequestOptions options = new RequestOptions()
                .placeholder(iv.getDrawable()) // 防止闪烁
                .transform(new MultiTransformation<>(
                        new CenterCrop(),
                        new RoundedCorners(radiusPx)
                ));

        // Using the application context ties the Glide request to the application rather than to
        // this view's activity.
        Glide.with(iv.getContext().getApplicationContext())
                .load(bitmap)
                .apply(options)
                .into(iv);
    }

    /**
     * Static overload with the same truncation as the instance dpToPx.
     */
    private static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A second call after the drag ended does nothing; the bar state is restored from isPlaying.
     */
    private void endDrag() {
        if (!isDragging) return;
        isDragging = false;
        if(bottomProgressBar!=null){
            bottomProgressBar.setState(isPlaying ? BottomProgressBar.ProgressState.PLAYING : BottomProgressBar.ProgressState.PAUSED);
        }

        tvTime.setVisibility(View.GONE);       // 隐藏时间文本
        ivDragPreview.setVisibility(View.GONE);     // 隐藏拖动图片

        // 释放资源
        Glide.with(getContext()).clear(ivDragPreview);
        ivDragPreview.setImageDrawable(null);

        dragStartPosition = 0;
        // 更新实际播放位置
        seekTo(currentPositionMs);

        // 结束拖动后延迟重置标志位
        scheduleResetUserInteractionFlag();

        // 拖动结束后隐藏加载动画
        hideVideoLoadingView(true);

        // 拖动结束后刷新最终帧预览图
        loadPreviewFrame(videoItem.getSrc(), currentPositionMs);

        // 刷新UI最终状态
        updateGestureProgressAndTime();

        // 定时器
        if (immersiveModeEnabled) {
            if (immersiveVisibleBeforeDrag) {
                // 强制显示所有沉浸式控件并重新启动定时器
                showImmersiveViews();
                if (isPlaying) {
                    scheduleHideImmersive();
                } else {
                    cancelHideImmersive();
                }
            } else {
                // 强制隐藏所有沉浸式控件并取消定时器（即使视频停留暂停状态）
                hideImmersiveViews();
                cancelHideImmersive();
            }
        } else {
            // 非沉浸式模式：确保显示状态，并且不启动隐藏定时器
            showImmersiveViews();
            cancelHideImmersive();
        }
    }

    /**
     * Makes the label visible and restarts the 5 s hide timer, which is only armed while playing.
     */
    public void showIcp() {
        if (!icpVisible) {
            if (tvIcp != null) {
                icpVisible = true;
                tvIcp.setVisibility(View.VISIBLE);
            }
        }
        cancelHideIcp();
        scheduleHideIcp();
    }

    private void hideIcp() {
        if (icpVisible) {
            if (tvIcp != null) {
                icpVisible = false;
                tvIcp.setVisibility(View.GONE);
            }
        }
    }

    private void scheduleHideIcp() {
        cancelHideIcp();
        if (uiHandler != null && isPlaying) {
            uiHandler.postDelayed(hideIcpRunnable, AUTO_HIDE_DELAY_MS);
        }
    }

    private void cancelHideIcp() {
        if (uiHandler != null && hideIcpRunnable != null) {
            uiHandler.removeCallbacks(hideIcpRunnable);
        }
    }

    /**
     * Only a love status of 1 shows the selected icon; null or any other value shows unselected.
     */
    private void updateLikeState() {
        if (videoItem != null) {
            Integer loveStatus = videoItem.getLove_status();
            if (loveStatus != null && loveStatus == 1) {
                btnLikeImg.setImageResource(R.drawable.ico_like_selected);
            } else {
                btnLikeImg.setImageResource(R.drawable.ico_like_unselected);
            }
            // 点赞数显示
            btnLikeText.setText(formatCount(videoItem.getGive()));
        }
    }

    private void updateCollectState() {
        if (videoItem != null) {
            Integer followStatus = videoItem.getFollow_status();
            if (followStatus != null && followStatus == 1) {
                btnCollectImg.setImageResource(R.drawable.ico_collect_selected);
                btnCollectText.setText("已收藏");
            } else {
                btnCollectImg.setImageResource(R.drawable.ico_collect_unselected);
                btnCollectText.setText("收藏");
            }
        }
    }

    /* ---------------- 视频播放相关 ---------------- */

    private void startProgressUpdater() {
        // Polls every 250 ms; the loop ends by itself once the player stops playing, and the old
        // Runnable is removed first so only one loop runs.
        stopProgressUpdater();
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                if (player != null && player.isPlaying()) {
                    updateProgress();
                    uiHandler.postDelayed(this, 250);
                }
            }
        };
        uiHandler.post(progressUpdater);
    }

    private void stopProgressUpdater() {
        if (progressUpdater != null) {
            uiHandler.removeCallbacks(progressUpdater);
            progressUpdater = null;
        }
    }

    /**
     * Skipped while locked, dragging or with unknown duration; duration is re-read each tick and
     * the listener gets every update.
     */
    private void updateProgress() {
        if (isLocked) return;
        if (player == null || player.getDuration() <= 0 || isDragging) return;

        currentPositionMs = player.getCurrentPosition();
        duration = player.getDuration();
        if (duration <= 0) return;

        // 45,000 ms of 90,000 ms gives step 75 on the 150-step bar.
        int progress = (int) ((currentPositionMs * MAX_PROGRESS) / duration);
        bottomProgressBar.setProgress(progress);
        if (listener != null) {
            listener.onDurationChange(currentPositionMs, duration);
        }
    }

    /**
     * Always reloads, even for the same item, unlike bindVideoItem; a null item is ignored, and
     * media is prepared even when locked, with the cover shown.
     */
    public void setVideoItem(VideoItem videoItem) {
        if (videoItem == null) {
            return;
        }

        // 确保播放器已初始化
        if (player == null) {
            setupPlayer();
        }

        this.videoItem = videoItem;
        updateUI();

        // 释放之前的播放项
        if (player != null) {
            player.stop();
            player.clearMediaItems();
        }

        isLocked = (videoItem != null && videoItem.getIs_lock() != null && videoItem.getIs_lock() == LOCK_STATUS_LOCKED);
        this.isPrepared = false;
        this.isPlaying = false;
        this.isPendingPlay = false; // 重置待处理状态

        if (isLocked) {
            ivCover.setVisibility(View.VISIBLE);
        }

        // 直接设置新的媒体项
        player.setMediaItem(MediaItem.fromUri(videoItem.getSrc()));
        player.prepare();
        // Loading starts now, but playback waits for play().
        player.setPlayWhenReady(false); // 准备后不立即播放

        showIcp();
        // isPlaying was reset above, so here the views are shown and the hide timer is cancelled.
        if(immersiveModeEnabled && isPlaying){
            scheduleHideImmersive();
        }else{
            showImmersiveViews();
            cancelHideImmersive();
        }
    }

    /**
     * 绑定视频数据，并管理Player状态
     */
    public void bindVideoItem(@NonNull VideoItem item) {
        // 0. 前置检查：确保Player初始化
        if (player == null) {
            setupPlayer();
        }

        // 重置自动播放标记，防止复用时残留旧状态
        isPendingPlay = false;

        // 1. 更新UI信息
        if (this.videoItem != null && this.videoItem.getId() == item.getId()) {
            updateVideoItem(item); // 内部已处理资源复用和播放状态
            return;
        }
        this.videoItem = item;
        updateUI();

        // 2. 更新锁定状态
        this.isLocked = (item.getIs_lock() != null && item.getIs_lock() == LOCK_STATUS_LOCKED);

        // 3. 重置播放器基础状态
        this.isPrepared = false;
        this.isPlaying = false;
        player.stop();
        player.clearMediaItems();

        // A locked item gets no media at all: the player is emptied and the cover stays until
        // unlocked.
        if (this.isLocked) {
            ivCover.setVisibility(View.VISIBLE);
            // 锁定状态下确保不播放
            player.stop();
            player.clearMediaItems();
            this.isPrepared = false;
            this.isPlaying = false;
            this.isPendingPlay = false; // 显式重置自动播放标记
            return;
        }

        // 4. 设置新的媒体源
        ivCover.setVisibility(View.VISIBLE);
        MediaItem mediaItem = MediaItem.fromUri(item.getSrc());
        player.setMediaItem(mediaItem);

        // 准备后不播放，完全移交给调用者控制
        player.prepare();
        player.setPlayWhenReady(false);
    }

    public int getCurrentVideoId() {
        // Returns -1 when no video is bound.
        return videoItem != null ? videoItem.getId() : -1;
    }
    public void setCurrentPage(boolean currentPage) {
        this.isCurrentPage = currentPage;
    }


    /**
     * 更新当前项数据（用于点赞/收藏状态变化后的局部刷新）
     */
    public void updateVideoItem(@NonNull VideoItem updatedItem) {
        // A different id falls back to a full bind; for the same id the UI is refreshed, and the
        // player is reloaded only on a lock change or a source URL change.
        if (updatedItem == null || videoItem == null || updatedItem.getId() != videoItem.getId()) {
            // 不是同一视频，走完整绑定
            bindVideoItem(updatedItem);
            return;
        }

        // 对比关键状态
        boolean wasLocked = isLocked;
        boolean nowLocked = (updatedItem.getIs_lock() != null && updatedItem.getIs_lock() == 2);

        // 保存旧的URL用于判断
        String oldUrl = videoItem.getSrc();
        String newUrl = updatedItem.getSrc();

        // 更新数据
        this.videoItem = updatedItem;
        this.isLocked = nowLocked;

        updateUI();

        // 处理锁定状态变化
        if (wasLocked != nowLocked) {
            if (nowLocked) {
                // 从未锁定变为锁定：停止播放
                player.stop();
                player.clearMediaItems();
                this.isPrepared = false;
                this.isPlaying = false;
                this.isPendingPlay = false;
                ivCover.setVisibility(View.VISIBLE);
            } else {
                // 从锁定变为未锁定：准备播放
                player.stop();
                player.clearMediaItems();
                MediaItem mediaItem = MediaItem.fromUri(newUrl);
                player.setMediaItem(mediaItem);
                player.prepare();
                player.setPlayWhenReady(false);
                this.isPrepared = false;
                ivCover.setVisibility(View.VISIBLE);

                if(this.autoPlay){
                    // The pending play is fulfilled on STATE_READY through play(), which still
                    // requires isCurrentPage.
                    isPendingPlay = true; // 设置待处理播放请求，等待播放条件满足
                }
            }
            return;
        }

        // 如果URL变了，需要重新准备
        if (!nowLocked && !Objects.equals(oldUrl, newUrl)) {
            player.stop();
            player.clearMediaItems();
            MediaItem mediaItem = MediaItem.fromUri(newUrl);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.setPlayWhenReady(false); // URL变化不意味着要开始自动播放
            this.isPrepared = false;
            ivCover.setVisibility(View.VISIBLE);

            if(this.autoPlay){
                isPendingPlay = true; // 设置待处理播放请求，等待播放条件满足
            }
        }
    }



    /**
     * The cover is reloaded only for a non-empty URL; otherwise ivCover keeps whatever image it
     * had.
     */
    private void updateUI() {
        if (videoItem == null) return;

        tvIcp.setText(videoItem.getIcp_name());
        videoName.setText(videoItem.getName());
        videoStory.setText(videoItem.getText());
        btnLikeText.setText(formatCount(videoItem.getGive()));

        // 海报图加载逻辑
        if (videoItem.getCoverImg() != null && !videoItem.getCoverImg().isEmpty()) {
            Glide.with(getContext())
                    .load(videoItem.getCoverImg())
                    .placeholder(R.drawable.placeholder_video)
                    .centerCrop()
                    .into(ivCover);
        }

        updateLikeState();
        updateCollectState();
    }

    /**
     * 重置播放器状态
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

        ivCover.setVisibility(View.GONE);
        hideVideoLoadingView(true);
        bottomProgressBar.setProgress(0);

        cancelHideImmersive();
        showImmersiveViews();
    }

    /**
     * When the player already holds this source and is READY only state is synced; otherwise the
     * media is set with resetPosition true, so it starts at 0.
     */
    private void prepareVideo() {
        if (videoItem == null || videoItem.getSrc() == null) return;

        // 确保播放器已初始化
        if (player == null) {
            setupPlayer();
        }

        // 检查Player当前是否已经加载了这个视频
        MediaItem currentItem = player.getCurrentMediaItem();
        if (currentItem != null && currentItem.localConfiguration != null &&
                currentItem.localConfiguration.uri.toString().equals(videoItem.getSrc())) {
            // 已加载此视频且已就绪，只需同步状态
            if (player.getPlaybackState() == Player.STATE_READY) {
                isPrepared = true;
                duration = player.getDuration();
                syncLoadingStateWithPlayer();
                return;
            }
        }

        // 新视频或不同视频，需要重新设置媒体项
        MediaItem mediaItem = MediaItem.fromUri(videoItem.getSrc());
        player.setMediaItem(mediaItem, true);
        player.prepare();
    }

    /**
     * 判断播放器是否已经准备就绪（资源已加载且状态为 STATE_READY）
     * @return true 表示资源就绪，可以秒播
     */
    public boolean isPrepared() {
        // Reads the player's live state, not the isPrepared field, so the two can differ, e.g.
        // while buffering after a seek.
        return player != null && player.getPlaybackState() == Player.STATE_READY;
    }

    /**
     * 仅准备资源，不开始播放
     * 适用于预加载场景
     */
    public void prepareOnly() {
        if(isLocked) return;
        if (videoItem == null || videoItem.getSrc() == null) return;

        if (player == null) setupPlayer();

        MediaItem currentItem = player.getCurrentMediaItem();
        String currentUri = (currentItem != null && currentItem.localConfiguration != null)
                ? currentItem.localConfiguration.uri.toString() : null;

        // 如果已经加载了相同资源且处于就绪状态，直接返回
        if (videoItem.getSrc().equals(currentUri) && player.getPlaybackState() == Player.STATE_READY) {
            return;
        }

        MediaItem mediaItem = MediaItem.fromUri(videoItem.getSrc());
        player.setMediaItem(mediaItem, false); // 不重置位置
        player.prepare();
        player.setPlayWhenReady(false); // 强制不自动播放
    }

    /**
     * In immersive mode a tap on a playing video with hidden controls only reveals them; the next
     * tap pauses, and pause(false) keeps the pause button visible.
     */
    private void togglePlayPause() {
        if(isLocked){
            return;
        }
        if (isPlaying) {
            if(immersiveModeEnabled){
                if(!areAllImmersiveViewsVisible()){
                    showImmersiveViews();
                    scheduleHideImmersive();
                }else{
                    pause(false);
                }
            }else{
                pause(false);
            }
        } else {
            play();
        }
    }

    /**
     * A seek from pause also starts playback, flagged 2 so onIsPlayingChanged reports onPlay once;
     * the spinner is hidden at once.
     */
    public void seekTo(long positionMs) {
        if (player != null) {
            seekFlag = isPlaying ? 1 : 2;
            if(!isPlaying){
                player.setPlayWhenReady(true);
            }
            player.seekTo(positionMs);
            hideVideoLoadingView(true);
        }
    }

    /**
     * Needs current page, unlocked, a player and not released; prepared means restart-if-ended
     * then play, otherwise a pending play, and prepareVideo runs only from IDLE because buffering
     * reaches READY anyway.
     */
    public void play() {
        if (isCurrentPage && !isLocked && player != null && !isReleased) {
            // 如果已经在播放，直接忽略
            if (player.isPlaying()) {
                return;
            }

            if (isPrepared) {
                // 播放前检查是否需要从头开始
                checkAndResetPosition();
                player.play();
            } else {
                // 只有确实需要播放时，才标记 PendingPlay
                if (!isPendingPlay) {
                    isPendingPlay = true;
                }

                // 如果没准备好，尝试准备
                if (player.getPlaybackState() == Player.STATE_IDLE && videoItem != null) {
                    prepareVideo();
                }
            }
        }
    }

    // 变量isNeedHidePauseBtn控制是否需要隐藏暂停按钮
    private boolean isNeedHidePauseBtn = true;

    /**
     * Uses the stored flag, which is true after every pause callback.
     */
    public void pause() {
        pause(isNeedHidePauseBtn);
    }

    /**
     * 暂停播放
     * @param isNeedHidePauseBtn 是否需要隐藏暂停按钮
     */
    public void pause(boolean isNeedHidePauseBtn) {
        // Stored before pausing so the resulting onIsPlayingChanged(false) reads it.
        this.isNeedHidePauseBtn = isNeedHidePauseBtn;
        if (player != null && !isReleased) {
            player.pause();
        }
    }

    public void stop() {
        resetPlayer();
    }

    /**
     * Full teardown: every uiHandler message dropped, the player emptied and returned to the pool,
     * the preview cache cleared and isReleased set; a later bind calls setupPlayer, which clears
     * isReleased.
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
        if(playerView != null){
            playerView.setPlayer(null);
        }
        if(uiHandler != null){
            // Null removes all pending callbacks and messages on uiHandler, but not those on
            // longPressHandler.
            uiHandler.removeCallbacksAndMessages(null);
        }
        isReleased = true;

        if(videoPreviewManager != null){
            videoPreviewManager.clearCache();
        }
        cancelHideImmersive();
        // 清理UI忽略标志位定时器
        if (uiHandler != null && resetUserInteractionRunnable != null) {
            uiHandler.removeCallbacks(resetUserInteractionRunnable);
        }
        isUserDraggingOrClickingProgressBar = false;

    }

    /**
     * Like release but keeps isReleased false and forgets the bound item and page state, so a
     * later bind obtains a new player through setupPlayer.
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
            PlayerPool.getInstance().recycle(player);
            player = null;
        }

        // 清理UI
        if(playerView != null){
            playerView.setPlayer(null);
        }
        if(uiHandler != null){
            uiHandler.removeCallbacksAndMessages(null);
        }

        cancelHideImmersive();
        videoItem = null;
        isPlaying = false;
        isPrepared = false;
        isPendingPlay = false;
        isDragging = false;
        isCurrentPage = false;
    }

    /**
     * Keeps the player and its loaded media for reuse but stops listening;
     * attachPlayerListenerIfNeeded adds the retained listener back.
     */
    public void detach() {

        // 1. 取消所有定时任务
        cancelHideIcp();
        cancelHideImmersive();
        cancelShowLoadingTask();
        stopProgressUpdater();

        // 2. 清理UI忽略标志位
        if (uiHandler != null && resetUserInteractionRunnable != null) {
            uiHandler.removeCallbacks(resetUserInteractionRunnable);
        }

        // 3. 分离 Handler 消息
        if (uiHandler != null) {
            uiHandler.removeCallbacks(hideImmersiveRunnable);
            uiHandler.removeCallbacks(progressUpdater);
        }

        // 4. 移除 Player 监听器，但不置空 (方便复用)
        if (player != null && playerListener != null) {
            player.removeListener(playerListener);
        }

        if(bottomProgressBar != null){
            bottomProgressBar.setState(BottomProgressBar.ProgressState.PAUSED);
        }

        // 5. 重置状态
        isCurrentPage = false; // 标记为非当前页
        isPendingPlay = false; // 清除播放请求
        isPlaying = false;     // 标记为未播放
    }

    public void attachPlayerListenerIfNeeded(){
        if(player != null && playerListener != null){
            // Removed before adding so the listener is never registered twice.
            player.removeListener(playerListener);
            player.addListener(playerListener);
        }
    }



    public boolean isPlaying() {
        // True only when the field and the player both report playing.
        return isPlaying && player != null && player.isPlaying();
    }

    /**
     * Resumes only a prepared, paused video; play() still requires isCurrentPage.
     */
    public void onResume() {
        if(isLocked){
            return;
        }
        if (isReleased) {
            return ;
        }
        if (isPrepared) {
            if(isPlaying){
                return;
            }
            play();
        }
    }

    /**
     * Passes the stored pause-button flag through pause().
     */
    public void onPause() {
        // 只有当isPlaying为true时才执行pause逻辑
        if (isReleased) {
            return ;
        }
        if (isPlaying) {
            pause();
        }
    }



    private Player.Listener playerListener;
    private GestureDetector gestureDetector;


    /**
     * 视频曾播放结束时，从头开始播放
     */
    private void checkAndResetPosition() {
        // The entry is consumed, so only the first play after the video ended restarts from 0.
        if (videoItem == null) return;
        if (Boolean.TRUE.equals(needResetMap.get(videoItem.getId()))) {
            if (player != null) {
                player.seekTo(0);
            }
            needResetMap.remove(videoItem.getId());
        }
    }


    public void hideBtnPause(boolean hideBtnPause) {
        btnPlayPause.setVisibility(hideBtnPause ? View.GONE : View.VISIBLE);
    }

    /**
     *是否自动播放
     */
    private boolean autoPlay = true;;

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Any pending show is cancelled first; hiding is posted, showing waits 350 ms, so 200 ms of
     * buffering followed by READY never shows the spinner.
     */
    private void hideVideoLoadingView(boolean hide) {
        cancelShowLoadingTask();
        if (hide) {
            videoLoadingView.post(() -> {
                if (videoLoadingView != null) {
                    videoLoadingView.setVisibility(GONE);
                }
            });
        } else {
            showLoadingRunnable = new Runnable() {
                @Override
                public void run() {
                    if (videoLoadingView != null) videoLoadingView.setVisibility(VISIBLE);
                    showLoadingRunnable = null;
                }
            };
            if (uiHandler != null) uiHandler.postDelayed(showLoadingRunnable, LOADING_SHOW_DELAY_MS);
        }
    }

    private void cancelShowLoadingTask() {
        if (showLoadingRunnable != null && uiHandler != null) {
            uiHandler.removeCallbacks(showLoadingRunnable);
            showLoadingRunnable = null;
        }
    }

    /* ---------------- 工具方法 ---------------- */

    private String formatTime(long milliseconds) {
        // Minutes are not wrapped into hours: 3,725,000 ms gives "62:05"; zero or negative gives
        // "00:00".
        if (milliseconds <= 0) return "00:00";
        long totalSeconds = milliseconds / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * 999 gives "999", 1,500 gives "1.5k", 25,000 gives "2.5w" and 2,300,000 gives "2.3M".
     */
    private String formatCount(int count) {
        if (count < 1000) return String.valueOf(count);
        if (count < 10_000) return String.format("%.1fk", count / 1000.0);
        if (count < 1_000_000) return String.format("%.1fw", count / 10_000.0);
        return String.format("%.1fM", count / 1_000_000.0);
    }

    /**
     * Removing first restarts the 300 ms window on each click or drag end.
     */
    private void scheduleResetUserInteractionFlag() {
        if (uiHandler != null && resetUserInteractionRunnable != null) {
            // 300毫秒后重置标志位
            uiHandler.removeCallbacks(resetUserInteractionRunnable);
            uiHandler.postDelayed(resetUserInteractionRunnable, 300);
        }
    }


    /**
     * 补报预加载错误（当视频切换到可见时调用）
     */
    public void reportPreloadErrorIfNeeded() {
        // remove() returns and deletes the entry together, so each recorded error is reported at
        // most once.
        if (videoItem == null || listener == null) return;

        // 检查当前视频是否有预加载错误记录
        String errorInfo = preloadErrorMap.remove(videoItem.getId());
        if (errorInfo != null) {
            // 上报补错
            listener.onError(errorInfo, getVideoItem().getId());
            Log.i(TAG, "补报预加载错误: " + videoItem.getName() + errorInfo + " id=" + videoItem.getId());
        }
    }


    /**
     * 判断当前View是否正在显示（避免预加载View干扰）
     */
    private boolean isViewVisible() {
        // Counts as visible only when shown and at least 80% of its height is on screen, e.g. 1536
        // px of 1920 px is exactly 80% and passes.
        if (!isShown()) return false;

        Rect rect = new Rect();
        if (!getGlobalVisibleRect(rect)) return false;

        // 计算可见高度是否超过View高度的80%
        int visibleHeight = rect.bottom - rect.top;
        int viewHeight = getHeight();
        return viewHeight > 0 && visibleHeight >= viewHeight * 0.8f;
    }

    /**
     * 将 ExoPlayer 错误码转换为用户友好的提示
     */
    private String getFriendlyErrorMessage(PlaybackException error) {
        // Known network, file and decoder codes get fixed messages, unspecified errors inspect the
        // cause, and every other code gets a generic message.
        int code = error.errorCode;
        switch (code) {
            // 网络相关
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
                return "网络连接失败，请检查网络";
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
                return "网络连接超时，请检查网络后重试";
            case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS:
                return "视频地址无效";
                // 文件相关
            case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND:
                return "视频文件不存在";
            case PlaybackException.ERROR_CODE_IO_NO_PERMISSION:
                return "无权限读取视频文件";
                // 解码相关
            case PlaybackException.ERROR_CODE_DECODER_INIT_FAILED:
                return "设备不支持该视频格式";
            case PlaybackException.ERROR_CODE_DECODING_FAILED:
                return "视频解码失败";
            case PlaybackException.ERROR_CODE_UNSPECIFIED:
                return getDetailedMessageFromCause(error);
            default:
                return "视频播放失败，请稍后重试";
        }
    }

    /**
     * 根据异常原因提取更详细的错误信息
     */
    private String getDetailedMessageFromCause(PlaybackException error) {
        // Matches substrings of an IOException message; an IOException with no match, or a null
        // message, returns the prefix followed by that message, and any other cause returns the
        // internal-error text.
        Throwable cause = error.getCause();
        if (cause instanceof IOException) {
            String msg = cause.getMessage();
            if (msg != null) {
                if (msg.contains("Cleartext HTTP traffic not permitted")) {
                    return "不支持明文HTTP视频";
                }
                if (msg.contains("MalformedURLException") || msg.contains("No host")) {
                    return "视频地址格式错误";
                }
                if (msg.contains("SSL") || msg.contains("certificate")) {
                    return "安全证书验证失败";
                }
            }
            return "网络或文件读取错误：" + msg;
        }
        return "播放器内部错误，请稍后重试";
    }

    // 预览帧加载方法
    public void startPreloadFrames(){
        // The duration is in ms, so any video of 600 ms or more requests 3 frames; a 450 ms video
        // gives 450/300+1 = 2.
        if(player != null && this.videoItem != null){
            long videoDuration = player.getDuration();
            if(videoDuration>0){
                int framesToLoad = Math.min(3, (int)(videoDuration/300)+1);
                videoPreviewManager.preloadKeyFrames(videoItem.getSrc(), videoDuration, framesToLoad);
            }
        }
    }

    /**
     * 强行同步Loading状态，解决解绑后Player状态与UI不一致的问题
     */
    public void syncLoadingStateWithPlayer() {
        // READY hides the spinner, BUFFERING or IDLE schedules it, and ENDED leaves it unchanged.
        if (player == null) return;
        if (isLocked) return;

        int state = player.getPlaybackState();

        if (state == Player.STATE_READY) {
            // 如果Player已经是准备好的，强制隐藏Loading
            hideVideoLoadingView(true);
        } else if (state == Player.STATE_BUFFERING
                || state == Player.STATE_IDLE) {
            // 如果Player正在缓冲或空闲，确保显示Loading
            hideVideoLoadingView(false);
        }
    }

    /**
     * 获取当前View绑定的视频数据
     */
    public VideoItem getVideoItem() {
        return videoItem;
    }

    /**
     * Static, so it clears recorded errors for every instance.
     */
    public static void clearAllPreloadErrors() {
        preloadErrorMap.clear();
    }

    /**
     * Playing hides the pause button and cover, starts polling, re-times the immersive hide and
     * hides the spinner; paused shows the overlay, stops polling and hides the 2x label.
     */
    private void updatePlaybackUI(boolean playing) {
        // 1. 更新底部进度条状态
        if (bottomProgressBar != null) {
            bottomProgressBar.setState(playing ? BottomProgressBar.ProgressState.PLAYING : BottomProgressBar.ProgressState.PAUSED);
        }
        if (playing) {
            hideBtnPause(true);
            ivCover.setVisibility(View.GONE);
            startProgressUpdater();
            if (immersiveModeEnabled) {
                scheduleHideImmersive();
            }
            hideVideoLoadingView(true);
        } else {
            hideBtnPause(isNeedHidePauseBtn);
            isNeedHidePauseBtn = true; // 重置暂停按钮隐藏标志，下次暂停时按钮默认隐藏
            stopProgressUpdater();
            showImmersiveViews();
            cancelHideImmersive();
            hideSpeedX2Text(true);
        }
    }



    public void setOnVideoStatusListener(OnVideoStatusListener listener) {
        this.listener = listener;
    }
}
