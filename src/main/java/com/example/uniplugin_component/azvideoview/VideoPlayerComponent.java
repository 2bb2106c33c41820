/*
 * Hosts a vertical, swipeable feed of videos inside a uni-app component and relays user and
 * playback actions to the JS side as events. Item data lives in videoItems and is shared with the
 * adapter. The ViewPager2's internal RecyclerView is searched on demand to reach the bound player
 * views. Page selection pauses the page that was left, fires pageChange and starts the new page
 * through playCurrentVideo, which keeps re-posting itself until layout is ready. Config props are
 * stored in VideoConfig and pushed to the attached players. destroy tears down players, adapter,
 * pool and data, in that order.
 */
package com.example.uniplugin_component.azvideoview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 短视频播放器组件
 */
public class VideoPlayerComponent extends UniComponent<FrameLayout> {
    private static final String TAG = "VideoPlayerComponent";
    private ViewPager2 viewPager;
    private VideoViewPagerAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Item list shared with the adapter through setVideoList; every event's id is read from it at
     * currentPosition.
     */
    private final List<VideoItem> videoItems = new ArrayList<>();
    /**
     * Mirrors the selected ViewPager2 page; onPageSelected compares against it to skip repeated
     * selections of the same page.
     */
    private int currentPosition = 0;
    /**
     * Incremented only in destroy.
     */
    private final AtomicInteger updateSequence = new AtomicInteger(0);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stops playCurrentVideo from starting the same page twice; it is reset before each new page
     * or list, and is set only when autoPlay is on.
     */
    private boolean isPlayingTriggered = false;
    /**
     * "refresh" wraps the pager in a SwipeRefreshLayout; any other value uses a touch listener
     * that detects a release at the top of the first page.
     */
    private String topReachMode = "tip";
    /**
     * Applied both to pager swiping and to pull-to-refresh, which is enabled only on page 0.
     */
    private boolean swipeEnabled = true;
    /**
     * Stored even when no video is loaded, so the last requested speed is kept for later use.
     */
    private float globalPlaybackSpeed = 1.0f;

    public float getGlobalPlaybackSpeed() {
        return globalPlaybackSpeed;
    }

    /**
     * Holds the display and playback options set from JS props; applyConfigToPlayer copies all six
     * onto each player view.
     */
    public static class VideoConfig {
        private boolean autoPlay = true;                 // 是否自动播放
        private boolean immersiveMode = false;           // 是否沉浸式
        private String lookAllText = "";                // 查看全部文案
        private boolean hideLookAllText = false;          // 是否隐藏查看全部
        private boolean hideBackBtn = true;             // 是否隐藏返回按钮
        private boolean hideFullscreenButton = false; // 全屏按钮

        public boolean isAutoPlay() { return autoPlay; }
        public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

        public boolean isImmersiveMode() { return immersiveMode; }
        public void setImmersiveMode(boolean immersiveMode) { this.immersiveMode = immersiveMode; }

        public String getLookAllText() { return lookAllText; }
        public void setLookAllText(String lookAllText) { this.lookAllText = lookAllText; }

        public boolean isHideLookAllText() { return hideLookAllText; }
        public void setHideLookAllText(boolean hideLookAllText) { this.hideLookAllText = hideLookAllText; }

        public boolean isHideBackBtn() { return hideBackBtn; }
        public void setHideBackBtn(boolean hideBackBtn) { this.hideBackBtn = hideBackBtn; }

        public boolean isHideFullscreenButton() { return hideFullscreenButton; }
        public void setHideFullscreenButton(boolean hideFullscreenButton) { this.hideFullscreenButton = hideFullscreenButton; }
    }

    /**
     * One config per component, mutated in place by the prop setters.
     */
    private final VideoConfig videoConfig = new VideoConfig();

    /**
     * This constructor leaves topReachMode at "tip".
     */
    public VideoPlayerComponent(UniSDKInstance instance, AbsVContainer parent, int ref, AbsComponentData componentData) {
        super(instance, parent, ref, componentData);
    }

