/*
 * Runnable that drains a PlayerPool's pending releases when run: code 0 drains one batch, and any
 * other code uses the other drain.
 */
package com.elsavel.drama.modules.video;

public final class PlayerPoolTask implements Runnable {
    public final int type;
    public final PlayerPool pool;

    public PlayerPoolTask(PlayerPool pool, int type) {
        this.type = type;
        this.pool = pool;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                PlayerPool.drainPendingReleaseBatch(pool);
                break;
            default:
                PlayerPool.drainPendingReleases(pool);
                break;
        }
    }
}
