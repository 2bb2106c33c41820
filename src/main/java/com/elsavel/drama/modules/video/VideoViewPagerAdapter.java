/*
 * Feeds a vertically paged list of full-size VideoPlayerView pages from a list of VideoItem.
 * Binding reuses a page's player by comparing video ids, then pushes the owning AzVideoViewPager's
 * config and global speed; pages other than the current position are only prepared, not started.
 * Holders are tracked from attach until detach or recycle, so bulk calls (listener, speed, pause)
 * reach just the players currently in the window. New lists are diffed by id and the resulting
 * changes dispatched, so unchanged pages keep their players.
 */
package com.elsavel.drama.modules.video;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频 RecyclerView 适配器
 */
public class VideoViewPagerAdapter extends RecyclerView.Adapter<VideoViewPagerAdapter.ViewHolder> {

    /**
     * Replaced wholesale by setVideoList; the list passed there is kept as is, so replaceItem
     * writes into that same list.
     */
    private List<VideoItem> videoList = new ArrayList<>();
    /**
     * Starts at 0, so before setCurrentPosition is called the first page is treated as the one
     * allowed to play.
     */
    private int currentPosition = 0;
    private VideoPlayerView.OnVideoStatusListener statusListener;
    /**
     * Source of the per-player config and the global playback speed applied at bind time.
     */
    private final AzVideoViewPager component;
    /** 跟踪所有 attach 的 ViewHolder，用于统一应用速度/暂停 */
    private final java.util.List<ViewHolder> attachedHolders = new java.util.ArrayList<>();
    public VideoViewPagerAdapter(AzVideoViewPager component) {
        this.component = component;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VideoPlayerView videoPlayerView = new VideoPlayerView(parent.getContext());
        videoPlayerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(videoPlayerView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Reuse rule: -1 from getCurrentVideoId takes the setVideoItem path, a different id
        // rebinds with bindVideoItem, and the same id only refreshes with updateVideoItem.
        VideoItem item = videoList.get(position);
        int existed = holder.playerView.getCurrentVideoId();
        if (existed == -1) {
            holder.playerView.setVideoItem(item);
        } else if (existed != item.getId()) {
            holder.playerView.bindVideoItem(item);
        } else {
            holder.playerView.updateVideoItem(item);
        }
        // 绑定前下发当前配置
        component.applyConfigToPlayer(holder.playerView);
        // 绑定时应用全局速度
        holder.playerView.setPlaybackSpeed(component.getGlobalPlaybackSpeed());
        // Listener and positions are set on every bind because a recycled holder may still carry
        // values from its previous page.
        holder.playerView.setOnVideoStatusListener(statusListener);
        holder.position = position;
        holder.playerView.setAdapterPosition(position);
        // 非当前位置只预取，不起播
        if (position != currentPosition) {
            // Only the current page is left to start; a neighbor bound ahead of time, e.g.
            // position 4 while currentPosition is 3, only gets prepareOnly.
            holder.playerView.prepareOnly();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // From here until detach or recycle this holder receives bulk speed, listener and pause
        // calls.
        attachedHolders.add(holder);
        // 显式刷新最新位置
        int pos = holder.getAdapterPosition();
        // The bind-time position can be stale after inserts or moves; NO_POSITION (pending update)
        // keeps the stored value.
        if (pos != RecyclerView.NO_POSITION) {
            holder.position = pos;
            holder.playerView.setAdapterPosition(pos);
        }
        // setOnVideoStatusListener only reaches attached holders, so a holder that was off screen
        // picks up the latest listener here.
        holder.playerView.setOnVideoStatusListener(statusListener);
        holder.playerView.attachPlayerListenerIfNeeded();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // 滑出屏幕即暂停
        holder.playerView.pause();
        // Pause comes first so the player is stopped before it is detached.
        holder.playerView.detach();
        // Removed so bulk calls stop reaching off-screen players.
        attachedHolders.remove(holder);
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public void setVideoList(List<VideoItem> videoList) {
        // Null is treated as an empty list, which diffs to removing every item.
        if (videoList == null) {
            videoList = new ArrayList<>();
        }
        // Ids decide identity and VideoItem.equals decides content; e.g. old ids [1,2,3] and new
        // [2,3,4] give one removal at 0 and one insertion at the end, leaving ids 2 and 3 bound.
        final List<VideoItem> newData = videoList;
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return VideoViewPagerAdapter.this.videoList.size();
            }

            @Override
            public int getNewListSize() {
                return newData.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return VideoViewPagerAdapter.this.videoList.get(oldItemPosition).getId() == newData.get(newItemPosition).getId();
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return VideoViewPagerAdapter.this.videoList.get(oldItemPosition).equals(newData.get(newItemPosition));
            }
        });
        // Must follow calculateDiff, whose callbacks read the old list through this.videoList, and
        // precede dispatchUpdatesTo, whose notifications can bind from the new list.
        this.videoList = newData;
        result.dispatchUpdatesTo(this);
    }

    /**
     * 按位置替换一项数据，不通知刷新（调用方自行更新可见页或 notifyItemChanged）
     */
    public void replaceItem(int position, VideoItem item) {
        // Out-of-range positions, including negatives, are ignored without error.
        if (position >= 0 && position < videoList.size()) {
            videoList.set(position, item);
        }
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    /**
     * Stored for future binds and attaches as well as pushed to every holder attached now.
     */
    public void setOnVideoStatusListener(VideoPlayerView.OnVideoStatusListener listener) {
        this.statusListener = listener;
        for (ViewHolder h : attachedHolders) {
            if (h != null && h.playerView != null) h.playerView.setOnVideoStatusListener(listener);
        }
    }

    /**
     * 对所有已 attach 的 ViewHolder 应用速度
     */
    public void applySpeedToAllHolders(float speed) {
        // Reaches attached holders only; others get the global speed from the pager on their next
        // bind.
        for (ViewHolder h : attachedHolders) {
            if (h.playerView != null) {
                h.playerView.setPlaybackSpeed(speed);
            }
        }
    }

    /**
     * 暂停除指定位置外的所有播放项
     */
    public void pauseOthersExcept(int keepPosition) {
        for (ViewHolder h : attachedHolders) {
            if (h == null || h.playerView == null) continue;
            // Compares the live adapter position, falling back to the stored one when unavailable.
            int pos = h.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) pos = h.position;
            // Players at keepPosition are left as they are; nothing here resumes them.
            if (pos != keepPosition) {
                h.playerView.pause();
            }
        }
    }

    /**
     * 获取指定位置的视频项
     */
    public VideoItem getItem(int position) {
        // Returns null instead of throwing for out-of-range positions.
        if (position < 0 || position >= videoList.size()) return null;
        return videoList.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public VideoPlayerView playerView;
        /**
         * Last position set at bind or attach, used when getAdapterPosition reports NO_POSITION.
         */
        public int position;

        public ViewHolder(VideoPlayerView playerView) {
            super(playerView);
            this.playerView = playerView;
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Hands the player back to the pool when RecyclerView recycles the holder.
        holder.playerView.releasePlayerToPool();
        // A no-op when detach already removed the holder; ArrayList.remove just returns false.
        attachedHolders.remove(holder);
    }
}
