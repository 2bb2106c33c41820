/*
 * A clickable text span for the splash screen that opens AgreementActivity for one agreement key,
 * passing a display title and the key as extras, and draws itself in a fixed color with an
 * optional underline.
 */
package app.drama.listeners;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elsavel.drama.ui.AgreementActivity;
import com.elsavel.drama.ui.SplashActivity;

public final class AgreementLinkSpan extends ClickableSpan {
    public final SplashActivity activity;
    public final String linkKey;
    public final boolean underlined;

    @Override // android.text.style.ClickableSpan
    public final void onClick(View view) {
        String str = this.linkKey;
        // Only the key "user_agreement" gets the user-agreement title; every other key, null
        // included, gets the privacy-policy title.
        String str2 = "user_agreement".equals(str) ? "用户协议" : "隐私政策";
        SplashActivity splashActivity = this.activity;
        Intent intent = new Intent(splashActivity, AgreementActivity.class);
        intent.putExtra("title", str2);
        intent.putExtra("key", str);
        splashActivity.startActivity(intent);
    }

    @Override // android.text.style.CharacterStyle
    public final void updateDrawState(TextPaint textPaint) {
        // The base call applies the default link style first, so the color and underline set next
        // override it.
        super.updateDrawState(textPaint);
        textPaint.setColor(-38848);
        textPaint.setUnderlineText(this.underlined);
    }

    public AgreementLinkSpan(SplashActivity splashActivity, String str, boolean z) {
        this.activity = splashActivity;
        this.linkKey = str;
        this.underlined = z;
    }
}
