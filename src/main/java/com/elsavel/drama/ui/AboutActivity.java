package com.elsavel.drama.ui;

import app.drama.listeners.AboutClickListener;

import app.display.AppLogUtils;

import app.util.ValueHelper;

import app.util3.PrefsStore;

import config.AppConstants;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    /**
     * str becomes the page title and str2 the key that AgreementActivity sends as the agreement
     * hook.
     */
    public final void openAgreement(String str, String str2) {
        Intent intent = new Intent(this, AgreementActivity.class);
        intent.putExtra("title", str);
        intent.putExtra("key", str2);
        startActivity(intent);
    }

    @Override // com.elsavel.drama.core.base.BaseActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about);
        findViewById(R.id.ivBack).setOnClickListener(new AboutClickListener(this, 0));
        ((TextView) findViewById(R.id.tvVersionName)).setText("V" + AppLogUtils.getAppVersionName(this));
        JSONObject appData = PrefsStore.getJson("appData");
        // With no stored appData, or a null or empty pc_title, the built-in name below is used
        // instead.
        String string = appData == null ? "" : appData.getString("pc_title");
        if (string == null || string.isEmpty()) {
            string = "\u793a\u4f8b\u5f71\u89c6";
        }
        ((TextView) findViewById(R.id.tvCopyright2)).setText(ValueHelper.newBuilder2(string, " Copyright\u00a9 ").append(AppConstants.copyrightYear).toString());
        JSONObject userInfo = PrefsStore.getJson("userInfo");
        TextView textView = (TextView) findViewById(R.id.tvUserId);
        // Without stored userInfo or an id the TextView keeps its layout text.
        if (userInfo != null && userInfo.get("id") != null) {
            textView.setText(String.valueOf(userInfo.get("id")));
        }
        // Codes 1 to 3 tell the shared listener which agreement row was tapped; code 0 is the back
        // button.
        findViewById(R.id.rlUserService).setOnClickListener(new AboutClickListener(this, 1));
        findViewById(R.id.rlPrivateProtocol).setOnClickListener(new AboutClickListener(this, 2));
        findViewById(R.id.rlUserPrivate).setOnClickListener(new AboutClickListener(this, 3));
    }
}
