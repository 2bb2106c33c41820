/*
 * Vertical full-screen video pager: a ViewPager2 backed by VideoViewPagerAdapter, with each page
 * holding a VideoPlayerView. This view keeps the video list, the current page index and the player
 * settings that holders read. Page selections come in through VideoPageChangeCallback to
 * handlePageSelected, which pauses the page being left, fires pageChange and calls
 * playCurrentVideo. Player callbacks come in through StatusRelay and are turned into detail maps
 * for EventListener. Players are shared through PlayerPool, which is sized from the offscreen
 * limit, and destroy releases the players and clears the pool.
 */
package com.elsavel.drama.modules.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 竖向整屏视频翻页组件：ViewPager2 + VideoViewPagerAdapter，每页一个 VideoPlayerView（media3 播放）。
 * 事件（pageChange、play、pause、onDurationChange、likeClick、collectClick、nameClick、lookAllClick、
 * fullscreenClick、btnBack、videoEnd、error、seekTo、setSpeedPlay、topReach）以 detail 对象交给 EventListener。
 */
public class AzVideoViewPager extends FrameLayout {
    private static final String TAG = "AzVideoViewPager";

    /** 组件事件回调，params 为事件 detail */
    public interface EventListener {
        void onEvent(String type, JSONObject params);
    }

    /**
     * Package-private rather than private, so other classes in this package can reach the pager
     * and its adapter.
     */
    final ViewPager2 viewPager;
    final VideoViewPagerAdapter adapter;
    /**
     * The view's own list. The adapter is always handed a fresh ArrayList copy of it, so changing
     * this list alone does not change what is shown.
     */
    private final List<VideoItem> videoItems = new ArrayList<>();
    /**
     * destroy drops every callback and message pending on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EventListener eventListener;

    /**
     * Index this view treats as current. It changes only in handlePageSelected, replaceVideoItems
     * and destroy, so it can trail viewPager.getCurrentItem() until the selection callback runs.
     */
    int currentPosition = 0;
    /**
     * Stops playCurrentVideo from starting the same page twice. It is set only when autoplay
     * actually starts, and it is cleared on each page change and on each list replacement.
     */
    private boolean isPlayingTriggered = false;
    /**
     * Fixed value sent as "mode" with every topReach event.
     */
    private final String topReachMode = "tip";
    private boolean swipeEnabled = true;
    private float globalPlaybackSpeed = 1.0f;

    /** 为 true 时禁止用户向后（下一集）滑动，代码切页不受影响 */
    private boolean blockScrollForward = false;
    /**
     * True only while selectProgrammatically's setCurrentItem call runs, so selections dispatched
     * inside that call are treated as code-driven and pass the forward-scroll block.
     */
    private boolean programmaticSelect = false;
    /**
     * Y of the last ACTION_DOWN seen by TouchWatcher. It is the starting point for the direction
     * checks on move and up.
     */
    private float touchDownY;

    // 下发给每个 VideoPlayerView 的配置
    private boolean autoPlay = true;
    private boolean immersiveMode = false;
    private String lookAllText = "";
    private boolean hideLookAllText = false;
    private boolean hideBackBtn = true;
    private boolean hideFullscreenButton = false;
    private boolean avoidBottomInset = true;

    public AzVideoViewPager(@NonNull Context context) {
        this(context, null);
    }

    public AzVideoViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // Keeps two pages bound on each side of the current page.
        viewPager.setOffscreenPageLimit(2);

        adapter = new VideoViewPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // 当前页加左右各 offscreenPageLimit 页：2 * 2 + 1 = 5 个播放器
        PlayerPool.getInstance().setMaxPoolSize(viewPager.getOffscreenPageLimit() * 2 + 1);

        addView(viewPager);
        // viewPager.post queues the task until the view is attached, so it runs once the pager is
        // in the hierarchy.
        viewPager.post(new AzPagerTask(this, 3));
        viewPager.registerOnPageChangeCallback(new VideoPageChangeCallback(this));
        // StatusRelay turns player callbacks into EventListener events; destroy clears it from the
        // adapter.
        adapter.setOnVideoStatusListener(new StatusRelay());
        // Applies the initial swipeEnabled value, which is true.
        applySwipeEnabled();
        viewPager.post(new AzPagerTask(this, 2));
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    // ==================== 供 VideoViewPagerAdapter 调用 ====================

