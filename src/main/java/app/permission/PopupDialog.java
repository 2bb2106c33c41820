/*
 * Bottom-panel dialog whose window size is applied in show, after the dialog is displayed. Width
 * comes from the smallest of three ratio fields, and height from the first positive of three pixel
 * fields, so callers can set whichever name they use.
 */
package app.permission;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 底部弹出的面板对话框（选集、倍速、头像来源、支付方式等）。
 * 宽度按屏宽比例（横屏时调用方设 0.5，靠右侧显示），高度可由调用方限定。
 * 几个调用方对同一设置用了不同的字段名：宽度比例 widthRatio / sizeRatio / dimAmount，
 * 高度 height / maxHeight / heightPx（像素，0 表示按内容自适应）。
 */
public class PopupDialog extends Dialog {
    public float widthRatio = 1.0f;
    public float sizeRatio = 1.0f;
    public float dimAmount = 1.0f;
    public int height;
    public int maxHeight;
    public int heightPx;

    public PopupDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    /** 实际宽度比例：取几个同义字段中被调用方改小的那个。 */
    public float effectiveWidthRatio() {
        // All three ratios default to 1, so setting any one of them to 0.5 gives 0.5. A result of
        // 0 or below falls back to full width.
        float ratio = Math.min(widthRatio, Math.min(sizeRatio, dimAmount));
        return ratio > 0f ? ratio : 1.0f;
    }

    /** 实际高度（像素），0 为自适应内容。 */
    public int effectiveHeight() {
        // The fields are checked in the order height, maxHeight, heightPx, e.g. height 0 and
        // maxHeight 800 gives 800.
        if (height > 0) return height;
        if (maxHeight > 0) return maxHeight;
        if (heightPx > 0) return heightPx;
        return 0;
    }

    @Override
    public void show() {
        // The window attributes are rewritten after each super.show, so field changes take effect
        // the next time the dialog is shown.
        super.show();
        Window window = getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        float ratio = effectiveWidthRatio();
        WindowManager.LayoutParams params = window.getAttributes();
        // Ratio 0.5 on a 1080-pixel-wide screen gives 540 pixels. A ratio of 1 or more fills the
        // width.
        params.width = ratio >= 1.0f ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(dm.widthPixels * ratio);
        int h = effectiveHeight();
        params.height = h > 0 ? h : ViewGroup.LayoutParams.WRAP_CONTENT;
        // A partial-width panel is anchored to the bottom end.
        params.gravity = ratio >= 1.0f ? Gravity.BOTTOM : (Gravity.BOTTOM | Gravity.END);
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
