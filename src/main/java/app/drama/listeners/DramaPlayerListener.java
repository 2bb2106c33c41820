/*
 * Feeds playback events from the DJX drama widget into DramaPlayerActivity's shared fields. Play
 * and continue events are held back while an ad flow or an ad pause is active. Position ticks keep
 * the per-episode position map, the pending seek, the progress bar and once-per-second progress
 * reports current. Page changes save the outgoing episode's position, then restore and seek to the
 * saved position of the incoming one; onDurationChange clears that pending seek once playback
 * reaches it.
 */
package app.drama.listeners;

import android.util.Log;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.elsavel.drama.ui.DramaPlayerActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放器 DJX SDK 回调集合
 */
public final class DramaPlayerListener extends IDJXDramaListener {

    public final DramaPlayerActivity player;

    public DramaPlayerListener(DramaPlayerActivity player) {
        this.player = player;
    }

    @Override
    public void onDJXVideoPlay(Map map) {
        DramaPlayerActivity player = this.player;
        // While the floating ad flow runs, any play start is paused again at once and no state is
        // updated.
        if (player.floatAdFlowActive) {
            player.pauseVideo();
            return;
        }
        // An episode paused for an unlock ad stays paused through the unlock path instead of
        // starting.
        if (player.wasPausedForAd) {
            player.pauseForUnlockAd();
            return;
        }
        long duration = DramaPlayerActivity.extractDuration(map);
        if (duration > 0) {
            player.durationMs = duration;
        }
        // 起播时立即 seek 到待恢复的进度
        if (player.dramaWidget != null && player.pendingSeekIndex > 0
                && player.pendingSeekPosMs > 0 && player.currentIndex == player.pendingSeekIndex) {
            player.playPosition = player.pendingSeekPosMs;
            Log.e("####", "DJX播放器 起播立即 seek 第" + player.currentIndex + "集 pos=" + player.pendingSeekPosMs + "ms");
            player.dramaWidget.seekTo(player.pendingSeekPosMs);
        }
        player.showControls(true);
        // Task 8 is queued right away and task 9 after 300 ms; what each number does lives in
        // DramaPlayerTask.
        player.rootLayout.post(new DramaPlayerTask(this.player, 8));
        player.rootLayout.postDelayed(new DramaPlayerTask(this.player, 9), 300);
        DramaPlayerActivity.setAutoHideEnabled(player, true);
    }

    @Override
    public void onDJXVideoPause(Map map) {
        int i = DramaPlayerActivity.PAUSE_EVENT;
        DramaPlayerActivity player = this.player;
        player.saveCurrentPosition();
        player.showControls(true);
        DramaPlayerActivity.setAutoHideEnabled(player, false);
    }

    @Override
    public void onDJXVideoCompletion(Map map) {
        DramaPlayerActivity.setAutoHideEnabled(player, false);
    }

    @Override
    public void onDJXVideoContinue(Map map) {
        DramaPlayerActivity player = this.player;
        if (player.floatAdFlowActive) {
            player.pauseVideo();
            return;
        }
        if (player.wasPausedForAd) {
            player.pauseForUnlockAd();
            return;
        }
        player.showControls(true);
        player.rootLayout.post(new DramaPlayerTask(this.player, 10));
        player.rootLayout.postDelayed(new DramaPlayerTask(this.player, 11), 300);
        DramaPlayerActivity.setAutoHideEnabled(player, true);
    }

    /**
     * The argument is used as the current playback position in milliseconds. Episode bookkeeping
     * runs only for a positive position on a real episode (currentIndex > 0); the progress bar and
     * report still run on every call.
     */
    @Override
    public void onDurationChange(long position) {
        DramaPlayerActivity player = this.player;
        long old = player.durationMs;
        if (position >= 0) {
            player.playPosition = position;
            if (position > 0 && player.currentIndex > 0) {
                player.syncProgress();
                player.episodePositions.put(player.currentIndex, position);
                // lastDurationSec makes onDurationSecChanged fire once per whole second, e.g.
                // ticks at 4,100 and 4,900 ms both give 4 and fire once.
                long sec = position / 1000L;
                if (sec != player.lastDurationSec) {
                    player.lastDurationSec = sec;
                    player.onDurationSecChanged();
                }
                if (player.pendingSeekIndex == player.currentIndex
                        && player.pendingSeekPosMs > 0) {
                    // A pending seek counts as reached 1.5 s early: for a target of 60,000 ms the
                    // marker clears once position hits 58,500 ms, and a target under 1,500 ms
                    // clears at any positive position.
                    long target = Math.max(0, player.pendingSeekPosMs - 1500);
                    if (position >= target) {
                        player.pendingSeekIndex = -1;
                        player.pendingSeekPosMs = 0;
                    }
                }
            }
        }
        player.durationMs = old > 0 ? old : player.durationMs;
        // The percent is clamped to 0..100 and skipped while the user drags or while the duration
        // is unknown, e.g. 30,000 of 120,000 ms gives 25.
        if (player.progressBar != null && player.durationMs > 0 && !player.isDragging) {
            player.progressBar.setProgress(Math.max(0,
                    Math.min(100, (int) (player.playPosition * 100L / player.durationMs))));
        }
        long sec = player.playPosition / 1000L;
        // Progress is reported at most once per distinct second of playPosition, and only once a
        // duration is known.
        if (player.durationMs > 0 && sec != player.lastReportSec) {
            player.lastReportSec = sec;
            player.reportProgress(player.playPosition);
        }
    }

