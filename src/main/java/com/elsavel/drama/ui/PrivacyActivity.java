/*
 * Shows the agreement notice, where three spans inside the text open agreement pages keyed
 * "user_agreement" or "user_privacy". The exit and next buttons go to PrivacyClickListener 0 and
 * 1.
 */
package com.elsavel.drama.ui;

import app.drama.listeners.AgreementLinkSpan2;
import app.drama.listeners.PrivacyClickListener;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.elsavel.drama.R;
import com.elsavel.drama.core.base.BaseActivity;

public class PrivacyActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

    @SuppressLint("SetTextI18n")
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_privacy);

        TextView contentText = findViewById(R.id.content);
        String content = "尊敬的用户，感谢您信任并使用星河影院！\n\n"
                + "我们依据相关法律制定了《用户协议》和《隐私政策》。请您在点击同意之前仔细阅读并充分理解相关条款，其中重点条款已为您标注方便您理解自己的权力。我们将通过《隐私政策》向您说明。";
        SpannableString spannableString = new SpannableString(content);
        // The start and end values are character indices into content, so any edit to the text
        // before or inside a linked phrase means these ranges must be recomputed.
        spannableString.setSpan(new AgreementLinkSpan2(this, "user_agreement"),
                32, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AgreementLinkSpan2(this, "user_privacy"),
                39, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AgreementLinkSpan2(this, "user_privacy"),
                96, 102, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(spannableString);
        // Without LinkMovementMethod, the spans are drawn but taps on them do nothing.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.tv_exit).setOnClickListener(new PrivacyClickListener(this, 0));
        findViewById(R.id.tv_next).setOnClickListener(new PrivacyClickListener(this, 1));
    }
}
