package app.drama.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.elsavel.drama.ui.PrivacyActivity;
import com.elsavel.drama.ui.SplashActivity;

import app.util3.PrefsStore;

/**
 * 开屏协议弹窗按钮。mode 1 同意：记录 ios_agree=1，关闭弹窗，初始化 SDK 并继续开屏流程；
 * mode 2 不同意：关闭弹窗，转到隐私提示页（PrivacyActivity 再次询问同意或退出）。
 */
public final class AgreementDialogListener implements View.OnClickListener {
    public final SplashActivity activity;
    public final Dialog dialog;
    public final int mode;

    public AgreementDialogListener(SplashActivity activity, Dialog dialog, int mode) {
        this.activity = activity;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        SplashActivity activity = this.activity;
        switch (this.mode) {
            case 1:
                PrefsStore.putInt("ios_agree", 1);
                dialog.dismiss();
                activity.initSdks();
                activity.checkSignature();
                return;
            default:
                dialog.dismiss();
                activity.startActivity(new Intent(activity, PrivacyActivity.class));
                activity.finish();
        }
    }
}
