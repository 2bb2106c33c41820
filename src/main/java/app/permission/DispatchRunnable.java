package app.permission;

import futures.FutureHolder;

import app.drama.listeners.InviteQrCallback;
import app.drama.listeners.DramaUnlockListener;
import app.callback3.HomeCallback;

import flow.FlowState;

import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.impl.CameraStateRegistry;
import androidx.camera.core.impl.DeferrableSurfaces;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.internal.audio.AudioStream;
import androidx.camera.video.internal.audio.SilentAudioStream;
import androidx.constraintlayout.helper.widget.Carousel;
import androidx.fragment.app.DefaultSpecialEffectsController;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.video.CompositingVideoSinkProvider;

import com.czhj.sdk.common.track.AdTracker;
import com.czhj.sdk.common.utils.ImageManager;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.ui.CameraActivity;
import com.elsavel.drama.ui.CoinFlowActivity;
import com.elsavel.drama.ui.DramaPlayerActivity;
import com.elsavel.drama.ui.InviteQRCodeActivity;
import com.elsavel.drama.ui.SearchActivity;
import com.elsavel.drama.ui.frag.HomeFragment;
import com.sigmob.sdk.base.o_2;
import com.sigmob.windad.Splash.WindSplashAD;
import com.ss.ttvideoengine.TTVideoEngineMonitor;
import com.ss.ttvideoengine.TTVideoEnginePool;
import com.ss.ttvideoengine.log.ContentDataReporter;
import com.ss.ttvideoengine.log.VideoEventLoggerV2;

import java.util.ArrayList;
import java.util.Map;

/**
 * 按 kind 分派执行的 Runnable，target 为对应的目标对象。
 */
public final class DispatchRunnable  implements Runnable {

    public final   int  kind ;
    public final    Object   target;

    public DispatchRunnable(Object target, int kind ) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void run() {
        // Each kind casts target to its own type, so a mismatched pair throws ClassCastException.
        // Kinds outside 0 to 28 fall to the default branch.
        switch (kind) {
            case 0:
                FloatBall owner = (FloatBall) target;
                // closed is set before hiding, so listeners that reshow the ball on events see it
                // as closed.
                owner.closed = true;
                owner.hide();
                break;
            case 1:
                CameraActivity cameraActivity = (CameraActivity) target;
                // Skipped while the provider is still null or the activity is finishing or
                // destroyed, so nothing binds to a dying lifecycle.
                if (cameraActivity.cameraProvider != null && !cameraActivity.isFinishing() && !cameraActivity.isDestroyed()) {
                    try {
                        Preview preview = new Preview.Builder().build();
                        preview.setSurfaceProvider(cameraActivity.previewView.getSurfaceProvider());
                        // Rotation is read from the display at bind time; later rotations are not
                        // applied here.
                        cameraActivity.imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).setTargetRotation(cameraActivity.getWindowManager().getDefaultDisplay().getRotation()).build();
                        androidx.camera.core.ViewPort viewPort = cameraActivity.previewView.getViewPort();
                        // Sharing the preview's viewport gives preview and capture the same crop.
                        UseCaseGroup useCaseGroup = new UseCaseGroup.Builder().addUseCase(preview).addUseCase(cameraActivity.imageCapture).setViewPort(viewPort).build();
                        // Unbinding first drops use cases from any earlier bind before the new
                        // group is attached.
                        cameraActivity.cameraProvider.unbindAll();
                        cameraActivity.cameraProvider.bindToLifecycle(cameraActivity, CameraSelector.DEFAULT_BACK_CAMERA, useCaseGroup);
                        // 1 and 2 are ImageCapture's flash on and off modes, chosen by torchOn.
                        cameraActivity.imageCapture.setFlashMode(cameraActivity.torchOn ? 1 : 2);
                        break;
                    } catch (Exception e) {
                        Log.e("####", "相机启动失败", e);
                        ToastUtil.show("相机启动失败");
                        cameraActivity.finish();
                        break;
                    }
                }
                break;
            case 2:
                CoinFlowActivity flowActivity = (CoinFlowActivity) target;
                // The flow is force-finished before the page closes, so on this path its state
                // does not outlive the page.
                if (FlowState.isRunning()) {
                    Log.e("####", "金币流程透明页超过180s仍未结束，强制收尾");
                    FlowState.forceFinish();
                }
                // Finishing is skipped if the page is already going away.
                if (!flowActivity.isFinishing() && !flowActivity.isDestroyed()) {
                    flowActivity.finish();
                    break;
                }
                break;
            case 3:
                DramaUnlockListener dramaUnlockListener = (DramaUnlockListener) target;
                dramaUnlockListener.activity.resetPlayer(null);
                break;
            case 4:
                InviteQRCodeActivity inviteActivity = (InviteQRCodeActivity) target;
                inviteActivity.refreshQrCode();
                break;
            case 5:
                InviteQrCallback inviteQrCallback = (InviteQrCallback) target;
                if (!inviteQrCallback.activity.isFinishing() && !inviteQrCallback.activity.isDestroyed()) {
                    inviteQrCallback.activity.refreshQrCode();
                    break;
                }
                break;
            case 6:
                Map map = (Map) target;
                // A null map yields an empty status, which takes the failure branch.
                String str = map == null ? "" : (String) map.get("resultStatus");
                // Only "9000" and "6001" stay silent; every other value, including a missing one,
                // shows the failure toast.
                if (!"9000".equals(str) && !"6001".equals(str)) {
                    ToastUtil.show("支付失败");
                    break;
                }
                break;
            case 7:
                SearchActivity searchActivity = (SearchActivity) target;
                if (!searchActivity.isFinishing() && !searchActivity.isDestroyed()) {
                    // The input must hold focus before showSoftInput, or the keyboard request can
                    // be ignored.
                    searchActivity.searchInput.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) searchActivity.getSystemService("input_method");
                    if (inputMethodManager != null) {
                        // Flag 1 is SHOW_IMPLICIT.
                        inputMethodManager.showSoftInput(searchActivity.searchInput, 1);
                        break;
                    }
                }
                break;
            case 8:
                HomeCallback homeCallback = (HomeCallback) target;
                HomeFragment homeFragment = homeCallback.fragment;
                homeFragment.startAdProgress();
                homeFragment.requestRoundLookCount(false);
                break;
            case 9:
                Runnable runnable = (Runnable) target;
                // The event is posted before the wrapped callback runs.
                Bus.post("adFlowFinish", null);
                runnable.run();
                break;
            case 10:
                WindSplashAD splashAd = (WindSplashAD) target;
                WindSplashAD.h(splashAd);
                break;
            case 11:
                CameraStateRegistry.OnOpenAvailableListener lis = (CameraStateRegistry.OnOpenAvailableListener) target;
                lis.onOpenAvailable();
                break;
            case 12:
                CameraStateRegistry.OnConfigureAvailableListener lis2  = (CameraStateRegistry.OnConfigureAvailableListener) target;

