package app.drama.listeners;

import android.util.Log;
import android.view.View;

import com.elsavel.drama.ui.DramaPlayerActivity;

/**
 * DJX 播放页按集号的延时任务。kind 0 切到 index 集；kind 1 解锁卡下滑后若仍停在 index 集，重新显示解锁卡；
 * kind 2 恢复进度的第二次 seek（仍在 index 集且待恢复进度未完成时再 seek 到 positionMs）。
 */
public final class DramaIndexTask implements Runnable {
    public final DramaPlayerActivity activity;
    public final int index;
    public final int kind;
    public final long positionMs;

    public DramaIndexTask(DramaPlayerActivity activity, int index, int kind) {
        this(activity, index, kind, 0L);
    }

    public DramaIndexTask(DramaPlayerActivity activity, int index, int kind, long positionMs) {
        this.activity = activity;
        this.index = index;
        this.kind = kind;
        this.positionMs = positionMs;
    }

    @Override
    public void run() {
        DramaPlayerActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) return;
        switch (kind) {
            case 0:
                if (index <= 0 || a.dramaWidget == null) return;
                Log.e("####", "DJX 关闭解锁卡，回到第" + index + "集");
                a.currentIndex = index;
                a.dramaWidget.setCurrentDramaIndex(index);
                a.updateEpisodeInfo();
                return;
            case 1:
                // 下滑没有翻到别的集，且解锁流程又在等待：解锁卡重新出现
                if (a.currentIndex == index && a.unlockStatus != 0 && a.unlockOverlay.getVisibility() != View.VISIBLE) {
                    a.unlockOverlay.setAlpha(1.0f);
                    a.showUnlockLayer(true);
                }
                return;
            default:
                if (a.dramaWidget != null && a.currentIndex == index && a.pendingSeekIndex == index
                        && a.pendingSeekPosMs > 0 && a.playPosition < Math.max(0, positionMs - 1500)) {
                    Log.e("####", "DJX播放器 二次 seek 第" + index + "集 pos=" + positionMs + "ms");
                    a.dramaWidget.seekTo(positionMs);
                }
                return;
        }
    }
}
