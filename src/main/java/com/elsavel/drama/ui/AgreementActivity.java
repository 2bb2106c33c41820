/*
 * Shows one agreement page in a WebView, titled from the "title" extra. The "key" extra is sent as
 * an agreement hook request once a public key is available: a stored PublicKey sends it at once,
 * otherwise a key fetch runs first and ResponseDispatcher, given the key, carries on from its
 * reply. A loading indicator is shown at start and dismissed in onDestroy.
 */
package com.elsavel.drama.ui;

import api.request.ApiClient;
import api.request.Callbacks;

import app.permission.ClickDispatcher;
import app.permission.ToastUtil;

import app.callback.ResponseDispatcher;

import app.drama.listeners.ApiResponseHandler;

import app.util3.PrefsStore;

import json.JsonBuilder;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

public class AgreementActivity extends BaseActivity {
    public WebView webView;

    /**
     * Reply goes to ApiResponseHandler with code 1, which receives this activity.
     */
    public final void loadAgreementHook(String str) {
        ApiClient.sendAfterSignatureCheck("pno", "agreementHook", JsonBuilder.of("hook", str), false, new ApiResponseHandler(this, 1));
    }

    @Override
    // com.elsavel.drama.core.base.BaseActivity
    // androidx.fragment.app.FragmentActivity
    // androidx.activity.ComponentActivity
    // androidx.core.app.ComponentActivity
    // android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_agreement);

        String stringExtra = getIntent().getStringExtra("title");
        String stringExtra2 = getIntent().getStringExtra("key");
        TextView textView = (TextView) findViewById(R.id.tvTitle);
        // A missing title shows as empty text rather than failing.
        if (stringExtra == null) {
            stringExtra = "";
        }
        textView.setText(stringExtra);
        findViewById(R.id.ivBack).setOnClickListener(new ClickDispatcher(this, 2));
        // Shown before any request so the wait for the key fetch or hook reply is covered.
        ToastUtil.showLoading("加载中···");
        WebView webView2 = (WebView) findViewById(R.id.webView);
        this.webView = webView2;
        // JavaScript is turned on before any content is loaded into the WebView.
        webView2.getSettings().setJavaScriptEnabled(true);

        // A missing or empty stored PublicKey means the key must be fetched before the hook can be
        // requested.
        if (TextUtils.isEmpty(PrefsStore.getString("PublicKey", ""))) {
            ResponseDispatcher callback = new ResponseDispatcher(this, stringExtra2 == null ? "" : stringExtra2, 1);
            // The flag passed to fetchPublicKey is whether a non-empty token is stored.
            if (!TextUtils.isEmpty(PrefsStore.getString("token", ""))) {
                Callbacks.fetchPublicKey(true, callback);
            } else {
                Callbacks.fetchPublicKey(false, callback);
            }
        } else {
            // A null key is sent as an empty hook string.
            loadAgreementHook(stringExtra2 == null ? "" : stringExtra2);
        }
    }

    /**
     * Dismissing here keeps the loading indicator from outliving the page when it closes before a
     * reply.
     */
    @Override
    public void onDestroy() {
        ToastUtil.dismissLoading();
        super.onDestroy();
    }
}