                lis2.onConfigureAvailable();
                break;
            case 13:
                FutureHolder futureHolder = (FutureHolder) target;
                DeferrableSurfaces.d(futureHolder);
                break;
            case 14:
                ProcessCameraProvider.d((ProcessCameraProvider) target);
                break;
            case 15:
                AudioStream.AudioStreamCallback audioStreamCallback = (AudioStream.AudioStreamCallback) target;
                SilentAudioStream.a(audioStreamCallback);
                break;
            case 16:
                Carousel carousel = (Carousel) target;
                Carousel.a(carousel);
                break;
            case 17:
                ArrayList effects = (ArrayList) target;
                DefaultSpecialEffectsController.g(effects);
                break;
            case 18:
                Fragment fragment = (Fragment) target;
                Fragment.a(fragment);
                break;
            case 19:
                ProcessLifecycleOwner processLifecycleOwner = (ProcessLifecycleOwner) target;
                ProcessLifecycleOwner.a(processLifecycleOwner);
                break;
            case 20:
                DefaultAnalyticsCollector analyticsCollector = (DefaultAnalyticsCollector) target;
                DefaultAnalyticsCollector.Q(analyticsCollector);
                break;
            case 21:
                CompositingVideoSinkProvider.a((CompositingVideoSinkProvider) target);
                break;
            case 22:
                AdTracker adTracker = (AdTracker) target;
                adTracker.deleteDB();
                break;
            case 23:
                ImageManager.BitmapLoadedListener bitmapLoadedListener = (ImageManager.BitmapLoadedListener) target;
                bitmapLoadedListener.onBitmapLoadFailed();
                break;
            case 24:
                AdManager.keepScreenOnNow((android.app.Activity) target);
                break;
            case 25:
                o_2 sigmobItem = (o_2) target;
                o_2.e(sigmobItem);
                break;
            case 26:
                TTVideoEngineMonitor tTVideoEngineMonitor = (TTVideoEngineMonitor) target;
                TTVideoEngineMonitor.a(tTVideoEngineMonitor);
                break;
            case 27:
                TTVideoEnginePool tTVideoEnginePool = (TTVideoEnginePool) target;
                tTVideoEnginePool.doReleaseCoreEnginesAndCodecAsync();
                break;
            case 28:
                ContentDataReporter contentDataReporter = (ContentDataReporter) target;
                ContentDataReporter.a(contentDataReporter);
                break;
            // Every unlisted kind treats target as a VideoEventLoggerV2.
            default:
                VideoEventLoggerV2 videoEventLoggerV2 = (VideoEventLoggerV2) target;
                VideoEventLoggerV2.a(videoEventLoggerV2);
                break;
        }

    }
}
