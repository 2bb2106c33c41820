/*
 * Shows the customer service screen, where the back, consult and cooperation buttons share one
 * listener class told apart by index. A QR image is loaded with Glide from the "service_qr" entry
 * of the stored appData JSON, and nothing is loaded when appData or that entry is missing or
 * empty.
 */
package com.elsavel.drama.ui;

import app.drama.listeners.CustomerClickListener;

import app.util3.PrefsStore;

import app.util.ValueHelper;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

public class CustomerActivity extends BaseActivity {

    public static final int ZERO = 0;
    public String ossBaseUrl = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);
        this.ossBaseUrl = PrefsStore.getString("oss", "");
        findViewById(R.id.btn_back).setOnClickListener(new CustomerClickListener(this, 0));
        findViewById(R.id.btn_consult).setOnClickListener(new CustomerClickListener(this, 1));
        findViewById(R.id.btn_cooperation).setOnClickListener(new CustomerClickListener(this, 2));
        ImageView qrImageView = (ImageView) findViewById(R.id.iv_customer_qr);
        String qrPath = null;
        JSONObject appData = PrefsStore.getJson("appData");
        if (appData != null) {
            qrPath = appData.getString("service_qr");
        }
        if (!TextUtils.isEmpty(qrPath)) {
            // Relative paths are served from the OSS base address.
            String qrUrl = qrPath.startsWith("http") ? qrPath : ValueHelper.appendTwo(new StringBuilder(), this.ossBaseUrl, qrPath);
            ((RequestBuilder) ((RequestBuilder) Glide.with(this).load(qrUrl).placeholder(android.R.color.darker_gray)).centerCrop()).into(qrImageView);
        }
    }
}
