/*
 * Clickable span in the privacy screen text that opens AgreementActivity with a title and the key
 * it was built with, drawn in a fixed color with no underline.
 */
package app.drama.listeners;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elsavel.drama.ui.AgreementActivity;
import com.elsavel.drama.ui.PrivacyActivity;

public final class AgreementLinkSpan2 extends ClickableSpan {
    public final PrivacyActivity activity;
    public final String key;

    public AgreementLinkSpan2(PrivacyActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void onClick(View widget) {
        int defaultValue = PrivacyActivity.DEFAULT_VALUE;
        Context context = this.activity;
        String key = this.key;
        String title;
        // Only "user_agreement" gets the user-agreement title; every other key, null included, is
        // titled as the privacy policy.
        if ("user_agreement".equals(key)) {
            title = "用户协议";
        } else {
            title = "隐私政策";
        }
        Intent intent = new Intent(context, AgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    @Override
    public final void updateDrawState(TextPaint widget) {
        super.updateDrawState(widget);
        // The color is a packed ARGB int, and the underline is switched off after the super call,
        // which sets the default link style.
        widget.setColor(-38848);
        widget.setUnderlineText(false);
    }
}
