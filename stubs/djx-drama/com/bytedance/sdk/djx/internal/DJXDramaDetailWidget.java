/*
 * Part of the stand-in for the DJX drama SDK: the drama detail widget. A vertical pager of the drama's episodes
 * (catalogue from the backend), one media3 ExoPlayer moved to the current page, locked episodes behind the unlock
 * flow of the app's IDJXDramaUnlockListener (unlockFlowStart -> onConfirm -> showCustomAd -> reward -> unlockFlowEnd),
 * and the playback events of IDJXDramaListener.
 */
package com.bytedance.sdk.djx.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.djx.DJXPlaySpeedScope;
import com.bytedance.sdk.djx.DJXRewardAdResult;
import com.bytedance.sdk.djx.IDJXCustomView;
import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.djx.core.vod.DJXPlayerView;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;
import com.bytedance.sdk.djx.model.DJXUnlockModeType;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DJXDramaDetailWidget implements IDJXWidget {

    private static final String TAG = "DJXDramaWidget";
    private static final long TICK_MS = 500;

    /** a page of the pager: an episode or an ad view of the app */
    private static final class Page {
        final DJXCatalog.Episode episode;
        final int afterIndex;
        IDJXCustomView adView;

        Page(DJXCatalog.Episode episode, int afterIndex) {
            this.episode = episode;
            this.afterIndex = afterIndex;
        }

        boolean isAd() {
            return episode == null;
        }
    }

    private final DJXWidgetDramaDetailParams params;
    private final DJXDramaDetailConfig config;
    private final Handler main = new Handler(Looper.getMainLooper());
    private DJXDramaDetailFragment fragment;

    private long dramaId;
    private JSONObject row;
    private DJXDrama drama;
    private final List<Page> pages = new ArrayList<>();
    private int startIndex;
    private long startPositionMs;

    private Context context;
    private FrameLayout root;
    private ViewPager2 pager;
    private PagesAdapter adapter;
    private DJXPlayerView playerView;
    private ExoPlayer player;
    private TextView titleView;
    private TextView infoView;
    private TextView likeView;
    private TextView favorView;
    private TextView statusView;

    private int currentPage = -1;
    private int currentIndex = -1;
    private boolean startedEpisode;
    private boolean pauseReported;
    private boolean hostResumed;
    private boolean destroyed;
    private float speed;
    private boolean cellularToastShown;
    private int loadToken;

    // unlock flow
    private int unlockFlowId;
    private boolean unlockRunning;
    private boolean unlockConfirmed;
    private int unlockFromIndex = -1;
    private DJXDrama unlockDrama;
    private int lastUnlockStart = -1;
    private int lastUnlockEnd = -1;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player == null || destroyed) return;
            if (player.isPlaying()) {
                IDJXDramaListener l = config.listener;
                if (l != null) l.onDurationChange(player.getCurrentPosition());
                main.postDelayed(this, TICK_MS);
            }
        }
    };

    DJXDramaDetailWidget(DJXWidgetDramaDetailParams params) {
        this.params = params;
        this.config = params.detailConfig;
        this.dramaId = params.id;
        this.startIndex = params.index;
        this.startPositionMs = params.currentDuration;
        this.speed = DJXCatalog.globalSpeed();
    }

    // ------------------------------------------------------------------ IDJXWidget

    @Override
    public Fragment getFragment() {
        if (fragment == null) {
            fragment = new DJXDramaDetailFragment();
            fragment.widget = this;
        }
        return fragment;
    }

    @Override
    public void setCurrentDramaIndex(int index) {
        if (pages.isEmpty()) {
            startIndex = Math.max(1, index);
            startPositionMs = 0;
            return;
        }
        int page = pageOfIndex(index);
        if (page < 0) return;
        if (pager != null) pager.setCurrentItem(page, false);
        selectPage(page);
    }

    @Override
    public void seekTo(long positionMs) {
        if (player != null && canPlayCurrent()) {
            player.seekTo(Math.max(0, positionMs));
            IDJXDramaListener l = config.listener;
            if (l != null) l.onDurationChange(player.getCurrentPosition());
        } else {
            // not playable yet (loading or locked): applied when this episode starts
            if (currentIndex > 0) startIndex = currentIndex;
            startPositionMs = Math.max(0, positionMs);
        }
    }

    @Override
    public void setSpeedPlay(float speed, DJXPlaySpeedScope scope) {
        this.speed = speed > 0 ? speed : 1.0f;
        if (player != null) player.setPlaybackSpeed(this.speed);
    }

    @Override
    public void destroy() {
        destroyed = true;
        main.removeCallbacksAndMessages(null);
        releasePlayer();
        for (Page p : pages) {
            if (p.adView != null) p.adView.onDestroy();
        }
    }

    // ------------------------------------------------------------------ fragment hooks

    View createView(Context ctx) {
        context = ctx;
        destroyed = false;
        root = new FrameLayout(ctx);
        root.setBackgroundColor(Color.BLACK);

        pager = new ViewPager2(ctx);
        pager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        adapter = new PagesAdapter();
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });
        root.addView(pager, match());

        player = new ExoPlayer.Builder(ctx).build();
        player.addListener(new PlayerEvents());
        player.setPlaybackSpeed(speed);
        playerView = new DJXPlayerView(ctx);
        playerView.setPlayer(player);

        buildOverlay(ctx);

        statusView = text(ctx, 15, Color.WHITE);
        statusView.setGravity(Gravity.CENTER);
        statusView.setText("加载中…");
        root.addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        if (row != null) {
            showData();
        } else {
            loadDrama(dramaId);
        }
        return root;
    }

    void onHostResume() {
        hostResumed = true;
        if (player != null && canPlayCurrent() && !unlockRunning) {
            player.play();
        }
    }

    void onHostPause() {
        hostResumed = false;
        if (player != null) player.pause();
    }

    void onViewsDestroyed() {
        main.removeCallbacks(ticker);
        if (player != null && currentIndex > 0) {
            // views come back (fragment re-attached): go on where playback stopped
            startIndex = currentIndex;
            startPositionMs = player.getCurrentPosition();
        }
        releasePlayer();
        root = null;
        pager = null;
        adapter = null;
        playerView = null;
        currentPage = -1;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    // ------------------------------------------------------------------ data

    private void loadDrama(long id) {
        final int token = ++loadToken;
        DJXCatalog.drama(id, (value, error) -> {
            if (destroyed || root == null || token != loadToken) return;
            if (value == null) {
                Log.e(TAG, "drama " + id + " load failed: " + error);
                statusView.setText("加载失败，请稍后重试");
                statusView.setVisibility(View.VISIBLE);
                return;
            }
            row = value;
            showData();
        });
    }

    private void showData() {
        drama = DJXCatalog.toDrama(row);
        dramaId = drama.id;
        pages.clear();
        List<Integer> adAfter = new ArrayList<>();
        if (config.adCustomProvider != null) {
            List<Integer> positions = config.adCustomProvider.getDetailDrawAdPositions();
            if (positions != null) adAfter.addAll(positions);
        }
        for (DJXCatalog.Episode e : DJXCatalog.episodes(row)) {
            pages.add(new Page(e, e.index));
            if (adAfter.contains(e.index)) pages.add(new Page(null, e.index));
        }
        currentPage = -1;
        if (pages.isEmpty()) {
            statusView.setText("暂无剧集");
            statusView.setVisibility(View.VISIBLE);
            return;
        }
        statusView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        int page = pageOfIndex(startIndex);
        if (page < 0) page = 0;
        pager.setCurrentItem(page, false);
        selectPage(page);
        showCellularToast();
    }

    private int pageOfIndex(int index) {
        for (int i = 0; i < pages.size(); i++) {
            Page p = pages.get(i);
            if (!p.isAd() && p.episode.index == index) return i;
        }
        return -1;
    }

    private boolean isLocked(int index) {
        return DJXCatalog.isLocked(dramaId, index, config.freeSet);
    }

    private boolean canPlayCurrent() {
        if (currentPage < 0 || currentPage >= pages.size()) return false;
        Page p = pages.get(currentPage);
        return !p.isAd() && !isLocked(p.episode.index);
    }

    // ------------------------------------------------------------------ paging and playback

    private void selectPage(int position) {
        if (position == currentPage || position < 0 || position >= pages.size() || player == null) return;
        currentPage = position;
        Page page = pages.get(position);
        main.removeCallbacks(ticker);
        if (page.isAd()) {
            player.pause();
            detachPlayerView();
            if (page.adView != null) page.adView.selectHolder(position, page.afterIndex);
            if (config.adListener != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("drama_id", dramaId);
                map.put("position", position);
                config.adListener.onDJXAdRequest(map);
                config.adListener.onDJXAdShow(map);
            }
            return;
        }
        DJXCatalog.Episode episode = page.episode;
        if (unlockRunning && !unlockConfirmed && episode.index != unlockFromIndex) {
            // left the locked episode before answering: that unlock flow is over
            endUnlock(unlockFlowId, IDJXDramaUnlockListener.UnlockErrorStatus.USER_CANCEL, 0);
        }
        currentIndex = episode.index;
        drama.index = currentIndex;
        startedEpisode = false;
        pauseReported = false;
        player.stop();
        player.clearMediaItems();
        attachPlayerView();
        updateTexts();
        refreshPages();
        boolean locked = isLocked(currentIndex);
        if (!locked) play(episode);
        // the app may seek or switch from inside this callback: the new episode is already set up
        IDJXDramaListener l = config.listener;
        if (l != null) l.onDJXPageChange(position, eventMap());
        if (locked && config.hideRewardDialog) startUnlockFlow();
    }

    private void play(DJXCatalog.Episode episode) {
        if (TextUtils.isEmpty(episode.url)) {
            statusView.setText("视频地址无效");
            statusView.setVisibility(View.VISIBLE);
            return;
        }
        statusView.setVisibility(View.GONE);
        player.setMediaItem(MediaItem.fromUri(episode.url));
        if (episode.index == startIndex && startPositionMs > 0) {
            player.seekTo(startPositionMs);
            startPositionMs = 0;
        }
        player.setPlaybackSpeed(speed);
        player.prepare();
        player.setPlayWhenReady(hostResumed || fragment == null || fragment.isResumed());
    }

    private void nextPage() {
        int next = currentPage + 1;  // setCurrentItem selects the page at once (onPageSelected)
        if (next < pages.size()) {
            if (pager != null) pager.setCurrentItem(next, true);
            selectPage(next);
        } else if (config.infiniteScroll) {
            switchToNextDrama();
        }
    }

    /** infinite scroll: the drama after this one in the catalogue */
    private void switchToNextDrama() {
        JSONObject query = new JSONObject();
        query.put("page", 1);
        query.put("size", 100);
        DJXCatalog.query(query, (rows, error) -> {
            if (rows == null || destroyed || root == null) return;
            for (int i = 0; i < rows.size() - 1; i++) {
                if (rows.get(i).getLongValue("id") == dramaId) {
                    JSONObject next = rows.get(i + 1);
                    row = next;
                    startIndex = 1;
                    startPositionMs = 0;
                    lastUnlockStart = lastUnlockEnd = -1;
                    IDJXDramaListener l = config.listener;
                    DJXDrama nextDrama = DJXCatalog.toDrama(next);
                    if (l != null) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("drama_id", nextDrama.id);
                        map.put("title", nextDrama.title);
                        map.put("total", nextDrama.total);
                        l.onDramaSwitch(map);
                    }
                    showData();
                    return;
                }
            }
        });
    }

    private Map<String, Object> eventMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("drama_id", dramaId);
        map.put("index", currentIndex);
        map.put("title", drama == null ? null : drama.title);
        map.put("total", drama == null ? 0 : drama.total);
        long duration = player != null && player.getDuration() > 0 ? player.getDuration() : 0;
        if (duration <= 0 && currentPage >= 0 && currentPage < pages.size() && !pages.get(currentPage).isAd()) {
            duration = pages.get(currentPage).episode.durationMs;
        }
        map.put("duration", duration);
        map.put("video_duration", duration / 1000);
        map.put("like_count", DJXCatalog.isLiked(dramaId, currentIndex) ? 1 : 0);
        map.put("is_favor", DJXCatalog.isFavor(dramaId));
        map.put("is_locked", currentIndex > 0 && isLocked(currentIndex));
        return map;
    }

    private final class PlayerEvents implements Player.Listener {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            IDJXDramaListener l = config.listener;
            if (isPlaying) {
                if (!startedEpisode) {
                    startedEpisode = true;
                    if (l != null) l.onDJXVideoPlay(eventMap());
                } else if (pauseReported) {
                    if (l != null) l.onDJXVideoContinue(eventMap());
                }
                pauseReported = false;
                main.removeCallbacks(ticker);
                main.post(ticker);
            } else {
                main.removeCallbacks(ticker);
                if (player != null && player.getPlaybackState() != Player.STATE_ENDED && startedEpisode && !pauseReported) {
                    pauseReported = true;
                    if (l != null) l.onDJXVideoPause(eventMap());
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_ENDED) {
                IDJXDramaListener l = config.listener;
                if (l != null) l.onDJXVideoCompletion(eventMap());
                main.post(DJXDramaDetailWidget.this::nextPage);
            }
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            Log.e(TAG, "episode " + currentIndex + " failed: " + error.getErrorCodeName(), error);
            if (statusView != null) {
                statusView.setText("播放失败，请稍后重试");
                statusView.setVisibility(View.VISIBLE);
            }
        }
    }

    // ------------------------------------------------------------------ unlock flow

    private void startUnlockFlow() {
        IDJXDramaUnlockListener listener = config.unlockListener;
        if (listener == null || unlockRunning || currentIndex <= 0 || !isLocked(currentIndex)) return;
        unlockRunning = true;
        unlockConfirmed = false;
        final int flow = ++unlockFlowId;
        unlockFromIndex = currentIndex;
        boolean continuity = lastUnlockEnd > 0 && lastUnlockEnd + 1 == currentIndex;
        unlockDrama = drama.copy();
        unlockDrama.index = continuity ? lastUnlockStart : currentIndex;
        Map<String, Object> map = eventMap();
        map.put("first_unlock_index", currentIndex);
        map.put("is_continuity_unlock", continuity);
        listener.unlockFlowStart(unlockDrama, info -> main.post(() -> onUnlockConfirm(flow, info)), map);
    }

    private void onUnlockConfirm(int flow, DJXDramaUnlockInfo info) {
        if (flow != unlockFlowId || !unlockRunning) return;
        if (info == null || info.cancelUnlock) {
            endUnlock(flow, IDJXDramaUnlockListener.UnlockErrorStatus.USER_CANCEL, 0);
            return;
        }
        unlockConfirmed = true;
        int count = info.lockSet > 0 ? info.lockSet : (drama.lockSet > 0 ? drama.lockSet : 1);
        boolean continues = info.modeType == DJXUnlockModeType.UNLOCKTYPE_CONTINUES;
        if (player != null) player.pause();
        // MODE_SPECIFIC: the app shows its own reward ad and reports it here
        config.unlockListener.showCustomAd(unlockDrama, new IDJXDramaUnlockListener.CustomAdCallback() {
            @Override
            public void onShow(String adId) {
                main.post(() -> {
                    if (player != null) player.pause();
                });
            }

            @Override
            public void onRewardVerify(DJXRewardAdResult result) {
                main.post(() -> {
                    if (flow != unlockFlowId || !unlockRunning) return;
                    if (result == null || !result.isVerify) {
                        endUnlock(flow, IDJXDramaUnlockListener.UnlockErrorStatus.REWARD_NOT_VERIFIED, 0);
                        return;
                    }
                    int last = DJXCatalog.unlock(dramaId, unlockFromIndex, count, drama.total);
                    if (!(continues && lastUnlockStart > 0 && lastUnlockEnd + 1 == unlockFromIndex)) {
                        lastUnlockStart = unlockFromIndex;
                    }
                    lastUnlockEnd = last;
                    endUnlock(flow, null, last);
                });
            }

            @Override
            public void onError() {
                main.post(() -> endUnlock(flow, IDJXDramaUnlockListener.UnlockErrorStatus.AD_ERROR, 0));
            }
        });
    }

    private void endUnlock(int flow, IDJXDramaUnlockListener.UnlockErrorStatus status, int lastUnlocked) {
        if (flow != unlockFlowId || !unlockRunning) return;
        unlockRunning = false;
        Map<String, Object> map = eventMap();
        map.put("unlock_start", unlockFromIndex);
        map.put("unlock_end", lastUnlocked);
        if (config.unlockListener != null) config.unlockListener.unlockFlowEnd(unlockDrama, status, map);
        refreshPages();
        if (status == null && canPlayCurrent() && player != null && !destroyed) {
            play(pages.get(currentPage).episode);
        }
    }

    // ------------------------------------------------------------------ views

    private void buildOverlay(Context ctx) {
        LinearLayout top = new LinearLayout(ctx);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setPadding(dp(12), dp(8), dp(12), dp(8));
        if (!config.hideBack) {
            TextView back = text(ctx, 22, Color.WHITE);
            back.setText("‹");
            back.setPadding(0, 0, dp(12), 0);
            back.setOnClickListener(v -> {
                if (config.backListener != null) {
                    config.backListener.onClick(v);
                } else if (v.getContext() instanceof Activity) {
                    ((Activity) v.getContext()).finish();
                }
            });
            top.addView(back);
        }
        titleView = text(ctx, 16, Color.WHITE);
        titleView.setVisibility(config.hideTopInfo ? View.GONE : View.VISIBLE);
        top.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (!config.hideMore) {
            TextView more = text(ctx, 16, Color.WHITE);
            more.setText("···");
            more.setOnClickListener(v -> {
                if (config.reportDelegate != null) {
                    config.reportDelegate.onEnter(v.getContext(), dramaId);
                } else {
                    Toast.makeText(v.getContext(), "已收到举报，我们会尽快处理", Toast.LENGTH_SHORT).show();
                }
            });
            top.addView(more);
        }
        FrameLayout.LayoutParams topLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        if (config.topOffset >= 0) topLp.topMargin = config.topOffset;
        root.addView(top, topLp);

        LinearLayout side = new LinearLayout(ctx);
        side.setOrientation(LinearLayout.VERTICAL);
        side.setGravity(Gravity.CENTER_HORIZONTAL);
        likeView = text(ctx, 14, Color.WHITE);
        likeView.setVisibility(config.hideLikeButton ? View.GONE : View.VISIBLE);
        likeView.setOnClickListener(v -> toggleLike());
        favorView = text(ctx, 14, Color.WHITE);
        favorView.setVisibility(config.hideFavorButton ? View.GONE : View.VISIBLE);
        favorView.setPadding(0, dp(16), 0, 0);
        favorView.setOnClickListener(v -> {
            boolean favor = !DJXCatalog.isFavor(dramaId);
            DJXCatalog.setFavor(dramaId, favor);
            updateTexts();
        });
        side.addView(likeView);
        side.addView(favorView);
        FrameLayout.LayoutParams sideLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        sideLp.rightMargin = dp(12);
        root.addView(side, sideLp);

        infoView = text(ctx, 14, Color.WHITE);
        infoView.setVisibility(config.hideBottomInfo ? View.GONE : View.VISIBLE);
        infoView.setPadding(dp(12), dp(8), dp(64), dp(8));
        FrameLayout.LayoutParams infoLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        infoLp.bottomMargin = Math.max(0, config.bottomOffset) + Math.max(0, config.icpTipsBottomMargin);
        root.addView(infoView, infoLp);
    }

    private void toggleLike() {
        if (currentIndex <= 0) return;
        DJXCatalog.setLiked(dramaId, currentIndex, !DJXCatalog.isLiked(dramaId, currentIndex));
        updateTexts();
    }

    private void updateTexts() {
        if (drama == null || titleView == null) return;
        titleView.setText(drama.title == null ? "" : drama.title);
        StringBuilder info = new StringBuilder();
        info.append("第").append(currentIndex).append("集 / 共").append(drama.total).append("集");
        if (!TextUtils.isEmpty(drama.desc)) info.append('\n').append(drama.desc);
        if (!TextUtils.isEmpty(drama.icpNumber)) info.append('\n').append(drama.icpNumber);
        infoView.setText(info);
        likeView.setText(DJXCatalog.isLiked(dramaId, currentIndex) ? "♥ 已赞" : "♡ 点赞");
        favorView.setText(DJXCatalog.isFavor(dramaId) ? "★ 已追" : "☆ 追剧");
    }

    private void showCellularToast() {
        if (config.hideCellularToast || cellularToastShown || context == null) return;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            cellularToastShown = true;
            Toast.makeText(context, "正在使用流量播放", Toast.LENGTH_SHORT).show();
        }
    }

    private void attachPlayerView() {
        if (playerView == null || pager == null) return;
        RecyclerView rv = (RecyclerView) pager.getChildAt(0);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(currentPage);
        if (holder instanceof PageHolder) ((PageHolder) holder).takePlayer();
    }

    private void detachPlayerView() {
        if (playerView == null) return;
        ViewParent parent = playerView.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(playerView);
    }

    private void refreshPages() {
        if (adapter != null) {
            for (int i = 0; i < pages.size(); i++) {
                RecyclerView rv = (RecyclerView) pager.getChildAt(0);
                RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
                if (holder instanceof PageHolder) ((PageHolder) holder).bind(i);
            }
        }
    }

    private final class PagesAdapter extends RecyclerView.Adapter<PageHolder> {
        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new PageHolder(frame);
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onViewRecycled(@NonNull PageHolder holder) {
            if (playerView != null && playerView.getParent() == holder.frame) holder.frame.removeView(playerView);
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }
    }

    private final class PageHolder extends RecyclerView.ViewHolder {
        final FrameLayout frame;
        final ImageView cover;
        final LinearLayout lockPanel;
        final TextView lockText;
        final Button unlockButton;
        View customView;
        View adContent;

        PageHolder(FrameLayout frame) {
            super(frame);
            this.frame = frame;
            Context ctx = frame.getContext();
            cover = new ImageView(ctx);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frame.addView(cover, match());

            lockPanel = new LinearLayout(ctx);
            lockPanel.setOrientation(LinearLayout.VERTICAL);
            lockPanel.setGravity(Gravity.CENTER);
            lockPanel.setBackgroundColor(0x99000000);
            lockText = text(ctx, 16, Color.WHITE);
            lockText.setGravity(Gravity.CENTER);
            unlockButton = new Button(ctx);
            unlockButton.setOnClickListener(v -> startUnlockFlow());
            lockPanel.addView(lockText);
            lockPanel.addView(unlockButton);
            frame.addView(lockPanel, match());

            GestureDetector detector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (player == null || !canPlayCurrent()) return false;
                    if (player.isPlaying()) player.pause();
                    else player.play();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (config.hideDoubleClick) return false;
                    if (!DJXCatalog.isLiked(dramaId, currentIndex)) toggleLike();
                    return true;
                }
            });
            frame.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        }

        void bind(int position) {
            Page page = pages.get(position);
            if (adContent != null) {
                frame.removeView(adContent);
                adContent = null;
            }
            if (customView != null) {
                frame.removeView(customView);
                customView = null;
            }
            if (page.isAd()) {
                cover.setVisibility(View.GONE);
                lockPanel.setVisibility(View.GONE);
                if (page.adView == null && config.adCustomProvider != null) {
                    page.adView = config.adCustomProvider.getDetailAdDrawView();
                    if (page.adView != null) {
                        page.adView.createHolder(position, page.afterIndex);
                        page.adView.notifyListener(() -> main.post(() -> removeAdPage(page)));
                    }
                }
                if (page.adView != null) {
                    adContent = page.adView.bindHolder(position, page.afterIndex);
                    if (adContent != null) {
                        ViewParent parent = adContent.getParent();
                        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(adContent);
                        frame.addView(adContent, match());
                    }
                }
                return;
            }
            DJXCatalog.Episode episode = page.episode;
            String coverUrl = !TextUtils.isEmpty(episode.cover) ? episode.cover : (drama == null ? null : drama.coverImage);
            cover.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(coverUrl)) {
                try {
                    Glide.with(cover).load(coverUrl).into(cover);
                } catch (RuntimeException e) {
                    Log.w(TAG, "cover " + coverUrl + ": " + e);
                }
            }
            boolean locked = isLocked(episode.index);
            lockPanel.setVisibility(locked ? View.VISIBLE : View.GONE);
            if (locked) {
                int count = drama != null && drama.lockSet > 0 ? drama.lockSet : 1;
                lockText.setText("第" + episode.index + "集 需解锁后观看");
                unlockButton.setText(count > 1 ? "看广告解锁" + count + "集" : "看广告解锁本集");
            }
            IDJXDramaListener l = config.listener;
            if (l != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("drama_id", dramaId);
                map.put("index", episode.index);
                map.put("title", drama == null ? null : drama.title);
                customView = l.createCustomView(frame, map);
                if (customView != null) {
                    ViewParent parent = customView.getParent();
                    if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(customView);
                    frame.addView(customView);
                }
            }
            if (position == currentPage) takePlayer();
        }

        void takePlayer() {
            if (playerView == null) return;
            if (playerView.getParent() == frame) return;
            detachPlayerView();
            frame.addView(playerView, 1, match());
            lockPanel.bringToFront();
            if (customView != null) customView.bringToFront();
        }
    }

    private void removeAdPage(Page page) {
        int index = pages.indexOf(page);
        if (index < 0) return;
        if (page.adView != null) page.adView.onDestroy();
        pages.remove(index);
        boolean wasCurrent = index == currentPage;
        if (index <= currentPage) currentPage = wasCurrent ? -1 : currentPage - 1;
        if (adapter != null) adapter.notifyItemRemoved(index);
        if (wasCurrent && !pages.isEmpty()) {
            int next = Math.min(index, pages.size() - 1);
            if (pager != null) pager.setCurrentItem(next, false);
            selectPage(next);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static FrameLayout.LayoutParams match() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private static TextView text(Context ctx, int sp, int color) {
        TextView tv = new TextView(ctx);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        return tv;
    }

    private int dp(int v) {
        return context == null ? v : (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
