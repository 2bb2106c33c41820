/*
 * Shows the user's invite card: nickname, invite ID, avatar, rule text and a QR code. onCreate
 * fills the profile from the stored userInfo and sends the shareData and share requests, each
 * answered by InviteQrCallback. The QR code is either a server image loaded by Glide through
 * loadQrImage with a QrCodeLoadListener attached, or a bitmap that generateQrCode encodes from the
 * share link with ZXing. generateQrCode reads inviteData and retries on the main-thread handler
 * while the link is still empty.
 */
package com.elsavel.drama.ui;

import api.request.ApiClient;

import app.permission.DispatchRunnable;

import app.drama.listeners.InviteClickListener;
import app.drama.listeners.InviteQrCallback;
import app.drama.listeners.QrCodeLoadListener;

import com.google.zxing.EncodeHintType;

import com.google.zxing.common.BitMatrix;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;

import app.util3.PrefsStore;

import java.util.HashMap;
import java.util.Map;

public class InviteQRCodeActivity extends BaseActivity {

    public ImageView qrImage;

    public ImageView avatarView;
    public TextView ruleText;
    public TextView nicknameText;

    public JSONObject inviteData = new JSONObject();
    public String nickname = "";
    /**
     * Counts delayed retries of generateQrCode, capped at 5. Nothing in this class resets it.
     */
    public int retryCount = 0;
    /** 监听器读取的静态初始值 */
    public static int state = 0;

    /**
     * Bound to the main looper, so retries run on the UI thread where the ImageView can be
     * updated.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_qrcode);
        qrImage = findViewById(R.id.invite_qr_image);
        avatarView = findViewById(R.id.invite_avatar_image);
        ruleText = findViewById(R.id.invite_rule_text);
        nicknameText = findViewById(R.id.invite_nickname_text);
        findViewById(R.id.back).setOnClickListener(new InviteClickListener(this, 0));
        findViewById(R.id.invite_save_btn).setOnClickListener(new InviteClickListener(this, 1));
        JSONObject  userInfo = PrefsStore.getJSONObject("userInfo");
        if (userInfo != null) {
            nickname = userInfo.getString("nickname");
            nicknameText.setText(nickname + "  |  会员ID: " + userInfo.get("invite"));
            String avatar = userInfo.getString("avatar");
            // Empty avatars and inline data:image URIs are not loaded, so the view keeps its
            // layout default.
            if (!TextUtils.isEmpty(avatar) && !avatar.startsWith("data:image")) {
                Glide.with(this).load(avatar).placeholder(android.R.color.darker_gray).circleCrop().into(avatarView);
            }
        }
        JSONObject appData = PrefsStore.getJSONObject("appData");

        // The default rule text is used when appData is missing or its rule is empty.
        String dynamicRule = appData != null ? appData.getString("month_child_regule_text") : "";
        ruleText.setText(TextUtils.isEmpty(dynamicRule) ? "足不出户，轻松挣金币！" : dynamicRule);

        ApiClient.sendAfterSignatureCheck("prv", "shareData", new JSONObject(), false, new InviteQrCallback(this, 0));
        ApiClient.sendAfterSignatureCheck("user", "share", new JSONObject(), false, new InviteQrCallback(this, 1));
    }
    public final void generateQrCode() {
        // Prevents touching views after the activity is finishing, which a delayed retry can
        // reach.
        if (isFinishing() || isDestroyed()) return;

        // The link comes from shareUrl, or from url when shareUrl is empty.
        String shareUrl = inviteData.getString("shareUrl");
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = inviteData.getString("url");
        }
        String qrContent = shareUrl ;

        if (TextUtils.isEmpty(qrContent)) {
            // Up to five retries one second apart. The sixth call with an empty link gives up and
            // shows the grey placeholder.
            if (retryCount < 5) {
                retryCount++;
                handler.postDelayed(new DispatchRunnable(this, 4), 1000);
            } else {
                qrImage.setImageResource(android.R.color.darker_gray);
            }
            return;
        }

        try {
            Map<EncodeHintType, Object> hintMap = new HashMap<>();
            // A one-module quiet zone, and UTF-8 so non-ASCII characters in the link encode
            // correctly.
            hintMap.put(EncodeHintType.MARGIN, 1);
            hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(qrContent, BarcodeFormat.QR_CODE, 600, 600, hintMap);

            // Matches the 600x600 size passed to encode, so every (x, y) read from bitMatrix is in
            // range.
            int size = 600;
            Bitmap qrBmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    qrBmp.setPixel(x, y, bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            qrImage.setImageBitmap(qrBmp);
            qrImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Log.e("####", "邀请二维码本地生成成功 content=" + qrContent);


        } catch (Throwable e) {
            // Throwable also catches bitmap allocation errors, not just encoding failures, and
            // shows the grey placeholder in either case.
            Log.e("####", "本地生成二维码失败", e);
            qrImage.setImageResource(android.R.color.darker_gray);
        }



    }


    /** 没有二维码图片地址时，按分享链接在本地生成二维码 */
    public final void showFallbackQrCode() {
        generateQrCode();
    }

    /** 二维码图片加载失败后的兜底：本地生成 */
    public final void showFallback() {
        generateQrCode();
    }

    /** 加载服务端给出的二维码图片 */
    public static void showQrCode(InviteQRCodeActivity activity, String url) {
        loadQrImage(activity, url);
    }

    /**
     * Static and takes the activity explicitly. The listener receives the url along with the
     * activity.
     */
    public static void loadQrImage(InviteQRCodeActivity activity, String url) {
        Glide.with(activity)
                .load(url)
                .placeholder(android.R.color.darker_gray)
                .centerCrop()
                .listener(new QrCodeLoadListener(activity, url))
                .centerCrop()
                .into(activity.qrImage);
    }

}
