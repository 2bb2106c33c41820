/*
 * Screen that turns restricted mode on or off. onCreate decides the mode from the intent and
 * stored keep flags and shows one of two layouts with matching AdolescentOpenClickListener codes.
 * confirmToggle asks for the guardian password in a dialog whose KeepPasswordCallback carries the
 * on/off choice, and submitPassword posts a password to the keepLogin endpoint with
 * AdolescentPasswordCallback handling the reply.
 */
package com.elsavel.drama.ui;

import api.request.ApiClient;

import app.drama.listeners.AdolescentOpenClickListener;
import app.drama.listeners.KeepPasswordCallback;
import app.drama.listeners.AdolescentPasswordCallback;

import app.util3.PrefsStore;

import json.JsonBuilder;

import dialog.DialogUtil;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

public class AdolescentOpenActivity extends BaseActivity {
    public TextView actionButton;
    public View toggleArea;
    public TextView hintText;
    public TextView titleText;

    /**
     * 2 shows the "turn on" layout; 1, forced when either stored is_keep flag equals 1, shows the
     * "turn off" layout.
     */
    public int patternMode = 2;
    public boolean pendingFlag = false;

    /**
     * z is true to turn the mode on and false to turn it off; it is passed on to the dialog
     * callback.
     */
    public final void confirmToggle(boolean z) {
        int i;
        JSONObject userInfo = PrefsStore.getJson("userInfo");
        // i is 1 only when userInfo holds a non-empty keep_password.
        if (userInfo == null || userInfo.getString("keep_password") == null || userInfo.getString("keep_password").isEmpty()) {
            i = 0;
        } else {
            i = 1;
        }
        String title = z ? "\u662f\u5426\u5f00\u542f\u9752\u5c11\u5e74\u6a21\u5f0f" : "\u662f\u5426\u5173\u95ed\u9752\u5c11\u5e74\u6a21\u5f0f";
        String input;
        // The first prompt is used only when turning on with no stored keep_password; turning off
        // or an existing password uses the second.
        if (z && i == 0) {
            input = "\u8bf7\u8bbe\u7f6e\u76d1\u62a4\u5bc6\u7801";
        } else {
            input = "\u8bf7\u8f93\u5165\u76d1\u62a4\u5bc6\u7801";
        }
        DialogUtil.showInputDialog(this, title, input, new KeepPasswordCallback(this, z));
    }

    /**
     * Sends {"password": str} to the "prv" keepLogin endpoint after the signature check.
     */
    public final void submitPassword(String str) {
        JSONObject params = JsonBuilder.of("password", str);
        // The password travels into the callback too, so the reply handler can use it.
        AdolescentPasswordCallback callback = new AdolescentPasswordCallback(this, str, 1);
        ApiClient.sendAfterSignatureCheck("prv", "keepLogin", params, false, callback);
    }

    @Override // com.elsavel.drama.core.base.BaseActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_adolescent_open);
        // Intent value first, defaulting to 2; the stored flags below can still override it to 1.
        this.patternMode = getIntent().getIntExtra("isPattern", 2);
        JSONObject userInfo = PrefsStore.getJson("userInfo");
        // userInfo's is_keep wins when it is 1; otherwise the plain preference is_keep is checked,
        // with a null prefs read as 0.
        if (userInfo == null || userInfo.getIntValue("is_keep") != 1) {
            SharedPreferences sharedPreferences = PrefsStore.prefs;
            if ((sharedPreferences == null ? 0 : sharedPreferences.getInt("is_keep", 0)) == 1) {
                this.patternMode = 1;
            }
        } else {
            this.patternMode = 1;
        }
        this.titleText = (TextView) findViewById(R.id.title_text);
        this.actionButton = (TextView) findViewById(R.id.action_button);
        this.hintText = (TextView) findViewById(R.id.hint_text);
        this.toggleArea = findViewById(R.id.rlUserService);
        findViewById(R.id.ivBack).setOnClickListener(new AdolescentOpenClickListener(this, 0));
        // Only the "turn on" layout shows the toggle row; codes 1 and 2 go to its row and button.
        if (this.patternMode == 2) {
            this.titleText.setText("\u9752\u5c11\u5e74\u6a21\u5f0f \u672a\u5f00\u542f");
            this.actionButton.setText("\u5f00\u542f\u9752\u5c11\u5e74\u6a21\u5f0f");
            this.toggleArea.setVisibility(View.VISIBLE);
            this.toggleArea.setOnClickListener(new AdolescentOpenClickListener(this, 1));
            this.actionButton.setOnClickListener(new AdolescentOpenClickListener(this, 2));
        } else {
            this.titleText.setText("\u9752\u5c11\u5e74\u6a21\u5f0f \u5df2\u5f00\u542f");
            this.actionButton.setText("\u5173\u95ed\u9752\u5c11\u5e74\u6a21\u5f0f");
            // 8 is View.GONE; in this layout the button uses code 3 and the row has no listener.
            this.toggleArea.setVisibility(8);
            this.actionButton.setOnClickListener(new AdolescentOpenClickListener(this, 3));
        }
    }
}
