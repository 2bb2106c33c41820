package api.request;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.profileinstaller.DeviceProfileWriter;

import app.util2.ShareUtils;

import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.InviteQRCodeActivity;
import com.ss.ttvideoengine.TTVideoEngineImpl;
import com.ss.ttvideoengine.preRender.PreRenderController;
import com.ss.ttvideoengine.strategy.preload.PreloadSync;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 主线程任务：type 0 时将业务 code/data 回调至 ResultCallback.onSuccess，其余类型转发给对应的处理方法。
 */
public final class DispatchTask implements Runnable {

    public final int type;
    public final Object target;
    public final int intArg;
    public final Object objArg;

    /**
     * The two constructors differ only in argument order, so both call shapes fit. The fields end
     * up the same.
     */
    public DispatchTask(Object target, Object objArg, int intArg, int type) {
        this.type = type;
        this.target = target;
        this.objArg = objArg;
        this.intArg = intArg;
    }

    public DispatchTask(Object target, int intArg, Object objArg, int type) {
        this.type = type;
        this.target = target;
        this.intArg = intArg;
        this.objArg = objArg;
    }

    @Override
    public void run() {
        switch (this.type) {
            // ApiRequestTask posts type 0 for its success codes.
            case 0:
                int code = this.intArg;
                Object data = this.objArg;
                ((ResultCallback) this.target).onSuccess(code, data);
                return;
            case 1:
                InviteQRCodeActivity inviteQRCodeActivity = (InviteQRCodeActivity) this.target;
                Bitmap bitmap = null;
                View view = (View) this.objArg;
                int visibility = this.intArg;
                int state = InviteQRCodeActivity.state;
                View contentView = inviteQRCodeActivity.findViewById(android.R.id.content);
                // The snapshot is skipped when the content view is missing or not laid out yet,
                // and share then gets a null bitmap.
                if (contentView != null && contentView.getWidth() > 0 && contentView.getHeight() > 0) {
                    bitmap = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.ARGB_8888);
                    contentView.draw(new Canvas(bitmap));
                }
                // Visibility changes only after the snapshot, so the bitmap shows the screen as it
                // was before this change.
                view.setVisibility(visibility);
                String string = inviteQRCodeActivity.shareInfo.getString("shareUrl");
                // Falls back to url when shareUrl is absent or empty.
                if (TextUtils.isEmpty(string)) {
                    string = inviteQRCodeActivity.shareInfo.getString("url");
                }
                ShareUtils.share(inviteQRCodeActivity, null, bitmap, string, true);
                return;
            // Types 2 to 7 only pass the stored fields to the named static method. A mismatched
            // type fails at the cast.
            case 2:
                ListenerSet.a((CopyOnWriteArraySet) this.target, this.intArg, (ListenerSet.Event) this.objArg);
                return;
            case 3:
                DrmSessionEventListener.EventDispatcher.c((DrmSessionEventListener.EventDispatcher) this.target, (DrmSessionEventListener) this.objArg, this.intArg);
                return;
            case 4:
                DeviceProfileWriter.a((DeviceProfileWriter) this.target, this.intArg, this.objArg);
                return;
            case 5:
                CSJDJModule.notifyResult((List) this.target, (ModuleCallback) this.objArg, this.intArg);
                return;
            case 6:
                TTVideoEngineImpl.e((TTVideoEngineImpl) this.target, (View) this.objArg, this.intArg);
                return;
            case 7:
                PreRenderController.a((PreRenderController) this.target, this.intArg, (com.ss.ttvideoengine.utils.Error) this.objArg);
                return;
            // Every type above 7 lands here.
            default:
                PreloadSync.a((PreloadSync) this.target, this.intArg, (String) this.objArg);
                return;
        }
    }
}
