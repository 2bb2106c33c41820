/*
 * Handles dialog clicks by type: type 0 shows a progress dialog and starts a BackgroundTask
 * download on a new thread; types 1 and 2 write the chosen gender or typed nickname into
 * DatumActivity fields and their views.
 */
package app.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;


import com.elsavel.drama.ui.DatumActivity;

/**
 * 多用途对话框点击回调，按 type 分派。
 */
public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;
    public final Object payload;

    public DialogClickListener2(int type, Object target, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (type) {
            case 0: {
                Activity activity = (Activity) target;
                String url = (String) payload;
                ProgressDialog pd = new ProgressDialog(activity);
                pd.setMessage("正在下载更新包...");
                pd.setCancelable(false);
                pd.show();
                // The progress dialog travels with the task so its UI-thread step can dismiss it.
                new Thread(new BackgroundTask(0, activity, url, pd)).start();
                break;
            }
            case 1: {
                DatumActivity activity = (DatumActivity) target;
                String[] options = (String[]) payload;
                // which is the tapped list index; it becomes the gender code and indexes options,
                // so options must match the list's item order.
                activity.gender = which;
                activity.genderView.setText(options[which]);
                break;
            }
            case 2: {
                DatumActivity activity = (DatumActivity) target;
                EditText input = (EditText) payload;
                String nickname = input.getText().toString().trim();
                // Blank or whitespace-only input is ignored and the previous nickname stays.
                if (!TextUtils.isEmpty(nickname)) {
                    activity.nickname = nickname;
                    activity.nicknameView.setText(nickname);
                }
                break;
            }
        }
    }
}
