/*
 * Packs many unrelated deferred actions into one Runnable. Its kind picks the action and its
 * target is the object acted on, usually after a check that the Activity involved is neither
 * finishing nor destroyed. The actions are closing the float ball, binding the camera, ending the
 * coin flow page, refreshing episode and QR code screens, checking a payment result map, focusing
 * search input, restarting home ad progress, posting an ad flow finish event and keeping the
 * screen on. Kinds without a case, such as 10 to 23, do nothing.
 */
package app.permission;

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
import androidx.camera.lifecycle.ProcessCameraProvider;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.modules.ad.AdManager;
import com.elsavel.drama.ui.CameraActivity;
import com.elsavel.drama.ui.CoinFlowActivity;
import com.elsavel.drama.ui.DramaPlayerActivity;
import com.elsavel.drama.ui.InviteQRCodeActivity;
import com.elsavel.drama.ui.SearchActivity;
import com.elsavel.drama.ui.frag.HomeFragment;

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
        switch (kind) {
            case 0:
                FloatBall owner = (FloatBall) target;
                // Setting closed before hiding stops EventDispatcher's reshow branch from bringing
                // the ball back on later events.
                owner.closed = true;
                owner.hide();
                break;
            case 1:
                CameraActivity cameraActivity = (CameraActivity) target;
                // Binding runs only once a provider is set and while the Activity is neither
                // finishing nor destroyed; otherwise the task does nothing.
                if (cameraActivity.cameraProvider != null && !cameraActivity.isFinishing() && !cameraActivity.isDestroyed()) {
                    try {
                        Preview preview = new Preview.Builder().build();
                        preview.setSurfaceProvider(cameraActivity.previewView.getSurfaceProvider());
                        cameraActivity.imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).setTargetRotation(cameraActivity.getWindowManager().getDefaultDisplay().getRotation()).build();
                        androidx.camera.core.ViewPort viewPort = cameraActivity.previewView.getViewPort();
                        // Preview and capture share the PreviewView's viewport, so the captured
                        // frame matches the crop shown on screen.
                        UseCaseGroup useCaseGroup = new UseCaseGroup.Builder().addUseCase(preview).addUseCase(cameraActivity.imageCapture).setViewPort(viewPort).build();
                        // Unbinding everything first lets this task run again without the previous
                        // use cases staying bound to the camera.
                        cameraActivity.cameraProvider.unbindAll();
                        cameraActivity.cameraProvider.bindToLifecycle(cameraActivity, CameraSelector.DEFAULT_BACK_CAMERA, useCaseGroup);
                        // In ImageCapture, flash mode 1 is on and 2 is off, chosen here by the
                        // torchOn flag.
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
                // If the coin flow is still marked active when this runs, it is force-finished,
                // and then the page is closed unless it is already closing.
                if (FlowState.isActive()) {
                    Log.e("####", "金币流程透明页超过180s仍未结束，强制收尾");
                    FlowState.finish();
                }
                if (!flowActivity.isFinishing() && !flowActivity.isDestroyed()) {
                    flowActivity.finish();
                    break;
                }
                break;
            case 3:
                DramaUnlockListener dramaUnlockListener = (DramaUnlockListener) target;
                dramaUnlockListener.activity.refreshEpisodeStatus(null);
                break;
            case 4:
                InviteQRCodeActivity inviteActivity = (InviteQRCodeActivity) target;
                inviteActivity.generateQrCode();
                break;
            case 5:
                InviteQrCallback inviteQrCallback = (InviteQrCallback) target;
                if (!inviteQrCallback.activity.isFinishing() && !inviteQrCallback.activity.isDestroyed()) {
                    inviteQrCallback.activity.generateQrCode();
                    break;
                }
                break;
            case 6:
                Map map = (Map) target;
                // A null map, or a missing key, gives a status that matches neither listed code,
                // so it shows the failure toast; a status of "9000" or "6001" shows nothing.
                String str = map == null ? "" : (String) map.get("resultStatus");
                if (!"9000".equals(str) && !"6001".equals(str)) {
                    ToastUtil.show("支付失败");
                    break;
                }
                break;
            case 7:
                SearchActivity searchActivity = (SearchActivity) target;
                if (!searchActivity.isFinishing() && !searchActivity.isDestroyed()) {
                    searchActivity.searchInput.requestFocus();
                    // The soft keyboard is requested only after the field takes focus; flag 1 is
                    // SHOW_IMPLICIT.
                    InputMethodManager inputMethodManager = (InputMethodManager) searchActivity.getSystemService("input_method");
                    if (inputMethodManager != null) {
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
                // Posts the ad flow finish event with no payload, then runs the wrapped Runnable.
                Bus.post("adFlowFinish", null);
                runnable.run();
                break;
            case 24:
                // Kind 24 expects the target to be an Activity.
                AdManager.keepScreenOnNow((android.app.Activity) target);
                break;
        }

    }
}
