/*
 * Positive-button handler whose kind picks the action. Kind 0 closes the dialog and finishes every
 * activity in the task affinity. Any other kind removes the saved search history and asks the page
 * to redraw its tags.
 */
package app.callback;

import android.app.Activity;
import android.content.DialogInterface;

import com.elsavel.drama.ui.SearchActivity;

import app.util3.PrefsStore;

/**
 * 对话框确定按钮：
 * kind 0 — DeviceCheck 检测到运行环境不符合要求，确定后退出应用；
 * kind 1 — SearchActivity 清空搜索历史并刷新标签。
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;

    public DialogClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                activity.finishAffinity();
                break;
            default:
                PrefsStore.remove("searchHistory");
                ((SearchActivity) activity).refreshHistoryTags();
                break;
        }
    }
}
