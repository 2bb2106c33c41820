/*
 * Runs one main-thread action chosen by type. Type 0 delivers a success code and data to a
 * ResultCallback, type 1 captures the invite screen and shares it with its link, and type 5
 * forwards to CSJDJModule.requestDramaNextAttempt. Any other type does nothing.
 */
package api.request;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import app.util2.ShareUtils;

import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.InviteQRCodeActivity;

import java.util.List;

/**
 * 主线程任务：type 0 时将业务 code/data 回调至 ResultCallback.onSuccess，其余类型转发给对应的处理方法。
 */
public final class DispatchTask implements Runnable {

    public final int type;
    public final Object target;
    public final int intArg;
    public final Object objArg;

    /**
     * Both constructors store the same fields and differ only in parameter order; which one a call
     * binds to depends on whether its second argument is an int.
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
                // The content view is drawn before view's visibility changes, so the image shows
                // the screen as it was. If the content view is missing or not yet laid out, bitmap
                // stays null and is passed on as null.
                if (contentView != null && contentView.getWidth() > 0 && contentView.getHeight() > 0) {
                    bitmap = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.ARGB_8888);
                    contentView.draw(new Canvas(bitmap));
                }
                view.setVisibility(visibility);
                // shareUrl is preferred; an empty or missing value falls back to url.
                String string = inviteQRCodeActivity.inviteData.getString("shareUrl");
                if (TextUtils.isEmpty(string)) {
                    string = inviteQRCodeActivity.inviteData.getString("url");
                }
                ShareUtils.share(inviteQRCodeActivity, null, bitmap, string, true);
                return;
            case 5:
                CSJDJModule.requestDramaNextAttempt((List) this.target, (ModuleCallback) this.objArg, this.intArg);
                return;
        }
    }
}
