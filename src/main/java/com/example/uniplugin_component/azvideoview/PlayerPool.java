/*
 * Keeps a process-wide singleton pool of ExoPlayer instances so callers can borrow and return
 * players instead of building new ones. A returned player goes to the idle queue while it holds
 * fewer than maxPoolSize players. Otherwise it goes to a spare queue of up to twice that size, and
 * anything beyond both goes to a pending queue. Pending players are released in batches on the
 * main thread. obtain draws from idle first, then spare, and only then creates a new player. The
 * three queues and releaseScheduled are guarded by the instance lock, which the posted release
 * tasks also take.
 */
package com.example.uniplugin_component.azvideoview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.LinkedList;
import java.util.Queue;

/**
 * ExoPlayer 对象池管理类
 * 
 * 1. synchronized 保证读写安全
 * 2. 通过主线程 Handler 释放播放器
 * 3. 带溢出备用池
 * 4. 分批释放，避免单次Handler任务耗时过长
 */
public class PlayerPool {

    /**
     * This is the floor for maxPoolSize, and setMaxPoolSize raises any smaller value to 3.
     */
    private static final int MIN_POOL_SIZE = 3;
    /**
     * Spare capacity is maxPoolSize times this value, e.g. an idle limit of 3 allows 6 spare
     * players.
     */
    private static final int SPARE_MULTIPLIER = 2; // 溢出备用池大小倍数
    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * constructed pool.
     */
    private static volatile PlayerPool instance;

    private int maxPoolSize = MIN_POOL_SIZE;
    private final Queue<ExoPlayer> idlePlayers = new LinkedList<>(); // 可复用的播放器池
    private final Queue<ExoPlayer> sparePlayers = new LinkedList<>(); // 溢出备用播放器池
    private final Queue<ExoPlayer> pendingRelease = new LinkedList<>(); // 待释放队列

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This flag is true while a release task is posted, so scheduleRelease does not post a second
     * chain. It is reset when the chain finishes or when clear runs.
     */
    private boolean releaseScheduled = false;

    /**
     * 获取单例实例
     */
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

    private PlayerPool() {
    }

    /**
     * 设置池大小
     */
    public synchronized void setMaxPoolSize(int size) {
        // For example, a size of 1 becomes 3 and a size of 8 stays 8. On shrinking, surplus idle
        // players are moved oldest first into spare, and only the ones spare cannot hold are
        // queued for release.
        this.maxPoolSize = Math.max(MIN_POOL_SIZE, size);

        // 如果当前池里超过新大小，将空闲播放器转移或释放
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

    /**
     * 获取一个可用的 ExoPlayer 对象
     */
    public synchronized ExoPlayer obtain(Context context) {
        // Idle players were already stopped in recycle, so they are handed out without another
        // state check.
        ExoPlayer player = idlePlayers.poll();
        if (player != null) {
            return player;
        }

        // 检查备用池
        player = sparePlayers.poll();
        if (player != null) {
            // 确保播放器处于可复用状态
            if (player.getPlaybackState() != Player.STATE_IDLE) {
                player.stop();
            }
            return player;
        }

        // A new player is created when both queues are empty. The pool holds no reference to it
        // until it is recycled.
        return Media3PlayerFactory.createProductionPlayer(context);
    }

    /**
     * 回收播放器到对象池
     */
    public void recycle(ExoPlayer player) {
        if (player == null) {
            return;
        }

        // 确保回收前停止播放
        if (player.getPlaybackState() != Player.STATE_IDLE) {
            player.stop();
        }

        // stop runs before the lock is taken, and only the queue changes are made under the lock.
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
     * Callers must hold the lock. The spare limit is recomputed from the current maxPoolSize, so
     * raising the pool size also raises spare room.
     */
    private boolean offerToSpare(ExoPlayer player) {
        int maxSpareSize = maxPoolSize * SPARE_MULTIPLIER;
        if (sparePlayers.size() < maxSpareSize) {
            sparePlayers.offer(player);
            return true;
        }
        return false;
    }

    private void scheduleRelease() {
        if (releaseScheduled) {
            return;
        }
        releaseScheduled = true;
        // The first task releases up to 5 players. If more remain, it posts one follow-up task
        // that releases the rest. For example, 12 pending players are released as 5 and then 7.
        mainHandler.post(() -> {
            synchronized (this) {
                // 批量释放，每次只释放有限数量，避免长时间阻塞
                int count = 0;
                ExoPlayer player;
                while (count < 5 && (player = pendingRelease.poll()) != null) {
                    player.release();
                    count++;
                }
                // 如果还有未释放的，再次调度
                if (!pendingRelease.isEmpty()) {
                    mainHandler.post(() -> {
                        synchronized (this) {
                            ExoPlayer remaining;
                            while ((remaining = pendingRelease.poll()) != null) {
                                remaining.release();
                            }
                            // Clearing the flag only after the last batch lets the next overflow
                            // schedule a new chain.
                            releaseScheduled = false;
                        }
                    });
                } else {
                    releaseScheduled = false;
                }
            }
        });
    }

    /**
     * 清理所有缓存的播放器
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
        // This drops any posted release task, because pendingRelease was already drained above.
        // The flag is reset so that later overflow can schedule again.
        mainHandler.removeCallbacksAndMessages(null);
        releaseScheduled = false;
    }
}
