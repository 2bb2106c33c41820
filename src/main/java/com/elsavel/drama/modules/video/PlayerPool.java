/*
 * Keeps a process-wide pool of ExoPlayer instances in three queues. obtain prefers an idle player,
 * then a spare one, and otherwise builds a new player through Media3PlayerFactory. recycle stops a
 * player and files it as idle up to maxPoolSize, as spare up to twice that, and otherwise queues
 * it for release. Queued releases are drained later by a message posted to the main looper. Every
 * queue access happens under the instance lock, and releaseScheduled keeps at most one drain
 * posted at a time.
 */
package com.elsavel.drama.modules.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Manages a pool of reusable ExoPlayer instances.
 * 管理可复用的 ExoPlayer 实例池
 */
public class PlayerPool {

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * pool.
     */
    private static volatile PlayerPool instance;

    /**
     * Floor for maxPoolSize; setMaxPoolSize clamps requests below it up to this value.
     */
    private static final int MIN_POOL_SIZE = 3;

    /**
     * Capacity of idlePlayers; the spare queue's capacity is derived from it in offerToSpare.
     */
    private int maxPoolSize = MIN_POOL_SIZE;

    // Confirmed idle players (priority pool)
    private final Queue<ExoPlayer> idlePlayers = new LinkedList<>();

    // Spare players queue (overflow storage for reuse)
    private final Queue<ExoPlayer> sparePlayers = new LinkedList<>();

    // Players waiting for release
    private final Queue<ExoPlayer> pendingRelease = new LinkedList<>();

    /**
     * Posts drain work to the main thread, so posted releases run there regardless of which thread
     * called recycle.
     */
    private final Handler mainHandler;
    /**
     * Only written under the instance lock, because scheduleRelease is reached only from
     * synchronized code. It stays true until a drain finishes, so overflow arriving meanwhile is
     * drained by the drain that is already posted.
     */
    private boolean releaseScheduled = false;

    private PlayerPool() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static PlayerPool getInstance() {
        if (instance == null) {
            synchronized (PlayerPool.class) {
                if (instance == null) {
                    instance = new PlayerPool();
                }
            }
        }
        return instance;
    }

    /**
     * 一次性释放pendingRelease队列中的全部播放器
     */
    private synchronized void releasePendingPlayers() {
        ExoPlayer player;
        // Releases every queued player in one main-thread message, while holding the pool lock.
        while ((player = pendingRelease.poll()) != null) {
            player.release();
        }
        releaseScheduled = false;
    }

    /**
     * Spare capacity is twice the idle capacity. With maxPoolSize 3, three players go idle and six
     * go spare, and the tenth recycled player is queued for release. The caller must hold the
     * lock.
     */
    private boolean offerToSpare(ExoPlayer player) {
        int spareCapacity = maxPoolSize * 2;
        if (sparePlayers.size() < spareCapacity) {
            sparePlayers.offer(player);
            return true;
        }
        return false;
    }

    /**
     * 单批清理待释放队列里的播放器（每批最多5个）
     */
    private synchronized void batchReleasePlayers() {
        int released = 0;
        ExoPlayer player;
        // At most five releases per message. With 12 queued, messages release 5, 5 and then 2, and
        // releaseScheduled stays true until the last one.
        while (released < 5 && (player = pendingRelease.poll()) != null) {
            player.release();
            released++;
        }

        // 如果队列清空就结束；否则继续投递到主线程执行下一批
        if (!pendingRelease.isEmpty()) {
            mainHandler.post(this::batchReleasePlayers);
        } else {
            releaseScheduled = false;
        }
    }

    private void scheduleRelease() {
        if (!releaseScheduled) {
            releaseScheduled = true;
            mainHandler.post(this::releasePendingPlayers);
        }
    }

    /**
     * Releases every held player on the calling thread. It then drops all posted drain messages,
     * which is why the flag can be reset safely.
     */
    public synchronized void clear() {
        ExoPlayer player;
        while ((player = idlePlayers.poll()) != null) {
            player.release();
        }
        while ((player = sparePlayers.poll()) != null) {
            player.release();
        }
        while ((player = pendingRelease.poll()) != null) {
            player.release();
        }
        mainHandler.removeCallbacksAndMessages(null);
        releaseScheduled = false;
    }

    /**
     * Obtain a player from the pool, or create a new one if the pool is empty.
     * 获取播放器（优先级：可用池 > 复用池 > 新建）
     */
    public synchronized ExoPlayer obtain(Context context) {
        // An idle player is stopped and has its playlist cleared; a spare player is only stopped,
        // so it is returned with its previous media items still set.
        ExoPlayer player = idlePlayers.poll();
        if (player != null) {
            if (player.getPlaybackState() != Player.STATE_IDLE) {
                player.stop();
            }
            player.clearMediaItems();
            return player;
        }
        player = sparePlayers.poll();
        if (player != null) {
            if (player.getPlaybackState() != Player.STATE_IDLE) {
                player.stop();
            }
            return player;
        }
        // Built while the lock is held, using whatever Referer is current at this moment.
        return Media3PlayerFactory.createProductionPlayer(context);
    }

    /**
     * Recycle a player back into the pool.
     * 回收播放器（放入可用池，多余进入复用池，再溢出才延迟释放）
     * 
     * @param player Player to recycle
     */
    public void recycle(ExoPlayer player) {
        // A null player is ignored.
        if (player == null) {
            return;
        }

        // stop runs before the lock is taken, so the player is already stopped when it enters any
        // queue.
        if (player.getPlaybackState() != Player.STATE_IDLE) {
            player.stop();
        }

        synchronized (this) {
            if (idlePlayers.size() < maxPoolSize) {
                idlePlayers.offer(player);
            } else if (!offerToSpare(player)) {
                pendingRelease.offer(player);
                scheduleRelease();
            }
        }
    }

    /**
     * Set the maximum pool size (never below MIN_POOL_SIZE).
     * 设置最大池容量
     * 
     * @param maxSize Requested maximum pool size
     */
    public synchronized void setMaxPoolSize(int maxSize) {
        // Example: setMaxPoolSize(1) gives 3 and setMaxPoolSize(8) gives 8.
        int newMax = Math.max(MIN_POOL_SIZE, maxSize);
        maxPoolSize = newMax;

        // Shrinking moves the surplus idle players to the spare queue, whose capacity is now
        // computed from the new maximum, and queues any players beyond that for release.
        while (idlePlayers.size() > maxPoolSize) {
            ExoPlayer player = idlePlayers.poll();
            if (!offerToSpare(player)) {
                pendingRelease.offer(player);
            }
        }

        if (!pendingRelease.isEmpty()) {
            scheduleRelease();
        }
    }

    /** PlayerPoolTask 类型 0：释放一批（每批最多 5 个） */
    public static void drainPendingReleaseBatch(PlayerPool pool) {
        // Runs on the caller's thread; if more than five are queued, the rest continue in batches
        // on the main handler.
        pool.batchReleasePlayers();
    }

    /** PlayerPoolTask 其余类型：一次释放全部待释放播放器 */
    public static void drainPendingReleases(PlayerPool pool) {
        // Runs on the caller's thread and releases the whole queue at once.
        pool.releasePendingPlayers();
    }
}