    public float getGlobalPlaybackSpeed() {
        return globalPlaybackSpeed;
    }

    /**
     * Used for attached holders by updateAllPlayerViews and, per the section heading, by the
     * adapter. registerImmersiveViews runs after every setting has been applied.
     */
    public void applyConfigToPlayer(VideoPlayerView playerView) {
        if (playerView == null) return;
        playerView.setAutoPlay(autoPlay);
        playerView.setImmersiveMode(immersiveMode);
        playerView.setVideoLookAllText(lookAllText);
        playerView.hideLookAllText(hideLookAllText);
        playerView.hideBackBtn(hideBackBtn);
        playerView.setHideFullscreenButton(hideFullscreenButton);
        playerView.setAvoidBottomInset(avoidBottomInset);
        playerView.registerImmersiveViews();
    }

    // ==================== 配置 ====================

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        updateAllPlayerViews();
    }

    public void setImmersiveMode(boolean immersive) {
        this.immersiveMode = immersive;
        updateAllPlayerViews();
    }

    public void setLookAllText(String text) {
        // Null is stored as an empty string, so players never receive null text.
        this.lookAllText = text == null ? "" : text;
        updateAllPlayerViews();
    }

    public void setHideBackBtn(boolean hide) {
        this.hideBackBtn = hide;
        updateAllPlayerViews();
    }

    public void setAvoidBottomInset(boolean avoid) {
        this.avoidBottomInset = avoid;
        updateAllPlayerViews();
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
        applySwipeEnabled();
    }

    public void setBlockScrollForward(boolean block) {
        // Only stored here. TouchWatcher and handlePageSelected read it on the next swipe, and
        // autoPlayNext reads it at the end of a video.
        this.blockScrollForward = block;
    }

    private void applySwipeEnabled() {
        // Turns off every user swipe in ViewPager2, while setCurrentItem from code still works.
        viewPager.setUserInputEnabled(swipeEnabled);
    }

    /** 只更新已 attach 的 holder，之后绑定的 holder 在 onBindViewHolder 中取配置 */
    private void updateAllPlayerViews() {
        RecyclerView rv = findRecyclerView(viewPager);
        if (rv == null) return;
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(rv.getChildAt(i));
            if (holder instanceof VideoViewPagerAdapter.ViewHolder) {
                applyConfigToPlayer(((VideoViewPagerAdapter.ViewHolder) holder).playerView);
            }
        }
    }

    // ==================== 数据 ====================

    /** 列表为空、"[]"、"null" 时忽略；更长的列表视为追加，其余整体替换并回到第 0 页 */
    public void setVideoList(String videoListStr) {
        if (videoListStr == null || videoListStr.equals("[]") || videoListStr.equals("null")) return;
        try {
            List<VideoItem> newItems = JSONArray.parseArray(videoListStr, VideoItem.class);
            if (newItems == null || newItems.isEmpty()) return;
            int oldSize = videoItems.size();
            // Example: with 10 items held and 15 parsed, items 10 to 14 are appended and the
            // current page stays. With 10 held and 10 or fewer parsed, the whole list is replaced.
            // The first oldSize parsed items are never compared with those already held.
            if (oldSize != 0 && newItems.size() > oldSize) {
                List<VideoItem> tail = new ArrayList<>(newItems.subList(oldSize, newItems.size()));
                videoItems.addAll(tail);
                adapter.setVideoList(new ArrayList<>(videoItems));
            } else {
                replaceVideoItems(newItems);
            }
        } catch (Exception e) {
            Log.e(TAG, "setVideoList 解析失败", e);
            fireErrorEvent();
        }
    }

    private void replaceVideoItems(List<VideoItem> newList) {
        // Bound players are released before the data changes, so none keeps playing an item that
        // is gone.
        releaseAllPlayers();
        videoItems.clear();
        videoItems.addAll(newList);
        adapter.setVideoList(new ArrayList<>(videoItems));
        isPlayingTriggered = false;
        // If the pager is already on page 0, no selection callback will fire, so the first video
        // is started here. Otherwise, moving to page 0 goes through handlePageSelected, which
        // plays it.
        if (viewPager.getCurrentItem() == 0) {
            currentPosition = 0;
            adapter.setCurrentPosition(0);
            playCurrentVideo();
        } else {
            selectProgrammatically(0);
        }
    }

    /** 按 id 更新已有视频；可见的页原地更新，其余标记变更 */
    public void updateVideoList(String videoListStr) {
        try {
            List<VideoItem> updatedItems = JSONArray.parseArray(videoListStr, VideoItem.class);
            if (updatedItems == null || updatedItems.isEmpty()) return;
            RecyclerView rv = findRecyclerView(viewPager);
            for (VideoItem item : updatedItems) {
                for (int i = 0; i < videoItems.size(); i++) {
                    // Matches by id, first match only, and ignores ids not in the current list. A
                    // bound holder's player view is updated in place without a rebind; any other
                    // position is rebound later through notifyItemChanged.
                    if (videoItems.get(i).getId() != item.getId()) continue;
                    videoItems.set(i, item);
                    adapter.replaceItem(i, item);
                    RecyclerView.ViewHolder holder = rv == null ? null : rv.findViewHolderForAdapterPosition(i);
                    if (holder instanceof VideoViewPagerAdapter.ViewHolder) {
                        ((VideoViewPagerAdapter.ViewHolder) holder).playerView.updateVideoItem(item);
                    } else {
                        adapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "批量更新视频失败", e);
            fireErrorEvent();
        }
    }

    public void setCurrentIndex(int index) {
        // Out-of-range indexes and the current page are ignored. The move is immediate, without
        // smooth scrolling, and is flagged as programmatic so blockScrollForward does not stop it.
        if (index < 0 || index >= adapter.getItemCount()) return;
        if (currentPosition == index) return;
        selectProgrammatically(index);
    }

    private void selectProgrammatically(int index) {
        programmaticSelect = true;
        // finally clears the flag even if setCurrentItem throws, so later user swipes are still
        // checked.
        try {
            viewPager.setCurrentItem(index, false);
        } finally {
            programmaticSelect = false;
        }
    }

    // ==================== 播放控制 ====================

    public void play() {
        // Does nothing with an empty list or when the current page has no bound holder. The page
        // is marked current before play is called.
        if (adapter.getItemCount() <= 0) return;
        VideoViewPagerAdapter.ViewHolder holder = findViewHolderAt(currentPosition);
        if (holder != null && holder.playerView != null) {
            holder.playerView.setCurrentPage(true);
            holder.playerView.play();
        }
    }

    public void pause() {
        if (adapter.getItemCount() <= 0) return;
        VideoViewPagerAdapter.ViewHolder holder = findViewHolderAt(currentPosition);
        if (holder != null && holder.playerView != null) {
            holder.playerView.pause();
        }
    }

    public boolean isPlaying() {
        // False when no holder is bound at the current position.
        VideoViewPagerAdapter.ViewHolder holder = findViewHolderAt(currentPosition);
        return holder != null && holder.playerView != null && holder.playerView.isPlaying();
    }

    public void seekTo(long positionMs) {
        if (adapter.getItemCount() <= 0) return;
        VideoViewPagerAdapter.ViewHolder holder = findViewHolderAt(currentPosition);
        if (holder != null && holder.playerView != null) {
            // seekTo is reported only when a holder was found and the seek was passed on.
            holder.playerView.seekTo(positionMs);
            fireEvent("seekTo", currentIdDetail());
        }
    }

    public void setSpeedPlay(float speed) {
        // Speed is stored before the empty check, so it is still kept, and readable through
        // getGlobalPlaybackSpeed, when no items are loaded yet.
        this.globalPlaybackSpeed = speed;
        if (adapter.getItemCount() <= 0) return;
        adapter.applySpeedToAllHolders(speed);
        fireEvent("setSpeedPlay", currentIdDetail());
    }

    public void destroy() {
        // Order matters. Pending handler work is dropped first. Players are then released while
        // the adapter is still attached, because releaseAllPlayers finds them through the
        // RecyclerView. Only after that are the adapter detached and the pool cleared.
        mainHandler.removeCallbacksAndMessages(null);
        releaseAllPlayers();
        adapter.setOnVideoStatusListener(null);
        viewPager.setAdapter(null);
        PlayerPool.getInstance().clear();
        VideoPlayerView.clearAllPreloadErrors();
        videoItems.clear();
        currentPosition = 0;
        adapter.setVideoList(new ArrayList<>());
    }

    // ==================== 翻页 ====================

    /** 由 VideoPageChangeCallback 调用；返回 false 表示本次选页被忽略或被拦回 */
    boolean handlePageSelected(int position) {
        // Reselecting the current page changes nothing.
        if (position == currentPosition) return false;
        if (blockScrollForward && !programmaticSelect && position > currentPosition) {
            // 锁定时不允许滑到下一集：退回当前页
            int back = currentPosition;
            // The snap-back is posted to run after the current dispatch. It goes through
            // selectProgrammatically, so the return move is not blocked itself.
            viewPager.post(() -> selectProgrammatically(back));
            return false;
        }
        // Example: swiping from 3 to 4 updates currentPosition and the adapter, pauses page 3's
        // player and sends {current: 4, id: item 4's id}. It then clears isPlayingTriggered so
        // playCurrentVideo starts page 4.
        int oldPosition = currentPosition;
        currentPosition = position;
        adapter.setCurrentPosition(position);
        handlePageLeave(oldPosition);
        Map<String, Object> detail = new HashMap<>();
        detail.put("current", position);
        // id is left out when the position lies outside the list.
        if (position >= 0 && position < videoItems.size()) {
            detail.put("id", videoItems.get(position).getId());
        }
        fireEvent("pageChange", detail);
        isPlayingTriggered = false;
        playCurrentVideo();
        return true;
    }

    /** 翻页后的下一帧：补报预加载错误并显示 ICP */
    void onPageShown() {
        VideoViewPagerAdapter.ViewHolder current = findViewHolderAt(currentPosition);
        if (current != null && current.playerView != null) {
            current.playerView.reportPreloadErrorIfNeeded();
            current.playerView.showIcp();
        }
    }

    private void handlePageLeave(int position) {
        VideoViewPagerAdapter.ViewHolder holder = findViewHolderAt(position);
        if (holder != null && holder.playerView != null) {
            // The page being left is paused, its pause button is hidden and it is marked as not
            // current.
            holder.playerView.pause();
            holder.playerView.hideBtnPause(true);
            holder.playerView.setCurrentPage(false);
        }
    }

    /** 播放当前页，布局未就绪时下一帧重试 */
    private void playCurrentVideo() {
        // Returns at once if autoplay has already started for this page; handlePageSelected and
        // replaceVideoItems reset the flag.
        if (isPlayingTriggered) return;
        RecyclerView recyclerView = findRecyclerView(viewPager);
        if (recyclerView == null) {
            viewPager.postDelayed(new AzPagerTask(this, 1), 16);  // 下一帧重试（不在同一轮里无限重投）
            return;
        }
        // A pending layout or zero width means holders may not sit at their positions yet.
        if (recyclerView.isLayoutRequested() || recyclerView.getWidth() == 0) {
            recyclerView.postDelayed(new AzPagerTask(this, 1), 16);  // 下一帧
            return;
        }
        VideoViewPagerAdapter.ViewHolder holder = findViewHolderAt(currentPosition);
        if (holder != null && holder.playerView != null) {
            holder.playerView.setCurrentPage(true);
            // With autoplay off, the page is marked current but kept paused, and
            // isPlayingTriggered stays false.
            if (autoPlay) {
                isPlayingTriggered = true;
                holder.playerView.startPreloadFrames();
                holder.playerView.play();
            } else {
                holder.playerView.pause();
            }
        } else if (adapter.getItemCount() > 0) {
            viewPager.postDelayed(new AzPagerTask(this, 1), 16);  // 下一帧重试（不在同一轮里无限重投）
        }
    }

    private void autoPlayNext() {
        // Stops at the last item, when autoplay is off, or when forward scrolling is blocked.
        // Otherwise it smooth-scrolls one page, which reaches handlePageSelected as a normal
        // selection.
        if (!autoPlay || currentPosition >= videoItems.size() - 1) return;
        if (blockScrollForward) return;
        viewPager.setCurrentItem(currentPosition + 1, true);
    }

    public static void callPlayCurrentVideo(AzVideoViewPager pager) {
        // Static entry point that runs playCurrentVideo, including its isPlayingTriggered guard.
        pager.playCurrentVideo();
    }

    /** 滑动时暂停 Glide 加载，停下后恢复 */
    public static void attachGlideScrollListener(AzVideoViewPager pager) {
        RecyclerView recyclerView = pager.findRecyclerView(pager.viewPager);
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new GlideScrollListener(pager.getContext().getApplicationContext()));
        }
    }

    /** 第 0 页无法再上滑时抬手视为到顶；同时拦截锁定时的向后滑动 */
    public static void attachTipModeTouchListener(AzVideoViewPager pager) {
        RecyclerView recyclerView = pager.findRecyclerView(pager.viewPager);
        if (recyclerView == null) return;
        recyclerView.addOnItemTouchListener(new TouchWatcher(pager, recyclerView));
    }

    public static void callHandleTopReach(AzVideoViewPager pager) {
        // Static entry point that fires topReach with the fixed mode.
        pager.handleTopReach();
    }

    private void handleTopReach() {
        Map<String, Object> detail = new HashMap<>();
        detail.put("mode", topReachMode);
        fireEvent("topReach", detail);
    }

    private static final class GlideScrollListener extends RecyclerView.OnScrollListener {
        private final Context appContext;

        GlideScrollListener(Context appContext) {
            this.appContext = appContext;
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
            // Glide requests are paused while dragging or settling and resumed only at idle.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Glide.with(appContext).resumeRequests();
            } else {
                Glide.with(appContext).pauseRequests();
            }
        }
    }

    private static final class TouchWatcher implements RecyclerView.OnItemTouchListener {
        private final AzVideoViewPager pager;
        private final RecyclerView recyclerView;

        /** 不到 RecyclerView 开始拖动的距离就拦下，页面不会被拖动一半 */
        private final float slop;

        TouchWatcher(AzVideoViewPager pager, RecyclerView recyclerView) {
            this.pager = pager;
            this.recyclerView = recyclerView;
            // Example: a scaled touch slop of 24 px gives a 12 px threshold.
            this.slop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop() / 2f;
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Start Y for both the move check and the up check.
                    pager.touchDownY = e.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 手指上移 = 翻到下一页；锁定时吞掉这次手势
                    if (pager.blockScrollForward && pager.touchDownY - e.getY() > slop) {
                        // Returning true hands the rest of the gesture to this listener, whose
                        // onTouchEvent does nothing, so the page does not move.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Top reach needs page 0, no room to scroll up and a net downward finger
                    // movement. For example, down at y=200 and up at y=260 on page 0 fires
                    // topReach.
                    if (pager.viewPager.getCurrentItem() == 0 && !recyclerView.canScrollVertically(-1)
                            && e.getY() - pager.touchDownY > 0) {
                        pager.handleTopReach();
                    }
                    break;
                default:
                    break;
            }
            // Every other case returns false, so normal swipes reach the RecyclerView.
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // 被拦截的向后滑动不交给 RecyclerView
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    // ==================== 播放器事件 ====================

    private final class StatusRelay implements VideoPlayerView.OnVideoStatusListener {
        @Override
        public void onPlay(int adapterPosition) {
            // Uses the player's adapter position rather than currentPosition, so events from a
            // non-current page carry that page's id and position.
            Map<String, Object> detail = idDetail(adapterPosition);
            detail.put("message", "播放");
            fireEvent("play", detail);
        }

        @Override
        public void onPause(int adapterPosition) {
            Map<String, Object> detail = idDetail(adapterPosition);
            detail.put("message", "暂停播放");
            fireEvent("pause", detail);
        }

        @Override
        public void onVideoEnd() {
            // Drops the event when currentPosition is outside the list, as after destroy clears
            // it.
            if (currentPosition < 0 || currentPosition >= videoItems.size()) return;
            fireEvent("videoEnd", currentIdDetail());
            // videoEnd is reported before autoPlayNext may move to the next page.
            autoPlayNext();
        }

        @Override
        public void onDoubleTap() {
            if (currentPosition < 0 || currentPosition >= videoItems.size()) return;
            Map<String, Object> detail = currentIdDetail();
            detail.put("action", "doubleTap");
            fireEvent("doubleTap", detail);
        }

        @Override
        public void onError(String errorMessage, int videoId) {
            Map<String, Object> detail = new HashMap<>();
            // The id comes from the player, not from currentPosition.
            detail.put("id", videoId);
            detail.put("message", errorMessage);
            fireEvent("error", detail);
        }

        @Override
        public void onDurationChange(long position, long duration) {
            // Not guarded like the other handlers, so it always fires, and the id is left out when
            // currentPosition is outside the list. Example: 65400 ms and 120999 ms become 65 and
            // 120 by integer division.
            Map<String, Object> detail = currentIdDetail();
            // 毫秒转整秒
            detail.put("currentTime", position / 1000);
            detail.put("duration", duration / 1000);
            fireEvent("onDurationChange", detail);
        }

        @Override
        public void onLikeClick(int videoId, int adapterPosition) {
            Map<String, Object> detail = new HashMap<>();
            detail.put("id", videoId);
            detail.put("position", adapterPosition);
            fireEvent("likeClick", detail);
        }

        @Override
        public void onCollectClick(int videoId, int adapterPosition) {
            Map<String, Object> detail = new HashMap<>();
            detail.put("id", videoId);
            detail.put("position", adapterPosition);
            fireEvent("collectClick", detail);
        }

        @Override
        public void onNameClick() {
            if (currentPosition < 0 || currentPosition >= videoItems.size()) return;
            fireEvent("nameClick", currentIdDetail());
        }

        @Override
        public void onLookAllClick() {
            if (currentPosition < 0 || currentPosition >= videoItems.size()) return;
            fireEvent("lookAllClick", currentIdDetail());
        }

        @Override
        public void onFullscreenClick() {
            // Not guarded; the event fires even when no current id exists.
            Map<String, Object> detail = currentIdDetail();
            detail.put("message", "全屏按钮");
            fireEvent("fullscreenClick", detail);
        }

        @Override
        public void onBtnBack() {
            if (currentPosition < 0 || currentPosition >= videoItems.size()) return;
            fireEvent("btnBack", currentIdDetail());
        }
    }

    private Map<String, Object> idDetail(int position) {
        // position is always included; id only when the position indexes the list.
        Map<String, Object> detail = new HashMap<>();
        if (position >= 0 && position < videoItems.size()) {
            detail.put("id", videoItems.get(position).getId());
        }
        detail.put("position", position);
        return detail;
    }

    private Map<String, Object> currentIdDetail() {
        Map<String, Object> detail = new HashMap<>();
        if (currentPosition >= 0 && currentPosition < videoItems.size()) {
            detail.put("id", videoItems.get(currentPosition).getId());
        }
        return detail;
    }

    private void fireErrorEvent() {
        Map<String, Object> detail = new HashMap<>();
        detail.put("message", "数据解析失败");
        fireEvent("error", detail);
    }

    private void fireEvent(String type, Map<String, Object> detail) {
        // With no listener set, events are dropped. Otherwise each event wraps its map in a new
        // fastjson JSONObject.
        if (eventListener != null) {
            eventListener.onEvent(type, new JSONObject(detail));
        }
    }

    // ==================== holder 查找 ====================

    private VideoViewPagerAdapter.ViewHolder findViewHolderAt(int position) {
        RecyclerView rv = findRecyclerView(viewPager);
        if (rv != null) {
            // Null for any position without a bound holder, including pages outside the offscreen
            // limit.
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
            if (holder instanceof VideoViewPagerAdapter.ViewHolder) {
                return (VideoViewPagerAdapter.ViewHolder) holder;
            }
        }
        return null;
    }

    /** ViewPager2 的页面放在内部 RecyclerView 中，深度优先查找第一个 */
    private RecyclerView findRecyclerView(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            } else if (child instanceof ViewGroup) {
                RecyclerView result = findRecyclerView((ViewGroup) child);
                if (result != null) return result;
            }
        }
        return null;
    }

    /** 只释放已绑定 holder 的播放器 */
    private void releaseAllPlayers() {
        RecyclerView rv = findRecyclerView(viewPager);
        if (rv == null) return;
        // Checks every adapter position, but only bound holders are found. An IOException from
        // release is logged and the loop goes on.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            if (holder instanceof VideoViewPagerAdapter.ViewHolder) {
                try {
                    ((VideoViewPagerAdapter.ViewHolder) holder).playerView.release();
                } catch (java.io.IOException e) {
                    Log.e(TAG, "release 失败", e);
                }
            }
        }
    }
}