    @Override
    public void onDramaSwitch(Map map) {
        Log.e("####", "DJX播放器 onDramaSwitch（忽略，不回退 currentIndex）");
    }

    @Override
    public void onDJXPageChange(int position, Map map) {
        int mapIndex = -1;
        if (map != null) {
            Object idx = map.get("index");
            if (idx instanceof Number) {
                mapIndex = ((Number) idx).intValue();
            }
        }
        Log.e("####", "DJX播放器 pageChange position=" + position + " mapIndex=" + mapIndex + "（切集前 currentIndex=" + player.currentIndex + "）");

        // Without a positive index in the map (missing key, non-number, or 0) the callback is
        // dropped.
        if (mapIndex <= 0) {
            return;
        }

        DramaPlayerActivity player = this.player;

        // 等待起播集时，首个分页回调（index=1）不是起播集则忽略，保留 pendingIndex
        if (mapIndex == 1 && player.startIndex > 0 && player.startIndex != 1) {
            Log.e("####", "DJX播放器 忽略初始分页回调 position=" + position + "，等待起播集 " + player.startIndex);
            return;
        }

        boolean startPlayback = false;
        // Any positive index past the first-page filter clears startIndex, so the start episode
        // gets one chance to land; with startIndex 5, a callback for 5 sets startPlayback, while
        // one for 3 stops the wait.
        if (player.startIndex > 0) {
            if (mapIndex == player.startIndex) {
                startPlayback = true;
                player.startIndex = -1;
            } else {
                // 非起播集且非初始（超过1）：清除pendingIndex
                player.startIndex = -1;
            }
        }

        if (mapIndex == player.currentIndex && !startPlayback) {
            // 非起播落位的重复回调直接忽略
            Log.e("####", "DJX播放器 忽略重复 pageChange position=" + position + "（当前已在第" + player.currentIndex + "集）");
            return;
        }

        final int newIndex = mapIndex;
        HashMap<Integer, Long> saveMap = player.episodePositions;

        // When the start episode is already current, startPlayback alone does nothing more, since
        // this block needs a change of index.
        if (newIndex != player.currentIndex) {
            player.syncProgress();
            player.saveCurrentPosition();
            // The outgoing episode's live position is preferred; at 0 it falls back to the stored
            // map value, and nothing is saved if both are 0.
            long saveMs = player.playPosition > 0 ? player.playPosition
                    : (saveMap.getOrDefault(player.currentIndex, 0L));
            if (saveMs > 0) {
                saveMap.put(player.currentIndex, saveMs);
                player.saveEpisodeProgress(player.currentIndex, saveMs);
            }
            player.currentIndex = newIndex;
            player.djxDrama.put("index", newIndex);
            player.playPosition = 0;
            player.durationMs = DramaPlayerActivity.extractDuration(map);

            // 起播集优先用进入时保存的 savedPositionMs，否则用 durationMap
            long restorePos = (startPlayback && player.startDurationMs > 0)
                    ? player.startDurationMs
                    : saveMap.getOrDefault(newIndex, 0L);
            // A saved position at or past the end restarts the episode, e.g. 120,000 ms saved on a
            // 120,000 ms episode becomes 0.
            if (player.durationMs > 0 && restorePos >= player.durationMs) {
                restorePos = 0;
            }
            if (restorePos > 0) {
                player.playPosition = restorePos;
                saveMap.put(newIndex, restorePos);
                // The pending seek lets onDJXVideoPlay repeat the seek when playback actually
                // starts, and onDurationChange clears it once reached.
                player.pendingSeekIndex = newIndex;
                player.pendingSeekPosMs = restorePos;
                if (player.dramaWidget != null) {
                    player.dramaWidget.seekTo(restorePos);
                }
                player.handler.postDelayed(new DramaIndexTask(this.player, newIndex, 2, restorePos), 800);
                if (player.progressBar != null) {
                    player.progressBar.setProgress(player.durationMs > 0
                            ? (int) Math.min(100, restorePos * 100L / player.durationMs) : 0);
                }
                Log.e("####", "DJX播放器 恢复按集进度 第" + newIndex + "集 pos=" + restorePos + "ms");
            } else {
                player.pendingSeekIndex = -1;
                player.pendingSeekPosMs = 0;
            }

            Object likeObj = map == null ? null : map.get("like_count");
            if (likeObj instanceof Number) {
                player.giveCount = ((Number) likeObj).longValue();
            }
            player.playInfo = null;
            player.playInfoIndex = -1;
            Log.e("####", "DJX播放器 pageChange 第" + player.currentIndex + "集 durationMs=" + player.durationMs + (startPlayback ? "（起播落位）" : ""));
            // Resetting lastDurationSec to -1 rather than 0 makes the first tick at second 0 of
            // the new episode still count as a change.
            player.lastReportSec = 0;
            player.lastDurationSec = -1;
            player.reportProgress(player.playPosition);
            player.updateEpisodeInfo();
            player.showControls(true);
            DramaPlayerActivity.setAutoHideEnabled(player, true);
            player.rootLayout.post(new DramaPlayerTask(this.player, 4));
        }
    }
}
