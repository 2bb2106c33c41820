/*
 * Supplies one full-size VideoPlayerView per VideoItem to a RecyclerView-based pager. Binding
 * reuses a holder's player according to the video id it already shows, then applies the
 * component's config, its global speed and the shared status listener. It only prepares pages
 * other than currentPosition. Attach, detach and recycle events pause, detach or pool players and
 * keep the list of on-screen holders, so speed changes reach them. setVideoList diffs by item id
 * so unchanged pages keep their players.
 */
package com.example.uniplugin_component.azvideoview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class VideoViewPagerAdapter extends RecyclerView.Adapter<VideoViewPagerAdapter.ViewHolder> {

    /**
     * Replaced by reference in setVideoList; the adapter does not copy the list it is given.
     */
    private List<VideoItem> videoList = new ArrayList<>();
    private final VideoPlayerComponent component;
    /**
     * Every bound page other than this one is only prepared.
     */
    private int currentPosition = 0;
    /**
     * Holders currently attached to the window; applySpeedToAllHolders walks only these.
     */
    private final List<ViewHolder> attachedHolders = new ArrayList<>();

    // 存储外部设置的状态监听器，绑定时应用到 playerView
    private VideoPlayerView.OnVideoStatusListener statusListener;

    public VideoViewPagerAdapter(VideoPlayerComponent component) {
        this.component = component;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VideoPlayerView playerView = new VideoPlayerView(parent.getContext());
        playerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        return new ViewHolder(playerView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoItem item = videoList.get(position);
        int holderVideoId = holder.playerView.getCurrentVideoId();
        // An id of -1 takes the first-time setup path, a different id rebinds the player, and the
        // same id only updates it.
        if (holderVideoId == -1) {
            holder.playerView.setVideoItem(item);
        } else if (holderVideoId != item.getId()) {
            holder.playerView.bindVideoItem(item);
        } else {
            holder.playerView.updateVideoItem(item);
        }
        component.applyConfigToPlayer(holder.playerView);

        // 同步播放速度
        holder.playerView.setPlaybackSpeed(component.getGlobalPlaybackSpeed());

        // 设置状态监听器
        holder.playerView.setOnVideoStatusListener(statusListener);

        holder.position = position;
        // Only non-current pages are prepared here; playback of the current page is not started by
        // this method.
        if (position != currentPosition) {
            holder.playerView.prepareOnly();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        attachedHolders.add(holder);
        holder.playerView.attachPlayerListenerIfNeeded();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Paused before detaching so an off-screen page stops playing.
        holder.playerView.pause();
        holder.playerView.detach();
        attachedHolders.remove(holder);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // The player goes back to a pool once its view is recycled.
        holder.playerView.releasePlayerToPool();
        attachedHolders.remove(holder);
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public void applySpeedToAllHolders(float speed) {
        for (ViewHolder h : attachedHolders) {
            if (h.playerView != null) h.playerView.setPlaybackSpeed(speed);
        }
    }

    public void setVideoList(List<VideoItem> videoList) {
        // A null list becomes empty, which removes every page.
        List<VideoItem> newList = videoList != null ? videoList : new ArrayList<>();
        DiffUtil.Callback callback = new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return VideoViewPagerAdapter.this.videoList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPos, int newPos) {
                // Items match by id, so a page whose id survives keeps its holder.
                return VideoViewPagerAdapter.this.videoList.get(oldPos).getId() ==
                        newList.get(newPos).getId();
            }

            @Override
            public boolean areContentsTheSame(int oldPos, int newPos) {
                // Items with equal ids that are not equals() are dispatched as changes and
                // rebound.
                return VideoViewPagerAdapter.this.videoList.get(oldPos).equals(newList.get(newPos));
            }
        };
        // Computed against the old list, and the field is swapped before dispatch so getItemCount
        // reports the new size during the updates.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);
        this.videoList = newList;
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Out-of-range positions return null instead of throwing.
     */
    public VideoItem getItem(int position) {
        if (position >= 0 && position < videoList.size()) {
            return videoList.get(position);
        }
        return null;
    }

    public void setOnVideoStatusListener(VideoPlayerView.OnVideoStatusListener listener) {
        this.statusListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public VideoPlayerView playerView;
        public int position;

        public ViewHolder(@NonNull VideoPlayerView itemView) {
            super(itemView);
            playerView = itemView;
        }
    }
}