    /**
     * topReachMode is read here because initComponentHostView picks the layout from it before any
     * prop is applied, and there is no prop setter for it afterwards.
     */
    public VideoPlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
        Object mode = componentData.getAttrs().get("topReachMode");
        if (mode instanceof String) {
            topReachMode = (String) mode;
        }
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        FrameLayout root = new FrameLayout(context);

        viewPager = new ViewPager2(context);
        viewPager.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // Keeps two pages bound on each side of the current one, so nearby players stay ready.
        viewPager.setOffscreenPageLimit(2);

        adapter = new VideoViewPagerAdapter(this);
        viewPager.setAdapter(adapter);

        // Sizes the player pool to the pages that can be bound at once: 2 * 2 + 1 = 5, the current
        // page plus two on each side.
        int poolSize = viewPager.getOffscreenPageLimit() * 2 + 1;
        PlayerPool.getInstance().setMaxPoolSize(poolSize);

        if ("refresh".equals(topReachMode)) {
            swipeRefreshLayout = new SwipeRefreshLayout(context);
            swipeRefreshLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
            // The same color is passed three times, so the refresh spinner does not change color
            // between cycles.
            swipeRefreshLayout.setColorSchemeColors(
                    Color.GREEN, Color.GREEN, Color.GREEN
            );
            swipeRefreshLayout.addView(viewPager);
            root.addView(swipeRefreshLayout);
            // A pull-down on the first page fires topReach; JS must call refreshComplete to stop
            // the spinner.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                handleTopReach();
            });
        } else {
            root.addView(viewPager);
            setupTipModeTouchListener();
        }

        setupPageChangeListener();
        setupVideoStatusListener();
        // Runs after both layout branches so swipeEnabled also sets the initial enabled state of
        // the refresh layout.
        applySwipeEnabled();

        gLideResumeOrPauseRequests();

        return root;
    }

    /**
     * glide优化，滑动时暂停加载图片，滑动结束后开始加载图片
     */
    private void gLideResumeOrPauseRequests() {
        // Posted because the pager's internal RecyclerView is searched for only after the view has
        // been attached. Glide requests are paused while dragging or settling and resumed only at
        // SCROLL_STATE_IDLE, so image loading waits for the swipe to end. The application context
        // keeps the Glide manager independent of this view's lifetime.
        viewPager.post(() -> {
            RecyclerView recyclerView = findRecyclerView(viewPager);
            if (recyclerView != null) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView rv, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            Glide.with(getContext().getApplicationContext()).resumeRequests();
                        } else {
                            Glide.with(getContext().getApplicationContext()).pauseRequests();
                        }
                    }
                });
            }
        });
    }

    /**
     * The page callback is the main driver of playback. The order matters: the left page is paused
     * before the new one starts, so two players never run at once.
     */
    private void setupPageChangeListener() {
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // 如果页面没有改变，直接返回
                if (position == currentPosition) {
                    // The initial page 0 matches the starting currentPosition of 0, so first
                    // playback does not come from here; replaceVideoItems calls playCurrentVideo
                    // directly in that case.
                    return;
                }

                int oldPosition = currentPosition;
                currentPosition = position;
                // The adapter gets the new index before any player is touched.
                adapter.setCurrentPosition(position);

                // 暂停刚才滑走的页面
                handlePageLeave(oldPosition);

                // 触发页面切换事件
                firePageChangeEvent(position);

                // 重置播放标志，播放当前页面
                isPlayingTriggered = false;
                // The flag must be cleared first, or playCurrentVideo would return at once after
                // the previous page had set it.
                playCurrentVideo();

                // 延后到下一帧再上报预加载错误并显示ICP
                viewPager.post(() -> {
                    // Reads currentPosition when the posted task runs, not the captured position,
                    // so after fast swipes the report goes to the page now shown.
                    VideoViewPagerAdapter.ViewHolder current = findViewHolderAt(currentPosition);
                    if (current != null && current.playerView != null) {
                        current.playerView.reportPreloadErrorIfNeeded();
                        current.playerView.showIcp();
                    }
                });

                // 控制SwipeRefreshLayout
                if (swipeRefreshLayout != null) {
                    // Refresh is allowed only on page 0 and only while swiping is enabled; leaving
                    // page 0 also stops a spinner that is still running.
                    swipeRefreshLayout.setEnabled(swipeEnabled && position == 0);
                    if (position != 0 && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    private void handlePageLeave(int position) {
        // The left page may already be recycled, in which case no holder is found and nothing is
        // paused.
        VideoViewPagerAdapter.ViewHolder holder = findViewHolderAt(position);
        if (holder != null && holder.playerView != null) {
            holder.playerView.pause();
            holder.playerView.hideBtnPause(true);
            holder.playerView.setCurrentPage(false);
        }
    }

    private void firePageChangeEvent(int position) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        detail.put("current", position);
        // The id is added only for an index inside the list, so an out-of-range page still reports
        // "current" without an id.
        if (position >= 0 && position < videoItems.size()) {
            detail.put("id", videoItems.get(position).getId());
        }
        params.put("detail", detail);
        fireEvent("pageChange", params);
    }

    /**
     * Looks up the holder from currentPosition, not from the pager, so it follows removeVideo's
     * adjustments.
     */
    private VideoViewPagerAdapter.ViewHolder getCurrentViewHolder() {
        return findViewHolderAt(currentPosition);
    }

    /**
     * 播放当前页面视频，布局未就绪时延后重试
     */
    private void playCurrentVideo() {
        // Returns when playback has already been started for this page.
        if (isPlayingTriggered) {
            return;
        }

        RecyclerView recyclerView = findRecyclerView(viewPager);
        if (recyclerView == null) {
            // Each unmet condition re-posts this method rather than failing, so it keeps retrying
            // until the RecyclerView exists, has been laid out with a width, and has a bound
            // holder for currentPosition.
            viewPager.post(this::playCurrentVideo);
            return;
        }

        // 确保Viewpager2布局已完成
        if (recyclerView.isLayoutRequested() || recyclerView.getWidth() == 0) {
            recyclerView.post(this::playCurrentVideo);
            return;
        }

        VideoViewPagerAdapter.ViewHolder holder = findViewHolderAt(currentPosition);

        if (holder != null && holder.playerView != null) {
            holder.playerView.setCurrentPage(true);

            // With autoPlay off the flag stays false, so each retry or page change only marks the
            // page current and pauses it.
            if(videoConfig.isAutoPlay()){
                isPlayingTriggered = true;
                // 优先播放预加载帧
                holder.playerView.startPreloadFrames();
                holder.playerView.play();
            }else{
                holder.playerView.pause();
            }
        } else {
            viewPager.post(this::playCurrentVideo);
        }
    }

    private void setupVideoStatusListener() {
        // Forwards player callbacks as uni-app events. Most handlers tag the event with the id of
        // the item at currentPosition and skip that tag, or the whole event, when the index is
        // outside the list.
        adapter.setOnVideoStatusListener(new VideoPlayerView.OnVideoStatusListener() {
            @Override
            public void onBtnBack() {
                // Without a valid current item no btnBack event is fired at all.
                if (currentPosition >= 0 && currentPosition < videoItems.size()) {
                    VideoItem item = videoItems.get(currentPosition);
                    Map<String, Object> params = new HashMap<>();
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("id", item.getId());
                    params.put("detail", detail);
                    fireEvent("btnBack", params);
                }
            }

            @Override
            public void onDoubleTap() {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> detail = new HashMap<>();
                // The action field is sent only together with the id, inside the same range check.
                if (currentPosition >= 0 && currentPosition < videoItems.size()) {
                    detail.put("id", videoItems.get(currentPosition).getId());
                    detail.put("action", "doubleTap");
                    params.put("detail", detail);
                    fireEvent("doubleTap", params);
                }
            }

            @Override
            public void onLikeClick() {
                if (currentPosition >= 0 && currentPosition < videoItems.size()) {
                    VideoItem item = videoItems.get(currentPosition);
                    Map<String, Object> params = new HashMap<>();
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("id", item.getId());
                    params.put("detail", detail);
                    fireEvent("likeClick", params);
                }
            }

            @Override
            public void onCollectClick() {
                if (currentPosition >= 0 && currentPosition < videoItems.size()) {
                    Map<String, Object> params = new HashMap<>();
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("id", videoItems.get(currentPosition).getId());
                    params.put("detail", detail);
                    fireEvent("collectClick", params);
                }
            }

            @Override
            public void onVideoEnd() {
                // videoEnd is fired first, then the pager may advance; an out-of-range index
                // suppresses both.
                if (currentPosition >= 0 && currentPosition < videoItems.size()) {
                    Map<String, Object> params = new HashMap<>();
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("id", videoItems.get(currentPosition).getId());
                    params.put("detail", detail);
                    fireEvent("videoEnd", params);
                    // 自动播放下一条
                    if (videoConfig.isAutoPlay()) {
                        autoPlayNext();
                    }
                }
            }

            @Override
            public void onNameClick() {
                if (currentPosition >= 0 && currentPosition < videoItems.size()) {
                    Map<String, Object> params = new HashMap<>();
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("id", videoItems.get(currentPosition).getId());
                    params.put("detail", detail);
                    fireEvent("nameClick", params);
                }
            }

            @Override
            public void onLookAllClick() {
                if (currentPosition >= 0 && currentPosition < videoItems.size()) {
                    Map<String, Object> params = new HashMap<>();
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("id", videoItems.get(currentPosition).getId());
                    params.put("detail", detail);
                    fireEvent("lookAllClick", params);
                }
            }

            // Uses the id passed in by the player rather than the item at currentPosition; the
            // range check only decides whether the id is included.
            @Override
            public void onError(String message, int id) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> detail = new HashMap<>();
                if (currentPosition >= 0 && currentPosition < videoItems.size()) {
                    detail.put("id", id);
                }
                detail.put("message", message);
                params.put("detail", detail);
                fireEvent("error", params);
            }

            @Override
            public void onDurationChange(long currentTime, long duration) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> detail = new HashMap<>();
                if (currentPosition >= 0 && currentPosition < videoItems.size()) {
                    detail.put("id", videoItems.get(currentPosition).getId());
                }
                detail.put("currentTime", currentTime / 1000);
                detail.put("duration", duration / 1000);
                params.put("detail", detail);
                fireEvent("onDurationChange", params);
            }

            @Override
            public void onPlay(int id) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> detail = new HashMap<>();
                if (currentPosition >= 0 && currentPosition < videoItems.size()) {
                    detail.put("id", id);
                }
                detail.put("message", "播放");
                params.put("detail", detail);
                fireEvent("play", params);
            }

            @Override
            public void onPause(int id) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> detail = new HashMap<>();
                if (currentPosition >= 0 && currentPosition < videoItems.size()) {
                    detail.put("id", id);
                }
                detail.put("message", "暂停播放");
                params.put("detail", detail);
                fireEvent("pause", params);
            }

            @Override
            public void onFullscreenClick() {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> detail = new HashMap<>();
                if (currentPosition >= 0 && currentPosition < videoItems.size()) {
                    detail.put("id", videoItems.get(currentPosition).getId());
                }
                detail.put("message", "全屏按钮");
                params.put("detail", detail);
                fireEvent("fullscreenClick", params);
            }
        });
    }

    /**
     * Stops on the last item: with 5 items and currentPosition 4, 4 >= 5 - 1 holds and the pager
     * stays put. The autoPlay check is repeated so that direct callers honor the flag too.
     */
    private void autoPlayNext() {
        if (!videoConfig.isAutoPlay() || currentPosition >= videoItems.size() - 1) {
            return;
        }
        // The smooth scroll leads to onPageSelected, which pauses the old page and plays the new
        // one.
        viewPager.setCurrentItem(currentPosition + 1, true);
    }

    /**
     * Copies the whole VideoConfig onto one player; any null player is ignored.
     * registerImmersiveViews runs last, after immersive mode and the button visibilities are set.
     */
    public void applyConfigToPlayer(VideoPlayerView playerView) {
        if (playerView == null) {
            return;
        }

        playerView.setAutoPlay(videoConfig.isAutoPlay());
        playerView.setImmersiveMode(videoConfig.isImmersiveMode());
        playerView.setVideoLookAllText(videoConfig.getLookAllText());
        playerView.hideLookAllText(videoConfig.isHideLookAllText());
        playerView.hideBackBtn(videoConfig.isHideBackBtn());
        playerView.setHideFullscreenButton(videoConfig.isHideFullscreenButton());
        playerView.registerImmersiveViews();
    }

    /**
     * Only item views attached to the RecyclerView right now get the new config; views bound later
     * are not touched here.
     */
    private void updateAllPlayerViews() {
        if (viewPager == null) return;
        // Takes child 0 as the pager's internal RecyclerView instead of searching the tree with
        // findRecyclerView.
        View child = viewPager.getChildAt(0);
        if (child instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) child;
            for (int i = 0; i < rv.getChildCount(); i++) {
                View itemView = rv.getChildAt(i);
                RecyclerView.ViewHolder holder = rv.getChildViewHolder(itemView);
                if (holder instanceof VideoViewPagerAdapter.ViewHolder) {
                    VideoPlayerView playerView = ((VideoViewPagerAdapter.ViewHolder) holder).playerView;
                    applyConfigToPlayer(playerView);
                }
            }
        }
    }

    @UniComponentProp(name = "videoList")
    public void setVideoList(String videoListStr) {
        // Null, "[]" and "null" are ignored, so this prop cannot empty the list; the current items
        // stay.
        if (videoListStr == null || videoListStr.equals("[]") || videoListStr.equals("null")) {
            return;
        }

        try {
            List<VideoItem> newItems = JSONArray.parseArray(videoListStr, VideoItem.class);

            if (newItems == null || newItems.isEmpty()) return;

            // Chooses by size alone: an empty current list or a list that is not longer is a full
            // replacement; a longer list is an append of its tail. With 10 items shown and 15
            // received, items 10 to 14 are appended.
            int oldSize = videoItems.size();
            int newSize = newItems.size();

            if (oldSize == 0) {
                replaceVideoItems(newItems);
            } else if (newSize > oldSize) {
                appendVideoItems(newItems);
            } else {
                replaceVideoItems(newItems);
            }

        } catch (Exception e) {
            // Any parse or update failure becomes a single error event with a fixed message.
            fireErrorEvent();
        }
    }

    @UniComponentProp(name = "autoPlay")
    public void setAutoPlay(boolean autoPlay) {
        videoConfig.setAutoPlay(autoPlay);
        // Each config setter saves the value first and then pushes the whole config to the
        // attached players.
        updateAllPlayerViews();
    }

    @UniComponentProp(name = "immersiveMode")
    public void setImmersiveMode(boolean immersive) {
        videoConfig.setImmersiveMode(immersive);
        updateAllPlayerViews();
    }

    @UniComponentProp(name = "lookAllText")
    public void setLookAllText(String text) {
        videoConfig.setLookAllText(text);
        updateAllPlayerViews();
    }

    @UniComponentProp(name = "hideLookAllText")
    public void hideLookAllText(boolean hide) {
        videoConfig.setHideLookAllText(hide);
        updateAllPlayerViews();
    }

    @UniComponentProp(name = "swipeEnabled")
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
        // Unlike the other props this one changes the pager and refresh layout, not the players.
        applySwipeEnabled();
    }

    @UniComponentProp(name = "hideBackBtn")
    public void setHideBackBtn(boolean hide) {
        videoConfig.setHideBackBtn(hide);
        updateAllPlayerViews();
    }

    private void setupTipModeTouchListener() {
        // Deferred for the same reason as the Glide listener: the internal RecyclerView must exist
        // first.
        viewPager.post(() -> {
            RecyclerView recyclerView = findRecyclerView(viewPager);
            if (recyclerView == null) {
                return;
            }

            recyclerView.setOnTouchListener((v, event) -> {
                // Only on finger lift, on page 0, and when the list cannot scroll further up is
                // topReach fired; taps and moves elsewhere fire nothing.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (viewPager.getCurrentItem() == 0 && !recyclerView.canScrollVertically(-1)) {
                        handleTopReach();
                    }
                }
                // Returning false leaves the touch unconsumed so the pager still scrolls normally.
                return false;
            });
        });
    }

    @UniComponentProp(name = "hideFullscreenButton")
    public void setHideFullscreenButton(boolean hide) {
        videoConfig.setHideFullscreenButton(hide);
        updateAllPlayerViews();
    }

    /**
     * Finds the bound holder for an adapter position; it returns null for pages that are not
     * bound, or while no RecyclerView is found.
     */
    private VideoViewPagerAdapter.ViewHolder findViewHolderAt(int position) {
        RecyclerView rv = findRecyclerView(viewPager);
        if (rv != null) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
            if (holder instanceof VideoViewPagerAdapter.ViewHolder) {
                return (VideoViewPagerAdapter.ViewHolder) holder;
            }
        }
        return null;
    }

    /**
     * Depth-first search of the children that returns the first RecyclerView found, or null when
     * there is none.
     */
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

    /**
     * The mode field lets JS tell a pull-to-refresh from a release at the top in tip mode.
     */
    private void handleTopReach() {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        detail.put("mode", topReachMode);
        params.put("detail", detail);
        fireEvent("topReach", params);
    }

    @UniJSMethod
    public void refreshComplete() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Players are released while the old holders are still bound, before the list is swapped, so
     * the old views can still be found.
     */
    private void replaceVideoItems(List<VideoItem> newList) {
        releaseAllPlayers();
        videoItems.clear();
        videoItems.addAll(newList);
        adapter.setVideoList(videoItems);

        if (!videoItems.isEmpty()) {
            isPlayingTriggered = false;
            // When page 0 is already selected, onPageSelected would not fire, so playback is
            // started directly. Otherwise the pager jumps to page 0 and the page callback starts
            // playback.
            if (viewPager.getCurrentItem() == 0) {
                currentPosition = 0;
                playCurrentVideo();
            } else {
                viewPager.setCurrentItem(0, false);
            }
        }
    }

    /**
     * Assumes the first oldSize entries of newList are the items already shown; only the remainder
     * is added, and those earlier entries are not compared or updated.
     */
    private void appendVideoItems(List<VideoItem> newList) {
        int oldSize = videoItems.size();
        List<VideoItem> newItems = newList.subList(oldSize, newList.size());

        videoItems.addAll(newItems);

        // 直接通知插入范围
        adapter.notifyItemRangeInserted(oldSize, newItems.size());
    }

    /**
     * Returns early on an empty list, which also skips releasing players.
     */
    private void clearVideoList() {
        if (videoItems.isEmpty()) return;
        releaseAllPlayers();
        videoItems.clear();
        adapter.setVideoList(videoItems);
    }

    /**
     * Only positions with a bound holder are released; unbound positions return null and are
     * skipped. An IOException from release is rethrown unchecked and ends the loop.
     */
    private void releaseAllPlayers() {
        if (viewPager == null) {
            return;
        }
        try {
            View child = viewPager.getChildAt(0);
            if (child instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) child;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
                    if (holder instanceof VideoViewPagerAdapter.ViewHolder) {
                        VideoViewPagerAdapter.ViewHolder vh = (VideoViewPagerAdapter.ViewHolder) holder;
                        vh.playerView.release();
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void fireErrorEvent() {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        detail.put("message", "数据解析失败");
        params.put("detail", detail);
        fireEvent("error", params);
    }

    @UniJSMethod
    public void play() {
        // Guards on the adapter's count; when the current holder is not bound, no player is
        // touched and no play event is fired.
        if (viewPager == null || adapter.getItemCount() <= 0) return;
        VideoViewPagerAdapter.ViewHolder holder = getCurrentViewHolder();
        if (holder != null && holder.playerView != null) {
            holder.playerView.play();
            // The event follows the call, so JS hears play only after a player was found.
            firePlayEvent();
        }
    }

    @UniJSMethod
    public void pause() {
        if (viewPager == null || adapter.getItemCount() <= 0) return;
        VideoViewPagerAdapter.ViewHolder holder = getCurrentViewHolder();
        if (holder != null && holder.playerView != null) {
            holder.playerView.pause();
            firePauseEvent();
        }
    }

    /**
     * seekTo is fired only when a bound player was found to receive the position.
     */
    @UniJSMethod
    public void seekTo(long positionMs) {
        if (viewPager == null || adapter.getItemCount() <= 0) return;
        VideoViewPagerAdapter.ViewHolder holder = getCurrentViewHolder();
        if (holder != null && holder.playerView != null) {
            holder.playerView.seekTo(positionMs);
            Map<String, Object> params = new HashMap<>();
            Map<String, Object> detail = new HashMap<>();
            if (currentPosition >= 0 && currentPosition < videoItems.size()) {
                detail.put("id", videoItems.get(currentPosition).getId());
            }
            params.put("detail", detail);
            fireEvent("seekTo", params);
        }
    }

    @UniJSMethod
    public void setCurrentIndex(int index) {
        // Out-of-range indices and the current index are ignored. The jump has no animation, and
        // onPageSelected then pauses the old page and plays the new one.
        if (viewPager == null || index < 0 || index >= adapter.getItemCount()) return;
        if (currentPosition == index) return;
        viewPager.setCurrentItem(index, false);
    }

    @UniJSMethod
    public void addVideo(Map<String, Object> videoMap) {
        try {
            VideoItem item = new JSONObject(videoMap).toJavaObject(VideoItem.class);
            videoItems.add(item);
            adapter.notifyItemInserted(videoItems.size() - 1);
        } catch (Exception e) {
            Log.e(TAG, "addVideo 失败", e);
        }
    }

    @UniJSMethod
    public void removeVideo(int id) {
        for (int i = 0; i < videoItems.size(); i++) {
            if (videoItems.get(i).getId() == id) {
                boolean removedCurrent = i == currentPosition;
                if (removedCurrent) {
                    VideoViewPagerAdapter.ViewHolder holder = getCurrentViewHolder();
                    // The player of the removed current page is stopped before its item leaves the
                    // list.
                    if (holder != null && holder.playerView != null) holder.playerView.stop();
                }
                videoItems.remove(i);
                adapter.notifyItemRemoved(i);
                // Clamps the index into the shorter list, or to 0 when the list is now empty.
                if (currentPosition >= videoItems.size()) {
                    currentPosition = Math.max(0, videoItems.size() - 1);
                }
                // Playback restarts only when the removed item was the current one and items
                // remain.
                if (removedCurrent && !videoItems.isEmpty()) {
                    adapter.setCurrentPosition(currentPosition);
                    isPlayingTriggered = false;
                    playCurrentVideo();
                }
                break;
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void setSpeedPlay(float speed) {
        // Saved before the guards, so the value is kept even when nothing is playing.
        this.globalPlaybackSpeed = speed;
        if (viewPager == null || adapter.getItemCount() <= 0) return;

        VideoViewPagerAdapter.ViewHolder holder = getCurrentViewHolder();
        if (holder != null && holder.playerView != null) {
            holder.playerView.setPlaybackSpeed(speed);
            // The current player is set directly, and the adapter is asked to apply the same speed
            // to its holders.
            adapter.applySpeedToAllHolders(speed);
            Map<String, Object> params = new HashMap<>();
            Map<String, Object> detail = new HashMap<>();
            if (currentPosition >= 0 && currentPosition < videoItems.size()) {
                detail.put("id", videoItems.get(currentPosition).getId());
            }
            params.put("detail", detail);
            fireEvent("setSpeedPlay", params);
        }
    }

    @UniJSMethod
    public void updateVideoList(String videoListStr) {
        // Replaces items by matching id; each incoming item updates the first matching entry and
        // unmatched ids are ignored. Bound pages are refreshed in place through updateVideoItem;
        // other pages get notifyItemChanged so they rebind with the new data. When no RecyclerView
        // is found, the list is updated but no page is notified.
        try {
            List<VideoItem> updatedItems = JSONArray.parseArray(videoListStr, VideoItem.class);
            if (updatedItems == null || updatedItems.isEmpty()) return;

            // Keys are list indices, collected so that views are refreshed only after all
            // replacements are made.
            Map<Integer, VideoItem> updateMap = new HashMap<>();
            for (VideoItem item : updatedItems) {
                for (int i = 0; i < videoItems.size(); i++) {
                    if (videoItems.get(i).getId() == item.getId()) {
                        videoItems.set(i, item);
                        updateMap.put(i, item);
                        break;
                    }
                }
            }

            RecyclerView rv = findRecyclerView(viewPager);
            if (rv != null) {
                for (Map.Entry<Integer, VideoItem> entry : updateMap.entrySet()) {
                    int position = entry.getKey();
                    RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
                    if (holder instanceof VideoViewPagerAdapter.ViewHolder) {
                        VideoViewPagerAdapter.ViewHolder vh = (VideoViewPagerAdapter.ViewHolder) holder;
                        vh.playerView.updateVideoItem(entry.getValue());
                    } else {
                        adapter.notifyItemChanged(position);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "批量更新视频失败", e);
            fireErrorEvent();
        }
    }

    private void firePlayEvent() {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        if (currentPosition >= 0 && currentPosition < videoItems.size()) {
            detail.put("id", videoItems.get(currentPosition).getId());
        }
        params.put("detail", detail);
        fireEvent("play", params);
    }

    private void firePauseEvent() {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        if (currentPosition >= 0 && currentPosition < videoItems.size()) {
            detail.put("id", videoItems.get(currentPosition).getId());
        }
        params.put("detail", detail);
        fireEvent("pause", params);
    }

    /**
     * Safe to call before the refresh layout exists; its null check covers tip mode.
     */
    private void applySwipeEnabled() {
        if (viewPager != null) {
            viewPager.setUserInputEnabled(swipeEnabled);
        }
        if (swipeRefreshLayout != null) {
            // Uses the pager's current item; refresh is enabled only on page 0 while swiping is
            // on.
            boolean canRefresh = swipeEnabled && viewPager.getCurrentItem() == 0;
            swipeRefreshLayout.setEnabled(canRefresh);
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (viewPager == null || adapter.getItemCount() <= 0) return;
        // Only looks up the current holder; no player is resumed here.
        getCurrentViewHolder();
    }

    @Override
    public void onActivityPause() {
        // Only the current page's player is paused; off-screen players are not touched.
        super.onActivityPause();
        if (viewPager == null || adapter.getItemCount() <= 0) return;
        VideoViewPagerAdapter.ViewHolder holder = getCurrentViewHolder();
        if (holder != null) {
            // playerView is not null-checked here, unlike the other holder uses.
            holder.playerView.onPause();
        }
    }

    @Override
    public void destroy() {
        updateSequence.incrementAndGet();
        mainHandler.removeCallbacksAndMessages(null);

        // 1. 释放所有播放器
        releaseAllPlayers();

        // 2. 清除 Adapter 监听器
        if (adapter != null) {
            adapter.setOnVideoStatusListener(null);
        }

        // 3. 清除 ViewPager 适配器
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }

        // 4. 完全清空播放器池
        PlayerPool.getInstance().clear();

        // 清空预加载错误缓存
        VideoPlayerView.clearAllPreloadErrors();

        // 5. 清理数据
        videoItems.clear();
        // With currentPosition back at 0, a page change to index 0 after a new list would be
        // treated as no change.
        currentPosition = 0;
        if (adapter != null) {
            adapter.setVideoList(new ArrayList<>());
        }

        super.destroy();
    }
}
