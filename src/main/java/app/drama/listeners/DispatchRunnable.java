package app.drama.listeners;

import android.os.Handler;

import androidx.camera.camera2.interop.Camera2CameraControl;
import androidx.camera.video.internal.audio.AudioStream;
import androidx.camera.video.internal.audio.AudioStreamImpl;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;

import app.receiver.DispatchReceiver;
import app.relay.FlagRelay;
import app.state.IdleTimer;
import app.state.StateRelay;
import com.elsavel.drama.ui.DramaPlayerActivity;
import com.elsavel.drama.ui.WalletActivity;
import com.ss.ttvideoengine.TTVideoEngineImpl;

/**
 * 按 action 分派的 Runnable：target 为目标对象，flag 为传入的开关值。
 */
public final class DispatchRunnable implements Runnable {
    /**
     * action picks the branch and the required type of target. A mismatched target throws
     * ClassCastException.
     */
    public final int action;
    public final Object target;
    public final boolean flag;

    public DispatchRunnable(int action, Object target, boolean flag) {
        this.action = action;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: { // 收藏状态回写播放页
                // target is the VideoRecordCallback that posted this on the UI thread.
                VideoRecordCallback rc = (VideoRecordCallback) target;
                DramaPlayerActivity act = rc.activity;
                act.collected = flag;
                act.refreshCollectState();
                return;
            }
            case 1: { // 钱包列表可滚动时切换适配器的 hasMore
                WalletActivity a = (WalletActivity) target;
                int extent = a.recyclerView.computeVerticalScrollExtent();
                int range = a.recyclerView.computeVerticalScrollRange();
                // A list counts as scrollable only when its content is taller than the viewport.
                // Extent 800 with range 1200 gives true, and range equal to extent gives false. A
                // zero extent means no layout yet and counts as not scrollable.
                boolean canScroll = extent > 0 && range > extent;
                if (a.recyclerView.getAdapter() instanceof WalletRecordAdapter) {
                    WalletRecordAdapter adapter = (WalletRecordAdapter)
                            a.recyclerView.getAdapter();
                    boolean hasMore = flag && canScroll;
                    // The adapter is refreshed only when the value actually changes, which avoids
                    // redundant full rebinds.
                    if (adapter.hasMore != hasMore) {
                        adapter.hasMore = hasMore;
                        adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            case 2:
                ((StateRelay) target).listener.onStateChanged(flag);
                return;
            case 3: {
                IdleTimer timer = (IdleTimer) ((DispatchReceiver) target).target;
                timer.active = flag;
                if (timer.registered) {
                    Handler handler = timer.handler;
                    // Pending callbacks are dropped first, so at most one timeout is ever queued
                    // and none stays queued while inactive. Nothing is touched unless the timer is
                    // registered.
                    handler.removeCallbacksAndMessages(null);
                    if (timer.active) {
                        // 5 分钟后执行
                        handler.postDelayed(timer.timeoutTask, 300000L);
                    }
                }
                return;
            }
            case 4:
                Camera2CameraControl.a((Camera2CameraControl) target, flag);
                return;
            case 5:
                AudioStreamImpl.a((AudioStream.AudioStreamCallback) target, flag);
                return;
            case 6:
                AudioRendererEventListener.EventDispatcher.a((AudioRendererEventListener.EventDispatcher) target,
                        flag);
                return;
            case 7:
                TTVideoEngineImpl.f((TTVideoEngineImpl) target, flag);
                return;
            default:
                ((FlagRelay) target).listener.onFlagChanged(flag);
                return;
        }
    }
}
