/*
 * Handles API responses for DatumActivity. Mode 0 is the user-info fetch, which fills profile
 * fields and views. Mode 1 is a profile update: it shows a toast and refetches with mode 0. Any
 * other mode is account deletion, which clears the login and opens the login screen. Failures are
 * silent in mode 0; in the other modes they toast the server message or a default.
 */
package app.drama.listeners;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elsavel.drama.ui.DatumActivity;

import api.request.ResultCallback;
import app.permission.ToastUtil;
import app.util3.PrefsStore;
import app.util2.ShareUtils;

public final class ProfileResponseCallback implements ResultCallback {
    public final int mode;
    public final DatumActivity activity;

    public ProfileResponseCallback(DatumActivity datumActivity, int i) {
        this.mode = i;
        this.activity = datumActivity;
    }

    private final void logResult(int code, String message) {
    }

    @Override
    public final void onError(int errorCode, String msg) {
        switch (this.mode) {
            case 0:
                return;
            case 1:
                // Shows the server message, or "modify failed" when it is null or empty.
                ToastUtil.show(TextUtils.isEmpty(msg) ? "修改失败" : msg);
                return;
            default:
                // Shows the server message, or "deregistration failed" when it is null or empty.
                ToastUtil.show(TextUtils.isEmpty(msg) ? "注销失败" : msg);
                return;
        }
    }

    @Override
    public final void onSuccess(int code, Object data) {
        switch (this.mode) {
            case 0:
                // Data that is not a JSONObject is ignored and nothing changes.
                if (data instanceof JSONObject) {
                    JSONObject jSONObject = (JSONObject) data;
                    this.activity.avatar = jSONObject.getString("avatar");
                    this.activity.nickname = jSONObject.getString("nickname");
                    this.activity.gender = jSONObject.getIntValue("gender");
                    this.activity.birthday = jSONObject.getString("birthday");
                    // Missing strings become "", so the setText and isEmpty checks below never see
                    // null.
                    if (this.activity.avatar == null) {
                        this.activity.avatar = "";
                    }
                    if (this.activity.nickname == null) {
                        this.activity.nickname = "";
                    }
                    if (this.activity.birthday == null) {
                        this.activity.birthday = "";
                    }
                    // String.valueOf yields the text "null" when invite is absent.
                    this.activity.inviteCode = String.valueOf(jSONObject.get("invite"));
                    this.activity.region = this.activity.avatar;
                    this.activity.signature = this.activity.nickname;
                    this.activity.qq = String.valueOf(this.activity.gender);
                    this.activity.address = this.activity.birthday;
                    // Fields are updated first; views are touched only while the activity is still
                    // alive.
                    if (this.activity.isDestroyed() || this.activity.isFinishing()) {
                        return;
                    }
                    this.activity.nicknameView.setText(this.activity.nickname);
                    // Gender 1 shows "female"; any other value, including 0 when missing, shows
                    // "male".
                    this.activity.genderView.setText(this.activity.gender == 1 ? "女" : "男");
                    // An empty birthday shows the "please select" prompt.
                    this.activity.birthdayView.setText(TextUtils.isEmpty(this.activity.birthday) ? "请选择" : this.activity.birthday);
                    this.activity.inviteView.setText(this.activity.inviteCode);
                    // Only a non-empty avatar that is not a data:image URI is loaded; otherwise
                    // the view stays as it was.
                    if (!TextUtils.isEmpty(this.activity.avatar) && !this.activity.avatar.startsWith("data:image")) {
                        Glide.with(this.activity).load(this.activity.avatar).placeholder(android.R.color.darker_gray).circleCrop().into(this.activity.avatarView);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                ToastUtil.show("修改成功");
                int i = DatumActivity.ZERO;
                // After a successful update, user info is fetched again in mode 0 so the screen
                // shows the saved values.
                ShareUtils.fetchUserInfo(ShareUtils.buildDeviceInfo(this.activity), new ProfileResponseCallback(this.activity, 0));
                return;
            default:
                // Mode 2 is the reply to LogoutDialogListener's logOff request; the local login is
                // cleared before the login screen opens.
                PrefsStore.clearLogin();
                ToastUtil.show("注销成功");
                ShareUtils.openLoginActivity(this.activity);
                return;
        }
    }
}
