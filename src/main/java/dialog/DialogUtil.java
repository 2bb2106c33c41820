package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;

import api.request.ApiClient;
import api.request.ResultCallback;
import app.drama.listeners.PasswordInputCallback;
import app.drama.listeners.PickerDialogListener;

/**
 * 弹窗与列表请求：监护密码输入框；短剧列表（pno videoList）与搜索（pno videoSearch）。
 */
public final class DialogUtil {
    private DialogUtil() {
    }

    /**
     * 监护密码输入框：标题 title，输入框提示 hint。点“确定”时由 PickerDialogListener 取去掉首尾空白的输入，
     * 为空则提示并保持弹窗，否则关闭弹窗并回调 callback.onResult(密码)。
     */
    public static AlertDialog showInputDialog(Activity activity, String title, String hint, PasswordInputCallback callback) {
        EditText editText = new EditText(activity);
        editText.setHint(hint);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        int padding = Math.round(20 * activity.getResources().getDisplayMetrics().density);
        FrameLayout container = new FrameLayout(activity);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(editText, new FrameLayout.LayoutParams(-1, -2));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(container)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .create();
        dialog.show();
        // 确定按钮自己处理关闭：输入为空时弹窗不关
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new PickerDialogListener(editText, dialog, callback, 1));
        return dialog;
    }

    /** 短剧列表（剧场分类、青少年模式、月份片单共用）：params 带 page/limit 及 source/nav/type/id/ym 等筛选。 */
    public static void requestDramaList(JSONObject params, ResultCallback callback) {
        ApiClient.sendAfterSignatureCheck("pno", "videoList", params, false, callback);
    }

    /** 按关键词搜索短剧：params {keyword, type, page, limit}。 */
    public static void search(JSONObject params, ResultCallback callback) {
        ApiClient.sendAfterSignatureCheck("pno", "videoSearch", params, false, callback);
    }
}
