/*
 * On success, writes the new is_keep state to prefs and, when userInfo is cached, into it as well,
 * adding the guardian password when turning on. It then starts AdolescentActivity or MainActivity
 * in a cleared task and finishes the settings page.
 */
package app.drama.listeners;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.MainActivity;
import com.elsavel.drama.ui.AdolescentActivity;
import com.elsavel.drama.ui.AdolescentOpenActivity;

import api.request.ResultCallback;
import app.permission.ToastUtil;
import app.util3.PrefsStore;

/**
 * 青少年模式开关请求的结果。mode 1：prv keepLogin（开启）成功后记录 is_keep=1 和监护密码，
 * 进入青少年模式首页；mode 0：prv keepOut（关闭）成功后记录 is_keep=0，回到主页面。
 * 失败时提示服务端消息，模式不变。
 */
public final class AdolescentPasswordCallback implements ResultCallback {
    public final AdolescentOpenActivity activity;
    public final String password;
    public final int mode;

    public AdolescentPasswordCallback(AdolescentOpenActivity activity, String password, int mode) {
        this.activity = activity;
        this.password = password;
        this.mode = mode;
    }

    @Override
    public final void onSuccess(int code, Object data) {
        AdolescentOpenActivity activity = this.activity;
        // Only mode 1 means on; any other mode is handled as turning off.
        boolean on = mode == 1;
        PrefsStore.putInt("is_keep", on ? 1 : 0);
        JSONObject userInfo = PrefsStore.getJson("userInfo");
        if (userInfo != null) {
            userInfo.put("is_keep", on ? 1 : 0);
            // The password is written only when turning on; turning off leaves any earlier
            // keep_password in userInfo.
            if (on) userInfo.put("keep_password", password);
            PrefsStore.putJsonObject("userInfo", userInfo);
        }
        ToastUtil.show(on ? "青少年模式已开启" : "青少年模式已关闭");
        Intent intent = new Intent(activity, on ? AdolescentActivity.class : MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public final void onError(int code, String msg) {
        // Server text wins; otherwise the fallback depends on the direction of the change.
        ToastUtil.show(TextUtils.isEmpty(msg) ? (mode == 1 ? "开启失败" : "密码错误") : msg);
    }
}
