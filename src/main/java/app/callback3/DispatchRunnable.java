package app.callback3;

import androidx.camera.video.internal.audio.BufferedAudioStream;
import androidx.core.content.res.ResourcesCompat;

import com.elsavel.drama.modules.video.VideoPlayerView;
import com.elsavel.drama.ui.frag.WelfareFragment;
import com.ss.ttvideoengine.TTVideoEngineImpl;
import com.ss.ttvideoengine.strategy.StrategyManager;

/**
 * Makes one static call with arg on target, chosen by kind. The target must be the type that kind
 * casts to, or run throws ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int arg;

    /**
     * The arguments come in the order (arg, kind, target), which differs from the field order.
     */
    public DispatchRunnable(int arg, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Sign-in uses kind 0 to submit a day once its ad has finished.
            case 0:
                ((WelfareFragment) target).submitSign(arg);
                break;
            case 1:
                BufferedAudioStream.d((BufferedAudioStream) target, arg);
                break;
            case 2:
                ResourcesCompat.FontCallback.b((ResourcesCompat.FontCallback) target, arg);
                break;
            case 3:
                VideoPlayerView.updateWatermarkMarginOf((VideoPlayerView) target, arg);
                break;
            case 4:
                com.sigmob.sdk.videoAd.j_2.p((com.sigmob.sdk.videoAd.j_2) target, arg);
                break;
            case 5:
                com.sigmob.sdk.videoplayer.j_2.u((com.sigmob.sdk.videoplayer.j_2) target, arg);
                break;
            case 6:
                TTVideoEngineImpl.c((TTVideoEngineImpl) target, arg);
                break;
            default:
                StrategyManager.b((StrategyManager) target, arg);
                break;
        }
    }
}
