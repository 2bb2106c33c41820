/*
 * Routes taps on the profile screen to dialogs or actions by an action code set when the listener
 * is built. Avatar, nickname, gender and birthday taps open dialogs whose own listeners receive
 * the activity, while logout and account deletion ask for confirmation first. The fallback code
 * saves: it compares each edited field on the activity with a partner field, sends only those that
 * differ in the userEdit request, and hands the reply to a profile callback.
 */
package app.drama.listeners;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import api.request.ApiClient;
import app.callback.DialogClickListener2;
import app.permission.PopupDialog;
import app.permission.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.DatumActivity;

import java.util.Calendar;

/**
 * 个人资料页点击监听器
 */
public final class DatumClickListener implements View.OnClickListener {
    /**
     * Chosen once in the constructor; every code not listed, such as 7, means save.
     */
    public final int action;
    public final DatumActivity DATUM_ACTIVITY;

    /**
     * @param action 操作类型：0-返回  1-选择头像  2-编辑昵称  3-选择性别  4-选择生日  5-退出账号  6-注销账户  其他-保存信息
     * @param activity 个人资料页面Activity实例
     */
    public DatumClickListener(DatumActivity activity, int action) {
        this.action = action;
        this.DATUM_ACTIVITY = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                // 返回上一页
                int i = DatumActivity.ZERO;
                DATUM_ACTIVITY.finish();
                break;
            }
            case 1: {
                // 弹出头像选择对话框（拍照/相册）
                int i = DatumActivity.ZERO;
                DatumActivity activity = DATUM_ACTIVITY;
                PopupDialog popupDialog = new PopupDialog(activity);
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setBackgroundColor(-1);
                linearLayout.setPadding(activity.dpToPx(12), activity.dpToPx(10), activity.dpToPx(12), activity.dpToPx(20));

                // Each row gets its own PickerDialogListener that is given the row's label and the
                // shared popup, so one handler type serves all three rows.
                String[] options = {"拍摄", "从相册选择", "取消"};
                for (String str : options) {
                    TextView textView = new TextView(activity);
                    textView.setText(str);
                    textView.setTextSize(15.0f);
                    textView.setGravity(17);
                    textView.setTextColor(-13421773);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, activity.dpToPx(48));
                    layoutParams.topMargin = activity.dpToPx(6);
                    textView.setLayoutParams(layoutParams);
                    textView.setOnClickListener(new PickerDialogListener(activity, popupDialog, str, 0));
                    linearLayout.addView(textView);
                }

                popupDialog.setContentView(linearLayout);
                popupDialog.show();
                break;
            }

            case 2: {
                // 弹出昵称编辑对话框
                int i = DatumActivity.ZERO;
                DatumActivity activity = DATUM_ACTIVITY;
                // Prefilled with the current nickname so editing starts from it;
                // DialogClickListener2 in mode 2 is handed this same EditText.
                EditText editText = new EditText(activity);
                editText.setText(activity.nickname);
                new AlertDialog.Builder(activity).setTitle("请输入昵称").setView(editText).setPositiveButton("确定", new DialogClickListener2(2, activity, editText)).setNegativeButton("取消", null).show();
                break;
            }

            case 3: {
                // 弹出性别选择对话框
                int i = DatumActivity.ZERO;
                DatumActivity activity = DATUM_ACTIVITY;
                // The same items array is handed to DialogClickListener2, so the clicked index and
                // the labels come from one source; index 0 is 男 and 1 is 女.
                String[] items = new String[]{"男", "女"};
                new AlertDialog.Builder(activity)
                        .setTitle("选择性别")
                        .setItems(items, new DialogClickListener2(1, DATUM_ACTIVITY, items))
                        .show();
                break;
            }

            case 4: {
                // 弹出日期选择器
                int i = DatumActivity.ZERO;
                DatumActivity activity = DATUM_ACTIVITY;
                // Calendar months are 0-based like the picker's, so today's fields open the dialog
                // on the current date without adjustment; BirthdayPickerListener adds 1 when
                // formatting.
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener listener = new BirthdayPickerListener(activity);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(activity, listener, year, month, day).show();
                break;
            }

            case 5: {
                // 弹出退出登录确认对话框
                int i = DatumActivity.ZERO;
                DatumActivity activity = DATUM_ACTIVITY;
                // LogoutDialogListener mode 1 is used for logout here, mode 0 for account deletion
                // below.
                new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("是否确认退出账号！")
                        .setPositiveButton("确定", new LogoutDialogListener(activity, 1))
                        .setNegativeButton("取消", null)
                        .show();
                break;
            }

            case 6: {
                // 弹出注销账户确认对话框
                int i = DatumActivity.ZERO;
                DatumActivity activity = DATUM_ACTIVITY;
                new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("是否确认注销账户？注销后数据将无法恢复")
                        .setPositiveButton("确定", new LogoutDialogListener(activity, 0))
                        .setNegativeButton("取消", null)
                        .show();
                break;
            }

            default: {
                // 保存用户资料修改；资料均未修改时提示
                if (TextUtils.equals(DATUM_ACTIVITY.avatar, DATUM_ACTIVITY.region) && TextUtils.equals(DATUM_ACTIVITY.nickname, DATUM_ACTIVITY.signature)) {
                    int gender = DATUM_ACTIVITY.gender;
                    // 原性别为空时按 "0" 比较
                    String qq = DATUM_ACTIVITY.qq;
                    // An empty or missing qq is read as "0", so a gender of 0 counts as unchanged;
                    // gender 1 with qq null compares 1 against 0 and goes on to save.
                    String default_qq = (qq != null && !qq.isEmpty()) ? DATUM_ACTIVITY.qq : "0";
                    if (gender == Integer.parseInt(default_qq) && TextUtils.equals(DATUM_ACTIVITY.birthday, DATUM_ACTIVITY.address)) {
                        ToastUtil.show("请修改信息后再提交");
                        return;
                    }
                }
                // 只提交有改动的字段，未改动的传空字符串
                JSONObject postParams = new JSONObject();
                postParams.put("avatar", DATUM_ACTIVITY.avatar.equals(DATUM_ACTIVITY.region) ? "" : DATUM_ACTIVITY.avatar);
                postParams.put("nickname", DATUM_ACTIVITY.nickname.equals(DATUM_ACTIVITY.signature) ? "" : DATUM_ACTIVITY.nickname);
                postParams.put("birthday", DATUM_ACTIVITY.birthday.equals(DATUM_ACTIVITY.address) ? "" : DATUM_ACTIVITY.birthday);
                String qq = DATUM_ACTIVITY.qq;
                // Here a missing qq becomes "" rather than "0", and gender is compared as text:
                // gender 2 with qq "2" sends "", while gender 2 with qq null sends 2.
                String default_qq = (qq != null) ? qq : "";
                Object genderValue = String.valueOf(DATUM_ACTIVITY.gender).equals(default_qq) ? "" : DATUM_ACTIVITY.gender;
                postParams.put("gender", genderValue);
                // Sent as the prv/userEdit request; ProfileResponseCallback in mode 1 receives the
                // reply together with the activity.
                ApiClient.sendAfterSignatureCheck("prv", "userEdit", postParams, false, new ProfileResponseCallback(DATUM_ACTIVITY, 1));
                break;
            }

        }
    }
}
