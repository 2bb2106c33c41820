/*
 * Click handler for OpinionActivity's feedback screen, where type picks the action. 0 closes the
 * screen. 1 offers a choice between taking a photo and picking one from the album, while fewer
 * than three images are attached. Any other value checks and submits the feedback, using the
 * feedback and mobile text fields and the activity's imgUrls list.
 */
package app.drama.listeners;

import android.app.AlertDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.OpinionActivity;

import api.request.ApiClient;
import app.callback.PermissionDialogClickListener;
import app.callback.ImageUploader;
import json.JsonBuilder;
import app.permission.ToastUtil;

public final class OpinionClickListener implements View.OnClickListener {
    // Selects which button this listener handles
    public final int type;
    public final OpinionActivity activity;

    public OpinionClickListener(OpinionActivity opinionActivity, int i) {
        this.type = i;
        this.activity = opinionActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        OpinionActivity opinionActivity = this.activity;
        switch (this.type) {
            case 0:
                int i = OpinionActivity.DEFAULT_INDEX;
                opinionActivity.finish();
                break;
            case 1:
                // The limit counts images already in imgUrls; with 3 present, the picker is not
                // shown.
                if (opinionActivity.imgUrls.size() >= 3) {
                    ToastUtil.show("最多上传3张图片");
                    break;
                } else {
                    Handler handler = ImageUploader.mainHandler;
                    // PermissionDialogClickListener, in mode 2, handles the chosen dialog item.
                    new AlertDialog.Builder(opinionActivity).setTitle("选择图片")
                            .setItems(new String[]{"拍摄", "从相册选择"}, new PermissionDialogClickListener(opinionActivity, 2))
                            .show();
                    break;
                }
            default:
                String strTrim = opinionActivity.feedbackEdit.getText().toString().trim();
                String strTrim2 = opinionActivity.mobileEdit.getText().toString().trim();
                // Length is measured after trimming: "  abc  " trims to 3 characters and is
                // rejected.
                if (strTrim.length() < 5) {
                    ToastUtil.show("请输入您要反馈的问题（5-500字以内）");
                    break;
                } else {
                    JSONObject jSONObjectBuild = JsonBuilder.build("source", "1", "feedback", strTrim);
                    // The mobile field is sent even when it is empty.
                    jSONObjectBuild.put("mobile", strTrim2);
                    // Image URLs are joined with commas: two entries a and b give "a,b", and none
                    // gives an empty string.
                    jSONObjectBuild.put("imgurl", TextUtils.join(",", opinionActivity.imgUrls));
                    // ApiResponseHandler, with code 6, handles the response for this activity.
                    ApiClient.sendAfterSignatureCheck("prv", "userFeedbackAdd", jSONObjectBuild, false, new ApiResponseHandler(opinionActivity, 6));
                    break;
                }
        }
    }
}
