/*
 * Login screen with two login buttons and agreement links. onCreate sets an edge-to-edge light
 * status bar and wires back, close, agreement and login views to LoginClickListener modes 0 to 5.
 * It then shows or hides the login buttons from the switches in the stored appChannelData. A final
 * DeviceChannelUtils check can hide both buttons and show a maintenance dialog, overriding the
 * switches. openAgreement opens AgreementActivity with a title chosen from the key, and back press
 * simply finishes.
 */
package com.elsavel.drama.ui;

import app.drama.listeners.LoginClickListener;

import app.util3.PrefsStore;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.WindowCompat;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

import app.device.DeviceChannelUtils;

public class LoginActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // LIGHT_STATUS_BAR gives dark status icons, matching the white navigation bar set next.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        getWindow().setNavigationBarColor(Color.WHITE);

        setContentView(R.layout.activity_login);

        // These fields are declared after onCreate but must be assigned here, before the listeners
        // and switch logic below use them.
        wechatButton = findViewById(R.id.bt_wechat_login);
        phoneButton = findViewById(R.id.bt_phone_login);

        ImageView appIcon = findViewById(R.id.app_icon);
        appIcon.setBackgroundResource(R.drawable.bg_round_icon);
        appIcon.setClipToOutline(true);

        findViewById(R.id.back).setOnClickListener(new LoginClickListener(this, 0));

        findViewById(R.id.close).setOnClickListener(new LoginClickListener(this, 1));

                View xieyi = findViewById(R.id.xieyi);
        xieyi.setOnClickListener(new LoginClickListener(this, 2));

        findViewById(R.id.yonghuxieyi).setOnClickListener(new LoginClickListener(this, 3));
        wechatButton.setOnClickListener(new LoginClickListener(this, 4));
        phoneButton.setOnClickListener(new LoginClickListener(this, 5));


        JSONObject channel = PrefsStore.getJSONObject("appChannelData");
        Log.e("@@@", "登录开关处理 channel=" + channel);
        if (channel != null) {
            // Only an explicit status_switch of 0 turns login off, while a missing is_login_switch
            // counts as open. {"is_login_switch":0} hides both buttons, and {"is_wechat_switch":0}
            // hides only wechatButton.
            boolean statusOff = channel.containsKey("status_switch") && channel.getIntValue("status_switch") == 0;
            boolean loginOpen = !channel.containsKey("is_login_switch") || channel.getIntValue("is_login_switch") == 1;
            Log.e("@@@", "登录开关处理 loginOpen=" + loginOpen
                    + " is_wechat_switch=" + (channel.containsKey("is_wechat_switch") ? channel.getIntValue("is_wechat_switch") : 1)
                    + " is_phone_switch=" + (channel.containsKey("is_phone_switch") ? channel.getIntValue("is_phone_switch") : 1));
            if (statusOff || !loginOpen) {
                wechatButton.setVisibility(View.GONE);
                phoneButton.setVisibility(View.GONE);
            } else {
                // A missing per-button switch means the button is shown.
                if (channel.containsKey("is_wechat_switch") && channel.getIntValue("is_wechat_switch") == 0) {
                    wechatButton.setVisibility(View.GONE);
                } else {
                    wechatButton.setVisibility(View.VISIBLE);
                }
                if (channel.containsKey("is_phone_switch") && channel.getIntValue("is_phone_switch") == 0) {
                    phoneButton.setVisibility(View.GONE);
                } else {
                    phoneButton.setVisibility(View.VISIBLE);
                }
            }
            Log.e("@@@", "登录开关处理结果 wechatVisible=" + (wechatButton.getVisibility() == View.VISIBLE)
                    + " mobileVisible=" + (phoneButton.getVisibility() == View.VISIBLE));
        }
        // Runs after the channel logic and even when channel is null, so a closed status always
        // hides both buttons.
        if(DeviceChannelUtils.isStatusSwitchClosed()){
            wechatButton.setVisibility(View.GONE);
            phoneButton.setVisibility(View.GONE);
            DeviceChannelUtils.showMaintenanceDialog(this);
        }
    }
    public ImageView phoneButton;

    public boolean initialized = false;

    public static final int DEFAULT_CODE = 0;

    /** 是否已勾选同意协议（两种登录方式都需要） */
    public boolean agreed = false;

    public View wechatButton;

    public final void openAgreement(String key) {
        // Any key other than "user_agreement", including null, gets the privacy policy title.
        String title = "user_agreement".equals(key) ? "用户协议" : "隐私政策";
        Intent intent = new Intent(this, AgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("key", key);
        startActivity(intent);
    }


    /** 打开协议页（user_agreement / user_privacy） */
    public final void openPage(String key) {
        openAgreement(key);
    }

    @Override
    public final void onBackPressed() {
        // Closes the screen directly instead of using the default back handling.
        finish();
    }

}
